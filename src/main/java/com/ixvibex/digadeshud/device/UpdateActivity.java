/*
 * Runs a firmware update for a connected HUD from one screen. It reads the device config to show
 * the current version and asks the remote API whether a newer one exists. It then checks the
 * battery, downloads the firmware as fixed-size blocks, streams them to the device with a progress
 * bar and triggers installation. The target version from the update check is kept in fields so
 * that, when the device reconnects after restarting, onDeviceConnected can compare the version the
 * device reports against it. A three-minute timer started after installation marks that restart
 * phase, and each outcome is reported to the API as feedback and ends in reset.
 */
package com.ixvibex.digadeshud.device;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;

import com.ixvibex.digadeshud.BaseActivity;
import com.ixvibex.digadeshud.HUDApi;
import com.ixvibex.digadeshud.HUDService;
import com.ixvibex.digadeshud.R;
import com.ixvibex.digadeshud.connection.HUDDevice;
import com.ixvibex.digadeshud.connection.HUDManager;
import com.ixvibex.digadeshud.databinding.ActivityUpdateBinding;
import com.ixvibex.protocol.HUDProtocol;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class UpdateActivity extends BaseActivity<ActivityUpdateBinding> {

    private static final String TAG = "UpdateActivity";

    private HUDApi api;
    /**
     * Last config read from the device; its serial number goes with every API call, so the update
     * path relies on checkVersion having succeeded first.
     */
    private HUDProtocol.ConfigDataRead_T config;
    /**
     * Restart timeout started by install; it is non-null and live only while waiting for the
     * device to come back after flashing.
     */
    private Disposable timer;
    private String fileName;
    /**
     * Set from the start of the upload until reset, so connect and disconnect callbacks do not
     * overwrite the progress status.
     */
    private boolean updating;
    /**
     * Target revisions from the latest update check; the software revision is stored masked to 15
     * bits to match the comparison in onDeviceConnected.
     */
    private int targetHardwareRevision;
    private int targetFeatureRevision;
    private int targetSoftwareRevision;

    /**
     * Firmware is split and sent in blocks of this many bytes.
     */
    private static final int BLOCK_SIZE = 1024;

    public UpdateActivity() {
        super(ActivityUpdateBinding::inflate);
    }

    @SuppressLint("CheckResult")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupActionBar(binding.toolbar, true);
        setTitle(R.string.firmware_update);

        api = HUDApi.create();
        binding.textDescription.setMovementMethod(new ScrollingMovementMethod());
        // Pressing update first checks the battery, and the download starts only if the level
        // allows it.
        binding.buttonUpdate.setOnClickListener(v -> checkBattery());

        checkVersion();
    }

    @SuppressLint("CheckResult")
    @Override
    public void onDeviceConnected(HUDManager manager) {
        // A live timer means install has flashed the device and it has now reconnected, so this
        // connection is judged as the result of the update.
        if (timer != null && !timer.isDisposed()) {
            timer.dispose();
            // Cleared before the config is read so that a later reconnect takes the normal version
            // check path.
            timer = null;

            handle(
                    HUDService.getInstance()
                            .flatMapSingle(hudService -> hudService.getHudState().readConfig())
                            .subscribe(config -> {
                                        // For example, a server revision of 0x8123 was stored as
                                        // 0x0123, so a device reporting either 0x8123 or 0x0123
                                        // counts as updated.
                                        this.config = config;
                                        // Only the low 15 bits of the software revision are compared
                                        if (config.getUcHwRevision() == targetHardwareRevision && config.getUcSwFeatureRevision() == targetFeatureRevision && (config.getUiSwRevision() & 0x7FFF) == targetSoftwareRevision) {
                                            showToast(R.string.toast_update_successful);
                                            String currentVersion = String.format(Locale.getDefault(), "%d.%d.%d", config.getUcHwRevision(), config.getUcSwFeatureRevision(), config.getUiSwRevision());
                                            binding.textCurrentVersion.setText(currentVersion);
                                            binding.textStatus.setText(R.string.no_new_version_available);
                                            binding.textNewestVersion.setText(currentVersion);
                                            // Feedback calls swallow their own errors and are not
                                            // awaited, so a failed report never changes what the
                                            // screen shows.
                                            api.reportFeedback(this.config.getUlSerialNumber(), "ok", null)
                                                    .onErrorComplete().subscribe();
                                            // reset sets the status to new-version-available and
                                            // enables the button, so the lines after it set them
                                            // back for the up-to-date state.
                                            reset();
                                            binding.textStatus.setText(R.string.no_new_version_available);
                                            binding.buttonUpdate.setEnabled(false);
                                        } else {
                                            showToast(R.string.toast_update_failed);
                                            api.reportFeedback(this.config.getUlSerialNumber(), "failed", "Restart wrong version")
                                                    .onErrorComplete().subscribe();
                                            reset();
                                        }
                                    },
                                    e -> {
                                        showToast(R.string.toast_update_failed);
                                        api.reportFeedback(this.config.getUlSerialNumber(), "failed", "Restart read config")
                                                .onErrorComplete().subscribe();
                                        reset();
                                    }
                            )
            );
        } else if (!updating) {
            // With no restart pending, a fresh connection refreshes the displayed versions unless
            // an upload is running.
            checkVersion();
        }
    }

    @Override
    public void onDeviceDisconnected(HUDDevice hudDevice, boolean intentional) {
        if (!updating) {
            binding.textStatus.setText(R.string.no_device_connected);
        }
    }

    @SuppressLint("CheckResult")
    private void checkVersion() {
        // The API check is nested inside the config read because it needs the serial number and
        // the three revisions from that config.
        handle(
                HUDService.getInstance()
                        .flatMapSingle(hudService -> hudService.getHudState().readConfig())
                        .subscribe(config -> {
                                    this.config = config;
                                    String currentVersion = String.format(Locale.getDefault(), "%d.%d.%d", config.getUcHwRevision(), config.getUcSwFeatureRevision(), config.getUiSwRevision());
                                    binding.textCurrentVersion.setText(currentVersion);

                                    handle(
                                            api.checkUpdate(config.getUlSerialNumber(), config.getUcHwRevision(), config.getUcSwFeatureRevision(), config.getUiSwRevision())
                                                    .observeOn(AndroidSchedulers.mainThread())
                                                    .subscribe(response -> {
                                                        // Any value other than "yes" is treated as no update
                                                        // available.
                                                        switch (response.updateAvailable) {
                                                            case "yes":
                                                                binding.textStatus.setText(R.string.new_version_available);
                                                                String newVersion = String.format(Locale.getDefault(), "%d.%d.%d", response.hardwareRevision, response.featureRevision, response.svnRevision);
                                                                binding.textNewestVersion.setText(newVersion);
                                                                binding.buttonUpdate.setEnabled(true);
                                                                // These fields feed downloadFirmware and the check
                                                                // after the device restarts.
                                                                fileName = response.fileName;
                                                                targetHardwareRevision = response.hardwareRevision;
                                                                targetFeatureRevision = response.featureRevision;
                                                                targetSoftwareRevision = response.svnRevision & 0x7FFF;
                                                                break;
                                                            default:
                                                                binding.textStatus.setText(R.string.no_new_version_available);
                                                                binding.textNewestVersion.setText(currentVersion);
                                                                binding.buttonUpdate.setEnabled(false);
                                                                break;
                                                        }
                                                    }, e -> binding.textStatus.setText(R.string.update_check_failed))
                                    );
                                },
                                e -> binding.textStatus.setText(R.string.no_device_connected)
                        )
        );
    }

    @SuppressLint("CheckResult")
    private void checkBattery() {
        handle(
                HUDService.getInstance()
                        .flatMapSingle(hudService -> hudService.getHudState().readBatteryState())
                        .subscribe(batteryState -> {
                                    // Only medium or full starts the download; charging, error and
                                    // unrecognized states get the unreadable toast, and low or
                                    // empty the too-low toast.
                                    switch (batteryState) {
                                        case DISP_BAT_STATE_MEDIUM:
                                        case DISP_BAT_STATE_FULL:
                                            downloadFirmware();
                                            break;
                                        case UNRECOGNIZED:
                                        case DISP_BAT_STATE_CHARGING:
                                        case DISP_BAT_STATE_ERROR:
                                            showToast(R.string.toast_battery_could_not_be_read);
                                            break;
                                        case DISP_BAT_STATE_LOW:
                                        case DISP_BAT_STATE_EMPTY:
                                            showToast(R.string.toast_battery_too_low_for_update);
                                            break;
                                    }
                                },
                                e -> {
                                    showToast(R.string.toast_battery_could_not_be_read);
                                    api.reportFeedback(config.getUlSerialNumber(), "failed", "Read battery state")
                                            .onErrorComplete().subscribe();
                                }
                        )
        );
    }

    @SuppressLint("CheckResult")
    private void downloadFirmware() {
        handle(
                api.downloadFirmware(config.getUlSerialNumber(), fileName)
                        .map(response -> {
                            // Split the firmware into blocks of BLOCK_SIZE bytes; only the last block may be shorter
                            try (InputStream in = new BufferedInputStream(response.byteStream())) {
                                // Each full block is added as its own array and a new buffer is
                                // allocated, so list entries never share storage.
                                List<byte[]> result = new ArrayList<>();
                                byte[] buffer = new byte[BLOCK_SIZE];
                                int read, offset;
                                // A single read may return fewer bytes than asked, so the inner
                                // loop keeps filling the buffer until it is full or the stream
                                // ends.
                                while ((read = in.read(buffer)) != -1) {
                                    offset = read;
                                    while (offset < BLOCK_SIZE && (read = in.read(buffer, offset, BLOCK_SIZE - offset)) != -1) {
                                        offset += read;
                                    }
                                    // A short block can only come from the end of the stream, so
                                    // it is trimmed and reading stops; 2500 bytes give blocks of
                                    // 1024, 1024 and 452.
                                    if (offset < BLOCK_SIZE) {
                                        result.add(Arrays.copyOfRange(buffer, 0, offset));
                                        break;
                                    } else {
                                        result.add(buffer);
                                        buffer = new byte[BLOCK_SIZE];
                                    }
                                }
                                return result;
                            } catch (IOException e) {
                                api.reportFeedback(config.getUlSerialNumber(), "failed", "Firmware download")
                                        .onErrorComplete().subscribe();
                                // Rethrowing fails the stream, so the subscriber's error handler
                                // shows the failure toast.
                                throw e;
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::sendFirmware, e -> showToast(R.string.toast_update_failed))
        );
    }

    @SuppressLint("CheckResult")
    private void sendFirmware(List<byte[]> blocks) {
        updating = true;

        binding.textCurrentVersion.setVisibility(View.INVISIBLE);
        // Progress starts at 25 percent because the download has already finished.
        binding.progressBar.setProgress(25);
        binding.textProgress.setText(String.format(Locale.getDefault(), "%d%%", 25));
        binding.textProgress.setVisibility(View.VISIBLE);
        binding.textStatus.setText(R.string.uploading);

        Disposable disposable =
                HUDService.getInstance()
                        .flatMapObservable(hudService -> hudService.connection.sendFirmware(blocks))
                        .subscribe(step -> {
                                    // Multiplying before dividing keeps integer precision: with 10
                                    // blocks, step 5 gives 25 + 370 / 11 = 58, and a step of
                                    // blocks.size() + 1 gives 99.
                                    int progress = 25 + 74 * step / (blocks.size() + 1);
                                    binding.progressBar.setProgress(progress);
                                    binding.textProgress.setText(String.format(Locale.getDefault(), "%d%%", progress));
                                },
                                e -> {
                                    showToast(R.string.toast_update_failed);
                                    api.reportFeedback(config.getUlSerialNumber(), "failed", e.getMessage())
                                            .onErrorComplete().subscribe();
                                    reset();
                                },
                                this::install
                        );
        // The disposable is also kept in a local so the cancel button can stop this particular
        // upload.
        handle(disposable);

        binding.buttonUpdate.setText(R.string.cancel);
        // During upload the update button becomes cancel: it stops the upload stream, then asks
        // the device to cancel.
        binding.buttonUpdate.setOnClickListener(v -> {
            if (!disposable.isDisposed()) {
                disposable.dispose();
            }
            cancel();
        });
        binding.buttonUpdate.setEnabled(true);
    }

    @SuppressLint("CheckResult")
    private void install() {
        binding.textStatus.setText(R.string.updating_and_restarting);
        // Disabled so installation cannot be cancelled or started again.
        binding.buttonUpdate.setEnabled(false);
        handle(
                HUDService.getInstance()
                        .flatMapCompletable(hudService -> hudService.connection.updateFirmware())
                        .subscribe(() -> handle(timer = Completable.timer(3, TimeUnit.MINUTES)
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(() -> {
                                            // Cleared so a later reconnect is not mistaken for the
                                            // end of an update.
                                            timer = null;
                                            showToast(R.string.toast_update_failed);
                                            api.reportFeedback(config.getUlSerialNumber(), "failed", "Restart timeout")
                                                    .onErrorComplete().subscribe();
                                            reset();
                                        })),
                                e -> {
                                    showToast(R.string.toast_update_failed);
                                    api.reportFeedback(config.getUlSerialNumber(), "failed", e.getMessage())
                                            .onErrorComplete().subscribe();
                                    reset();
                                }
                        )
        );
    }

    @SuppressLint("CheckResult")
    private void cancel() {
        handle(
                HUDService.getInstance()
                        .flatMapCompletable(hudService -> hudService.connection.cancelFirmwareUpdate())
                        .subscribe(() -> showToast(R.string.toast_upload_cancelled),
                                e -> {
                                    showToast(e.getMessage());
                                    api.reportFeedback(config.getUlSerialNumber(), "failed", e.getMessage())
                                            .onErrorComplete().subscribe();
                                }
                        )
        );
        // reset runs at once, without waiting for the device to confirm the cancel.
        reset();
    }

    /**
     * Returns the screen to idle: clears the updating flag, hides progress and points the button
     * back at the battery check.
     */
    private void reset() {
        updating = false;
        binding.textProgress.setVisibility(View.INVISIBLE);
        binding.textCurrentVersion.setVisibility(View.VISIBLE);
        binding.progressBar.setProgress(0);
        binding.textStatus.setText(R.string.new_version_available);
        binding.buttonUpdate.setText(R.string.update);
        // Replaces the cancel listener installed by sendFirmware.
        binding.buttonUpdate.setOnClickListener(v -> checkBattery());
        binding.buttonUpdate.setEnabled(true);
    }

}
