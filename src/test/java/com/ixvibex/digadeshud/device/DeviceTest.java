/*
 * Robolectric tests that drive the Device and Settings tabs against a simulated HUD that is saved
 * and in range, and check the protobuf commands it receives. Before each test, start() builds a
 * fresh hud and host, and close() shuts down whichever host is current. The helpers lay out
 * recycler views so their rows exist, find rows by their text, and build predicates on
 * UpdateMessage that passUntilReceived waits on. Tests clear hud.received() just before an action,
 * so a later check only sees what that action sent.
 */
package com.ixvibex.digadeshud.device;

import static com.ixvibex.digadeshud.SavedHud.passUntil;
import static com.ixvibex.digadeshud.SavedHud.received;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvibex.digadeshud.HomeActivity;
import com.ixvibex.digadeshud.R;
import com.ixvibex.digadeshud.SavedHud;
import com.ixvibex.digadeshud.connection.HUDState;
import com.ixvibex.digadeshud.start.Host;
import com.ixvibex.digadeshud.stubs.SimulatedHud;
import com.ixvibex.protocol.HUDProtocol.CmdShowHide_T;
import com.ixvibex.protocol.HUDProtocol.ConfigData_T;
import com.ixvibex.protocol.HUDProtocol.DISP_ELEMENT_ID_T;
import com.ixvibex.protocol.HUDProtocol.DISP_SCREEN_ID_T;
import com.ixvibex.protocol.HUDProtocol.ENABLE_T;
import com.ixvibex.protocol.HUDProtocol.UpdateMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.Predicate;

