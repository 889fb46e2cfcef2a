package calterex.JobMoApp;

/**
 * Whether the results screen's Filter menu item is enabled: it is while all jobs are listed, and
 * not while favourites or applied jobs are.
 */
public class App {

	public static boolean filtersEnabled = true;

	public static void EnableFilters() {
		filtersEnabled = true;
	}

	public static void DisableFilters() {
		filtersEnabled = false;
	}
}
