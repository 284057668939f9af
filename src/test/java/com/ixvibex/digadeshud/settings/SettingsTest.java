/*
 * Robolectric tests that drive the Settings tab through a Host: each test starts the app with a
 * simulated HUD in range or after onboarding, opens Settings from the menu, then reads and taps
 * preference rows found by key in the preference RecyclerView. The row, position and summary
 * helpers read what is on screen, so most steps that change state are followed by host.pass or
 * host.run before the next assertion. A preference that must be stored before the app starts, as
 * in askBeforeMapDataUpdates, has to be written before Host is created. The one Host of a test
 * sits in a field so that the @After method can close it.
 */
package com.ixvibex.digadeshud.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;
import com.here.android.mpa.guidance.NavigationManager;
import com.here.android.mpa.mapping.AndroidXMapFragment;
import com.here.android.mpa.mapping.Map;
import com.ixvibex.digadeshud.HomeActivity;
import com.ixvibex.digadeshud.Phone;
import com.ixvibex.digadeshud.R;
import com.ixvibex.digadeshud.SavedHud;
import com.ixvibex.digadeshud.start.Host;
import com.ixvibex.digadeshud.stubs.SimulatedHud;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.EnumSet;

/** Jobs 21 and 24: the Settings tab (HUD, app version, map data update, map mode, speed warning), the imprint and the licences. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Each test must assign this, because close() calls it after every test without a null check.
	 */
	private Host host;

	@After
	public void close() {
		host.close();
	}

	@Test
	public void settingsShowTheHudAndTheAppAndUpdateTheMapData() {
		// This has to run before SavedHud.start, so that the stored update mode is already in
		// place when the app starts.
		askBeforeMapDataUpdates();
		SimulatedHud hud = SavedHud.inRange();
		// The serial 4711 and the parts 1, 2 and 345 reappear below as the summaries "4711" and
		// "1.2.345".
		hud.setConfig(4711, 1, 2, 345);
		host = SavedHud.start(hud);
		// Closes the dialog that the start opens with its negative button, which leaves the update
		// to be started by hand from the UPDATE_MAP_DATA_NOW row.
		host.clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
		host.click(R.id.menu_item_settings);
		assertEquals(host.application.getString(R.string.connected), summary("HUD_CONNECTION_STATE"));
		assertEquals("4711", summary("HUD_SERIAL_NUMBER"));
		assertEquals("1.2.345", summary("HUD_FIRMWARE_VERSION"));
		assertEquals("1.01", summary("VERSION"));

		host.click(row("UPDATE_MAP_DATA_NOW"));
		// After 450 ms the update is under way, so the bar shows a value strictly between 0 and
		// 100; after a further 1000 ms it has finished and the row is gone. These waits depend on
		// how long the update takes, so change them together with it.
		host.pass(450);
		ProgressBar progress = row("UPDATE_MAP_DATA_NOW").findViewById(R.id.progress_bar);
		assertTrue(progress.isShown() && progress.getProgress() > 0 && progress.getProgress() < 100);
		host.pass(1000);
		assertEquals(-1, position("UPDATE_MAP_DATA_NOW"));
	}

	@Test
	public void hudRowsFollowTheConnection() {
		SimulatedHud hud = SavedHud.inRange();
		hud.setConfig(4711, 1, 2, 345);
		// Going out of range before the start makes the first look at Settings show "connecting"
		// and an empty serial, because summary gives "" for a summary that is not shown.
		hud.outOfRange();
		host = Phone.startAfterOnboarding();
		host.click(R.id.menu_item_settings);
		assertEquals(host.application.getString(R.string.connecting), summary("HUD_CONNECTION_STATE"));
		assertEquals("", summary("HUD_SERIAL_NUMBER"));

		hud.inRange();
		SavedHud.passUntilSetUp(host, hud);
		assertEquals(host.application.getString(R.string.connected), summary("HUD_CONNECTION_STATE"));
		assertEquals("4711", summary("HUD_SERIAL_NUMBER"));

		hud.outOfRange();
		// Runs the queued work so that the lost connection reaches the rows before they are read.
		host.run();
		assertEquals(host.application.getString(R.string.connecting), summary("HUD_CONNECTION_STATE"));
		assertEquals("", summary("HUD_SERIAL_NUMBER"));
		assertEquals("", summary("HUD_FIRMWARE_VERSION"));
	}

	@Test
	public void aRunningMapDataUpdateStopsAndTheChosenModeHoldsAtTheNextStart() {
		askBeforeMapDataUpdates();
		host = Phone.startAfterOnboarding();
		host.clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
		host.click(R.id.menu_item_settings);
		host.click(row("UPDATE_MAP_DATA_NOW"));
		host.pass(300);
		// A second tap while the update runs stops it, so the bar is hidden after the remaining
		// 1500 ms instead of the row being removed.
		host.click(row("UPDATE_MAP_DATA_NOW"));
		host.pass(1500);
		assertFalse(row("UPDATE_MAP_DATA_NOW").findViewById(R.id.progress_bar).isShown());

		// Entry 0 of the list gives "Automatically". Because it is stored, the next start opens no
		// dialog, and after 1500 ms the update-now row is still hidden.
		choose("UPDATE_MAP_DATA", 0);
		assertEquals("Automatically", summary("UPDATE_MAP_DATA"));
		host.close();
		// A new Host opens on the same stored preferences, which is what shows that the chosen
		// mode is kept.
		host = Phone.startAfterOnboarding();
		assertNull(host.dialog());
		host.pass(1500);
		host.click(R.id.menu_item_settings);
		assertEquals(-1, position("UPDATE_MAP_DATA_NOW"));
	}

	@Test
	public void dayNightModeAndSpeedWarningReachTheNavigation() {
		host = Phone.startAfterOnboarding();
		host.click(R.id.menu_item_settings);
		// Entry 1 is Night, which the Navigation tab must show as NORMAL_NIGHT.
		choose("DAY_NIGHT_MODE", 1);
		assertEquals("Night", summary("DAY_NIGHT_MODE"));
		// The tap turns the speed warning off, which disables the margin row and must keep
		// SPEED_LIMIT out of the audio events once the sound button is tapped.
		host.click(row("SPEED_WARNING"));
		assertFalse(row("SPEED_WARNING_MARGIN").isEnabled());

		host.click(R.id.menu_item_navigation);
		assertEquals(Map.Scheme.NORMAL_NIGHT, mapScheme());
		host.click(R.id.iv_sound);
		EnumSet<NavigationManager.AudioEvent> events = NavigationManager.getInstance().getEnabledAudioEvents();
		assertTrue(events.contains(NavigationManager.AudioEvent.MANEUVER));
		assertFalse(events.contains(NavigationManager.AudioEvent.SPEED_LIMIT));

		// Day as well, as the automatic mode gives either by the time of day.
		host.click(R.id.menu_item_settings);
		choose("DAY_NIGHT_MODE", 0);
		host.click(R.id.menu_item_navigation);
		assertEquals(Map.Scheme.NORMAL_DAY, mapScheme());
	}

	@Test
	public void imprintLinksStartMailAndPhoneAndTheLicencesOpen() {
		host = Phone.startAfterOnboarding();
		host.click(R.id.menu_item_settings);
		host.click(row("IMPRINT"));
		tapLink(host.find(R.id.text_imprint), "contact@imprint.example");
		Intent mail = host.systemScreen();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:contact@imprint.example", mail.getDataString());
		host.back();
		// The spaces in the shown number are dropped, so "+1 555 0100" must arrive as
		// tel:+15550100.
		tapLink(host.find(R.id.text_imprint), "+1 555 0100");
		Intent phone = host.systemScreen();
		assertEquals(Intent.ACTION_DIAL, phone.getAction());
		assertEquals("tel:+15550100", phone.getDataString());
		host.back();

		// This second back leaves the imprint and returns to the Settings list, where the licences
		// row is found.
		host.back();
		host.click(row("LICENSES"));
		assertTrue(host.top() instanceof OssLicensesMenuActivity);
		assertEquals(host.application.getString(R.string.licenses), host.top().getTitle().toString());
	}

	/** The scheme of the map on the Navigation tab, once it is set up. */
	private String mapScheme() {
		// Waits for the map fragment on the Navigation tab to be set up before its scheme is read.
		host.pass(100);
		// The frame holds the fragment of the current tab, and the map fragment is nested inside
		// it.
		Fragment navigation = ((HomeActivity) host.top()).getSupportFragmentManager().findFragmentById(R.id.frame);
		return ((AndroidXMapFragment) navigation.getChildFragmentManager().findFragmentById(R.id.mapFragment)).getMap().getMapScheme();
	}

	/** Sets the map data update mode to asking first, so that the start leaves the update to the user. */
	private static void askBeforeMapDataUpdates() {
		// commit writes synchronously, so the value is stored before the app reads it at the
		// start.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString(SettingsFragment.PREF_UPDATE_MAP_DATA, SettingsFragment.UPDATE_NOTIFICATION).commit();
	}

	/** The position of the preference's row in the Settings list, -1 while it is hidden. */
	private int position(String key) {
		RecyclerView list = host.find(androidx.preference.R.id.recycler_view);
		return ((PreferenceGroup.PreferencePositionCallback) list.getAdapter()).getPreferenceAdapterPosition(key);
	}

	/** The preference's row in the Settings list, scrolled into view. */
	private View row(String key) {
		RecyclerView list = host.find(androidx.preference.R.id.recycler_view);
		// Scrolling first and waiting 40 ms lets the list lay the row out, because a row that is
		// not laid out has no view holder. A hidden key gives -1 and then no holder, so use this
		// only for shown preferences.
		list.scrollToPosition(position(key));
		host.pass(40);
		return list.findViewHolderForAdapterPosition(position(key)).itemView;
	}

	/** The summary shown in the preference's row ("" for none). */
	private String summary(String key) {
		TextView summary = row(key).findViewById(android.R.id.summary);
		// A summary view that is hidden counts as "", the same as an empty one.
		return summary.isShown() ? summary.getText().toString() : "";
	}

	/** Taps the list preference's row and the entry at index in its dialog. */
	private void choose(String key, int index) {
		host.click(row(key));
		ListView entries = ((AlertDialog) host.dialog()).getListView();
		// getChildAt only finds entries that are already laid out in the dialog's list, so index
		// has to be one of the visible entries. run lets the choice be saved and the dialog close.
		entries.performItemClick(entries.getChildAt(index), index, index);
		host.run();
	}

	/** Taps the link on the given words of the text. */
	private void tapLink(TextView view, String words) {
		Spanned text = (Spanned) view.getText();
		int start = text.toString().indexOf(words);
		// The first clickable span over the words is tapped. If the words are not in the text, or
		// no link covers them, this fails instead of tapping something else.
		text.getSpans(start, start + words.length(), ClickableSpan.class)[0].onClick(view);
		host.run();
	}
}
