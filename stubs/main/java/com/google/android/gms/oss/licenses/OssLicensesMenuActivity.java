// Stand-in for the Google Play services OSS licences screen (com.google.android.gms:play-services-oss-licenses),
// which is not served here: a plain screen listing the app's libraries and their licences, titled by setActivityTitle.
package com.google.android.gms.oss.licenses;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class OssLicensesMenuActivity extends AppCompatActivity {

	/**
	 * The list is fixed in this stub, unlike the Play services screen, which lists the licences
	 * that its Gradle plugin collects from the build.
	 */
	private static final String[] LICENSES = {
			"AndroidX — Apache License 2.0",
			"Material Components for Android — Apache License 2.0",
			"RxJava — Apache License 2.0",
			"RxAndroid — Apache License 2.0",
			"Nordic Android BLE Library — BSD-3-Clause",
			"Nordic Android Scanner Compat Library — BSD-3-Clause",
			"Gson — Apache License 2.0",
			"Protocol Buffers — BSD-3-Clause",
			"Retrofit — Apache License 2.0",
			"OkHttp — Apache License 2.0"
	};

	private static String activityTitle;

	public static void setActivityTitle(String title) {
		activityTitle = title;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		Toolbar toolbar = new Toolbar(this);
		layout.addView(toolbar);
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, LICENSES));
		layout.addView(list);
		setContentView(layout);

		setSupportActionBar(toolbar);
		setTitle(activityTitle);
	}
}
