/*
 * Finds HUD devices over Bluetooth LE, keeps a chosen device list in SharedPreferences, and runs
 * the connection to one device through a HUDManager. The ConnectionObserver callbacks update the
 * shared flags and timers under connectionLock, and they decide after each disconnect whether to
 * switch to a queued device, retry after a delay or reconnect at once. init must run before
 * connecting, because the callbacks use hudState and navigationService and the device list comes
 * from the preferences it receives. The firmware methods send protobuf update commands and packets
 * over the current hudManager, so they need a live connection.
 */
package com.ixvibex.digadeshud.connection;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ixvibex.digadeshud.BaseActivity;
import com.ixvibex.digadeshud.navigation.NavigationService;
import com.ixvibex.protocol.HUDProtocol;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import no.nordicsemi.android.ble.observer.ConnectionObserver;
import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanRecord;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnectionService {
    private static final String TAG = ConnectionService.class.getSimpleName();
    public static final boolean DISABLE_BLUETOOTH_EMULATOR = false;
    private static final String PREFERENCE_DEVICES = "COM_IXVIBEX_DIGADESHUD_PREFERENCE_DEVICES";
    private static final String KEY_DEVICES = "devices";
    private static final String KEY_SELECTED = "selected";
    /**
     * Delay in milliseconds before retrying when a link drops while still connecting; a link that
     * drops after it was ready is reconnected without delay.
     */
    private static final int CONNECT_RETRY_INTERVAL = 5000;

    private final Context context;

    /**
     * Gets the manager when the device becomes ready, unless disableState is set, and is cleared
     * on every disconnect.
     */
    private HUDState hudState;

    /**
     * Devices found since the last scan subscription, with no duplicates because HUDDevice
     * equality compares MAC addresses; saveDeviceChanges builds the saved list from this one.
     */
    private final List<HUDDevice> scannedDevices = new ArrayList<>();
    /**
     * Stays null until loadDevices or saveDeviceChanges fills it; getSavedDevices turns null into
     * an empty list.
     */
    private List<HUDDevice> savedDevices;
    /**
     * currentDevice is the target of the running or last connection; nextDevice waits here while
     * the old manager disconnects.
     */
    private HUDDevice currentDevice, nextDevice;
    /**
     * Read from and written back to the stored JSON; no shown method changes it.
     */
    private int selected;
    /**
     * Guards flags, timers, hudManager and the device fields; the observer calls connect while
     * holding it, which works because Java monitors are reentrant.
     */
    private final Object connectionLock = new Object();
    /**
     * intentionalDisconnect and disconnecting mark a requested disconnect so the observer does not
     * reconnect; disconnected stops automatic reconnects until the next connect; disableState
     * keeps the manager away from hudState.
     */
    private boolean connecting, connected, disableState, disconnecting, disconnected, intentionalDisconnect;
    private HUDManager hudManager;
    /**
     * connectTimer is the connection timeout, reconnectTimer is a delayed retry or a forced
     * disconnect, and noResponseDisposable is the subscription to the manager's no-response
     * signal.
     */
    private Disposable connectTimer, reconnectTimer, noResponseDisposable;
    private BaseActivity<?> currentActivity;
    private SharedPreferences preferences;
    private NavigationService navigationService;
    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(final int callbackType, final ScanResult result) {
            final ScanRecord record = result.getScanRecord();
            // Filtering happens here because the scan starts with no filters; only records whose
            // raw bytes pass confirmAdvData are kept.
            if(record == null || !HUDDevice.confirmAdvData(record.getBytes()))
                return;
            HUDDevice hudDevice = new HUDDevice(result.getDevice(), result.getRssi(), record);
            // For an address that was already found, the existing entry is updated, so the list
            // keeps one object per device and its selected flag survives.
            int index = scannedDevices.indexOf(hudDevice);
            if(index >= 0) {
                String name = hudDevice.getName();
                hudDevice = scannedDevices.get(index);
                hudDevice.setRSSI(result.getRssi());
                hudDevice.setName(name);
            }
            else
                scannedDevices.add(hudDevice);
            // Emits only the changed device as a one-element list; the emitter is null when no
            // scan subscription is active.
            if(scanEmitter != null && !scanEmitter.isDisposed())
                scanEmitter.onNext(Collections.singletonList(hudDevice));
        }
    };
    private ObservableEmitter<List<HUDDevice>> scanEmitter;
    private final List<Disposable> disposables = new ArrayList<>();

    /**
     * Every path ends in onDeviceReady or onDeviceDisconnected, which are also called directly by
     * the timers and the no-response subscription in connect, with reason -1.
     */
    private final ConnectionObserver connectionObserver = new ConnectionObserver() {
        @Override
        public void onDeviceConnecting(final BluetoothDevice device) {
            synchronized(connectionLock) {
                // A pending retry is cancelled so it cannot start a second connection on top of
                // this one.
                if(reconnectTimer != null && !reconnectTimer.isDisposed()) {
                    reconnectTimer.dispose();
                    reconnectTimer = null;
                }
                connecting = true;
            }
        }

        @Override
        public void onDeviceConnected(final BluetoothDevice device) {
        }

        @Override
        public void onDeviceReady(final BluetoothDevice device) {
            synchronized(connectionLock) {
                connecting = false;
                if(reconnectTimer != null && !reconnectTimer.isDisposed()) {
                    reconnectTimer.dispose();
                    reconnectTimer = null;
                }
                if(connectTimer != null && !connectTimer.isDisposed()) {
                    connectTimer.dispose();
                    connectTimer = null;
                }
                // The activity is notified only on a change from disconnected to connected, so
                // repeated ready callbacks do not fire onDeviceConnected twice.
                if(!disableState)
                    hudState.setManager(hudManager);
                navigationService.setHudConnected(true);
                if(!connected && currentActivity != null)
                    currentActivity.onDeviceConnected(hudManager);
                connected = true;
            }
        }

        @Override
        public void onDeviceFailedToConnect(final BluetoothDevice device, final int reason) {
            // Goes through the same teardown; if connecting was set, the activity gets
            // onDeviceFailedToConnect and the delayed-retry branch runs.
            onDeviceDisconnected(device, reason);
        }

        @Override
        public void onDeviceDisconnecting(final BluetoothDevice device) {
            synchronized(connectionLock) {
                disconnecting = true;
            }
        }

        @Override
        public void onDeviceDisconnected(final BluetoothDevice device, final int reason) {
            synchronized(connectionLock) {
                if(reconnectTimer != null && !reconnectTimer.isDisposed()) {
                    reconnectTimer.dispose();
                    reconnectTimer = null;
                }
                if(connectTimer != null && !connectTimer.isDisposed()) {
                    connectTimer.dispose();
                    connectTimer = null;
                }
                // The manager is closed and released here, so the following connect call always
                // builds a new HUDManager.
                if(hudManager != null) {
                    hudManager.close();
                    hudManager = null;
                }
                connected = false;
                hudState.setManager(null);
                navigationService.setHudConnected(false);
                // The connecting flag tells a failed attempt apart from a drop of a ready link.
                if(currentActivity != null)
                    if(connecting)
                        currentActivity.onDeviceFailedToConnect(currentDevice);
                    else
                        currentActivity.onDeviceDisconnected(currentDevice, intentionalDisconnect);
                // When a disconnect was requested, the device is forgotten and retries stop. A
                // queued device is connected next: connected to A, connect(B) sets nextDevice to
                // B, and this branch then calls connect(B).
                if(disconnecting && intentionalDisconnect) {
                    currentDevice = null;
                    disconnecting = false;
                    intentionalDisconnect = false;
                    disconnected = true;
                    connecting = false;
                    if(nextDevice != null) {
                        connect(nextDevice);
                        nextDevice = null;
                    }
                }
                else if(disconnected || currentDevice == null)
                    connecting = false;
                else if(connecting) {
                    Log.d(TAG, "Attempt reconnect after disconnect in: " + CONNECT_RETRY_INTERVAL);
                    reconnectTimer = Completable.timer(CONNECT_RETRY_INTERVAL, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(() -> {
                        if(!intentionalDisconnect && !disconnected && currentDevice != null)
                            connect(currentDevice);
                    });
                }
                else
                    connect(currentDevice);
            }
        }
    };

    public ConnectionService(Context context) {
        this.context = context;
    }

    /**
     * Must be called before connect and before any observer callback, since those use hudState and
     * navigationService.
     */
    public void init(SharedPreferences preferences, HUDState hudState, NavigationService navigationService) {
        this.preferences = preferences;
        this.hudState = hudState;
        this.navigationService = navigationService;
        loadDevices();
    }

    /**
     * The disconnect request is queued before the timers are cancelled, and the device list is
     * written while the preferences are still held.
     */
    public void dispose() {
        disconnect();
        saveDevices();
        synchronized(connectionLock) {
            if(reconnectTimer != null && !reconnectTimer.isDisposed()) {
                reconnectTimer.dispose();
                reconnectTimer = null;
            }
            if(connectTimer != null && !connectTimer.isDisposed()) {
                connectTimer.dispose();
                connectTimer = null;
            }
            if(noResponseDisposable != null && !noResponseDisposable.isDisposed()) {
                noResponseDisposable.dispose();
                noResponseDisposable = null;
            }
        }
        for(Disposable disposable : disposables)
            if(!disposable.isDisposed())
                disposable.dispose();
        disposables.clear();
    }

    /**
     * Each subscription clears scannedDevices and first emits the whole, now empty, list so a
     * listener can reset; later items carry one device each. Disposing stops the scan and clears
     * the stored emitter.
     */
    public Observable<List<HUDDevice>> scan() {
        return Observable.create(scanEmitter -> {
            this.scanEmitter = scanEmitter;
            scannedDevices.clear();
            if(!this.scanEmitter.isDisposed())
                this.scanEmitter.onNext(scannedDevices);
            final BluetoothLeScannerCompat scanner = BluetoothLeScannerCompat.getScanner();
            final ScanSettings settings = new ScanSettings.Builder()
                    .setLegacy(false)
                    .setScanMode(ScanSettings.SCAN_MODE_BALANCED)
                    .setUseHardwareBatchingIfSupported(false)
                    .setUseHardwareFilteringIfSupported(false)
                    .build();
            scanner.startScan(Collections.emptyList(), settings, scanCallback);
            scanEmitter.setDisposable(Disposable.fromAction(() -> {
                scanner.stopScan(scanCallback);
                this.scanEmitter = null;
            }));
        });
    }

    /**
     * Disposables collected here are disposed, and the list cleared, by dispose().
     */
    private void handle(Disposable disposable) {
        disposables.add(disposable);
    }

    public void saveDeviceChanges() {
        // The saved list becomes the scanned devices whose public selected flag is set;
        // blockingGet returns at once because the source is an in-memory list.
        savedDevices = Flowable.fromIterable(scannedDevices)
                .filter(hudDevice -> hudDevice.selected)
                .toList().blockingGet();
        saveDevices();
    }

    public List<HUDDevice> getSavedDevices() {
        return savedDevices == null ? Collections.emptyList() : savedDevices;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Also applies at once: disabling removes the manager from hudState, and enabling gives it
     * back if a manager exists.
     */
    public void setDisableState(boolean disableState) {
        synchronized (connectionLock) {
            this.disableState = disableState;
            if(disableState)
                hudState.setManager(null);
            else if(hudManager != null)
                hudState.setManager(hudManager);
        }
    }

    /**
     * Connecting to the device that is already connected does nothing. If any manager exists, even
     * one still connecting, it is disconnected first and the device is queued; otherwise a new
     * connection starts.
     */
    public void connect(HUDDevice device) {
        synchronized(connectionLock) {
            if(reconnectTimer != null && !reconnectTimer.isDisposed()) {
                reconnectTimer.dispose();
                reconnectTimer = null;
            }
            if(connectTimer != null && !connectTimer.isDisposed()) {
                connectTimer.dispose();
                connectTimer = null;
            }
            if(connected && device.equals(currentDevice))
                return;
            if(hudManager != null) {
                disconnecting = true;
                intentionalDisconnect = true;
                nextDevice = device;
                hudManager.disconnect().enqueue();
                // If no disconnect callback arrives within one second, this calls the disconnect
                // handling directly; the intentional flags then send it into the branch that
                // connects nextDevice.
                reconnectTimer = Completable.timer(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(() -> {
                    connectionObserver.onDeviceDisconnected(device.getDevice(), -1);
                });
            }
            else {
                currentDevice = device;
                disconnected = false;
                hudManager = new HUDManager(context, currentDevice);
                hudManager.setConnectionObserver(connectionObserver);
                hudManager.connect().enqueue();
                // Reports failure if the device is not ready within five seconds; onDeviceReady
                // cancels this timer.
                connectTimer = Completable.timer(5, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(() -> {
                    connectionObserver.onDeviceFailedToConnect(device.getDevice(), -1);
                });
                if(noResponseDisposable != null && !noResponseDisposable.isDisposed())
                    noResponseDisposable.dispose();
                // A no-response signal from the manager is handled as a disconnect, so it leads to
                // the immediate-reconnect or retry path like a real link loss.
                noResponseDisposable = hudManager.getNoResponse().observeOn(AndroidSchedulers.mainThread()).subscribe(() -> {
                    connectionObserver.onDeviceDisconnected(device.getDevice(), -1);
                });
            }
        }
    }

    public void disconnect() {
        synchronized(connectionLock) {
            if(reconnectTimer != null && !reconnectTimer.isDisposed()) {
                reconnectTimer.dispose();
                reconnectTimer = null;
            }
            if(connectTimer != null && !connectTimer.isDisposed()) {
                connectTimer.dispose();
                connectTimer = null;
            }
            // With no manager, marking disconnected is enough to stop pending reconnect decisions;
            // otherwise the intentional flags make the observer clear currentDevice instead of
            // reconnecting.
            if(hudManager == null)
                disconnected = true;
            else {
                disconnecting = true;
                intentionalDisconnect = true;
                hudManager.disconnect().enqueue();
            }
        }
    }

    public void setCurrentActivity(BaseActivity<?> currentActivity) {
        this.currentActivity = currentActivity;
    }

    /**
     * Emits 1 once the init command completes, then packet i emits i + 2 after its send completes,
     * in order. With 3 packets the values are 1, 2, 3, 4, so the last value is size + 1.
     */
    public Observable<Integer> sendFirmware(List<byte[]> firmwarePackets) {
        final Single<Integer> initUpdate = sendUpdateCommand(HUDProtocol.SW_UPDATE_T.SW_UPDATE_INIT).toSingleDefault(1);
        // concatMapSingle sends one packet at a time and waits for each to finish before the next;
        // hudManager is read when each packet is reached.
        return initUpdate.toObservable().concatWith(Observable.range(0, firmwarePackets.size())
                .concatMapSingle(packetID -> hudManager.sendAndAwait(firmwarePackets.get(packetID), true).toSingleDefault(packetID + 2)))
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Completable updateFirmware() {
        return sendUpdateCommand(HUDProtocol.SW_UPDATE_T.SW_UPDATE_UPGRADE)
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Completable cancelFirmwareUpdate() {
        return sendUpdateCommand(HUDProtocol.SW_UPDATE_T.SW_UPDATE_CANCEL)
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The command is wrapped as CmdSwUpdate_T inside Command_T inside an UpdateMessage and sent as
     * its serialized bytes; hudManager must be non-null.
     */
    private Completable sendUpdateCommand(HUDProtocol.SW_UPDATE_T updateCommand) {
        HUDProtocol.UpdateMessage.Builder message = HUDProtocol.UpdateMessage.newBuilder();
        final HUDProtocol.CmdSwUpdate_T swUpdate = HUDProtocol.CmdSwUpdate_T.newBuilder().setESwUpdateEvent(updateCommand).build();
        message.setTCommand(HUDProtocol.Command_T.newBuilder().setTCmdSwUpdate(swUpdate).build());
        return hudManager.sendAndAwait(message.build().toByteArray(), false);
    }

    /**
     * Does nothing while the list is null, so stored data that was never loaded is not overwritten
     * by an empty list.
     */
    private void saveDevices() {
        if(savedDevices == null)
            return;
        try {
            JSONArray devices = new JSONArray();
            for(HUDDevice hudDevice : savedDevices)
                devices.put(hudDevice.toJSON());
            JSONObject storedData = new JSONObject();
            storedData.put(KEY_DEVICES, devices);
            storedData.put(KEY_SELECTED, selected);
            // Stored as {"devices":[{"address":…,"name":…}],"selected":n}; apply writes in the
            // background, and a JSONException leaves the preferences unchanged.
            preferences.edit().putString(PREFERENCE_DEVICES, storedData.toString()).apply();
        } catch(JSONException ignored) {}
    }

    /**
     * No stored string leaves savedDevices as it was.
     */
    public void loadDevices() {
        try {
            final String storedString = preferences.getString(PREFERENCE_DEVICES, null);
            if(storedString == null)
                return;
            JSONObject storedData = new JSONObject(storedString);
            // selected is restored before the adapter check, so with Bluetooth off or missing it
            // is loaded but savedDevices stays null.
            selected = storedData.getInt(KEY_SELECTED);
            final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if(bluetoothAdapter == null || !bluetoothAdapter.isEnabled())
                return;
            final JSONArray devices = storedData.getJSONArray(KEY_DEVICES);
            // The list is assigned before it is filled, so a malformed entry leaves the entries
            // read before it in place.
            savedDevices = new ArrayList<>(devices.length());
            for(int i = 0; i < devices.length(); ++i)
                savedDevices.add(new HUDDevice(bluetoothAdapter, devices.getJSONObject(i)));
        }catch(JSONException ignored) {}
    }
}
