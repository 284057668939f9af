/*
 * Main screen that switches between the device, navigation and settings fragments through a bottom
 * bar, and feeds phone events into the HUD. It starts the shared service in onCreate and stops it
 * in onDestroy. On each resume it enables positioning and then follows the onboarding path or the
 * Bluetooth chain. That chain runs from onBluetoothActivated through onLocationPermission to
 * onLocationActivated. onLocationActivated fetches the HUDState, connects to the first saved
 * device and checks for map data updates. The connection callbacks keep the current HUDManager and
 * push it to the visible fragment. Receivers forward call and battery state to the HUDState once
 * it is known.
 */
package com.ixvibex.digadeshud;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.TelephonyManager;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;
import androidx.viewbinding.ViewBinding;

import com.ixvibex.digadeshud.connection.HUDDevice;
import com.ixvibex.digadeshud.connection.HUDManager;
import com.ixvibex.digadeshud.connection.HUDState;
import com.ixvibex.digadeshud.databinding.ActivityHomeBinding;
import com.ixvibex.digadeshud.device.DeviceFragment;
import com.ixvibex.digadeshud.device.ScanActivity;
import com.ixvibex.digadeshud.navigation.History;
import com.ixvibex.digadeshud.navigation.NavigationFragment;
import com.ixvibex.digadeshud.settings.SettingsFragment;
import com.ixvibex.protocol.HUDProtocol;

import java.util.List;

public class HomeActivity extends BaseActivity<ActivityHomeBinding> {

	private static final String TAG = "HomeActivity";

	/**
	 * Request code for the search screen, checked in onActivityResult.
	 */
	public static final int REQUEST_SEARCH = 4955;

	/**
	 * Not null only between onDeviceConnected and onDeviceDisconnected.
	 */
	private HUDManager manager;
	/**
	 * Stays null until onLocationActivated reaches the service; until then the receivers drop
	 * their updates.
	 */
	private HUDState hudState;
	/**
	 * Guards against registering twice and against unregistering a receiver that was never
	 * registered.
	 */
	private boolean callRegistered;
	private boolean bluetoothRegistered;
	private HUDDevice currentDevice;

	public HomeActivity() {
		super(ActivityHomeBinding::inflate);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FragmentManager fragmentManager = getSupportFragmentManager();
		// The up arrow shows only while the fragment back stack has entries; the listener below
		// keeps it in sync.
		setupActionBar(binding.toolbar, fragmentManager.getBackStackEntryCount() > 0);
		actionBar.hide();
		fragmentManager.addOnBackStackChangedListener(() -> actionBar.setDisplayHomeAsUpEnabled(fragmentManager.getBackStackEntryCount() > 0));

		// Each tab first empties the back stack and then replaces the frame without adding to the
		// stack, so tab switches never build up back entries.
		binding.navigation.setOnNavigationItemSelectedListener(item -> {
			switch (item.getItemId()) {
				case R.id.menu_item_device:
					clearBackStack();
					showFragment(new DeviceFragment(), false);
					return true;

				case R.id.menu_item_navigation:
					clearBackStack();
					showFragment(new NavigationFragment(), false);
					return true;

				case R.id.menu_item_settings:
					clearBackStack();
					showFragment(new SettingsFragment(), false);
					return true;
			}
			return false;
		});
		// Tapping the current tab again does nothing, so its fragment is not rebuilt.
		binding.navigation.setOnNavigationItemReselectedListener(item -> {
			// ignore selected item
		});

		// Selecting this item runs the listener above, so the navigation fragment is the first
		// screen shown.
		binding.navigation.setSelectedItemId(R.id.menu_item_navigation);

		// Tapping the signal icon drops the current connection and opens the scan screen to choose
		// a device.
		binding.imageSignal.setOnClickListener(v -> getService(service -> {
			service.connection.disconnect();
			startActivity(new Intent(this, ScanActivity.class));
		}));

		// Paired with stopService in onDestroy.
		startService();

		// Registered for the whole activity lifetime. ACTION_BATTERY_CHANGED is a sticky
		// broadcast, so the current level arrives soon after registering.
		registerReceiver(
			batteryReceiver,
			new IntentFilter(Intent.ACTION_BATTERY_CHANGED)
		);
	}

