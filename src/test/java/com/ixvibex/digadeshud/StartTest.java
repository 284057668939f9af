/*
 * Starts the app through Host and checks where the start leads, depending on whether onboarding
 * was done, and whether HUDService is running.
 */
package com.ixvibex.digadeshud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;

import com.ixvibex.digadeshud.onboarding.GetStartedActivity;
import com.ixvibex.digadeshud.start.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the start, through the splash screen, and the service that runs while the app is open. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private Host host;

	@After
	public void close() {
		host.close();
	}

	@Test
	public void firstStartGoesToOnboarding() {
		host = Host.start();
		assertTrue(host.top() instanceof GetStartedActivity);
		// On a first start the service is not running yet.
		assertNull(host.service(HUDService.class));
	}

	@Test
	public void aSplashScreenLeftEarlyOpensNothing() {
		host = Host.start();
		Activity onboarding = host.top();
		// Runs a second splash screen through its whole lifecycle and destroys it. Time passing
		// afterwards must not open anything from it.
		Robolectric.buildActivity(SplashActivity.class).setup().pause().stop().destroy();
		host.pass(2100);
		// assertSame checks the very object, so any new screen opened on top would fail it.
		assertSame(onboarding, host.top());
	}

	@Test
	public void laterStartGoesHomeWithTheServiceInTheForeground() {
		host = Phone.startAfterOnboarding();
		assertTrue(host.top() instanceof HomeActivity);
		HUDService service = host.service(HUDService.class);
		assertNotNull(service);
		Notification notification = shadowOf(service).getLastForegroundNotification();
		// The service runs in the foreground, with the running text in its notification.
		assertEquals(service.getString(R.string.digadeshud_running), notification.extras.getString(Notification.EXTRA_TEXT));

		// Closing the app must stop the service as well.
		host.close();
		assertNull(host.service(HUDService.class));
	}
}
