/*
 * Scans for HUD devices while resumed, merges each batch into a selectable list, and shows pairing
 * instructions in its place while the list is empty. Selection lives on the HUDDevice objects
 * themselves through their selected flag. Next checks that at least one is set, then asks the
 * service to save device changes, stops the scan, opens BondActivity and finishes. The scan
 * subscription is made in onResume and disposed by Next or in onPause.
 */
package com.ixvibex.digadeshud.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixvibex.digadeshud.BaseActivity;
import com.ixvibex.digadeshud.BaseAdapter;
import com.ixvibex.digadeshud.HUDService;
import com.ixvibex.digadeshud.R;
import com.ixvibex.digadeshud.connection.HUDDevice;
import com.ixvibex.digadeshud.databinding.ActivityScanBinding;
import com.ixvibex.digadeshud.databinding.AdapterDeviceBinding;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.List;

public class ScanActivity extends BaseActivity<ActivityScanBinding> {

    private static class DeviceAdapter extends BaseAdapter<HUDDevice, AdapterDeviceBinding> {

        /**
         * Background and text colours are read once, when the adapter is built.
         */
        private final int colorSelected, colorUnselected;
        private final int colorTextSelected, colorTextUnselected;

        DeviceAdapter(Context context) {
            super(context, AdapterDeviceBinding::inflate);
            this.colorSelected = context.getColor(R.color.foreground);
            this.colorUnselected = context.getColor(R.color.background);

            this.colorTextSelected = context.getColor(R.color.colorAccent);
            this.colorTextUnselected = context.getColor(R.color.colorPrimary);
        }

        @Override
        protected void bind(BindingHolder<AdapterDeviceBinding> holder, AdapterDeviceBinding binding, HUDDevice device, int position) {
            binding.textName.setText(device.getName());
            binding.textAddress.setText(device.getAddress());

            // Found devices show signal bars whose drawable level is the RSSI percent; other
            // devices show the no-signal icon.
            if (device.isFound()) {
                binding.imageRssi.setImageResource(R.drawable.signal_bars);
                binding.imageRssi.setImageLevel(device.getRSSIPercent());
            } else
                binding.imageRssi.setImageResource(R.drawable.signal_none);

            // The selected flag picks the accent colour for the text and icon tints, and the
            // foreground colour for the row background.
            int selectedColor = device.selected ? colorTextSelected : colorTextUnselected;

            binding.textName.setTextColor(selectedColor);
            binding.textAddress.setTextColor(selectedColor);

            binding.imageDevice.setImageTintList(ColorStateList.valueOf(selectedColor));
            binding.imageRssi.setImageTintList(ColorStateList.valueOf(selectedColor));

            ConstraintLayout root = binding.getRoot();

            root.setBackgroundColor(device.selected ? colorSelected : colorUnselected);

            // A click on a selected row clears only that row. A click on an unselected row sets it
            // and clears any other selected row, so clicks leave at most one device selected.
            root.setOnClickListener(view -> {
                if (device.selected) {
                    device.selected = false;
                    notifyItemChanged(position);
                }
                else {
                    List<HUDDevice> devices = getItems();
                    for (int i = 0; i < devices.size(); i++) {
                        HUDDevice item = devices.get(i);

                        if (device.equals(item)) {
                            item.selected = true;
                            notifyItemChanged(i);
                        }
                        else if (item.selected) {
                            item.selected = false;
                            notifyItemChanged(i);
                        }
                    }
                }
            });
        }
    }

    /**
     * Holds the running scan between onResume and onPause. Next disposes and nulls it early, so
     * the check in onPause then skips it.
     */
    private Disposable scanDisposable;

    private DeviceAdapter adapter;

    public ScanActivity() {
        super(ActivityScanBinding::inflate);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding.buttonNext.setOnClickListener(view -> {
            // fromIterable over the current items completes synchronously, so blockingGet returns
            // at once with whether any device is selected.
            boolean selected =
                    Flowable.fromIterable(adapter.getItems())
                            .any(device -> device.selected)
                            .blockingGet();

            if (selected) {
                getService(service -> {
                    // Stopping the scan here ends it before BondActivity starts, rather than
                    // waiting for onPause.
                    service.connection.saveDeviceChanges();

                    if (scanDisposable != null) {
                        if (!scanDisposable.isDisposed())
                            scanDisposable.dispose();

                        scanDisposable = null;
                    }

                    startActivity(new Intent(this, BondActivity.class));
                    finish();
                });
            }
            else
                showToast(R.string.select_at_least_one_hud);
        });

        adapter = new DeviceAdapter(this);

        binding.listDevices.setAdapter(adapter);
    }

    @SuppressLint("CheckResult")
    @Override
    protected void onResume() {
        super.onResume();

        // Batches are delivered on the main thread, so the adapter and views can be changed
        // directly.
        scanDisposable = HUDService.getInstance()
                .flatMapObservable(service -> service.connection.scan())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(devices -> {
                    List<HUDDevice> items = adapter.getItems();

                    for (HUDDevice device : devices) {
                        // Devices already listed are matched by equals and redrawn in place,
                        // keeping the listed instance; new ones are appended. For example, list
                        // [A] and batch [A, B] redraws row 0 and adds B as row 1.
                        int index = items.indexOf(device);
                        if (index >= 0) {
                            adapter.notifyItemChanged(index);
                        }
                        else
                            adapter.addItem(device);
                    }

                    // The list, heading and Next button are shown only while items is non-empty;
                    // otherwise the pairing image and texts take their place.
                    if (items.isEmpty()) {
                        binding.textLooking.setVisibility(View.GONE);
                        binding.listDevices.setVisibility(View.GONE);
                        binding.buttonNext.setVisibility(View.GONE);

                        binding.imagePairing.setVisibility(View.VISIBLE);
                        binding.textPairing.setVisibility(View.VISIBLE);
                        binding.textPairingDescription.setVisibility(View.VISIBLE);
                    }
                    else {
                        binding.textLooking.setVisibility(View.VISIBLE);
                        binding.listDevices.setVisibility(View.VISIBLE);
                        binding.buttonNext.setVisibility(View.VISIBLE);

                        binding.imagePairing.setVisibility(View.GONE);
                        binding.textPairing.setVisibility(View.GONE);
                        binding.textPairingDescription.setVisibility(View.GONE);
                    }
                });
    }

    @Override
    protected void onPause() {
        // Disposing stops the scan while the activity is hidden. onResume starts a new scan, which
        // merges into the items already listed.
        if (scanDisposable != null) {
            if (!scanDisposable.isDisposed())
                scanDisposable.dispose();

            scanDisposable = null;
        }

        super.onPause();
    }
}
