/*
 * Walks the onboarding from the first start: terms, turning Bluetooth on, the location
 * permissions, the location settings and the phone permission, answering each system prompt and
 * checking which screen is on top. acceptTerms creates the host, so every test must call it first,
 * or close has no host to end.
 */
package com.ixvibex.digadeshud.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.Button;

import com.ixvibex.digadeshud.HomeActivity;
import com.ixvibex.digadeshud.R;
import com.ixvibex.digadeshud.device.ScanActivity;
import com.ixvibex.digadeshud.start.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 2: the onboarding, from the first start to the home screen. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

	private Host host;

	@After
	public void close() {
		host.close();
	}

	private void acceptTerms() {
		host = Host.start();
		host.click(R.id.button_next);
		Button accept = host.find(R.id.button_activate);
		// The accept button stays disabled until the checkbox is ticked.
		assertFalse(accept.isEnabled());
		host.click(R.id.checkBox);
		assertTrue(accept.isEnabled());
		host.click(accept);
		assertTrue(host.top() instanceof ActivateBluetoothActivity);
	}

	@Test
	public void onboardingEndsHomeWhichOpensTheScanOnce() {
		LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// Location is switched off before the start; the test then expects the step that opens the
		// location settings.
		shadowOf(locationManager).setLocationEnabled(false);
		acceptTerms();

		host.click(R.id.button_activate);
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, host.systemScreen().getAction());
		host.answer(Activity.RESULT_OK);
		assertTrue(host.top() instanceof LocationPermissionActivity);

		host.click(R.id.button_give);
		// The first answer grants the foreground prompt, and the second grants the background
		// prompt that follows.
		host.answerPermissions(true);
		// Background location is asked for in a second prompt.
		host.answerPermissions(true);
		assertTrue(host.top() instanceof ActivateLocationActivity);

		host.click(R.id.button_activate);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, host.systemScreen().getAction());
		host.answer(Activity.RESULT_OK);
		assertTrue(host.top() instanceof PhonePermissionActivity);

		host.click(R.id.button_give);
		host.answerPermissions(true);
		// The scan screen closes the onboarding; after back and a 500 ms wait, Home is on top.
		assertTrue(host.top() instanceof ScanActivity);
		host.back();
		host.pass(500);
		assertTrue(host.top() instanceof HomeActivity);
	}

	@Test
	public void declinedStepsKeepTheUserThere() {
		acceptTerms();
		host.click(R.id.button_activate);
		// A cancelled Bluetooth request leaves the user on the same screen, so the step can be
		// tried again.
		host.answer(Activity.RESULT_CANCELED);
		assertTrue(host.top() instanceof ActivateBluetoothActivity);

		host.click(R.id.button_activate);
		host.answer(Activity.RESULT_OK);
		host.click(R.id.button_give);
		// A denied location permission keeps the permission screen on top and shows a dialog.
		host.answerPermissions(false);
		assertTrue(host.top() instanceof LocationPermissionActivity);
		assertNotNull(host.dialog());
	}
}
