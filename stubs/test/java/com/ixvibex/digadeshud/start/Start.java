// Starts the app in its host, Robolectric, as Android does on a tap on its icon (see Host), lets
// the user's steps given in -Dsteps act on it, then prints the activity on top, the text it
// shows and the latest toast shown during the steps, and writes a PNG of the screen to target/screen.png. The app's data is kept in
// target/app-data between starts, as a phone keeps it, with Bluetooth's state and the permissions. Run by README's start command; it is not a
// test (surefire runs it only when asked for by name).
package com.ixvibex.digadeshud.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.view.View;

import com.ixvibex.digadeshud.stubs.SimulatedHud;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	private static final File DATA = new File("target/app-data");
	/** The app's preferences, and its files (the map SDK keeps the installed map data there). */
	private static final String[] KEPT = {"shared_prefs", "files"};
	private static final File PHONE = new File(DATA, "phone.properties");

	@Test
	public void start() throws Exception {
		Application application = RuntimeEnvironment.getApplication();
		for (String folder : KEPT) copy(new File(DATA, folder), new File(application.getDataDir(), folder));
		// The phone keeps Bluetooth on and the permissions granted, too.
		Properties phone = new Properties();
		if (PHONE.exists()) {
			try (InputStream in = new FileInputStream(PHONE)) {
				phone.load(in);
			}
		}
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(Boolean.parseBoolean(phone.getProperty("bluetooth")));
		for (String permission : phone.getProperty("permissions", "").split(",")) {
			if (!permission.isEmpty()) shadowOf(application).grantPermissions(permission);
		}

		// -Dhud=ADDRESS: the simulated HUD with that Bluetooth address is in range.
		String hud = System.getProperty("hud");
		if (hud != null) new SimulatedHud(hud).inRange();

		Host host = Host.start();
		int toasts = ShadowToast.shownToastCount();
		for (String step : System.getProperty("steps", "").split(",")) {
			step(host, step.trim());
		}

		Activity top = host.top();
		if (top != null) System.out.println("On top: " + top.getClass().getName());
		else if (host.systemScreen() != null) System.out.println("On top: system screen " + host.systemScreen());
		else System.out.println("No screen is left: the app is closed");
		System.out.println(host.text());
		if (ShadowToast.shownToastCount() > toasts) System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
		if (top != null) {
			host.screenshot(new File("target/screen.png"));
		}
		host.pass(500);
		for (String folder : KEPT) copy(new File(application.getDataDir(), folder), new File(DATA, folder));
		phone.setProperty("bluetooth", String.valueOf(BluetoothAdapter.getDefaultAdapter().isEnabled()));
		List<String> granted = new ArrayList<>();
		for (String permission : application.getPackageManager().getPackageInfo(application.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions) {
			if (application.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) granted.add(permission);
		}
		phone.setProperty("permissions", String.join(",", granted));
		try (OutputStream out = new FileOutputStream(PHONE)) {
			phone.store(out, null);
		}
	}

	/**
	 * A step of the user: the entry name of a view to tap (the first one with that id), "grant" or "deny" for a permission
	 * prompt, "ok" or "cancel" in a system screen or dialog, "back", or "wait" for a second.
	 */
	private static void step(Host host, String step) {
		switch (step) {
			case "":
				break;
			case "grant":
			case "deny":
				host.answerPermissions(step.equals("grant"));
				break;
			case "ok":
			case "cancel":
				boolean ok = step.equals("ok");
				if (host.dialog() != null) {
					host.clickDialogButton(ok ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE);
				} else {
					host.answer(ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
				}
				break;
			case "back":
				host.back();
				break;
			case "wait":
				host.pass(1000);
				break;
			default:
				// The first view with that id, or the row or control around it that takes the tap.
				View view = host.find(host.application.getResources().getIdentifier(step, "id", host.application.getPackageName()));
				while (!view.isClickable()) view = (View) view.getParent();
				host.click(view);
		}
	}

	private static void copy(File from, File to) throws IOException {
		File[] files = from.listFiles();
		if (files == null) return;
		to.mkdirs();
		for (File file : files) {
			Files.copy(file.toPath(), new File(to, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}
}
