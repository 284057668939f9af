/*
 * Drives the home screen of a phone that has finished onboarding, through the Host helper. Each
 * test starts the app fresh in start and closes it in close, then reads the state from the
 * fragment in R.id.frame or from the activity on top.
 */
package com.ixvibex.digadeshud;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import androidx.fragment.app.Fragment;

import com.ixvibex.digadeshud.device.DeviceFragment;
import com.ixvibex.digadeshud.device.ScanActivity;
import com.ixvibex.digadeshud.navigation.NavigationFragment;
import com.ixvibex.digadeshud.settings.SettingsFragment;
import com.ixvibex.digadeshud.start.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 3: the home screen's tabs, Back at its root, and the way to the scan. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	private Host host;

	@Before
	public void start() {
		host = Phone.startAfterOnboarding();
	}

	@After
	public void close() {
		host.close();
	}

	private Fragment shown() {
		// Casts the top activity, so a test fails at once if anything other than HomeActivity is
		// in front.
		return ((HomeActivity) host.top()).getSupportFragmentManager().findFragmentById(R.id.frame);
	}

	@Test
	public void tabsShowTheirScreensNavigationFirst() {
		// Navigation is the tab shown at start, before any click.
		assertTrue(shown() instanceof NavigationFragment);
		host.click(R.id.menu_item_device);
		assertTrue(shown() instanceof DeviceFragment);
		host.click(R.id.menu_item_settings);
		assertTrue(shown() instanceof SettingsFragment);
		host.click(R.id.menu_item_navigation);
		assertTrue(shown() instanceof NavigationFragment);
	}

	@Test
	public void backAtTheRootAsksBeforeQuitting() {
		host.back();
		assertTrue(host.text().contains(host.application.getString(R.string.dialog_message_quit)));
		host.clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
		// The negative button keeps the app open on the home screen.
		assertTrue(host.top() instanceof HomeActivity);

		host.back();
		host.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		// After the positive button no activity is left, so top gives null.
		assertNull(host.top());
	}

	@Test
	public void signalIconOpensTheScan() {
		host.click(R.id.image_signal);
		assertTrue(host.top() instanceof ScanActivity);
	}
}
