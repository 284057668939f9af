/*
 * Navigation tests with a HUD connected, using a MapScreen to feed location fixes and run
 * searches, and HUDState fields to see what the HUD would be sent. start() moves the default time
 * zone so the phone's clock reads noon, then starts the app with the HUD saved and in range;
 * close() resets the Rx scheduler hooks and the time zone. The helper sent() builds a message
 * straight from the given fields, without going over the link, while SavedHud.received checks what
 * the simulated device actually got. finished() counts navigation-finished commands so a test can
 * wait for one more than before.
 */
package com.ixvibex.digadeshud.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import androidx.preference.PreferenceManager;

import com.ixvibex.digadeshud.HUDService;
import com.ixvibex.digadeshud.SavedHud;
import com.ixvibex.digadeshud.R;
import com.ixvibex.digadeshud.connection.HUDState;
import com.ixvibex.digadeshud.connection.fields.Field;
import com.ixvibex.digadeshud.start.Host;
import com.ixvibex.digadeshud.stubs.SimulatedHud;
import com.ixvibex.protocol.HUDProtocol;
import com.ixvibex.protocol.HUDProtocol.NAV_CMD_T;
import com.ixvibex.protocol.HUDProtocol.NAV_LANE_REC_T;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.guidance.NavigationManager;
import com.here.android.mpa.guidance.VoiceCatalog;
import com.here.android.mpa.guidance.NavigationManager.AudioEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.EnumSet;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.TestScheduler;

/** Jobs 18, 19, 20: guidance to the HUD, the always-on HUD feed, voice guidance, with a HUD connected. */
@RunWith(RobolectricTestRunner.class)
public class GuidanceTest {

	private Host host;
	private MapScreen screen;
	private HUDState hud;
	private SimulatedHud device;

