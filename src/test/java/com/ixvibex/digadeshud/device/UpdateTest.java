/*
 * Firmware-update tests that run the app against a local UpdateServer, which serves files from a
 * temporary folder, and against the simulated HUD. startServer() points the app at the server
 * through a system property before any test starts the app, and close() stops the host and the
 * server and clears the property. Each test writes firmware files with serve(), opens the update
 * screen through open() or openUpdate(), and then checks the progress texts recorded by texts(),
 * the update commands collected by updateEvents(), the toasts, and the feedback the server got.
 */
package com.ixvibex.digadeshud.device;

import static com.ixvibex.digadeshud.SavedHud.passUntil;
import static com.ixvibex.protocol.HUDProtocol.SW_UPDATE_T.SW_UPDATE_CANCEL;
import static com.ixvibex.protocol.HUDProtocol.SW_UPDATE_T.SW_UPDATE_INIT;
import static com.ixvibex.protocol.HUDProtocol.SW_UPDATE_T.SW_UPDATE_UPGRADE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import androidx.preference.PreferenceGroup;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvibex.digadeshud.HUDApi;
import com.ixvibex.digadeshud.R;
import com.ixvibex.digadeshud.SavedHud;
import com.ixvibex.digadeshud.start.Host;
import com.ixvibex.digadeshud.stubs.SimulatedHud;
import com.ixvibex.digadeshud.stubs.UpdateServer;
import com.ixvibex.protocol.HUDProtocol;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/** Job 13: the firmware update, opened from the Settings tab, with the simulated HUD and the update server. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	/**
	 * JUnit creates a fresh folder for each test and deletes it afterwards, so firmware files
	 * never carry over from one test to the next.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private UpdateServer server;
	private SimulatedHud hud;
	private Host host;

	@Before
	public void startServer() throws IOException {
		server = new UpdateServer(folder.getRoot(), 0);
		server.start();
		// Set before open() starts the app, so the app's update client uses this server for its
		// checks and downloads.
		System.setProperty(HUDApi.BASE_URL_PROPERTY, server.getUrl());
	}

	@After
	public void close() {
		// The host is closed before the server stops and the property is cleared.
		host.close();
		server.stop();
		System.clearProperty(HUDApi.BASE_URL_PROPERTY);
	}

	@Test
	public void newerFirmwareIsUploadedAndTheHudRestartsWithIt() throws IOException {
		// 2500 bytes, which the progress steps of the other tests show is sent as three blocks.
		byte[] firmware = serve("1.2.346", 2500);
		openUpdate();
		assertEquals("1.2.345", text(R.id.text_current_version));
		assertEquals("1.2.346", text(R.id.text_newest_version));

		// Makes the HUD report 1.2.346 when it restarts, so the app can confirm the new version
		// took effect.
		hud.setNextVersion(1, 2, 346);
		host.click(R.id.button_update);
		passUntil(host, () -> !server.getFeedback().isEmpty(), "feedback");
		// The upload opens with INIT and ends with UPGRADE, with no CANCEL between them.
		assertEquals(List.of(SW_UPDATE_INIT, SW_UPDATE_UPGRADE), updateEvents());
		assertArrayEquals(firmware, hud.firmwareBytes());
		assertEquals(host.application.getString(R.string.toast_update_successful), ShadowToast.getTextOfLatestToast());
		assertEquals("1.2.346", text(R.id.text_current_version));
		// The feedback carries the serial set in open(), "ok", and no reason.
		assertEquals(List.of(new UpdateServer.Feedback("4711", "ok", null)), server.getFeedback());
	}

	/**
	 * With two steps after 25 %, the 74 points up to 99 % split into 37 each: 25, 62, 99. With
	 * 2500 bytes there are four steps of 18.5, so the first value after 25 % is 43.
	 */
	@Test
	public void progressRunsFromAQuarterTo99PercentOverWhatIsSent() throws IOException {
		// One block: the init and the block are the two steps after 25 %.
		serve("1.2.346", 1000);
		openUpdate();
		List<String> progress = texts(R.id.text_progress);
		host.click(R.id.button_update);
		passUntil(host, () -> progress.contains("99%"), "upload");
		// The recorded list holds every text set, so this also proves that no value was shown
		// twice and none was skipped.
		assertEquals(List.of("25%", "62%", "99%"), progress);
	}

	@Test
	public void cancelDuringTheUploadStopsIt() throws IOException, InterruptedException {
		serve("1.2.346", 2500);
		openUpdate();
		List<String> progress = uploadUntil43();
		assertEquals(List.of("25%", "43%"), progress);
		// While the upload runs, the same button reads Cancel.
		assertEquals(host.application.getString(R.string.cancel), text(R.id.button_update));
		host.click(R.id.button_update);
		// Waits for any toast, and the next line checks which one it was.
		passUntil(host, () -> ShadowToast.getTextOfLatestToast() != null, "the HUD's answer");
		assertEquals(host.application.getString(R.string.toast_upload_cancelled), ShadowToast.getTextOfLatestToast());
		List<HUDProtocol.SW_UPDATE_T> events = updateEvents();
		assertEquals(SW_UPDATE_CANCEL, events.get(events.size() - 1));
		assertFalse(events.contains(SW_UPDATE_UPGRADE));
		// After a cancel the HUD keeps none of the bytes it received.
		assertEquals(0, hud.firmwareBytes().length);
		assertEquals(host.application.getString(R.string.update), text(R.id.button_update));
	}

	@Test
	public void leavingDuringTheUploadStopsItAndTheHudStillGetsTheRest() throws IOException, InterruptedException {
		serve("1.2.346", 2500);
		openUpdate();
		uploadUntil43();
		// The HUD is slow to answer while the screen closes.
		hud.answerWith(null);
		host.back();
		hud.answerWith(HUDProtocol.BLE_PB_ERR_T.BLE_PB_ERR_PACKET_COMPLETE);
		host.click(R.id.menu_item_device);
		// A brightness change made afterwards shows that the link still carries commands once the
		// update screen is gone.
		host.click(R.id.switch_brightness);
		passUntil(host, () -> SavedHud.received(hud, m -> m.getTCommand().getTCmdWriteConfig().getTConfigData().getUcBrightnessLevel() == 1), "manual brightness");
		// Leaves time for the rest of the upload to go out, and it must still end without an
		// UPGRADE.
		host.pass(1500);
		assertFalse(updateEvents().contains(SW_UPDATE_UPGRADE));
	}

	@Test
	public void aHudLostDuringTheUploadFailsIt() throws IOException, InterruptedException {
		serve("1.2.346", 2500);
		openUpdate();
		uploadUntil43();
		hud.outOfRange();
		passUntil(host, () -> !server.getFeedback().isEmpty(), "feedback");
		assertEquals(host.application.getString(R.string.toast_update_failed), ShadowToast.getTextOfLatestToast());
		// A lost link is reported to the server with the reason "Disconnected".
		assertEquals(List.of(new UpdateServer.Feedback("4711", "failed", "Disconnected")), server.getFeedback());
		assertEquals(host.application.getString(R.string.update), text(R.id.button_update));
	}

	@Test
	public void aFailedDownloadSendsNothingToTheHud() throws IOException {
		serve("1.2.346", 2500);
		openUpdate();
		// Cut off in the middle, then not found.
		server.cutDownloads();
		host.click(R.id.button_update);
		passUntil(host, () -> !server.getFeedback().isEmpty(), "feedback");
		assertEquals(List.of(new UpdateServer.Feedback("4711", "failed", "Firmware download")), server.getFeedback());
		new File(folder.getRoot(), "firmware-1.2.346.bin").delete();
		// Clears earlier toasts, so the check below sees only the toast from the second attempt.
		ShadowToast.reset();
		host.click(R.id.button_update);
		host.pass(500);
		assertEquals(host.application.getString(R.string.toast_update_failed), ShadowToast.getTextOfLatestToast());
		// Neither failed download sends any update command to the HUD.
		assertEquals(List.of(), updateEvents());
	}

	@Test
	public void anUnreachableServerIsShown() {
		// Stopped before the app opens, so the version check itself fails; open() is used because
		// no newest version will ever arrive.
		server.stop();
		open();
		passUntil(host, () -> text(R.id.text_status).equals(host.application.getString(R.string.update_check_failed)), "the check failed");
	}

	@Test
	public void withoutNewerFirmwareNothingIsOffered() throws IOException {
		serve("1.2.344", 100);
		openUpdate();
		assertEquals(host.application.getString(R.string.no_new_version_available), text(R.id.text_status));
		// When the server only has an older version, the newest version shown is the HUD's own
		// 1.2.345.
		assertEquals("1.2.345", text(R.id.text_newest_version));
		assertFalse(host.find(R.id.button_update).isEnabled());
	}

	@Test
	public void lowBatteryRefusesAndAWrongVersionAfterTheRestartFails() throws IOException {
		serve("1.2.346", 1000);
		openUpdate();
		hud.setBatteryState(HUDProtocol.DISP_BAT_STATE_T.DISP_BAT_STATE_LOW);
		host.click(R.id.button_update);
		host.pass(200);
		assertEquals(host.application.getString(R.string.toast_battery_too_low_for_update), ShadowToast.getTextOfLatestToast());
		assertEquals(List.of(), updateEvents());

		// Without a next version the HUD restarts with the old one.
		hud.setBatteryState(HUDProtocol.DISP_BAT_STATE_T.DISP_BAT_STATE_FULL);
		host.click(R.id.button_update);
		passUntil(host, () -> !server.getFeedback().isEmpty(), "feedback");
		assertEquals(List.of(SW_UPDATE_INIT, SW_UPDATE_UPGRADE), updateEvents());
		assertEquals(host.application.getString(R.string.toast_update_failed), ShadowToast.getTextOfLatestToast());
		assertEquals(List.of(new UpdateServer.Feedback("4711", "failed", "Restart wrong version")), server.getFeedback());
		// After a failed restart, the button is enabled again so the user can retry.
		assertTrue(host.find(R.id.button_update).isEnabled());
	}

	/** Puts a firmware file of the given version and size on the server; returns its bytes. */
	private byte[] serve(String version, int size) throws IOException {
		byte[] firmware = new byte[size];
		// Seeded with the size, so the same size always gives the same bytes from run to run.
		new Random(size).nextBytes(firmware);
		// Named firmware-<version>.bin in the server's root folder.
		Files.write(new File(folder.getRoot(), "firmware-" + version + ".bin").toPath(), firmware);
		return firmware;
	}

	/** Starts the app with the HUD (serial 4711, version 1.2.345) saved and in range, and opens the update from the Settings tab. */
	private void openUpdate() {
		open();
		// The newest version text stays empty until the server has answered.
		passUntil(host, () -> !text(R.id.text_newest_version).isEmpty(), "the server's answer");
	}

	private void open() {
		hud = SavedHud.inRange();
		// Serial 4711 and version 1.2.345, which the feedback and version checks rely on.
		hud.setConfig(4711, 1, 2, 345);
		host = SavedHud.start(hud);
		host.click(R.id.menu_item_settings);
		RecyclerView list = host.find(androidx.preference.R.id.recycler_view);
		// Finds the row by its preference key; findViewHolderForAdapterPosition returns null if
		// that row has not been laid out.
		int position = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter()).getPreferenceAdapterPosition("FIRMWARE_UPDATE");
		host.click(list.findViewHolderForAdapterPosition(position).itemView);
	}

	/**
	 * Taps Update and runs the app task by task until the first of three blocks goes out (43 %: the
	 * HUD took the start of the upload); returns the progress shown.
	 */
	private List<String> uploadUntil43() throws InterruptedException {
		// Registered before the click, so the first progress text is not missed.
		List<String> progress = texts(R.id.text_progress);
		// performClick only calls the click listener and runs no queued tasks, so the loop below
		// controls how far the upload gets.
		host.find(R.id.button_update).performClick();
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// Has a ten-second wall-clock limit, checked on each pass.
		for (long end = System.currentTimeMillis() + 10000; !progress.contains("43%"); ) {
			assertTrue("upload not started", System.currentTimeMillis() < end);
			// While the main looper has nothing to run, this waits a millisecond for new tasks;
			// otherwise it runs exactly one, so the loop stops right after 43 % appears.
			if (looper.isIdle()) Thread.sleep(1);
			else looper.runOneTask();
		}
		return progress;
	}

	private String text(int id) {
		return ((TextView) host.find(id)).getText().toString();
	}

	/** Every text the view is given from now on. */
	private List<String> texts(int id) {
		List<String> texts = new ArrayList<>();
		((TextView) host.find(id)).addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Records each text as it is set, into the list that was returned, which keeps
				// growing as the app runs.
				texts.add(s.toString());
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		return texts;
	}

	/** The firmware update commands the HUD received, in order. */
	private List<HUDProtocol.SW_UPDATE_T> updateEvents() {
		List<HUDProtocol.SW_UPDATE_T> events = new ArrayList<>();
		// Messages without a software-update command are skipped, so other traffic does not appear
		// in the list.
		for (HUDProtocol.UpdateMessage message : hud.received()) {
			if (message.getTCommand().hasTCmdSwUpdate()) events.add(message.getTCommand().getTCmdSwUpdate().getESwUpdateEvent());
		}
		return events;
	}
}
