/*
 * Makes sure Bluetooth is on, both during onboarding and when started standalone. If it is already
 * on, the button becomes Next; otherwise the system is asked to enable it, and the step continues
 * only on RESULT_OK. If the HUD service is running, its connection reloads devices first. During
 * onboarding the step then opens LocationPermissionActivity; otherwise it returns RESULT_OK.
 */
package com.ixvibex.digadeshud.onboarding;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.ixvibex.digadeshud.BaseActivity;
import com.ixvibex.digadeshud.HUDService;
import com.ixvibex.digadeshud.R;
import com.ixvibex.digadeshud.databinding.ActivityActivateBluetoothBinding;

import java.util.concurrent.TimeUnit;

public class ActivateBluetoothActivity extends BaseActivity<ActivityActivateBluetoothBinding> {

    private static final int REQUEST_BLUETOOTH_ENABLE = 0x180B;

    /**
     * Read from the intent; chooses between starting the next step and returning a result.
     */
    private boolean onboarding;

    public ActivateBluetoothActivity() {
        super(ActivityActivateBluetoothBinding::inflate);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        onboarding = getIntent().getBooleanExtra("COM_IXVIBEX_DIGADESHUD_EXTRA_ONBOARDING", false);

        if (isBluetoothEnabled()) {

            binding.textAlreadyEnabled.setVisibility(View.VISIBLE);

            binding.buttonActivate.setText(R.string.next);
            binding.buttonActivate.setOnClickListener(v -> {
                onEnabled();
            });

        } else {

            binding.buttonActivate.setOnClickListener(v -> {
                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(intent, REQUEST_BLUETOOTH_ENABLE);
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        switch (requestCode) {
            case REQUEST_BLUETOOTH_ENABLE:
                // A refused or cancelled request leaves this screen open so the user can try
                // again.
                if (resultCode == Activity.RESULT_OK) {
                    onEnabled();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void onEnabled() {
        if (HUDService.isStarted()) {
            // Takes the service instance after a 100 ms delay, reloads its devices, and only then
            // continues, so the next screen starts after the reload call.
            handle(HUDService.getInstance().delay(100, TimeUnit.MILLISECONDS).subscribe(service -> {
                service.connection.loadDevices();
                onContinue();
            }));
        } else {
            onContinue();
        }
    }

    private void onContinue() {
        if (onboarding) {
            Intent intent = new Intent(this, LocationPermissionActivity.class);
            intent.putExtra("COM_IXVIBEX_DIGADESHUD_EXTRA_ONBOARDING", true);
            startActivity(intent);
        } else {
            setResult(Activity.RESULT_OK);
        }
        // Finishing in both branches keeps this step off the back stack during onboarding.
        finish();
    }
}
