/*
 * Drives the results activity the way a user does. Each test types into the launcher, presses
 * Search and builds the activity from the intent the launcher records, then reads the list, the
 * job keys and the menu dialogs through the activity's static fields. Because that state is
 * static, setUp resets the host, the filter values and the Filter item before each test.
 * AsyncTasks run on a paused executor, so no search result lands until settle drains the executor
 * and then the main looper.
 */
package calterex.JobMoApp;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jobsearch.JobSearchServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The results screen as the launcher opens it, asking the job-search stand-in on loopback. The
 * stand-in's data has 27 jobs that match "cook".
 */
@RunWith(RobolectricTestRunner.class)
public class JobMoPhoneAndroidActivityTest {

	/**
	 * Kept static so that setUp starts the server only while this is still null, not once per
	 * test.
	 */
	static String host;
	/**
	 * Queued AsyncTask work waits here until runAll, so a test can act between the background
	 * fetch and its main-thread result.
	 */
	PausedExecutorService executor = new PausedExecutorService();
	JobMoPhoneAndroidActivity activity;

	@Before
	public void setUp() throws Exception {
		if (host == null)
			host = JobSearchServer.start("stubs/jobsearch/jobs.tsv");
		// The activity's fields are static, so a filter left by one test would otherwise narrow
		// the next test's search.
		JobMoPhoneAndroidActivity.apiHost = host;
		JobMoPhoneAndroidActivity.salary = JobMoPhoneAndroidActivity.jobtype = JobMoPhoneAndroidActivity.employer = "";
		// Favourites or applied lists turn the Filter item off through App's static flag, so each
		// test starts with it on.
		App.EnableFilters();
		ShadowPausedAsyncTask.overrideExecutor(executor);
	}

	/**
	 * The click stores the typed text in homepage's static fields. Robolectric only records the
	 * started intent, so the results activity is built from it by hand.
	 */
	void search(String what, String where) {
		homepage home = Robolectric.setupActivity(homepage.class);
		((EditText) home.findViewById(R.id.query)).setText(what);
		((EditText) home.findViewById(R.id.where)).setText(where);
		home.findViewById(R.id.search).performClick();
		activity = Robolectric.buildActivity(JobMoPhoneAndroidActivity.class, shadowOf(home).getNextStartedActivity())
				.setup().get();
		settle();
	}

	/**
	 * Order matters: runAll finishes the background fetch, which posts its result to the main
	 * looper, and idle then runs that post. In the other order the list would not yet change.
	 */
	void settle() {
		executor.runAll();
		shadowOf(getMainLooper()).idle();
	}

	/**
	 * For rows j26 and j27 this gives "[j26, j27]", the form the assertions compare.
	 */
	String keys() {
		return JobMoPhoneAndroidActivity.JobId.toString();
	}

