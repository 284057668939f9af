/*
 * Puts the Robolectric phone into its state after onboarding, then starts the app through Host, so
 * tests begin on the home screen.
 */
package com.ixvibex.digadeshud;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.ixvibex.digadeshud.start.Host;

import org.robolectric.RuntimeEnvironment;

/**
 * A phone on which the app's onboarding was done once: Bluetooth on, the permissions granted, the
 * first start over.
 */
public final class Phone {

	private Phone() {
	}

	public static Host startAfterOnboarding() {
		Application application = RuntimeEnvironment.getApplication();
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION,
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_CONTACTS);
		// The file and key are the ones BaseActivity reads. commit writes synchronously, so the
		// flag is already false when Host.start launches the app.
		application.getSharedPreferences("COM_IXVIBEX_DIGADESHUD_PREFERENCES", Context.MODE_PRIVATE).edit()
				.putBoolean("COM_IXVIBEX_DIGADESHUD_PREFERENCE_FIRST_START", false).commit();
		return Host.start();
	}
}
