/*
 * Connects each saved HUD device in turn and disconnects it as soon as it connects, recording in
 * bondedDevices the ones that have connected. An intentional disconnect re-runs checkBondState,
 * which moves on to the next unrecorded device. Once none remain, the paired text and the Next
 * button appear. The connection's disable state is set for the activity's whole life and cleared
 * on destroy.
 */
package com.ixvibex.digadeshud.device;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.ixvibex.digadeshud.BaseActivity;
import com.ixvibex.digadeshud.R;
import com.ixvibex.digadeshud.connection.HUDDevice;
import com.ixvibex.digadeshud.connection.HUDManager;
import com.ixvibex.digadeshud.databinding.ActivityBondBinding;

import java.util.HashSet;
import java.util.Set;

public class BondActivity extends BaseActivity<ActivityBondBinding> {

    private static final String TAG = "BondActivity";

    /**
     * Registered only between onResume and onPause. A change to bonded on any device re-runs the
     * check. An intent without the state extra falls back to BOND_NONE and is ignored.
     */
    private final BroadcastReceiver bondStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
            if (bondState == BluetoothDevice.BOND_BONDED) {
                checkBondState();
            }
        }
    };
    /**
     * HUDDevice equality and hashing decide which saved devices still need a connection.
     */
    private final Set<HUDDevice> bondedDevices = new HashSet<>();

    public BondActivity() {
        super(ActivityBondBinding::inflate);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding.buttonNext.setOnClickListener(view -> onBackPressed());

        getService(service -> service.connection.setDisableState(true));

        checkBondState();
    }

    @Override
    protected void onDestroy() {
        getService(service -> service.connection.setDisableState(false));

        super.onDestroy();
    }

    @SuppressLint("MissingPermission")
    @Override
    protected void onResume() {
        super.onResume();

        registerReceiver(bondStateReceiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
    }

    @Override
    protected void onPause() {
        unregisterReceiver(bondStateReceiver);

        super.onPause();
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onBackPressed() {
        // Back, and the Next button that calls this, finish only when no connection is up.
        // Otherwise they disconnect and leave the activity open.
        getService(service -> {
            if (service.connection.isConnected())
                service.connection.disconnect();
            else
                finish();
        });
    }

    @SuppressLint("MissingPermission")
    private void checkBondState() {
        getService(service -> {
            // Connects only the first unrecorded device and returns. For example, with saved
            // devices A and B: A connects, is recorded and is disconnected, and then the next
            // check picks B.
            for (HUDDevice device : service.connection.getSavedDevices()) {
                if (!bondedDevices.contains(device)) {
                    service.connection.connect(device);
                    return;
                }
            }

            // Reached when every saved device is recorded, including when no devices are saved.
            binding.textPairing.setText(R.string.device_paired);
            binding.textPairingDescription.setText(R.string.device_paired_description);

            binding.buttonNext.setVisibility(View.VISIBLE);
        });
    }

    @Override
    public void onDeviceConnected(HUDManager manager) {
        bondedDevices.add(manager.getDevice());

        getService(service -> service.connection.disconnect());
    }

    @Override
    public void onDeviceDisconnected(HUDDevice device, boolean intentional) {
        if (intentional)
            checkBondState();
    }

    @Override
    public void onDeviceFailedToConnect(HUDDevice device) {
        // Ignored.
    }
}