	@Override
	protected void onDestroy() {
		if (callRegistered) {
			unregisterReceiver(callReceiver);
		}
		unregisterReceiver(batteryReceiver);
		stopService();

		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The call receiver needs both permissions. Once registered it stays registered until
		// onDestroy, unlike the Bluetooth receiver, which follows pause and resume.
		if (!callRegistered && (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
			&& (checkSelfPermission(Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED)) {
			registerReceiver(callReceiver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
			callRegistered = true;
		}

		// Positioning runs only while this screen is in the foreground; onPause turns it off
		// again.
		getService(service -> service.navigation.setPositioningEnabled(true));

		Intent intent = getIntent();
		// The onboarding extra is removed so that a later resume does not open the scan screen
		// again. This path skips the Bluetooth and location chain.
		if (intent.getBooleanExtra("COM_IXVIBEX_DIGADESHUD_EXTRA_ONBOARDING", false)) {
			intent.removeExtra("COM_IXVIBEX_DIGADESHUD_EXTRA_ONBOARDING");
			getService(service -> startActivity(new Intent(this, ScanActivity.class)));
		} else if (isBluetoothEnabled()) {
			onBluetoothActivated(true);
		} else {
			activateBluetooth();
		}
	}

	@Override
	protected void onPause() {
		getService(service -> service.navigation.setPositioningEnabled(false));

		// Unregistered on every pause; onBluetoothActivated registers it again.
		if (bluetoothRegistered) {
			unregisterReceiver(bluetoothReceiver);
			bluetoothRegistered = false;
		}

		super.onPause();
	}

	@Override
	public void onBackPressed() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		// With nothing on the back stack, back asks the user to confirm quitting instead of
		// closing the screen.
		if (fragmentManager.getBackStackEntryCount() > 0) {
			super.onBackPressed();
		} else {
			QuitDialog.show(this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_SEARCH) {
			if (resultCode == RESULT_OK) {
				// The search result is passed on only if the navigation fragment is still in the
				// frame; otherwise it is dropped.
				History.Result result = data.getParcelableExtra("COM_IXVIBEX_DIGADESHUD_EXTRA_RESULT");
				Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame);
				if (fragment instanceof NavigationFragment) {
					((NavigationFragment) fragment).onSearchResult(result);
				}
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onBluetoothActivated(boolean checkLocation) {
		registerReceiver(bluetoothReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
		bluetoothRegistered = true;
		// With checkLocation false the location step is skipped and nothing connects.
		if (checkLocation) {
			if (isLocationPermitted()) {
				onLocationPermission(true);
			} else {
				requestLocationPermission();
			}
		}
	}

	@Override
	protected void onLocationPermission(boolean granted) {
		// If permission is refused, the chain stops here.
		if (granted) {
			if (isLocationEnabled()) {
				onLocationActivated(granted);
			} else {
				activateLocation();
			}
		}
	}

	@Override
	protected void onLocationActivated(boolean activated) {
		getService(service -> {
			hudState = service.getHudState();

			// Only the first saved device is connected automatically; an empty list leaves the HUD
			// unconnected.
			List<HUDDevice> devices = service.connection.getSavedDevices();
			if (!devices.isEmpty()) {
				currentDevice = devices.get(0);
				service.connection.connect(currentDevice);
			}
			// Any positive update size triggers an update. The default AUTOMATIC setting downloads
			// at once, while NOTIFICATION or any unknown value asks through a dialog. Errors from
			// the check are ignored.
			handle(service.navigation.checkForMapDataUpdate().subscribe(size -> {
				if (size > 0) {
					SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
					String update = preferences.getString("UPDATE_MAP_DATA", "AUTOMATIC");
					switch (update) {
						case "AUTOMATIC":
							service.navigation.performMapDataUpdate();
							break;

						case "NOTIFICATION":
						default:
							MapDataUpdateDialog.show(this);
							break;
					}
				}
			}, throwable -> {
			}));
		});
	}

	@Override
	public void onDeviceConnected(HUDManager manager) {
		this.manager = manager;
		// The icon switches to signal bars only once the device is found, with the RSSI percentage
		// used as the image level.
		handle(manager.getRSSI().subscribe(rssi -> {
			if (rssi.isFound()) {
				binding.imageSignal.setImageResource(R.drawable.signal_bars);
				binding.imageSignal.setImageLevel(rssi.getRSSIPercent());
			}
		}));
		handle(manager.getNotifications().subscribe(error -> {
			// Every notification except the packet-complete code is shown to the user as a
			// Bluetooth error toast.
			if (error != HUDProtocol.BLE_PB_ERR_T.BLE_PB_ERR_PACKET_COMPLETE) {
				showToast(getString(R.string.bluetooth_error, error.toString()));
			}
		}));
		updateDeviceFragment();
	}

	@Override
	public void onDeviceFailedToConnect(HUDDevice device) {
		updateDeviceFragment();
	}

	@Override
	public void onDeviceDisconnected(HUDDevice device, boolean intentional) {
		// The manager is cleared and the icon reset on every disconnect, but the lost-connection
		// toast appears only when the disconnect was not intentional.
		this.manager = null;
		binding.imageSignal.setImageResource(R.drawable.signal_none);
		if (!intentional) {
			showToast(R.string.connection_lost);
		}
		updateDeviceFragment();
	}

	public HUDDevice getCurrentDevice() {
		return currentDevice;
	}

	public HUDManager getHUDManager() {
		return manager;
	}

	public HUDState getHUDState() {
		return hudState;
	}

	public void showActionBar(boolean show) {
		if (show) {
			actionBar.show();
		} else {
			actionBar.hide();
		}
	}

	/**
	 * With backstack true, the transaction can be undone with back and the up arrow is shown; with
	 * false, the fragment simply replaces the current one.
	 */
	public void showFragment(Fragment fragment, boolean backstack) {
		actionBar.setDisplayHomeAsUpEnabled(backstack);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.frame, fragment);
		if (backstack) {
			transaction.addToBackStack(null);
		}
		transaction.commit();
	}

	public void showGaps(boolean show) {
		binding.gapLeft.setVisibility(show ? View.VISIBLE : View.GONE);
		// Both gaps follow the same flag: visible when show is true, gone otherwise.
		binding.gapRight.setVisibility(!show ? View.GONE : View.VISIBLE);
	}

	protected void clearBackStack() {
		// A null name with POP_BACK_STACK_INCLUSIVE pops every entry on the stack.
		getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

	/**
	 * The fragment in the frame receives the current device and manager if it is a BaseFragment or
	 * a SettingsFragment; any other fragment is skipped.
	 */
	protected void updateDeviceFragment() {
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame);
		if (fragment instanceof BaseFragment) {
			((BaseFragment) fragment).updateDevice(currentDevice, manager);
		} else if (fragment instanceof SettingsFragment) {
			((SettingsFragment) fragment).updateDevice(currentDevice, manager);
		}
	}

	public void updateNavigationSearch() {
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame);
		if (fragment instanceof NavigationFragment) {
			((NavigationFragment) fragment).updateSearch();
		}
	}

	/**
	 * Dialog that asks before downloading map data; the update button starts the update through
	 * the service, and later just closes.
	 */
	public static class MapDataUpdateDialog extends BaseDialogFragment<HomeActivity, ViewBinding> {
		public static void show(HomeActivity activity) {
			new MapDataUpdateDialog().show(activity.getSupportFragmentManager(), "Map data update");
		}

		public MapDataUpdateDialog() {
			super(null);
		}

		@NonNull
		@Override
		public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setIcon(android.R.drawable.ic_dialog_info);
			builder.setTitle(R.string.dialog_title_map_data_update);
			builder.setMessage(R.string.dialog_message_map_data_update);
			builder.setPositiveButton(R.string.update, (dialog, which) -> activity.getService(service -> service.navigation.performMapDataUpdate()));
			builder.setNegativeButton(R.string.later, (dialog, which) -> {
			});
			return builder.create();
		}
	}

	/**
	 * Confirm dialog for back on the root screen; OK finishes the activity, whose onDestroy then
	 * stops the service.
	 */
	public static class QuitDialog extends BaseDialogFragment<HomeActivity, ViewBinding> {
		public static void show(HomeActivity activity) {
			new QuitDialog().show(activity.getSupportFragmentManager(), "Quit");
		}

		public QuitDialog() {
			super(null);
		}

		@NonNull
		@Override
		public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setIcon(android.R.drawable.ic_dialog_info);
			builder.setMessage(R.string.dialog_message_quit);
			builder.setPositiveButton(R.string.button_ok, (dialog, which) -> activity.finish());
			builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
			});
			return builder.create();
		}
	}