	@Before
	public void start() {
		// The phone's clock shows noon.
		long day = TimeUnit.DAYS.toMillis(1), offset = Math.floorMod(TimeUnit.HOURS.toMillis(12) - System.currentTimeMillis(), day);
		// Keeps the zone offset in the range from -12 h to +12 h.
		TimeZone.setDefault(new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "Noon"));
		device = SavedHud.inRange();
		host = SavedHud.start(device);
		screen = new MapScreen(host);
		// The HUD state that the sent() helper reads the fields from.
		hud = host.service(HUDService.class).getHudState();
	}

	@After
	public void close() {
		host.close();
		// Restores the default schedulers and the system time zone, so later tests are not
		// affected by this one's changes.
		RxJavaPlugins.reset();
		TimeZone.setDefault(null);
	}

	/** What the HUD fields would send now (arrival time once it is set). */
	private HUDProtocol.UpdateMessage sent(Field... fields) {
		HUDProtocol.UpdateMessage.Builder message = HUDProtocol.UpdateMessage.newBuilder();
		for (Field field : fields) {
			// Only arrivalTime is asked isChanged() before it fills the message; every other field
			// writes straight into the shared builder.
			if (field == hud.arrivalTime) field.isChanged();
			field.fillMessage(message);
		}
		return message.build();
	}

	/** How many navigation-finished commands the HUD received (the app sends one on each connection, too). */
	private long finished() {
		return device.received().stream()
				.filter(m -> m.getTCommand().getTCmdNavigation().getENavEvent() == HUDProtocol.NAV_EVT_T.NAV_EVT_FINISHED).count();
	}

	/** A route along Marktstraße, left into Kirchweg and to the library there, and guidance on it. */
	private void startGuidance() {
		// The last two arguments are heading and speed; elsewhere, 15 gives 54 km/h, so the speed
		// is in m/s.
		screen.fix(48.1370, 11.5655, 90, 8);
		screen.search(0, "Kirchweg");
		screen.menu(0, R.id.menu_add_stopover);
		screen.search(2, "Stadtbibliothek");
		// The status button starts guidance here; in the other tests the same button also stops
		// it.
		host.click(R.id.iv_status);
	}

	/**
	 * Whether the time (12-hour dial) is within two minutes from now: the phone's clock in the run
	 * may be some seconds off the machine's.
	 */
	private static boolean soon(HUDProtocol.Time_T time) {
		Calendar now = Calendar.getInstance();
		// Calendar.HOUR runs 0 to 11, so noon is 0 on the phone and may be 12 on the HUD; the
		// modulo 720 below treats those as equal.
		int minutes = time.getUcHour() * 60 + time.getUcMinute() - now.get(Calendar.HOUR) * 60 - now.get(Calendar.MINUTE);
		// Adding 721 keeps the value positive and accepts differences from -1 to +2 minutes. For
		// example, 12:00 against a phone at hour 0, minute 0 gives 720, and (720 + 721) % 720 = 1.
		return (minutes + 721) % 720 <= 3;
	}

	@Test
	public void guidanceDrivesTheHudToArrival() {
		startGuidance();
		// 927 m through the stopover at 50 km/h, not the 705 m of the first leg.
		assertEquals(1, sent(hud.routeDuration).getTRouteDuration().getUcMinute());
		assertTrue(soon(sent(hud.arrivalTime).getTArrivalTime()));

		screen.fix(48.1370, 11.5725, 90, 8);
		HUDProtocol.UpdateMessage turn = sent(hud.navigation, hud.pointDistance, hud.routeDistance, hud.street, hud.routeDuration,
				hud.arrivalTime, hud.laneInfo);
		assertEquals(NAV_CMD_T.NAV_CMD_TURN_LEFT, turn.getTPointer().getEPointer());
		// 150 m to the turn and 400 m to the end of the route.
		assertEquals(150, turn.getTPartDistance().getUiDist());
		assertEquals(400, turn.getTRouteDistance().getUiDist());
		assertEquals("Kirchweg", turn.getTStreet().getPcStreetName());
		assertEquals(0, turn.getTRouteDuration().getUcMinute());
		assertTrue(soon(turn.getTArrivalTime()));
		assertEquals(3, turn.getTLaneInfo().getPtLanesCount());
		assertEquals(64, turn.getTLaneInfo().getPtLanes(0).getUiLaneDir());
		assertEquals(NAV_LANE_REC_T.NAV_LANE_REC_RECOMMENDED, turn.getTLaneInfo().getPtLanes(0).getELaneRec());
		assertEquals(NAV_LANE_REC_T.NAV_LANE_REC_NOT_RECOMMENDED, turn.getTLaneInfo().getPtLanes(2).getELaneRec());
		// The HUD was told the turn.
		SavedHud.passUntil(host, () -> SavedHud.received(device, m -> m.getTPointer().getEPointer() == NAV_CMD_T.NAV_CMD_TURN_LEFT), "the turn");
		assertTrue(SavedHud.received(device, m -> m.getTStreet().getPcStreetName().equals("Kirchweg")));
		assertTrue(SavedHud.received(device, m -> m.getTPartDistance().getUiDist() == 150));

		screen.fix(48.1380, 11.5750, 0, 8);
		HUDProtocol.UpdateMessage goal = sent(hud.navigation, hud.pointDistance, hud.laneInfo);
		assertEquals(NAV_CMD_T.NAV_CMD_GOAL_RIGHT, goal.getTPointer().getEPointer());
		assertEquals(100, goal.getTPartDistance().getUiDist());
		// At the goal, no lane information is sent.
		assertEquals(0, goal.getTLaneInfo().getPtLanesCount());

		// Two minutes after the arrival guidance ends.
		TestScheduler clock = new TestScheduler();
		// The computation scheduler is replaced before the arrival fix, so the delay that fix
		// starts runs on this clock and only advances when told to.
		RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
		long before = finished();
		screen.fix(48.1389, 11.5750, 0, 3);
		assertTrue(host.service(HUDService.class).navigation.isNavigationMode());
		clock.advanceTimeBy(2, TimeUnit.MINUTES);
		// Runs the main-thread work that the advanced clock released.
		host.run();
		assertFalse(host.service(HUDService.class).navigation.isNavigationMode());
		SavedHud.passUntil(host, () -> finished() > before, "the HUD told that guidance finished");
		// The search layer coming back shows that the map screen also left guidance.
		assertEquals(View.VISIBLE, host.find(R.id.search_layer).getVisibility());
	}

	@Test
	public void pointerWaitsForTheTurnAndGuidanceGoesOnAfterLeavingTheGoal() {
		startGuidance();
		screen.fix(48.1370, 11.5660, 90, 8);
		HUDProtocol.UpdateMessage far = sent(hud.navigation, hud.pointDistance, hud.street);
		// Far from the turn, the pointer is NONE, the distance unit is unknown, and the street is
		// empty.
		assertEquals(NAV_CMD_T.NAV_CMD_NONE, far.getTPointer().getEPointer());
		assertEquals(HUDProtocol.DIST_UNIT_T.DIST_UNIT_UNKNOWN, far.getTPartDistance().getEDistUnit());
		assertEquals("", far.getTStreet().getPcStreetName());

		screen.fix(48.1389, 11.5750, 0, 3);
		// A fix about 150 m east of the goal, heading east, keeps guidance on and routes back from
		// that point.
		screen.fix(48.1389, 11.5770, 90, 8);
		host.pass(100);
		assertTrue(host.service(HUDService.class).navigation.isNavigationMode());
		List<GeoCoordinate> waypoints = host.service(HUDService.class).navigation.getCurrentRoute().getWaypoints();
		// The route now starts at the latest fix and ends at the goal.
		assertEquals("[(48.138900, 11.577000), (48.139000, 11.575200)]", waypoints.toString());

		long before = finished();
		host.click(R.id.iv_status);
		assertFalse(host.service(HUDService.class).navigation.isNavigationMode());
		SavedHud.passUntil(host, () -> finished() > before, "the HUD told that guidance finished");
	}

	@Test
	public void guidanceAfterLeavingTheGoalIsCalculatedAgainOnceTheNetworkIsBack() {
		startGuidance();
		// Offline the route from 100 m past the goal fails; back online the next fix calculates it.
		screen.fix(48.1389, 11.5750, 0, 3);
		ConnectivityManager network = (ConnectivityManager) host.application.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo connected = network.getActiveNetworkInfo();
		// With no active network, the fix below cannot get a route.
		shadowOf(network).setActiveNetworkInfo(null);
		screen.fix(48.1389, 11.5770, 90, 8);
		shadowOf(network).setActiveNetworkInfo(connected);
		// The route's start is this fix, not the earlier one taken while offline.
		screen.fix(48.1389, 11.5775, 90, 8);
		List<GeoCoordinate> waypoints = host.service(HUDService.class).navigation.getCurrentRoute().getWaypoints();
		assertEquals("[(48.138900, 11.577500), (48.139000, 11.575200)]", waypoints.toString());
	}

	@Test
	public void feedShowsSpeedHeadingStreetAndLimit() {
		screen.fix(48.1370, 11.5720, 90, 15);
		HUDProtocol.UpdateMessage fast = sent(hud.speed, hud.compass, hud.currentStreet, hud.speedLimit);
		assertEquals(54, fast.getTSpeed().getUiSpeed());
		assertEquals(45, fast.getTCompass().getUcDirection());
		assertEquals("Marktstrasse", fast.getTPosStreet().getPcStreetName());
		assertEquals(30, fast.getTSpeedLimit().getUcSpeedLimit());
		// 54 km/h against a limit of 30 is reported as not within the limit.
		assertFalse(fast.getTSpeedLimit().getBSpeedOk());
		// The HUD is told the speed, and the time, always.
		SavedHud.passUntil(host, () -> SavedHud.received(device, m -> m.getTSpeed().getUiSpeed() == 54), "the speed");
		// The time goes out on connecting, noon as 12 PM.
		SavedHud.passUntil(host, () -> SavedHud.received(device, m -> m.getTTime().getUcHour() == 12
				&& m.getTTime().getETimeFormat() == HUDProtocol.TIME_FORMAT_T.TIME_ADD_PM), "the time");

		screen.fix(48.1370, 11.5725, 90, 5);
		// 5 m/s is 18 km/h, which is under 30.
		assertTrue(sent(hud.speedLimit).getTSpeedLimit().getBSpeedOk());

		// A fix without heading and speed, away from the roads: speed 0, the rest kept.
		screen.fix(48.1355, 11.5725, -1, -1);
		HUDProtocol.UpdateMessage unknown = sent(hud.speed, hud.compass, hud.currentStreet, hud.speedLimit);
		assertEquals(0, unknown.getTSpeed().getUiSpeed());
		// The heading, street and limit from the previous fix are kept.
		assertEquals(45, unknown.getTCompass().getUcDirection());
		assertEquals("Marktstrasse", unknown.getTPosStreet().getPcStreetName());
		assertEquals(30, unknown.getTSpeedLimit().getUcSpeedLimit());
	}

	@Test
	public void voiceGuidanceFollowsTheSoundButtonWithTheChosenVoice() {
		// commit() writes the preference synchronously, so the choice is stored before the sound
		// button is tapped.
		PreferenceManager.getDefaultSharedPreferences(host.application).edit().putString("VOICE_SKIN", "3").commit();
		host.click(R.id.iv_sound);
		assertEquals(EnumSet.allOf(AudioEvent.class), NavigationManager.getInstance().getEnabledAudioEvents());
		startGuidance();
		assertEquals(3, NavigationManager.getInstance().getVoiceGuidanceOptions().getVoiceSkin().getId());

		// A voice no longer installed falls back to the first one installed.
		host.click(R.id.iv_status);
		// Voice 2 is not installed, so the next guidance falls back to voice 1.
		PreferenceManager.getDefaultSharedPreferences(host.application).edit().putString("VOICE_SKIN", "2").commit();
		screen.search(0, "Stadtbibliothek");
		host.click(R.id.iv_status);
		assertEquals(1, NavigationManager.getInstance().getVoiceGuidanceOptions().getVoiceSkin().getId());

		host.click(R.id.iv_sound);
		// Turning the sound off clears every audio event.
		assertTrue(NavigationManager.getInstance().getEnabledAudioEvents().isEmpty());

		// With no voice installed at all, guidance starts all the same.
		host.click(R.id.iv_status);
		VoiceCatalog.getInstance().deleteVoiceSkin(1);
		// With voices 1 and 3 deleted, none is installed.
		VoiceCatalog.getInstance().deleteVoiceSkin(3);
		screen.search(0, "Stadtbibliothek");
		host.click(R.id.iv_status);
		// The search layer being gone shows that guidance started even though no voice is
		// installed.
		assertEquals(View.GONE, host.find(R.id.search_layer).getVisibility());
	}
}
