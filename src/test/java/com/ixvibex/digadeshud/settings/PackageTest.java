/*
 * Exercises the Settings screen: the map data update at the start, the map package browser with
 * installs, cancels and removals, and the voice lists. Work started by a tap is checked after
 * host.pass waits of set lengths, with progress bars read through midway. position finds a
 * preference's row by key, and tapSetting scrolls to that row before clicking it; list rows are
 * matched by their text_title through MapScreen.rows, which lays the list out first. Tests that
 * want the start-up question write the preference before the host is created.
 */
package com.ixvibex.digadeshud.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvibex.digadeshud.Phone;
import com.ixvibex.digadeshud.R;
import com.ixvibex.digadeshud.navigation.MapScreen;
import com.ixvibex.digadeshud.start.Host;
import com.here.android.mpa.guidance.NavigationManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Jobs 6, 22, 23: the map data update at the start, map packages, voices. */
@RunWith(RobolectricTestRunner.class)
public class PackageTest {

	private Host host;

	@After
	public void close() {
		host.close();
	}

	/** The position of the preference's row in the Settings list, -1 while it is hidden. */
	private int position(String key) {
		RecyclerView list = host.find(androidx.preference.R.id.recycler_view);
		// The preference list's adapter answers -1 for a key that is not among its visible rows.
		return ((PreferenceGroup.PreferencePositionCallback) list.getAdapter()).getPreferenceAdapterPosition(key);
	}

	private void openSetting(String key) {
		host.click(R.id.menu_item_settings);
		tapSetting(key);
	}

	/** Taps the preference's row in the Settings list shown. */
	private void tapSetting(String key) {
		RecyclerView list = host.find(androidx.preference.R.id.recycler_view);
		// The view holder exists only once the row has been scrolled into view and laid out, hence
		// the short wait and the second lookup.
		list.scrollToPosition(position(key));
		host.pass(40);
		host.click(list.findViewHolderForAdapterPosition(position(key)).itemView);
	}

	private List<String> titles(int id) {
		List<String> titles = new ArrayList<>();
		for (View row : MapScreen.rows(host.find(id))) {
			titles.add(((TextView) row.findViewById(R.id.text_title)).getText().toString());
		}
		return titles;
	}

	private View row(int id, String title) {
		// A title not in the list gives index -1, and get then throws.
		return MapScreen.rows(host.find(id)).get(titles(id).indexOf(title));
	}

	/** Taps the row's install, delete or stop button and lets the job run for the time. */
	private ProgressBar press(int list, String title, long millis) {
		host.click(row(list, title).findViewById(R.id.button_install));
		host.pass(millis);
		// The row is looked up again after the wait, because RecyclerView can rebind rows while
		// the job runs.
		return row(list, title).findViewById(R.id.progress_bar);
	}

	private static void askBeforeMapDataUpdates() {
		// It must be written before startAfterOnboarding for the update question to be shown at
		// the start.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString(SettingsFragment.PREF_UPDATE_MAP_DATA, SettingsFragment.UPDATE_NOTIFICATION).commit();
	}

	private static boolean midway(ProgressBar progress) {
		// A bar at 0 or 100, or a hidden one, does not count as midway.
		return progress.isShown() && progress.getProgress() > 0 && progress.getProgress() < 100;
	}

	@Test
	public void mapDataIsUpdatedAutomaticallyAtTheStart() {
		host = Phone.startAfterOnboarding();
		host.click(R.id.menu_item_settings);
		assertTrue(position("UPDATE_MAP_DATA_NOW") >= 0);
		// The 1500 ms wait lets the automatic update finish; Settings is left and reopened so that
		// its list is rebuilt without the update row.
		host.pass(1500);
		host.click(R.id.menu_item_navigation);
		host.click(R.id.menu_item_settings);
		assertEquals(-1, position("UPDATE_MAP_DATA_NOW"));
	}

	@Test
	public void mapDataUpdateIsAskedForAtTheStart() {
		askBeforeMapDataUpdates();
		host = Phone.startAfterOnboarding();
		assertTrue(host.text().contains(host.application.getString(R.string.dialog_title_map_data_update)));
		host.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		host.pass(1500);
		host.click(R.id.menu_item_settings);
		assertEquals(-1, position("UPDATE_MAP_DATA_NOW"));
	}