	private final BroadcastReceiver callReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any non-idle state with a number shows a call on the HUD: ringing counts as incoming
			// and any other non-idle state as active. If contacts may be read, the number is
			// replaced by the matching contact name when that name is not empty.
			String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
			String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
			if ((state != null) && !state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
				if (number != null) {
					if (checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
						Uri uri = Uri.withAppendedPath(
							PhoneLookup.CONTENT_FILTER_URI,
							Uri.encode(number)
						);
						try (Cursor cursor = context.getContentResolver().query(
							uri,
							new String[]{PhoneLookup.DISPLAY_NAME},
							null, null, null
						)) {
							if (cursor != null) {
								if (cursor.moveToFirst()) {
									String name = cursor.getString(cursor.getColumnIndex(PhoneLookup.DISPLAY_NAME));
									if (!name.isEmpty()) {
										number = name;
									}
								}
							}
						}
					}

					if (hudState != null) {
						hudState.call.setCall(
							state.equals(TelephonyManager.EXTRA_STATE_RINGING) ? HUDProtocol.CALL_STATE_T.CALL_INCOMING : HUDProtocol.CALL_STATE_T.CALL_ACTIVE,
							number,
							10
						);
					}
				}
			} else {
				// An idle or missing state clears the call with empty text.
				if (hudState != null) {
					hudState.call.setCall(HUDProtocol.CALL_STATE_T.CALL_NONE, "", 0);
				}
			}
		}
	};

	private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}

			int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
			if ((level == -1) || (scale == -1)) {
				/*
					Ignore update
				 */
				return;
			}

			// For example, level 15 on scale 100 gives 15, which is LOW. Level 10 gives EMPTY, and
			// anything above 20 gives OK.
			int batteryLevel = level * 100 / scale;

			HUDProtocol.BATT_STATE_T battery;
			if (batteryLevel <= 10) {
				battery = HUDProtocol.BATT_STATE_T.BATT_EMPTY;
			} else if (batteryLevel <= 20) {
				battery = HUDProtocol.BATT_STATE_T.BATT_LOW;
			} else {
				battery = HUDProtocol.BATT_STATE_T.BATT_OK;
			}

			if (hudState != null) {
				hudState.battery.setBattery(battery);
			}
		}
	};

	private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// If Bluetooth is switched off while this screen is in front, the user is asked to
			// turn it on again.
			if (!isBluetoothEnabled()) {
				activateBluetooth();
			}
		}
	};
}
