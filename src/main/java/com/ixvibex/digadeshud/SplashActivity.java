/*
 * Shows the splash screen for two seconds, then opens onboarding on a first start or the home
 * screen otherwise, and closes itself. On later starts it starts the shared service during the
 * delay. The flag records this so that onDestroy stops only a service this screen started.
 */
package com.ixvibex.digadeshud;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.ixvibex.digadeshud.databinding.ActivitySplashBinding;
import com.ixvibex.digadeshud.onboarding.GetStartedActivity;

public class SplashActivity extends BaseActivity<ActivitySplashBinding> {

	private boolean serviceStarted;
	private final Handler handler = new Handler();

	public SplashActivity() {
		super(ActivitySplashBinding::inflate);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		handler.postDelayed(() -> {
			if (isFirstStart()) {
				startActivity(new Intent(this, GetStartedActivity.class));
			} else {
				startActivity(new Intent(this, HomeActivity.class));
			}
			finish();
		}, 2000);

		// On a first start the service is left alone, because onboarding comes before any HUD use.
		if (!isFirstStart()) {
			startService();
			serviceStarted = true;
		}
	}

	@Override
	protected void onDestroy() {
		// A screen left before the 2 seconds opens nothing.
		handler.removeCallbacksAndMessages(null);
		if (serviceStarted) {
			stopService();
		}
		super.onDestroy();
	}
}
