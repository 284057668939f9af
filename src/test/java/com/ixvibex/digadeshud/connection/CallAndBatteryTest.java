/*
 * Registers a fake contacts provider and a saved, in-range simulated HUD. The tests then send the
 * system broadcasts for phone state and battery changes and wait, in simulated time, until the HUD
 * has received the matching call or battery message. Each test starts the app itself with
 * SavedHud.start, which waits until the HUD is set up.
 */
package com.ixvibex.digadeshud.connection;

import static com.ixvibex.digadeshud.SavedHud.passUntil;
import static com.ixvibex.digadeshud.SavedHud.received;
import static org.junit.Assert.assertFalse;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.BatteryManager;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;

import com.ixvibex.digadeshud.SavedHud;
import com.ixvibex.digadeshud.start.Host;
import com.ixvibex.digadeshud.stubs.SimulatedHud;
import com.ixvibex.protocol.HUDProtocol.BATT_STATE_T;
import com.ixvibex.protocol.HUDProtocol.CALL_STATE_T;
import com.ixvibex.protocol.HUDProtocol.DISP_SCREEN_ID_T;
import com.ixvibex.protocol.HUDProtocol.UpdateMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.Predicate;

/** Jobs 4 and 5: calls and the phone's battery on the HUD. */
@RunWith(RobolectricTestRunner.class)
public class CallAndBatteryTest {

	/** The phone's contacts, as PhoneLookup finds them by number. */
	public static class Contacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(projection);
			// Matches on the last path segment, which holds the looked-up number. Any other number
			// gives an empty cursor, so the app shows the number instead, as 0301111 does further
			// down.
			if (uri.getLastPathSegment().equals("+49301234567")) cursor.addRow(new Object[] {"Anna Muster"});
			if (uri.getLastPathSegment().equals("+49307654321")) cursor.addRow(new Object[] {"Jürgen Weißenbörn-Großmann"});
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	private SimulatedHud hud;
	private Host host;

	@Before
	public void start() {
		// Registered before the app starts, so the app's name lookups reach it.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		hud = SavedHud.inRange();
	}

	@After
	public void close() {
		host.close();
	}

	/**
	 * Sends the broadcast the system sends when the call state changes. number may be null, as for
	 * a hidden caller or the idle state.
	 */
	private void phone(String state, String number) {
		host.application.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, state)
				.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
	}

	/**
	 * Waits until any message received so far carries a call event with this state and contact
	 * name. The match may have arrived before the wait began.
	 */
	private void passUntilCall(CALL_STATE_T state, String contact) {
		passUntil(host, () -> received(hud, message -> message.getTCallEvent().getECallState() == state
				&& message.getTCallEvent().getTContact().getPcName().equals(contact)), state + " " + contact);
	}

	@Test
	public void callRingingAndEndingReachTheHud() {
		host = SavedHud.start(hud);
		phone(TelephonyManager.EXTRA_STATE_RINGING, "+49301234567");
		passUntilCall(CALL_STATE_T.CALL_INCOMING, "Anna Muster");
		phone(TelephonyManager.EXTRA_STATE_OFFHOOK, "+49301234567");
		passUntilCall(CALL_STATE_T.CALL_ACTIVE, "Anna Muster");
		phone(TelephonyManager.EXTRA_STATE_IDLE, null);
		// Idle ends the call, with an empty contact name.
		passUntilCall(CALL_STATE_T.CALL_NONE, "");
	}

	@Test
	public void callerIsShownInAsciiAndShortOrByNumber() {
		host = SavedHud.start(hud);
		// A call without a number (a hidden caller) is not shown.
		phone(TelephonyManager.EXTRA_STATE_RINGING, null);
		// Lets a fixed 300 ms pass, after which no call event of any kind may have arrived.
		host.pass(300);
		assertFalse(received(hud, UpdateMessage::hasTCallEvent));

		phone(TelephonyManager.EXTRA_STATE_RINGING, "+49307654321");
		// Umlauts become ae, oe and ue, and ß becomes ss, giving Juergen Weissenboern-Grossmann.
		// That is then cut to its first 19 characters.
		passUntilCall(CALL_STATE_T.CALL_INCOMING, "Juergen Weissenboer");
		phone(TelephonyManager.EXTRA_STATE_RINGING, "0301111");
		passUntilCall(CALL_STATE_T.CALL_INCOMING, "0301111");
	}

	/**
	 * Sends the sticky battery broadcast with level and scale, then lets 300 ms pass for the app
	 * to react.
	 */
	private void battery(int level, int scale) {
		host.application.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, level)
				.putExtra(BatteryManager.EXTRA_SCALE, scale));
		host.pass(300);
	}

	private static Predicate<UpdateMessage> battery(BATT_STATE_T state) {
		// Checks hasTBattEvent first, so messages without a battery event never match.
		return message -> message.hasTBattEvent() && message.getTBattEvent().getEBattState() == state;
	}

	@Test
	public void phoneBatteryReachesTheHud() {
		// The travel layout is the one that shows the phone's battery.
		HUDState.writeScreen(RuntimeEnvironment.getApplication().getSharedPreferences("COM_IXVIBEX_DIGADESHUD_PREFERENCES", Context.MODE_PRIVATE),
				DISP_SCREEN_ID_T.DISP_SCREEN_TRAVEL);
		// The layout is saved before the app starts, so it is already in the preferences when the
		// app sets the HUD up.
		host = SavedHud.start(hud);
		battery(50, 100);
		passUntil(host, () -> received(hud, battery(BATT_STATE_T.BATT_OK)), "battery ok");
		battery(20, 100);
		passUntil(host, () -> received(hud, battery(BATT_STATE_T.BATT_LOW)), "battery low");
		// 21 of 200 is 10 %, and the percentage is rounded down.
		battery(21, 200);
		passUntil(host, () -> received(hud, battery(BATT_STATE_T.BATT_EMPTY)), "battery empty");

		// A level without its scale is left aside.
		hud.received().clear();
		// The received messages were cleared just before, so any battery event found afterwards
		// came from this broadcast.
		battery(90, -1);
		assertFalse(received(hud, UpdateMessage::hasTBattEvent));
	}
}
