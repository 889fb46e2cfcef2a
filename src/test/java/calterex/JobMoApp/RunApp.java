/*
 * Runs in one pass what the tests split up. It starts the loopback server and sends AsyncTasks to
 * a paused executor. It then fills the launcher from system properties that default to empty and
 * builds the results activity from the intent the launcher records.
 */
package calterex.JobMoApp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Map;

import jobsearch.JobSearchServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The start: runs the app in Robolectric against the job-search stand-in on loopback. Types
 * -Dwhat and -Dwhere on the launcher, presses Search and prints the rows that the results screen
 * shows.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

	@Test
	public void run() throws Exception {
		JobMoPhoneAndroidActivity.apiHost = JobSearchServer.start("stubs/jobsearch/jobs.tsv");
		PausedExecutorService executor = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(executor);

		homepage home = Robolectric.setupActivity(homepage.class);
		((EditText) home.findViewById(R.id.query)).setText(System.getProperty("what", ""));
		((EditText) home.findViewById(R.id.where)).setText(System.getProperty("where", ""));
		home.findViewById(R.id.search).performClick();
		Robolectric.buildActivity(JobMoPhoneAndroidActivity.class, shadowOf(home).getNextStartedActivity()).setup();
		// The search runs only here, and its result reaches the list only after the main looper
		// idles; lv is read after both.
		executor.runAll();
		shadowOf(Looper.getMainLooper()).idle();

		ListView lv = JobMoPhoneAndroidActivity.lv;
		// getCount includes the footer row, so subtracting it keeps the loop on job rows.
		for (int i = 0; i < lv.getCount() - lv.getFooterViewsCount(); i++) {
			Map<?, ?> row = (Map<?, ?>) lv.getItemAtPosition(i);
			System.out.println(row.get("JobTitle") + "\t" + row.get("Company"));
		}
		System.out.println(lv.getFooterViewsCount() > 0 ? "Load more shows" : "Load more does not show");
	}
}