	@Test
	public void mapPackagesAskedForDuringAMapDataUpdateAnswerThatTheLoaderIsBusy() {
		askBeforeMapDataUpdates();
		host = Phone.startAfterOnboarding();
		// Declining leaves the update pending, so tapping its row below starts it, and the package
		// list then gets OPERATION_BUSY.
		host.clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
		// The map packages are opened while the update runs, with none loaded before.
		openSetting("UPDATE_MAP_DATA_NOW");
		tapSetting("INSTALLED_MAP_PACKAGES");
		assertEquals("OPERATION_BUSY", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aMapDataUpdateCancelledWhileAPackageInstallsDoesNotRun() {
		askBeforeMapDataUpdates();
		host = Phone.startAfterOnboarding();
		host.clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
		openSetting("INSTALLED_MAP_PACKAGES");
		host.click(R.id.button_change);
		host.click(row(R.id.list_map_packages, "Europe"));
		// Austria starts installing with no wait, and three backs return to the Settings list
		// while it runs.
		press(R.id.list_map_packages, "Austria", 0);
		host.back();
		host.back();
		host.back();
		// While Austria installs, the update is started and cancelled at once; it stays to be done.
		tapSetting("UPDATE_MAP_DATA_NOW");
		tapSetting("UPDATE_MAP_DATA_NOW");
		host.pass(2500);
		host.click(R.id.menu_item_navigation);
		host.click(R.id.menu_item_settings);
		assertTrue(position("UPDATE_MAP_DATA_NOW") >= 0);
	}

	@Test
	public void mapPackagesAreListedInstalledCancelledAndUninstalled() {
		host = Phone.startAfterOnboarding();
		host.pass(1500);
		openSetting("INSTALLED_MAP_PACKAGES");
		// After the start-up update, one package is installed; button_change opens the regions,
		// and Europe opens its countries.
		assertEquals("[Bavaria]", titles(R.id.list_map_packages).toString());
		host.click(R.id.button_change);
		assertEquals("[Europe, North America]", titles(R.id.list_map_packages).toString());
		host.click(row(R.id.list_map_packages, "Europe"));
		assertEquals("[Austria, Germany]", titles(R.id.list_map_packages).toString());

		assertTrue(midway(press(R.id.list_map_packages, "Austria", 450)));
		// A second tap on the same button while the install runs leaves no bar showing after 1500
		// ms.
		assertFalse(press(R.id.list_map_packages, "Austria", 1500).isShown());

		host.click(row(R.id.list_map_packages, "Germany"));
		assertEquals("Germany", ((TextView) host.find(R.id.layout_parent).findViewById(R.id.text_title)).getText().toString());
		assertEquals("[Baden-Württemberg, Bavaria]", titles(R.id.list_map_packages).toString());
		assertTrue(midway(press(R.id.list_map_packages, "Baden-Württemberg", 450)));
		host.pass(1000);

		host.back();
		host.back();
		host.back();
		// After the Baden-Württemberg install, the installed list shows a single Germany row, and
		// its button is then expected to empty the list.
		assertEquals("[Germany]", titles(R.id.list_map_packages).toString());
		assertTrue(midway(press(R.id.list_map_packages, "Germany", 450)));
		host.pass(1000);
		host.back();
		openSetting("INSTALLED_MAP_PACKAGES");
		assertEquals("[]", titles(R.id.list_map_packages).toString());
	}

	@Test
	public void voicesAreChosenInstalledAndUninstalled() {
		host = Phone.startAfterOnboarding();
		openSetting("INSTALLED_VOICE_PACKAGES");
		assertEquals("[No voice, English (UK), Français]", titles(R.id.list_voices).toString());
		CompoundButton french = row(R.id.list_voices, "Français").findViewById(R.id.radio_selected);
		host.click(french);
		// Choosing Français stores "3" under VOICE_SKIN and sets voice skin 3 on the
		// NavigationManager.
		assertEquals("3", PreferenceManager.getDefaultSharedPreferences(host.application).getString("VOICE_SKIN", null));
		assertEquals(3, NavigationManager.getInstance().getVoiceGuidanceOptions().getVoiceSkin().getId());
		assertFalse(((CompoundButton) row(R.id.list_voices, "No voice").findViewById(R.id.radio_selected)).isChecked());

		host.click(R.id.button_more);
		assertEquals("[Deutsch]", titles(R.id.list_available_voices).toString());
		// Deutsch installs over the 1000 ms wait, then shows up among the installed voices and is
		// selected.
		assertTrue(midway(press(R.id.list_available_voices, "Deutsch", 0)));
		host.pass(1000);
		assertTrue(host.top() instanceof SelectVoiceActivity);
		assertEquals("[No voice, Deutsch, English (UK), Français]", titles(R.id.list_voices).toString());
		assertTrue(((CompoundButton) row(R.id.list_voices, "Deutsch").findViewById(R.id.radio_selected)).isChecked());

		// Uninstalling the chosen voice leaves no voice chosen.
		host.click(R.id.button_more);
		// Uninstalling Deutsch moves it back to the available list; since it was the chosen voice,
		// "No voice" is checked and VOICE_SKIN becomes "-1".
		host.click(row(R.id.list_installed_voices, "Deutsch").findViewById(R.id.button_install));
		host.pass(300);
		assertEquals("[English (UK), Français]", titles(R.id.list_installed_voices).toString());
		assertEquals("[Deutsch]", titles(R.id.list_available_voices).toString());
		host.back();
		assertTrue(((CompoundButton) row(R.id.list_voices, "No voice").findViewById(R.id.radio_selected)).isChecked());
		assertEquals("-1", PreferenceManager.getDefaultSharedPreferences(host.application).getString("VOICE_SKIN", null));
	}
}