	/**
	 * Runs options item 0, the Filter item. The tests read a false return as that item being
	 * disabled.
	 */
	boolean pickFilterItem() {
		return activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, 0, 0);
	}

	/** Picks "Filter" from the menu, then clicks the given items of the dialogs that open. */
	void filter(int... items) {
		assertTrue(pickFilterItem());
		// Each click goes to the newest dialog, so filter(3, 2) clicks the job type row and then
		// the third entry of the dialog that row opens.
		for (int item : items)
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		settle();
	}

	/**
	 * A row's "Object" entry holds its label, which ends with the value chosen for that filter, or
	 * with a tab when none is chosen.
	 */
	String filterRow(int row) {
		return ((Map<?, ?>) ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getItem(row))
				.get("Object").toString();
	}

	@Test
	public void searchListsMatchingJobsAndShowsLoadMore() {
		// Static, so it is turned on only for this test and set back at its end.
		JobMoPhoneAndroidActivity.showdescrption = true;
		search("cook", "");
		ListView lv = JobMoPhoneAndroidActivity.lv;
		// 27 jobs match, but the first page holds 25; getCount adds the footer row, giving 26.
		assertEquals(26, lv.getCount());
		assertEquals(1, lv.getFooterViewsCount());
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("Line Cook", ((TextView) row.findViewById(R.id.text1)).getText().toString());
		assertEquals("Harbor Grill", ((TextView) row.findViewById(R.id.text2)).getText().toString());
		assertEquals("Cook on a busy grill line, $50,000 a year.", ((TextView) row.findViewById(R.id.text3)).getText().toString());
		assertEquals(View.GONE, activity.findViewById(android.R.id.empty).getVisibility());
		JobMoPhoneAndroidActivity.showdescrption = false;
	}

	@Test
	public void loadMoreShowsTheNextPageAndGoesOnTheLast() {
		search("cook", "");
		// The footer asks for the next page, from start 25, which holds the last two matches.
		JobMoPhoneAndroidActivity.footer.performClick();
		executor.runAll();
		// the list still lays out its shown rows while the next page waits for the main thread
		JobMoPhoneAndroidActivity.lv.layout(0, 0, 100, 100);
		settle();
		assertEquals("[j26, j27]", keys());
		// All 27 matches are now listed, so the footer is gone.
		assertEquals(0, JobMoPhoneAndroidActivity.lv.getFooterViewsCount());
	}

	@Test
	public void searchWithNoMatchShowsTheEmptyView() {
		search("astronaut", "");
		// With no match there are neither rows nor a footer.
		assertEquals(0, JobMoPhoneAndroidActivity.lv.getCount());
		assertEquals(View.VISIBLE, activity.findViewById(android.R.id.empty).getVisibility());
	}

	@Test
	public void tappingARowShowsThatJobInDetailView() {
		search("cook", "New York");
		// Position 1 is the second row; among cook jobs in New York that is j02, whose key ends
		// the url the intent carries to DetailView.
		JobMoPhoneAndroidActivity.lv.performItemClick(null, 1, 0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		DetailView detail = Robolectric.buildActivity(DetailView.class, intent).setup().get();
		WebView web = (WebView) ((ViewGroup) detail.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://www.indeed.com/m/viewjob?jk=j02", shadowOf(web).getLastLoadedUrl());
	}

	/**
	 * One record of the saved file; the flags are the strings "true" and "false", not JSON
	 * booleans.
	 */
	String saved(String key, String favorite, String applied) {
		return "{\"jobtitle\":\"Cook\",\"company\":\"Inn\",\"snippet\":\"Soups\",\"jobkey\":\"" + key
				+ "\",\"latitude\":\"40.7\",\"longitude\":\"-74.0\",\"favorite\":\"" + favorite
				+ "\",\"applied\":\"" + applied + "\"}";
	}

	@Test
	public void favoritesAndAppliedListTheirEntriesOfTheSavedFile() throws Exception {
		search("cook", "");
		File file = new File(Environment.getExternalStorageDirectory(), "JSONFav.txt");
		// Written after the search but before the clicks, because each button reads the file
		// again. f3 has both flags, so it shows in both lists; once the file is deleted the list
		// is empty.
		Files.writeString(file.toPath(), saved("f1", "true", "false") + ",\n" + saved("f2", "false", "true")
				+ ",\n" + saved("f3", "true", "true") + "\n");
		activity.findViewById(R.id.Favorites).performClick();
		assertEquals("[f1, f3]", keys());
		assertEquals(2, JobMoPhoneAndroidActivity.lv.getCount());
		activity.findViewById(R.id.Applied).performClick();
		assertEquals("[f2, f3]", keys());
		file.delete();
		activity.findViewById(R.id.Favorites).performClick();
		assertEquals(0, JobMoPhoneAndroidActivity.lv.getCount());
	}

	@Test
	public void favoritesDisableTheFilterItemAndAllSearchesAgainAndEnablesIt() {
		search("cook", "");
		activity.findViewById(R.id.Favorites).performClick();
		assertFalse(pickFilterItem());
		activity.findViewById(R.id.All).performClick();
		settle();
		// All runs the search again, which gives a first page of 25 jobs and turns the item back
		// on.
		assertEquals(25, JobMoPhoneAndroidActivity.JobId.size());
		assertTrue(pickFilterItem());
	}

	@Test
	public void homeReturnsToTheLauncher() {
		search("cook", "");
		activity.findViewById(R.id.Home).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(homepage.class.getName(), intent.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, intent.getFlags());
	}

	@Test
	public void filterOpensSixRowsAndJobTypeListsOnlyThatType() {
		search("cook", "");
		assertTrue(pickFilterItem());
		// Six rows: Clear All at 0, then location, salary, job type, employer and country at 1 to
		// 5, the indices the filter tests click.
		assertEquals(6, ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount());
		filter(3, 2);
		assertEquals("[j02, j05, j10, j13, j15, j23]", keys());
		assertTrue(filterRow(3).endsWith("Part Time"));
	}

	@Test
	public void salaryEmployerAndCountryFilterAndClearAllEmptiesThem() {
		search("cook", "");
		// The third salary choice, $70,000, keeps j03 and j17.
		filter(2, 2);
		assertEquals("[j03, j17]", keys());
		assertTrue(filterRow(2).endsWith("$70,000"));
		filter(0);
		assertEquals(25, JobMoPhoneAndroidActivity.JobId.size());
		filter(4, 2);
		assertEquals("[j03, j07, j08, j10, j14, j15, j17, j22, j24, j27]", keys());
		assertTrue(filterRow(4).endsWith("Recruiters"));
		// The employer filter still holds, so Canada, the ninth country entry, narrows the ten
		// recruiter jobs to j10.
		filter(5, 8);
		assertEquals("[j10]", keys());
		assertTrue(filterRow(5).endsWith("Canada"));
		filter(0);
		assertEquals(25, JobMoPhoneAndroidActivity.JobId.size());
		// Clear All also brings back the full match count, 27 for cook.
		assertEquals(27, JobMoPhoneAndroidActivity.totalCount);
		assertEquals("Clear All", filterRow(0));
		assertTrue(filterRow(4).endsWith("\t") && filterRow(5).endsWith("\t"));
	}

	@Test
	public void locationSaveListsTheTypedCityAndAnEmptyBoxEveryCity() {
		search("cook", "");
		// Row 1 opens a plain dialog with a text box and a Save button rather than a list.
		filter(1);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.searchView1)).setText("Chicago");
		dialog.findViewById(R.id.Save).performClick();
		settle();
		// Chicago as the place keeps five jobs.
		assertEquals("[j04, j05, j08, j19, j23]", keys());
		filter(1);
		EditText box = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.searchView1);
		// The dialog reopens with the last saved city.
		assertEquals("Chicago", box.getText().toString());
		box.setText("");
		ShadowDialog.getLatestDialog().findViewById(R.id.Save).performClick();
		settle();
		// An empty box drops the place, so all 27 cook jobs match again.
		assertEquals(27, JobMoPhoneAndroidActivity.totalCount);
	}

	/** The device's geocoder: knows the cities of two points. */
	@Implements(Geocoder.class)
	public static class CityGeocoder {

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			String city = Map.of("40.7128,-74.006", "New York", "41.8781,-87.6298", "Chicago").get(latitude + "," + longitude);
			Address address = new Address(Locale.US);
			address.setLocality(city);
			return city == null ? new ArrayList<Address>() : Arrays.asList(address);
		}
	}

	/**
	 * Sets the last known fix of one provider on the shadow of the activity's LocationManager.
	 */
	void lastKnown(String provider, double latitude, double longitude) {
		Location location = new Location(provider);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(provider, location);
	}

	@Test
	@Config(shadows = CityGeocoder.class)
	public void locateFillsTheBoxWithTheCityOfTheLastKnownLocation() {
		search("cook", "");
		filter(1);
		EditText box = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.searchView1);
		View locate = ShadowDialog.getLatestDialog().findViewById(R.id.btnGetLoc);
		locate.performClick();
		// No provider has a fix yet, so the box is emptied.
		assertEquals("", box.getText().toString());
		lastKnown(LocationManager.NETWORK_PROVIDER, 41.8781, -87.6298);
		locate.performClick();
		assertEquals("Chicago", box.getText().toString());
		// A GPS fix wins over the network one, and the geocoder knows no city at 0,0, so the box
		// empties again.
		lastKnown(LocationManager.GPS_PROVIDER, 0, 0);
		locate.performClick();
		assertEquals("", box.getText().toString());
		lastKnown(LocationManager.GPS_PROVIDER, 40.7128, -74.0060);
		locate.performClick();
		assertEquals("New York", box.getText().toString());
	}
}
