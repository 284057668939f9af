package com.ixvibex.digadeshud;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.location.LocationManagerCompat;
import androidx.viewbinding.ViewBinding;

import com.ixvibex.digadeshud.connection.HUDDevice;
import com.ixvibex.digadeshud.connection.HUDManager;
import com.ixvibex.digadeshud.onboarding.ActivateBluetoothActivity;
import com.ixvibex.digadeshud.onboarding.ActivateLocationActivity;
import com.ixvibex.digadeshud.onboarding.LocationPermissionActivity;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.HashSet;
import java.util.Set;

/**
 * Base of every activity of the app. It inflates the view binding, holds the app's preferences,
 * reaches the HUD service, disposes subscriptions in onDestroy, and asks for Bluetooth and
 * location through the onboarding screens.
 */
public abstract class BaseActivity<B extends ViewBinding> extends AppCompatActivity {

	/**
	 * A binding class's static inflate method, e.g. ActivityHomeBinding::inflate. Activities,
	 * fragments and adapters all take one.
	 */
	public interface Inflate<B extends ViewBinding> {
		B inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent);
	}

	/**
	 * The onboarding screens opened for a result. Outside onboarding they finish with RESULT_OK.
	 */
	private static final int REQUEST_ACTIVATE_BLUETOOTH = 0x0B70;
	private static final int REQUEST_LOCATION_PERMISSION = 0x0B71;
	private static final int REQUEST_ACTIVATE_LOCATION = 0x0B72;

	private static final String PREFERENCE_FIRST_START = "COM_IXVIBEX_DIGADESHUD_PREFERENCE_FIRST_START";

	/**
	 * The activity last resumed. Only this one is registered with the connection service, and
	 * onDestroy unregisters an activity only while it is still this one.
	 */
	private static BaseActivity<?> currentActivity;

	private final Inflate<B> inflate;
	private final CompositeDisposable disposables = new CompositeDisposable();
	/**
	 * The request codes of the onboarding screens that are open or were declined, so that a resume
	 * does not open one again. A screen that returned RESULT_OK may be opened again later.
	 */
	private final Set<Integer> requested = new HashSet<>();

	protected B binding;
	protected ActionBar actionBar;
	/**
	 * The same file that HUDService and NavigationService read.
	 */
	public SharedPreferences preferences;

	protected BaseActivity(Inflate<B> inflate) {
		this.inflate = inflate;
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		// Set before super.onCreate, because fragments restored there read it when they attach.
		preferences = getSharedPreferences("COM_IXVIBEX_DIGADESHUD_PREFERENCES", MODE_PRIVATE);

		super.onCreate(savedInstanceState);

		binding = inflate.inflate(getLayoutInflater(), null, false);
		setContentView(binding.getRoot());
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The connection service reports to this activity from now on. The check runs when the
		// service is available, since a later activity may have resumed while it was starting.
		currentActivity = this;
		getService(service -> {
			if (currentActivity == this) {
				service.connection.setCurrentActivity(this);
			}
		});
	}

	@Override
	protected void onDestroy() {
		// A paused activity stays registered, so that the home screen still hears about the
		// connection while it is in the background.
		if (currentActivity == this) {
			currentActivity = null;
			getService(service -> service.connection.setCurrentActivity(null));
		}
		disposables.dispose();

		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		if (resultCode == RESULT_OK) {
			requested.remove(requestCode);
		}
		switch (requestCode) {
			case REQUEST_ACTIVATE_BLUETOOTH:
				onBluetoothActivated(resultCode == RESULT_OK);
				break;
			case REQUEST_LOCATION_PERMISSION:
				onLocationPermission(resultCode == RESULT_OK);
				break;
			case REQUEST_ACTIVATE_LOCATION:
				onLocationActivated(resultCode == RESULT_OK);
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public boolean onSupportNavigateUp() {
		// Up goes back, like the back button.
		onBackPressed();
		return true;
	}

	protected void setupActionBar(Toolbar toolbar, boolean up) {
		setSupportActionBar(toolbar);
		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(up);
	}

	/**
	 * Runs consumer on the main thread once the HUD service is running.
	 */
	public void getService(Consumer<HUDService> consumer) {
		handle(HUDService.getInstance().subscribe(consumer));
	}

	/**
	 * Keeps disposable until onDestroy disposes it. One handed in after onDestroy is disposed at
	 * once.
	 */
	public void handle(Disposable disposable) {
		disposables.add(disposable);
	}

	/**
	 * May be called from any thread.
	 */
	public void showToast(int resId) {
		showToast(getString(resId));
	}

	/**
	 * May be called from any thread.
	 */
	public void showToast(String text) {
		runOnUiThread(() -> Toast.makeText(this, text, Toast.LENGTH_SHORT).show());
	}

	/**
	 * True until the terms of use are accepted.
	 */
	protected boolean isFirstStart() {
		return preferences.getBoolean(PREFERENCE_FIRST_START, true);
	}

	protected void setFirstStart(boolean firstStart) {
		preferences.edit().putBoolean(PREFERENCE_FIRST_START, firstStart).apply();
	}

	/**
	 * Each call must be paired with one stopService, because HUDService counts the starts.
	 */
	protected void startService() {
		HUDService.start(this);
	}

	protected void stopService() {
		HUDService.stop(this);
	}

	protected boolean isBluetoothEnabled() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		return adapter != null && adapter.isEnabled();
	}

	/**
	 * Opens ActivateBluetoothActivity. Its result arrives in onBluetoothActivated.
	 */
	protected void activateBluetooth() {
		request(ActivateBluetoothActivity.class, REQUEST_ACTIVATE_BLUETOOTH);
	}

	/**
	 * Receives true if ActivateBluetoothActivity returned RESULT_OK.
	 */
	protected void onBluetoothActivated(boolean activated) {
	}

	protected boolean isLocationPermitted() {
		return checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Opens LocationPermissionActivity. Its result arrives in onLocationPermission.
	 */
	protected void requestLocationPermission() {
		request(LocationPermissionActivity.class, REQUEST_LOCATION_PERMISSION);
	}

	/**
	 * Receives true if LocationPermissionActivity returned RESULT_OK.
	 */
	protected void onLocationPermission(boolean granted) {
	}

	protected boolean isLocationEnabled() {
		return LocationManagerCompat.isLocationEnabled((LocationManager) getSystemService(LOCATION_SERVICE));
	}

	/**
	 * Opens ActivateLocationActivity. Its result arrives in onLocationActivated.
	 */
	protected void activateLocation() {
		request(ActivateLocationActivity.class, REQUEST_ACTIVATE_LOCATION);
	}

	/**
	 * Receives true if ActivateLocationActivity returned RESULT_OK.
	 */
	protected void onLocationActivated(boolean activated) {
	}

	/**
	 * Called by the connection service once a device is connected and ready.
	 */
	public void onDeviceConnected(HUDManager manager) {
	}

	public void onDeviceFailedToConnect(HUDDevice device) {
	}

	public void onDeviceDisconnected(HUDDevice device, boolean intentional) {
	}

	/**
	 * Opens an onboarding screen without the onboarding extra, so it finishes with a result. While
	 * it is open, or after it was declined, further requests for it are ignored.
	 */
	private void request(Class<?> activity, int requestCode) {
		if (requested.add(requestCode)) {
			startActivityForResult(new Intent(this, activity), requestCode);
		}
	}

	/**
	 * Tells the user that a permission was denied and offers the app's system settings, where it
	 * can still be granted.
	 */
	public static class PermissionDeniedDialog extends BaseDialogFragment<BaseActivity<?>, ViewBinding> {
		public static void show(BaseActivity<?> activity) {
			new PermissionDeniedDialog().show(activity.getSupportFragmentManager(), "Permission denied");
		}

		public PermissionDeniedDialog() {
			super(null);
		}

		@NonNull
		@Override
		public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setMessage(R.string.dialog_message_permission_denied);
			builder.setPositiveButton(R.string.settings, (dialog, which) -> {
				Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null));
				startActivity(intent);
			});
			builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
			});
			return builder.create();
		}
	}
}