/** Jobs 9-12: the Device tab (HUD state, brightness), the HUD layouts and their customizing, the adjustment mode. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

	/**
	 * Shared by start(), close() and every test; the brightness test replaces host partway
	 * through, so close() must use the field rather than a local copy.
	 */
	private SimulatedHud hud;
	private Host host;

	@Before
	public void start() {
		hud = SavedHud.inRange();
		host = SavedHud.start(hud);
	}

	@After
	public void close() {
		host.close();
	}

	/**
	 * Casts to TextView, so an id of any other view type fails with a ClassCastException instead
	 * of returning text.
	 */
	private String text(int id) {
		return ((TextView) host.find(id)).getText().toString();
	}

	/** Lays out a list as a screen would, so that its rows exist. */
	private static RecyclerView laidOut(RecyclerView list) {
		// A RecyclerView only creates child views for rows that fit its size, so exact specs of
		// 1000 by 2000 px decide which rows getChildAt can reach.
		list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1000, 2000);
		return list;
	}

	/** Taps the row of a list that shows the given text. */
	private void clickRow(RecyclerView list, String text) {
		// Lays out again on each call, so rows added since the last layout are picked up.
		laidOut(list);
		// Only rows that fit the 2000 px layout are searched, and the first row whose text matches
		// exactly is tapped.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (shows(list.getChildAt(i), text)) {
				host.click(list.getChildAt(i));
				return;
			}
		}
		// Failing here names the missing text, rather than letting a later wait time out without
		// saying why.
		throw new AssertionError("No row " + text);
	}

	/**
	 * Depth-first search through nested groups; it is true only when some single TextView's whole
	 * text equals the given text.
	 */
	private static boolean shows(View view, String text) {
		if (view instanceof TextView) return ((TextView) view).getText().toString().equals(text);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
			}
		}
		return false;
	}

	private Fragment shown() {
		// Casts the top activity to HomeActivity, so this fails if any other activity is in front.
		return ((HomeActivity) host.top()).getSupportFragmentManager().findFragmentById(R.id.frame);
	}

	private void passUntilReceived(Predicate<UpdateMessage> matches, String what) {
		// Runs the app until any message the HUD has received matches, and fails with the given
		// description if none arrives.
		passUntil(host, () -> received(hud, matches), what);
	}

	private static Predicate<UpdateMessage> brightness(ENABLE_T automatic, int level) {
		// Compares the whole config with equals, so a write that sets more config fields than
		// these two does not match.
		return message -> message.getTCommand().getTCmdWriteConfig().getTConfigData()
				.equals(ConfigData_T.newBuilder().setTBrightnessAutomatic(automatic).setUcBrightnessLevel(level).build());
	}

	private static Predicate<UpdateMessage> activates(DISP_SCREEN_ID_T screen) {
		// Checks hasTCmdActivateScreen first, because a protobuf getter on an unset field returns
		// a default instance whose screen could still equal the one asked for.
		return message -> message.getTCommand().hasTCmdActivateScreen() && message.getTCommand().getTCmdActivateScreen().getEScreen() == screen;
	}

	private static Predicate<UpdateMessage> showHide(DISP_SCREEN_ID_T screen, List<DISP_ELEMENT_ID_T> shown, List<DISP_ELEMENT_ID_T> hidden) {
		return message -> {
			CmdShowHide_T showHide = message.getTCommand().getTCmdShowHide();
			// containsAll lets the message list more elements than asked for; an empty expected
			// list matches any show/hide for that screen.
			return message.getTCommand().hasTCmdShowHide() && showHide.getEScreen() == screen
					&& showHide.getTShowElementsList().containsAll(shown) && showHide.getTHideElementsList().containsAll(hidden);
		};
	}


	@Test
	public void deviceTabShowsTheHudAndSendsTheBrightness() {
		host.click(R.id.menu_item_device);
		assertEquals("DVISION", text(R.id.text_device_name));
		assertEquals(host.application.getString(R.string.connected), text(R.id.text_connection_status));

		// Automatic brightness is on at first; turned off, the saved level 1 is sent, then each level
		// chosen.
		SeekBar seekBar = host.find(R.id.seek_brightness);
		// The seek bar stays hidden while automatic brightness is on, which is the starting state.
		assertFalse(seekBar.isShown());
		host.click(R.id.switch_brightness);
		assertTrue(seekBar.isShown());
		passUntilReceived(brightness(ENABLE_T.ENABLE_FALSE, 1), "manual brightness 1");
		// Progress 2 goes out as level 3, so each bar position is one below the level sent.
		seekBar.setProgress(2);
		passUntilReceived(brightness(ENABLE_T.ENABLE_FALSE, 3), "manual brightness 3");
		host.click(R.id.switch_brightness);
		// Automatic mode is sent with level 0, not the last manual level.
		passUntilReceived(brightness(ENABLE_T.ENABLE_TRUE, 0), "automatic brightness");
		// Switched back to manual so that manual level 3 is what is saved before the restart.
		host.click(R.id.switch_brightness);

		hud.outOfRange();
		host.pass(200);
		// After the loss, the status changes from connected to connecting rather than going blank.
		assertEquals(host.application.getString(R.string.connecting), text(R.id.text_connection_status));

		// The choice was saved: after a new start the HUD gets it when it connects.
		host.close();
		hud.received().clear();
		hud.inRange();
		host = SavedHud.start(hud);
		// Checked straight after the new start, without passing any more time.
		assertTrue(received(hud, brightness(ENABLE_T.ENABLE_FALSE, 3)));
	}

	@Test
	public void chosenLayoutReachesTheHud() {
		host.click(R.id.menu_item_device);
		host.click(R.id.button_change);
		RecyclerView list = laidOut(host.find(R.id.list_layouts));
		// Exactly four layouts are offered, and each preview below must have at least one layer.
		assertEquals(4, list.getChildCount());
		for (int i = 0; i < 4; i++) {
			ImageView preview = list.getChildAt(i).findViewById(R.id.image_layout);
			assertTrue(((LayerDrawable) preview.getDrawable()).getNumberOfLayers() > 0);
		}
		// With nothing chosen yet, the first row is the selected layout.
		assertTrue(list.getChildAt(0).findViewById(R.id.image_check).isShown());

		// Each layout chosen reaches the HUD as its elements to show, then the screen to activate.
		List<DISP_SCREEN_ID_T> screens = Arrays.asList(DISP_SCREEN_ID_T.DISP_SCREEN_CITY, DISP_SCREEN_ID_T.DISP_SCREEN_TRAVEL,
				DISP_SCREEN_ID_T.DISP_SCREEN_DEFAULT, DISP_SCREEN_ID_T.DISP_SCREEN_EXT_NAVI);
		// The order 1, 2, 3, 0 makes every tap change the selection and ends on the layout the
		// test started with.
		for (int i : new int[] {1, 2, 3, 0}) {
			hud.received().clear();
			host.click(laidOut(list).getChildAt(i));
			passUntilReceived(activates(screens.get(i)), "activate " + screens.get(i));
			// The first show/hide or activate message must be the show/hide; if the activate came
			// first, its unset show/hide would report the default screen and the assertion would
			// fail.
			UpdateMessage first = hud.received().stream().filter(message -> message.getTCommand().hasTCmdShowHide()
					|| message.getTCommand().hasTCmdActivateScreen()).findFirst().get();
			assertEquals(screens.get(i), first.getTCommand().getTCmdShowHide().getEScreen());
			assertTrue(laidOut(list).getChildAt(i).findViewById(R.id.image_check).isShown());
		}

		// A saved screen that is none of the four selects no row.
		host.back();
		// Writes the saved screen directly into the app's preferences file (mode 0 is
		// MODE_PRIVATE), bypassing the layout list.
		HUDState.writeScreen(host.application.getSharedPreferences("COM_IXVIBEX_DIGADESHUD_PREFERENCES", 0), DISP_SCREEN_ID_T.DISP_SCREEN_WELCOME);
		host.click(R.id.button_change);
		assertFalse(laidOut(host.find(R.id.list_layouts)).getChildAt(0).findViewById(R.id.image_check).isShown());
	}

	@Test
	public void customizedElementsAreShownOrHiddenOnTheHud() {
		host.click(R.id.menu_item_device);
		host.click(R.id.button_change);
		RecyclerView layouts = laidOut(host.find(R.id.list_layouts));
		// Row 0 is the city layout, so the changes below target DISP_SCREEN_CITY.
		host.click(layouts.getChildAt(0).findViewById(R.id.button_customize));
		assertTrue(shown() instanceof CustomizeLayoutFragment);
		RecyclerView preferences = ((PreferenceFragmentCompat) shown()).getListView();

		hud.received().clear();
		// Tapping the speed row turns it off, which hides three speed elements in one message that
		// shows nothing.
		clickRow(preferences, host.application.getString(R.string.element_speed));
		passUntilReceived(showHide(DISP_SCREEN_ID_T.DISP_SCREEN_CITY, Arrays.asList(), Arrays.asList(DISP_ELEMENT_ID_T.DISP_ELEMENT_SPEEDOMETER,
				DISP_ELEMENT_ID_T.DISP_ELEMENT_SPEEDOMETER_VISUAL, DISP_ELEMENT_ID_T.DISP_ELEMENT_SPEED_DIGIT)), "speed hidden");

		// The street shown is one of a pair: choosing the current street hides the next one.
		clickRow(preferences, host.application.getString(R.string.element_location));
		AlertDialog dialog = (AlertDialog) host.dialog();
		// Picks the second entry in the choice dialog, which is the current street.
		dialog.getListView().performItemClick(null, 1, 1);
		// Runs the tasks the click queued, so the choice is stored before the wait.
		host.run();
		passUntilReceived(showHide(DISP_SCREEN_ID_T.DISP_SCREEN_CITY, Arrays.asList(DISP_ELEMENT_ID_T.DISP_ELEMENT_POS_STREET),
				Arrays.asList(DISP_ELEMENT_ID_T.DISP_ELEMENT_STREET)), "current street shown");

		// The preview of the layout leaves the hidden speed out.
		host.back();
		host.back();
		ImageView preview = host.find(R.id.image_selected_layout);
		// With speed hidden, the layout preview is built from ten layers.
		assertEquals(10, ((LayerDrawable) preview.getDrawable()).getNumberOfLayers());
	}

	@Test
	public void adjustmentModeShowsTheWelcomeScreen() {
		// Captures the show/hide sent while connecting, before the clear, to compare against after
		// the adjustment mode ends.
		CmdShowHide_T setUp = hud.received().stream().filter(message -> message.getTCommand().hasTCmdShowHide()).findFirst().get().getTCommand().getTCmdShowHide();
		host.click(R.id.menu_item_settings);
		hud.received().clear();
		clickRow(((PreferenceFragmentCompat) shown()).getListView(), host.application.getString(R.string.Justage_Modus));
		passUntilReceived(activates(DISP_SCREEN_ID_T.DISP_SCREEN_WELCOME), "welcome screen");

		// Leaving it brings back the chosen layout with all its elements.
		hud.received().clear();
		host.back();
		passUntilReceived(activates(DISP_SCREEN_ID_T.DISP_SCREEN_CITY), "city screen");
		CmdShowHide_T showHide = hud.received().stream().filter(message -> message.getTCommand().hasTCmdShowHide()).findFirst().get().getTCommand().getTCmdShowHide();
		// Compared as sets, so the order of elements in the two messages does not matter.
		assertEquals(new HashSet<>(setUp.getTShowElementsList()), new HashSet<>(showHide.getTShowElementsList()));
		assertEquals(new HashSet<>(setUp.getTHideElementsList()), new HashSet<>(showHide.getTHideElementsList()));
	}
}
