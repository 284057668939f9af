package com.ixvibex.digadeshud.connection;

import static com.ixvibex.digadeshud.SavedHud.passUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvibex.digadeshud.HUDService;
import com.ixvibex.digadeshud.HomeActivity;
import com.ixvibex.digadeshud.Phone;
import com.ixvibex.digadeshud.R;
import com.ixvibex.digadeshud.SavedHud;
import com.ixvibex.digadeshud.device.BondActivity;
import com.ixvibex.digadeshud.device.ScanActivity;
import com.ixvibex.digadeshud.start.Host;
import com.ixvibex.digadeshud.stubs.SimulatedHud;
import com.ixvibex.protocol.HUDProtocol;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 7 and 8: scan, select, save and pair a HUD; connect to it, its signal, its loss and errors. */
@RunWith(RobolectricTestRunner.class)
public class HudConnectionTest {

	private Host host;

	@After
	public void close() {
		host.close();
	}

	private String string(int id, Object... arguments) {
		return host.application.getString(id, arguments);
	}

	private static int signalLevel(Host host) {
		ImageView signal = host.find(R.id.image_signal);
		return shadowOf(signal.getDrawable()).getCreatedFromResId() == R.drawable.signal_bars ? signal.getDrawable().getLevel() : -1;
	}

	@Test
	public void scanSelectSaveAndPair() {
		SimulatedHud hud = new SimulatedHud(SavedHud.ADDRESS);
		host = Phone.startAfterOnboarding();
		host.click(R.id.image_signal);
		hud.inRange();
		host.pass(1200);

		// The HUD advertised several times and is listed once.
		RecyclerView list = host.find(R.id.list_devices);
		list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1000, 1000);
		assertEquals(1, list.getChildCount());
		assertTrue(host.text().contains("DVISION\n" + SavedHud.ADDRESS));

		host.click(R.id.button_next);
		assertEquals(string(R.string.select_at_least_one_hud), ShadowToast.getTextOfLatestToast());
		assertTrue(host.top() instanceof ScanActivity);

		host.click(list.getChildAt(0));
		host.click(R.id.button_next);
		assertTrue(host.top() instanceof BondActivity);
		passUntil(host, () -> host.text().contains(string(R.string.device_paired)), "paired");
		assertEquals(SavedHud.ADDRESS, host.service(HUDService.class).connection.getSavedDevices().get(0).getAddress());
		assertFalse(hud.isConnected());

		// Back on the home screen the app connects to the HUD just saved.
		host.click(R.id.button_next);
		assertTrue(host.top() instanceof HomeActivity);
		passUntil(host, hud::isConnected, "connected");
	}

	@Test
	public void connectsToTheSavedHudAndReconnectsAfterLoss() {
		SimulatedHud hud = SavedHud.inRange();
		host = SavedHud.start(hud);
		// A new link first ends any guidance the HUD still shows; -60 dBm is 45 % of the bars.
		assertEquals(HUDProtocol.NAV_EVT_T.NAV_EVT_FINISHED, hud.received().get(0).getTCommand().getTCmdNavigation().getENavEvent());
		assertEquals(45, signalLevel(host));

		hud.outOfRange();
		host.pass(200);
		assertEquals(string(R.string.connection_lost), ShadowToast.getTextOfLatestToast());
		assertEquals(-1, signalLevel(host));

		hud.received().clear();
		hud.setRssi(-40);
		hud.inRange();
		SavedHud.passUntilSetUp(host, hud);
		assertEquals(HUDProtocol.NAV_EVT_T.NAV_EVT_FINISHED, hud.received().get(0).getTCommand().getTCmdNavigation().getENavEvent());
		assertEquals(59, signalLevel(host));
	}

	@Test
	public void aHudSwitchedOnLaterIsConnected() {
		SimulatedHud hud = SavedHud.saved();
		host = Phone.startAfterOnboarding();
		// The first attempt gives up after 5 s; the app tries again.
		host.pass(6000);
		hud.inRange();
		SavedHud.passUntilSetUp(host, hud);
	}

	private void call(String number) {
		host.application.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
				.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
		host.pass(150);
	}

	@Test
	public void errorsOfTheHudAreShownAndAHudThatStopsAnsweringIsLost() {
		SimulatedHud hud = SavedHud.inRange();
		host = SavedHud.start(hud);

		// A message the HUD reports as not decoded is shown and sent once more, without asking for an
		// acknowledgement.
		hud.answerWith(HUDProtocol.BLE_PB_ERR_T.BLE_PB_ERR_PACKET_DECODE);
		hud.received().clear();
		call("0301");
		host.pass(500);
		assertEquals(string(R.string.bluetooth_error, "BLE_PB_ERR_PACKET_DECODE"), ShadowToast.getTextOfLatestToast());
		assertEquals(2, hud.received().stream().filter(HUDProtocol.UpdateMessage::hasTCallEvent).count());

		// Unanswered messages are sent again; five that stay unanswered end the link, and the app
		// connects anew.
		hud.answerWith(null);
		for (int i = 0; i < 5; i++) call("030" + i);
		passUntil(host, () -> string(R.string.connection_lost).equals(ShadowToast.getTextOfLatestToast()), "lost");
		hud.answerWith(HUDProtocol.BLE_PB_ERR_T.BLE_PB_ERR_PACKET_COMPLETE);
		hud.received().clear();
		SavedHud.passUntilSetUp(host, hud);
	}
}
