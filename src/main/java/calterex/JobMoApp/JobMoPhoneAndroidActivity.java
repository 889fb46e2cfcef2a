/*
 * Runs a job search against a remote JSON service and shows the results in a list, with filters
 * for location, salary, job type, employer and country chosen through dialogs, plus favourite and
 * applied lists read from a file on external storage. The query, filters, paging counters and
 * result lists are static fields shared by every method here. onCreate takes the query from
 * homepage, resets paging and calls doSearch, which builds the request URL and starts
 * RemoteCallTask. The task fetches and parses the results on a worker thread, refills the parallel
 * lists and fillMaps, then calls fillList on the UI thread to rebuild the adapter and the
 * load-more footer. The loading flag keeps a search and a favourites fill from running at once,
 * and blocks item clicks meanwhile.
 */
package calterex.JobMoApp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobMoPhoneAndroidActivity extends BaseActivity {

	// the job-search service that doSearch asks
	public static String apiHost = "http://api.indeed.com";

	public static WebView stockInfo;
	public static WebView rssNews;
	public static WebView interviewQs;
	public static WebView companyHistory;

	public static Button btnClosead;

	/**
	 * Raw JSON object of each entry from the latest search or favourites fill; cleared at the
	 * start of each fill.
	 */
	public static List<JSONObject> listOverlays = new ArrayList<JSONObject>();

	public static int mTab;

	private EditText searchbox;
	public static String location = "";
	public static String country = "";
	public static String searchTerm = "";

	public static int mCategory = 0;

	public static int mCurPosition = 0;

	// including snippet in list
	public static boolean showdescrption = false;

	// paging
	public static int Start = 0;
	/**
	 * Start is the offset sent as start=, End is the last index the service reports for the
	 * current page, and totalCount is its reported total; fillList compares End with totalCount to
	 * decide on the load-more footer.
	 */
	public static int totalCount = 0;
	public static int End = 101;

	// filters
	public static String salary = "";
	public static String jobtype = "";
	public static String jobtypeFormatted = "";
	public static String employer = "";
	public static String employerFormatted = "";
	public static String countryFormatted = "";

	public static boolean allowRefreshnearme = false;

	// displaying
	public static List<HashMap<String, String>> fillMaps = new ArrayList<HashMap<String, String>>();
	/**
	 * Filled with the same map objects as fillMaps, but only while inView is true.
	 */
	public static List<HashMap<String, String>> fillInView = new ArrayList<HashMap<String, String>>();

	/**
	 * Parallel lists: index i in JobPosition, JobId, JobCompany and Snippet describes the same
	 * job, and matches row i of fillMaps.
	 */
	public static List<String> JobPosition = new ArrayList<String>();
	public static List<String> JobId = new ArrayList<String>();
	public static List<String> JobCompany = new ArrayList<String>();
	public static List<String> Snippet = new ArrayList<String>();
	/**
	 * Raw text of the favourites file as read by readfile; an empty string when the file is
	 * missing.
	 */
	public static String jsonObj;

	/**
	 * Coordinates in millionths of a degree, e.g. latitude 40.7128 becomes 40712800; each parsed
	 * entry overwrites them, so only the last one remains.
	 */
	private int lat;
	private int lon;

	// dialogs
	private AlertDialog.Builder salaryBuilder;
	private AlertDialog.Builder jobtypeBuilder;
	private AlertDialog.Builder employerBuilder;
	private AlertDialog.Builder countryBuilder;
	private AlertDialog alert;

	/**
	 * Set while a search task or favourites fill rebuilds the shared lists; item clicks and new
	 * fills are ignored until it is cleared.
	 */
	public static boolean loading;

	public static ListView lv;

	public static boolean isFavorite = false;

	public static ToggleButton btnFavorite;

	public static ArrayAdapter<String> aaadapter;

	/**
	 * Position of the tapped row, or -1 after each refill.
	 */
	public static int webviewpos = -1;

	public static View social;

	public static SimpleAdapter notes;

	public static ImageView btnLinkedin;

	public static Button footer;

	View progressFooter;

	public static boolean inView = false;

	public static boolean favView = false;

	public static boolean appliedfor = false;

	public static View researchview;

	public static String shortUrl = "";

	public static String What = "";

	public static String Where = "";

	public static int maxmove = 0;

	public RelativeLayout detailLayout;
	public LinearLayout listLayout;

	public TabHost mTabHost;

	/**
	 * Wires the list, footer and bottom buttons, then runs the first search. Paging must be reset
	 * to zero before that search so that start=0 is sent.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		// The query and location come from static fields of homepage at the time this activity is
		// created.
		location = homepage.add;
		country = homepage.country;
		searchTerm = homepage.query;

		listLayout = (LinearLayout) findViewById(R.id.listlayout);
		detailLayout = (RelativeLayout) findViewById(R.id.detaillayout);

		// listview and detail views
		lv = (ListView) findViewById(android.R.id.list);
		lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		lv.setCacheColorHint(Color.TRANSPARENT);
		// The load-more button is kept as a footer view and is added to or removed from the list
		// by fillList.
		footer = (Button) View.inflate(JobMoPhoneAndroidActivity.this,
				R.layout.loadmore, null);
		progressFooter = View.inflate(JobMoPhoneAndroidActivity.this,
				R.layout.progressload, null);
		// Requests the next page from where the last one ended. With 60 total results and 25 per
		// page: End=25, so Start=25 and the reply gives End=50; then Start=50 and End=60, and the
		// footer goes away. Each page replaces the shown rows rather than adding to them.
		footer.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Start = End;
				doSearch();
			}
		});

		// Opens the tapped job in DetailView, using the job key at the same index as the row.
		lv.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				if (!loading) {
					try {

						webviewpos = pos;

						 Intent intent = new Intent(JobMoPhoneAndroidActivity.this,
						 DetailView.class);
						 Bundle b = new Bundle();
						 // A position with no matching job key, such as a list emptied by a new
						 // fill, throws and is ignored by the empty catch blocks below.
						 b.putString("url", "http://www.indeed.com/m/viewjob?jk=" +
						 JobId.get(webviewpos));
						
						 intent.putExtras(b);
						 intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						 startActivity(intent);

					} catch (ArrayIndexOutOfBoundsException x) {

					} catch (IndexOutOfBoundsException xx) {
						
					}
				}

			}
		});

		// Shows search results again and turns the filter menu item back on.
		Button btnAll = (Button) findViewById(R.id.All);
		btnAll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				appliedfor = false;
				JobMoPhoneAndroidActivity.this.doSearch();
				openOptionsMenu();
				closeOptionsMenu();
				App.EnableFilters();

			}

		});

		// Favorites and Applied use the same reader; appliedfor picks which flag fillFavList
		// tests. Filters are turned off because they apply only to searches.
		Button btnFav = (Button) findViewById(R.id.Favorites);
		btnFav.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				appliedfor = false;
				JobMoPhoneAndroidActivity.this.fillFavList();
				openOptionsMenu();
				closeOptionsMenu();
				App.DisableFilters();
			}

		});

		Button btnApply = (Button) findViewById(R.id.Applied);
		btnApply.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				appliedfor = true;
				JobMoPhoneAndroidActivity.this.fillFavList();
				openOptionsMenu();
				closeOptionsMenu();
				App.DisableFilters();
			}

		});

		ImageButton btnHome = (ImageButton) findViewById(R.id.Home);
		btnHome.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(JobMoPhoneAndroidActivity.this,
						homepage.class);
				// CLEAR_TOP returns to an existing homepage in the task, finishing the activities
				// above it.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}

		});

		Start = 0;
		End = 0;
		doSearch();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add("Filter");
		return true;
	}

	/**
	 * Runs before each display of the menu, so the Filter item follows the latest
	 * App.filtersEnabled.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.getItem(0).setEnabled(App.filtersEnabled);
		return true;
	}

	/**
	 * The menu has only one item, so any selection opens the filter dialog.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		showFilterDialog();
		return true;
	}

	/**
	 * Lists Clear All and the five filters with their current values. Choosing a filter closes
	 * this dialog and opens that filter's own dialog, which reopens this one after a choice.
	 */
	void showFilterDialog() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);

		String[] filters = new String[6];
		// Landscape rows get more tabs so the values sit further right on the wider screen.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			filters[0] = "Clear All";
			filters[1] = "Location\t\t\t\t\t\t\t\t\t\t" + location;
			filters[2] = "Salary\t\t\t\t\t\t\t\t\t\t\t\t" + salary;
			filters[3] = "Job Type\t\t\t\t\t\t\t\t\t\t" + jobtypeFormatted;
			filters[4] = "Employer\t\t\t\t\t\t\t\t\t" + employerFormatted;
			filters[5] = "Country\t\t\t\t\t\t\t\t\t\t\t" + countryFormatted;
		} else {
			filters[0] = "Clear All";
			filters[1] = "Location\t\t\t\t" + location;
			filters[2] = "Salary\t\t\t\t\t\t\t\t" + salary;
			filters[3] = "Job Type\t\t\t\t\t\t\t" + jobtypeFormatted;
			filters[4] = "Employer\t\t\t\t\t\t" + employerFormatted;
			filters[5] = "Country\t\t\t\t\t\t\t" + countryFormatted;
		}

		// Each row maps the key "Object" to its text and "Image" to the arrow drawable, matching
		// the from/to arrays of the adapter below.
		List<HashMap<String, Object>> listMaps = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < filters.length; i++) {
			HashMap<String, Object> mapdialog = new HashMap<String, Object>();
			mapdialog.put("Object", filters[i]);
			mapdialog.put("Image", R.drawable.next);
			listMaps.add(mapdialog);
		}

		SimpleAdapter builderadapter = new SimpleAdapter(JobMoPhoneAndroidActivity.this, listMaps, R.layout.alert,
				new String[] { "Object", "Image" }, new int[] { R.id.title,
						R.id.icon });

		builder.setTitle("Filter");

		builder.setAdapter(builderadapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// Clear All empties every filter, including location and country, but keeps
				// searchTerm. It restarts paging and reopens this dialog with blank values before
				// searching.
				if (item == 0) {
					Start = 0;
					End = 0;
					location = "";
					salary = "";
					jobtype = "";
					jobtypeFormatted = "";
					employerFormatted = "";
					employer = "";
					country = "";
					countryFormatted = "";

					dialog.cancel();
					showFilterDialog();
					doSearch();

				} else if (item == 1) {
					dialog.cancel();
					showLocationDialog();

				} else if (item == 2) {
					dialog.cancel();
					showDialog(1);

				} else if (item == 3) {
					dialog.cancel();
					showDialog(2);

				} else if (item == 4) {
					dialog.cancel();
					showDialog(3);

				} else if (item == 5) {
					dialog.cancel();
					showDialog(4);

				}

			}
		});

		builder.setPositiveButton("Close",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						dialog.cancel();

					}
				});
		AlertDialog theAlert = builder.create();
		theAlert.show();
	}

	/**
	 * Lets the user type a location or fill it from the device; only Save stores it and starts a
	 * new search from the first page.
	 */
	private void showLocationDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.locationdialog);
		dialog.setTitle("Location");

		searchbox = (EditText) dialog.findViewById(R.id.searchView1);
		searchbox.setText(location);
		Button button = (Button) dialog.findViewById(R.id.Save);
		ImageView btnGetLoc = (ImageView) dialog.findViewById(R.id.btnGetLoc);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				location = searchbox.getText().toString();

				// update displayed text in location filter
				dialog.dismiss();
				Start = 0;
				End = 0;
				showFilterDialog();
				doSearch();
			}

		});
		// Only fills the text box; nothing is searched until Save is pressed.
		btnGetLoc.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				LocationManager mlocManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
				GetLocation gl = new GetLocation();
				searchbox.setText(gl.getLastKnownLocation(mlocManager,
						JobMoPhoneAndroidActivity.this));
			}
		});

		dialog.show();
	}

	/**
	 * Builds the salary, job type, employer or country picker for ids 1 to 4. As a managed dialog
	 * it is created on the first showDialog for each id and reused afterwards. For any other id no
	 * case runs, and the last dialog built, or null, is returned.
	 */
	protected Dialog onCreateDialog(int id) {
		switch (id) {

		case 1:
			final CharSequence[] salaries = { "Clear", "$50,000", "$70,000",
					"$90,000", "$110,000", "$130,000" };
			salaryBuilder = new AlertDialog.Builder(this).setTitle("Salary")
					.setSingleChoiceItems(salaries, -1,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int item) {

									if (item == 0) {
										salary = "";
									} else {
										// The salary text goes into q after a plus sign, e.g. term
										// "nurse" with "$70,000" gives q=nurse+$70,000.
										salary = (String) salaries[item];
									}
									Start = 0;
									End = 0;

									// dismissDialog hides the managed dialog but keeps it for
									// reuse. Each choice then restarts paging, shows the updated
									// filter list and searches.
									dismissDialog(1);
									showFilterDialog();
									doSearch();
								}

							});
			alert = salaryBuilder.create();

			alert.show();
			break;

		case 2:
			// jobtypeValues are sent as jt and jobtypeNames are shown. Both lists must
			// stay in the same order.
			final CharSequence[] jobtypeValues = { "Clear", "fulltime", "parttime",
					"contract", "internship", "temporary" };
			final CharSequence[] jobtypeNames = { "Clear", "Full Time",
					"Part Time", "Contract", "Internship", "Temporary" };
			jobtypeBuilder = new AlertDialog.Builder(this).setTitle("Job Type")
					.setSingleChoiceItems(jobtypeNames, -1,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int item) {
									if (item == 0) {
										jobtype = "";
										jobtypeFormatted = "";
									} else {
										jobtype = (String) jobtypeValues[item];
										jobtypeFormatted = (String) jobtypeNames[item];
									}
									Start = 0;
									End = 0;
									dismissDialog(2);
									showFilterDialog();
									doSearch();
								}

							});
			alert = jobtypeBuilder.create();

			alert.show();

			break;

		case 3:
			final CharSequence[] employerValues = { "Clear", "directhire", "recruiters" };
			final CharSequence[] employerNames = { "Clear", "Direct Hire",
					"Recruiters" };
			employerBuilder = new AlertDialog.Builder(this).setTitle("Employer")
					.setSingleChoiceItems(employerNames, -1,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int item) {

									if (item == 0) {
										employer = "";
										employerFormatted = "";
									} else {
										employer = (String) employerValues[item];
										employerFormatted = (String) employerNames[item];
									}
									Start = 0;
									End = 0;
									dismissDialog(3);
									showFilterDialog();
									doSearch();
								}

							});
			alert = employerBuilder.create();

			alert.show();

			break;

		case 4:
			// countryCodes are sent as co and countryNames are shown. Both have 54
			// entries with "Clear" at 0, and must stay in matching order.
			final CharSequence[] countryCodes = { "Clear", "us", "ar", "au", "at",
					"bh", "be", "br", "ca", "cl", "cn", "co", "cz", "dk", "fi",
					"fr", "de", "gr", "hk", "hu", "in", "id", "ie", "il", "it",
					"jp", "kr", "kw", "lu", "my", "mx", "nl", "nz", "no", "om",
					"pk", "pe", "ph", "pl", "pt", "qa", "ro", "ru", "sa", "sg",
					"za", "es", "se", "ch", "tw", "tr", "ae", "gb", "ve" };

			final CharSequence[] countryNames = { "Clear", "United States",
					"Argentina", "Australia", "Austria", "Bahrain", "Belgium",
					"Brazil", "Canada", "Chile", "China", "Colombia",
					"Czech Republic", "Denmark", "Finland", "France",
					"Germany", "Greece", "Hong Kong", "Hungary", "India",
					"Indonesia", "Ireland", "Israel", "Italy", "Japan",
					"Korea", "Kuwait", "Luxembourg", "Malaysia", "Mexico",
					"Netherlands", "New Zealand", "Norway", "Oman", "Pakistan",
					"Peru", "Philippines", "Poland", "Portugal", "Qatar",
					"Romania", "Russia", "Saudi Arabia", "Singapore",
					"South Africa", "Spain", "Sweden", "Switzerland", "Taiwan",
					"Turkey", "United Arab Emirates", "United Kingdom",
					"Venezuela" };
			countryBuilder = new AlertDialog.Builder(this).setTitle("Country")
					.setSingleChoiceItems(countryNames, -1,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int item) {

									if (item == 0) {
										country = "";
										countryFormatted = "";
									} else {
										country = (String) countryCodes[item];
										countryFormatted = (String) countryNames[item];
									}
									Start = 0;
									End = 0;
									dismissDialog(4);
									showFilterDialog();
									doSearch();
								}

							});
			alert = countryBuilder.create();

			alert.show();

			break;

		}
		// alert is shared by all four cases, so it holds whichever dialog was built last.
		return alert;
	}

	/**
	 * Redraws the list from fillMaps and shows the load-more footer only when more results remain.
	 * Runs on the UI thread after each search or favourites fill.
	 */
	public void fillList() {

		// Both footers are removed first so that the footer is never added twice across refills.
		lv.removeFooterView(footer);
		lv.removeFooterView(progressFooter);

		if (End < totalCount)
			lv.addFooterView(footer);
		// The adapter gets its own copy, as a search task clears and refills fillMaps in the
		// background.
		SimpleAdapter listadapter = new SimpleAdapter(this,
				new ArrayList<HashMap<String, String>>(fillMaps),
				R.layout.title_list_item, new String[] { "JobTitle", "Company",
						"Snippet" }, new int[] { R.id.text1, R.id.text2,
						R.id.text3 });

		lv.setAdapter(listadapter);
		TextView empty = (TextView) findViewById(android.R.id.empty);
		// An empty result shows the android.R.id.empty view instead of the list.
		lv.setEmptyView(empty);

	}

	/**
	 * Builds the search URL from the current query, filters and Start, and fetches 25 results per
	 * page. The request runs in RemoteCallTask, so this returns before any results arrive.
	 */
	public void doSearch() {

		What = "";
		Where = "";
		// If encoding throws, What or Where keeps the empty string set above.
		try {
			What = URLEncoder.encode(searchTerm, "UTF-8");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			Where = URLEncoder.encode(location, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			country = URLEncoder.encode(country, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		String searchUrl = apiHost + "/ads/apisearch?publisher=YOUR_PUBLISHER_ID&q="
				+ What
				+ "+"
				+ salary
				+ "&format=json&l="
				+ Where
				+ "&jt="
				+ jobtype
				+ "&sr="
				+ employer
				+ "&sort=&radius=&st=&start="
				+ Start
				+ "&limit=25&fromage=&filter=&latlong=1&co="
				+ country
				+ "&chnl=&userip=&useragent=Mozilla/%2F4.0%28Firefox%29&v=2";

		// An AsyncTask instance runs only once, so each search makes a new one.
		new RemoteCallTask().execute(searchUrl);

	}

	/**
	 * Lists the saved jobs marked favourite, or applied when appliedfor is true, from the
	 * favourites file. It runs on the UI thread, and the loading flag keeps it out while a search
	 * task is filling the same lists.
	 */
	public void fillFavList() {

		if (!loading) {
			loading = true;

			readfile();
			JobPosition.clear();
			JobCompany.clear();
			JobId.clear();
			Snippet.clear();
			webviewpos = -1;
			JSONObject jsonObject = null;
			listOverlays.clear();
			try {
				// The file holds comma-separated JSON objects without brackets; wrapping gives
				// {"results" : [ a, b ]}. An empty file gives an empty array.
				jsonObject = new JSONObject("{\"results\" : [" + jsonObj + "]}");
			} catch (JSONException e) {

				e.printStackTrace();
			}
			JSONArray results = null;
			try {
				results = jsonObject.getJSONArray("results");
			} catch (JSONException e) {

				e.printStackTrace();
			}

			for (int i = 0; i < results.length(); i++) {
				JSONObject item = null;
				try {

					item = results.getJSONObject(i);
					// Only entries whose flag reads "true" become rows.
					if (appliedfor == true) {

						if (item.getString("applied").equals("true")) {
							JobPosition.add(item.getString("jobtitle"));
							JobCompany.add(item.getString("company"));
							Snippet.add(item.getString("snippet"));
							JobId.add(item.getString("jobkey"));
							lat = (int) (Double.parseDouble(item
									.getString("latitude")) * 1E6);
							lon = (int) (Double.parseDouble(item
									.getString("longitude")) * 1E6);
						}
					} else {
						if (item.getString("favorite").equals("true")) {
							JobPosition.add(item.getString("jobtitle"));
							JobCompany.add(item.getString("company"));
							Snippet.add(item.getString("snippet"));
							JobId.add(item.getString("jobkey"));
							lat = (int) (Double.parseDouble(item
									.getString("latitude")) * 1E6);
							lon = (int) (Double.parseDouble(item
									.getString("longitude")) * 1E6);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();

				}

				// Every parsed entry goes into listOverlays, including those not shown as rows.
				try {
					listOverlays.add(item);
				} catch (Exception e) {

					e.printStackTrace();
				}

			}
			fillMaps.clear();
			fillInView.clear();

			for (int i = 0; i < JobPosition.size(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("JobTitle", JobPosition.get(i));
				map.put("Company", JobCompany.get(i));
				if (showdescrption)
					map.put("Snippet",
							Html.fromHtml(Snippet.get(i)).toString());
				fillMaps.add(map);
				// Index i in fillMaps is valid here because fillMaps was cleared above and gains
				// one map per loop.
				if (inView == true) {
					fillInView.add(fillMaps.get(i));
				}
			}

			totalCount = JobId.size() - 1;
			// The favourites are all listed at once, so "load more" is not shown for them.
			End = totalCount;

			fillList();
			loading = false;
		}
	}

	/**
	 * Reads JSONFav.txt from the external storage root into jsonObj. A missing file leaves jsonObj
	 * empty; any read error is swallowed and keeps what was read so far.
	 */
	public void readfile() {

		File favFile = new File(Environment.getExternalStorageDirectory(),
				"JSONFav.txt");
		jsonObj = "";
		if (favFile.exists()) {
			try {

				FileInputStream fileIn = new FileInputStream(favFile);

				BufferedReader myReader = new BufferedReader(
						new InputStreamReader(fileIn));
				String aDataRow = "";
				// readLine drops line endings, so a newline is appended after each line to keep
				// the text intact.
				while ((aDataRow = myReader.readLine()) != null) {

					jsonObj += aDataRow + "\n";
				}
				myReader.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Fetches one page of results on a worker thread and rebuilds the shared lists and fillMaps
	 * there. onPostExecute then hands fillMaps to fillList on the UI thread.
	 */
	private class RemoteCallTask extends AsyncTask<String, Void, JSONArray> {

		@Override
		protected JSONArray doInBackground(String... url) {
			JSONArray results = null;
			// If a fill is already running, nothing is fetched and null is returned; onPostExecute
			// still redraws from the current fillMaps.
			if (!loading) {
				loading = true;
				JobPosition.clear();
				JobCompany.clear();
				JobId.clear();
				Snippet.clear();
				webviewpos = -1;
				listOverlays.clear();
				HttpGet request = new HttpGet(url[0]);
				HttpClient httpClient = new DefaultHttpClient();
				// BasicResponseHandler returns the body as a string and throws an
				// HttpResponseException, a ClientProtocolException, for status codes of 300 and
				// above.
				ResponseHandler<String> handler = new BasicResponseHandler();
				try {
					String result = httpClient.execute(request, handler);

					JSONObject data = new JSONObject(result);

					// totalResults and end drive the load-more footer; when parsing fails they
					// keep their previous values.
					totalCount = data.getInt("totalResults");
					End = data.getInt("end");

					results = data.getJSONArray("results");
				} catch (JSONException e1) {
					e1.printStackTrace();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// The response body is read into result, or the request failed, by now.
					httpClient.getConnectionManager().shutdown();
				}

				// results stays null when the request or parsing failed
				for (int i = 0; results != null && i < results.length(); i++) {
					JSONObject item = null;
					try {

						item = results.getJSONObject(i);
						JobPosition.add(item.getString("jobtitle"));
						JobCompany.add(item.getString("company"));
						Snippet.add(item.getString("snippet"));
						JobId.add(item.getString("jobkey"));
						lat = (int) (Double.parseDouble(item
								.getString("latitude")) * 1E6);
						lon = (int) (Double.parseDouble(item
								.getString("longitude")) * 1E6);
					} catch (JSONException e) {
						e.printStackTrace();

					}

					// An entry that could not be read as an object is left out of listOverlays.
					if (item != null) {
						listOverlays.add(item);
					}

				}
				// The row maps are built here, off the UI thread; fillList later gives the adapter
				// a copy of this list.
				fillMaps.clear();
				fillInView.clear();
				for (int i = 0; i < JobPosition.size(); i++) {
					HashMap<String, String> map = new HashMap<String, String>();

					map.put("JobTitle", JobPosition.get(i));
					map.put("Company", JobCompany.get(i));
					if (showdescrption)
						map.put("Snippet", Html.fromHtml(Snippet.get(i))
								.toString());
					fillMaps.add(map);
					if (inView == true) {
						fillInView.add(fillMaps.get(i));
					}
				}

			}
			return results;

		}

		@Override
		protected void onPostExecute(JSONArray results) {
			JobMoPhoneAndroidActivity.this.fillList();
			loading = false;

		}
	}
}
