/*
 * Adds nothing to Activity, so it behaves exactly as android.app.Activity does.
 */
package calterex.JobMoApp;

import android.app.Activity;

public class BaseActivity extends Activity {
}
