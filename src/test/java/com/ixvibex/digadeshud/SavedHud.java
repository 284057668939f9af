package com.ixvibex.digadeshud;

import static org.junit.Assert.fail;

import android.content.Context;

import com.ixvibex.digadeshud.start.Host;
import com.ixvibex.digadeshud.stubs.SimulatedHud;
import com.ixvibex.protocol.HUDProtocol;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * A phone on which a HUD was scanned and saved before, with that HUD (the simulated one) in range.
 */
public final class SavedHud {

	public static final String ADDRESS = "C0:DE:0A:11:22:33";

	private SavedHud() {
	}

	/** Saves the HUD as the app's scan screen does; it is not in range yet. */
	public static SimulatedHud saved() {
		RuntimeEnvironment.getApplication().getSharedPreferences("COM_IXVIBEX_DIGADESHUD_PREFERENCES", Context.MODE_PRIVATE).edit()
				.putString("COM_IXVIBEX_DIGADESHUD_PREFERENCE_DEVICES", "{\"devices\":[{\"address\":\"" + ADDRESS + "\",\"name\":\"DVISION\"}],\"selected\":0}")
				.commit();
		return new SimulatedHud(ADDRESS);
	}

	/** Saves the HUD and puts it in range. */
	public static SimulatedHud inRange() {
		SimulatedHud hud = saved();
		hud.inRange();
		return hud;
	}

	/** Starts the app on the home screen and lets it connect to the HUD and set the HUD up. */
	public static Host start(SimulatedHud hud) {
		Host host = Phone.startAfterOnboarding();
		passUntilSetUp(host, hud);
		return host;
	}

	/** Lets time pass until the app set the HUD up: the screen, its elements, then the brightness. */
	public static void passUntilSetUp(Host host, SimulatedHud hud) {
		passUntil(host, () -> received(hud, message -> message.getTCommand().hasTCmdWriteConfig()), "the HUD set up");
	}

	/** Lets time pass until the condition holds, for at most 10 s. */
	public static void passUntil(Host host, BooleanSupplier condition, String what) {
		for (long passed = 0; !condition.getAsBoolean(); passed += 100) {
			if (passed >= 10000) fail("Not within 10 s: " + what);
			host.pass(100);
		}
	}

	/** Whether the HUD received a message that matches. */
	public static boolean received(SimulatedHud hud, Predicate<HUDProtocol.UpdateMessage> matches) {
		return hud.received().stream().anyMatch(matches);
	}
}
