/*
 * Obtains fine location permission and, depending on the Android version, background location too.
 * A denial in any request shows PermissionDeniedDialog and keeps the screen open. Full success
 * opens ActivateLocationActivity during onboarding or returns RESULT_OK otherwise. If permission
 * is already in place, the button becomes Next.
 */
package com.ixvibex.digadeshud.onboarding;

import static android.Manifest.permission.ACCESS_BACKGROUND_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.ixvibex.digadeshud.BaseActivity;
import com.ixvibex.digadeshud.R;
import com.ixvibex.digadeshud.databinding.ActivityLocationPermissionBinding;

public class LocationPermissionActivity extends BaseActivity<ActivityLocationPermissionBinding> {

    /**
     * Separate codes let onRequestPermissionsResult tell the first request from the background
     * one.
     */
    private static final int REQUEST_LOCATION = 0x0A24;
    private static final int REQUEST_LOCATION_BACKGROUND = 0x0E1F;

    private boolean onboarding;

    public LocationPermissionActivity() {
        super(ActivityLocationPermissionBinding::inflate);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        onboarding = getIntent().getBooleanExtra("COM_IXVIBEX_DIGADESHUD_EXTRA_ONBOARDING", false);

        if (isLocationPermitted()) {

            binding.textAlreadyEnabled.setVisibility(View.VISIBLE);

            binding.buttonGive.setText(R.string.next);
            binding.buttonGive.setOnClickListener(v -> {
                onEnabled();
            });

        } else {

            // Below Android 10, only fine location is requested.
            binding.buttonGive.setOnClickListener(v -> {
                // Android 10 grants background location together with fine location
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                    requestPermissions(new String[]{ACCESS_FINE_LOCATION, ACCESS_BACKGROUND_LOCATION}, REQUEST_LOCATION);
                } else {
                    requestPermissions(new String[]{ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_LOCATION:
                // Every entry must be granted; one denial shows the dialog and stops the chain. An
                // empty grantResults array passes the loop and continues.
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        PermissionDeniedDialog.show(this);
                        return;
                    }
                }
                // On Android 11 and later, a fine location grant is followed by a separate
                // background request, handled under REQUEST_LOCATION_BACKGROUND; on older versions
                // this step is done.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    requestPermissions(new String[]{ACCESS_BACKGROUND_LOCATION}, REQUEST_LOCATION_BACKGROUND);
                } else {
                    onEnabled();
                }
                break;
            case REQUEST_LOCATION_BACKGROUND:
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        PermissionDeniedDialog.show(this);
                        return;
                    }
                }
                // Reached only after the background grant on Android 11 and later.
                onEnabled();
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void onEnabled() {
        if (onboarding) {
            Intent intent = new Intent(this, ActivateLocationActivity.class);
            intent.putExtra("COM_IXVIBEX_DIGADESHUD_EXTRA_ONBOARDING", true);
            startActivity(intent);
        } else {
            setResult(Activity.RESULT_OK);
        }
        finish();
    }
}
