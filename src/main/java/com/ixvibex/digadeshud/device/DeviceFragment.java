/*
 * Device settings page. It shows the stored layout with a button to change it; an
 * automatic-brightness switch and a manual seek bar, both persisted to preferences and applied to
 * the live HUD state; the current device's connection status; and a pair button that disconnects
 * and opens ScanActivity.
 */
package com.ixvibex.digadeshud.device;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;

import com.ixvibex.digadeshud.BaseFragment;
import com.ixvibex.digadeshud.HomeActivity;
import com.ixvibex.digadeshud.R;
import com.ixvibex.digadeshud.connection.HUDDevice;
import com.ixvibex.digadeshud.connection.HUDManager;
import com.ixvibex.digadeshud.connection.HUDState;
import com.ixvibex.digadeshud.databinding.FragmentDeviceBinding;
import com.ixvibex.protocol.HUDProtocol.DISP_SCREEN_ID_T;

public class DeviceFragment extends BaseFragment<HomeActivity, FragmentDeviceBinding> {

    public DeviceFragment() {
        super(FragmentDeviceBinding::inflate);
    }

    @SuppressLint("CheckResult")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final DISP_SCREEN_ID_T selectedScreen = HUDState.readScreen(activity.preferences);
        binding.imageSelectedLayout.setImageDrawable(
                HUDState.getScreenDrawable(activity, selectedScreen));

        binding.buttonChange.setOnClickListener(button -> activity.showFragment(new ChooseLayoutFragment(), true));

        // The switch and seek bar are restored from preferences before their listeners are
        // attached, so restoring writes nothing back and sends nothing to the HUD.
        boolean automatic = HUDState.readBrightnessAuto(activity.preferences);
        binding.switchBrightness.setChecked(automatic);
        showSeekBar(automatic);

        // Each toggle saves the flag, applies it to the HUD state and hides the manual controls
        // when automatic is on.
        binding.switchBrightness.setOnCheckedChangeListener((button, checked) -> {
            HUDState.writeBrightnessAuto(activity.preferences, checked);

            activity.getHUDState().brightness.setAutomatic(checked);

            showSeekBar(checked);
        });

        int brightness = HUDState.readBrightness(activity.preferences);
        // Stored levels 1 to 3 map to progress 0 to 2, so a stored 2 becomes progress 1. Any other
        // stored value leaves the bar at its layout default.
        if (brightness > 0 && brightness <= 3)
            binding.seekBrightness.setProgress(brightness - 1);

        binding.seekBrightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Inverse of the mapping above, sending level progress + 1. fromUser is not
                // checked, so any later progress change is saved and sent.
                HUDState.writeBrightness(preferences, progress + 1);

                activity.getHUDState().brightness.setBrightness(progress + 1);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Ignored.
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Ignored.
            }
        });

        // The current connection is dropped before ScanActivity starts scanning.
        binding.imagePair.setOnClickListener(button -> activity.getService(service -> {
            service.connection.disconnect();

            startActivity(new Intent(activity, ScanActivity.class));
        }));
    }

    @Override
    public void onResume() {
        super.onResume();

        updateDevice(activity.getCurrentDevice(), activity.getHUDManager());
    }

    /**
     * Takes the automatic flag: true hides the bar and its min and max icons, and false shows
     * them.
     */
    private void showSeekBar(boolean show) {
        int visibility = show ? View.GONE : View.VISIBLE;
        binding.seekBrightness.setVisibility(visibility);
        binding.imageBrightnessMin.setVisibility(visibility);
        binding.imageBrightnessMax.setVisibility(visibility);
    }

    @Override
    protected void updateDevice(HUDDevice device, HUDManager manager) {
        // A device without a manager shows the connected icon but the connecting text. No device
        // clears the name and shows not connected.
        if (device != null) {
            binding.textDeviceName.setText(device.getName());
            binding.imageBluetooth.setImageResource(R.drawable.ic_bluetooth_connected);
            binding.textConnectionStatus.setText(manager != null ? R.string.connected : R.string.connecting);
        }
        else {
            binding.textDeviceName.setText("");
            binding.imageBluetooth.setImageResource(R.drawable.ic_bluetooth_disabled);
            binding.textConnectionStatus.setText(R.string.not_connected);
        }
    }
}
