package calterex.JobMoApp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

/**
 * The launcher: what and where are typed here, and the results screen reads them from the static
 * fields when it starts.
 */
public class homepage extends Activity {

	public static String query = "";
	public static String add = "";
	public static String country = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homepage);

		Button btnSearch = (Button) findViewById(R.id.search);
		btnSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				query = ((EditText) findViewById(R.id.query)).getText().toString();
				add = ((EditText) findViewById(R.id.where)).getText().toString();
				startActivity(new Intent(homepage.this, JobMoPhoneAndroidActivity.class));
			}
		});
	}
}
