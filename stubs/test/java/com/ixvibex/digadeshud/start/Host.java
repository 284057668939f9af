// Stand-in for the part of Android that runs an app: the activity stack, started services, system
// screens and permission prompts, with Robolectric as the device. It creates the app's own classes
// from the intents the app sends, as Android would, and lets a run act as the user.
package com.ixvibex.digadeshud.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Host {

	/** An activity on the stack, or a system screen (no controller) that the app opened. */
	private static class Screen {
		final ActivityController<? extends Activity> controller;
		final Intent intent;
		final int requestCode;
		boolean stopped;

		Screen(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
			this.controller = controller;
			this.intent = intent;
			this.requestCode = requestCode;
		}
	}

	public final Application application = RuntimeEnvironment.getApplication();
	private final Deque<Screen> screens = new ArrayDeque<>();
	private final Map<ComponentName, ServiceController<? extends Service>> services = new HashMap<>();

	/** Starts the launcher activity of the manifest, as a tap on the app's icon does, and lets the splash screen run through. */
	public static Host start() {
		Host host = new Host();
		Intent launcher = host.application.getPackageManager().getLaunchIntentForPackage(host.application.getPackageName());
		host.open(launcher, -1);
		host.pass(2100);
		return host;
	}

	/**
	 * Ends the app's process as Android does when it is swiped away: its activities and services
	 * are destroyed, so that the next start begins anew.
	 */
	public void close() {
		while (!screens.isEmpty()) {
			Screen screen = screens.peek();
			if (screen.controller != null) screen.controller.get().finish();
			close(screen, Activity.RESULT_CANCELED, null);
			run();
		}
		for (ServiceController<? extends Service> controller : services.values()) controller.destroy();
		services.clear();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The activity on top, or null when a system screen or nothing is shown. */
	public Activity top() {
		Screen top = screens.peek();
		return top == null || top.controller == null ? null : top.controller.get();
	}

	/** The intent of the system screen on top, or null when the app shows itself. */
	public Intent systemScreen() {
		Screen top = screens.peek();
		return top == null || top.controller != null ? null : top.intent;
	}

	/** The running services, by class. */
	public <T extends Service> T service(Class<T> type) {
		ServiceController<? extends Service> controller = services.get(new ComponentName(application, type));
		return controller == null ? null : type.cast(controller.get());
	}

	/** Lets the app run: runs what is due on the main thread, and opens, closes and starts what the app asked for, until nothing is left. */
	public void run() {
		boolean changed = true;
		while (changed) {
			shadowOf(Looper.getMainLooper()).idle();
			changed = false;
			Intent intent;
			while ((intent = shadowOf(application).getNextStartedService()) != null) {
				if (!services.containsKey(intent.getComponent())) {
					ServiceController<? extends Service> controller = Robolectric.buildService(serviceClass(intent), intent);
					services.put(intent.getComponent(), controller);
					controller.create().startCommand(0, 1);
				}
				changed = true;
			}
			while ((intent = shadowOf(application).getNextStoppedService()) != null) {
				ServiceController<? extends Service> controller = services.remove(intent.getComponent());
				if (controller != null) controller.destroy();
				changed = true;
			}
			ShadowActivity.IntentForResult started;
			while ((started = nextStartedActivity()) != null) {
				open(started.intent, started.requestCode);
				changed = true;
			}
			for (Screen screen : new ArrayList<>(screens)) {
				if (screen.controller != null && screen.controller.get().isFinishing()) {
					close(screen, shadowOf(screen.controller.get()).getResultCode(), shadowOf(screen.controller.get()).getResultIntent());
					changed = true;
				}
			}
		}
	}

	/** Lets the given time pass on the device's clock and in real time, so that timers on other threads fire as well. */
	public void pass(long millis) {
		for (long passed = 0; passed < millis; passed += 20) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			run();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		run();
	}

	/** Taps a view of the dialog shown, else of the activity on top. */
	public void click(int id) {
		View view = find(id);
		if (view == null) throw new AssertionError("No view " + application.getResources().getResourceEntryName(id) + " shown on " + top());
		click(view);
	}

	/**
	 * Taps the view as a finger does: a disabled view ignores it, and an enabled one that answers
	 * the tap without a click listener of its own (a switch, a check box) takes it as well.
	 */
	public void click(View view) {
		if (view.isEnabled() && !view.performClick() && !view.isClickable()) throw new AssertionError("Not clickable: " + view);
		run();
	}

	/** Finds a view of the dialog shown, else of the activity on top. */
	@SuppressWarnings("unchecked")
	public <T extends View> T find(int id) {
		Dialog dialog = dialog();
		View view = dialog != null ? dialog.findViewById(id) : null;
		if (view == null && top() != null) view = top().findViewById(id);
		return (T) view;
	}

	/** The dialog shown, if any. */
	public Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	/** Taps a button of the dialog shown (DialogInterface.BUTTON_POSITIVE, ...). */
	public void clickDialogButton(int which) {
		Dialog dialog = dialog();
		View button = dialog instanceof androidx.appcompat.app.AlertDialog
				? ((androidx.appcompat.app.AlertDialog) dialog).getButton(which)
				: ((android.app.AlertDialog) dialog).getButton(which);
		click(button);
	}

	/** Presses Back. A system screen on top is left with RESULT_CANCELED. */
	public void back() {
		Dialog dialog = dialog();
		if (dialog != null) {
			dialog.onBackPressed();
		} else if (top() != null) {
			top().onBackPressed();
		} else {
			close(screens.peek(), Activity.RESULT_CANCELED, null);
		}
		run();
	}

	/**
	 * Leaves the system screen on top with the given result, as the user's answer in it. RESULT_OK
	 * in the screens that turn on Bluetooth or location turns it on.
	 */
	public void answer(int resultCode) {
		answer(resultCode, null);
	}

	private void answer(int resultCode, Intent data) {
		Intent intent = systemScreen();
		if (resultCode == Activity.RESULT_OK && BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(intent.getAction())) {
			shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		}
		if (resultCode == Activity.RESULT_OK && Settings.ACTION_LOCATION_SOURCE_SETTINGS.equals(intent.getAction())) {
			shadowOf((LocationManager) application.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
		}
		close(screens.peek(), resultCode, data);
		run();
	}

	/** Answers the permission prompt on top: all its permissions granted or all denied. */
	public void answerPermissions(boolean granted) {
		Screen prompt = screens.peek();
		if (prompt.controller != null || !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(prompt.intent.getAction())) {
			throw new AssertionError("No permission prompt shown, but " + top());
		}
		String[] permissions = prompt.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
		int[] results = new int[permissions.length];
		if (granted) {
			shadowOf(application).grantPermissions(permissions);
		} else {
			shadowOf(application).denyPermissions(permissions);
			Arrays.fill(results, PackageManager.PERMISSION_DENIED);
		}
		Intent data = new Intent()
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", permissions)
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
		answer(Activity.RESULT_OK, data);
	}

	/** The texts shown on the screen: the activity on top, then the dialog shown. */
	public String text() {
		List<String> texts = new ArrayList<>();
		if (top() != null) collect(top().getWindow().getDecorView(), texts);
		if (dialog() != null) collect(dialog().getWindow().getDecorView(), texts);
		return String.join("\n", texts);
	}

	private static void collect(View view, List<String> texts) {
		if (!view.isShown()) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
		}
	}

	/** Writes a PNG of the activity on top (needs Robolectric's native graphics). */
	public void screenshot(File file) throws IOException {
		View view = top().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** The next activity the app started, with its request code (-1 for none). */
	private ShadowActivity.IntentForResult nextStartedActivity() {
		// Each start is recorded in two lists, with and without its request code: both are taken.
		if (shadowOf(application).getNextStartedActivity() == null) return null;
		Object instrumentation = Shadow.extract(ShadowInstrumentation.getInstrumentation());
		return ReflectionHelpers.callInstanceMethod(instrumentation, "getNextStartedActivityForResult");
	}

	private void open(Intent intent, int requestCode) {
		Screen below = screens.peek();
		if (below != null && below.controller != null) below.controller.pause();
		ComponentName component = intent.getComponent();
		if (component != null && component.getPackageName().equals(application.getPackageName())) {
			screens.push(new Screen(Robolectric.buildActivity(activityClass(intent), intent).setup(), intent, requestCode));
		} else {
			screens.push(new Screen(null, intent, requestCode));
		}
		// The system's permission prompt and Bluetooth request are dialogs: the activity below is
		// only paused.
		boolean dialog = PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())
				|| BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(intent.getAction());
		if (below != null && below.controller != null && !dialog) {
			below.controller.stop();
			below.stopped = true;
		}
	}

	private void close(Screen screen, int resultCode, Intent data) {
		boolean wasTop = screen == screens.peek();
		screens.remove(screen);
		if (screen.controller != null) {
			if (!screen.stopped) screen.controller.pause().stop();
			screen.controller.destroy();
		}
		Screen top = screens.peek();
		if (wasTop && top != null && top.controller != null) {
			if (screen.requestCode >= 0) shadowOf(top.controller.get()).receiveResult(screen.intent, resultCode, data);
			if (top.stopped) top.controller.restart();
			top.controller.resume();
			top.stopped = false;
		}
	}

	private static Class<? extends Activity> activityClass(Intent intent) {
		try {
			return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Class<? extends Service> serviceClass(Intent intent) {
		try {
			return Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
