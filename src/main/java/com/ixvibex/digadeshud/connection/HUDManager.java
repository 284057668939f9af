/*
 * Drives a HUD over Bluetooth LE on top of the Nordic BleManager. Outgoing protobuf messages or
 * raw bytes go to a write characteristic, split by Splitter into packets tagged with a 4-bit
 * transaction id. Notifications from the read characteristics are reassembled per id by Merger in
 * checkResponse. Control replies carry a one-byte error code; they acknowledge writes and cancel
 * their retry timers, while other replies complete a pending sendMessageWithResponse.
 * Unacknowledged writes are resent under a new id with a shrinking retry count, and runs of
 * exhausted retries complete the getNoResponse stream. Transaction maps, counters and emitters are
 * guarded by the manager's monitor, and disconnection clears them and fails pending waits.
 */
package com.ixvibex.digadeshud.connection;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import androidx.annotation.NonNull;

import com.ixvibex.protocol.HUDProtocol;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.CompletableEmitter;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleEmitter;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import no.nordicsemi.android.ble.BleManager;
import no.nordicsemi.android.ble.ConnectRequest;
import no.nordicsemi.android.ble.common.callback.battery.BatteryLevelDataCallback;

public class HUDManager extends BleManager {
    private static final String TAG = "HUDManager";

    /**
     * The service carries a main write/read pair and a second pair; sends with ota set use the
     * second write characteristic, and notifications on the second read characteristic are parsed
     * with ota true.
     */
    public static final UUID
            SERVICE_UUID = UUID.fromString("93C3D190-B994-4E6C-A32E-C73D4A2ED762"),
            WRITE_CHARACTERISTIC_UUID = UUID.fromString("93C3D191-B994-4E6C-A32E-C73D4A2ED762"),
            READ_CHARACTERISTIC_UUID = UUID.fromString("93C3D192-B994-4E6C-A32E-C73D4A2ED762"),

            WRITE2_CHARACTERISTIC_UUID = UUID.fromString("93C3D193-B994-4E6C-A32E-C73D4A2ED762"),
            READ2_CHARACTERISTIC_UUID = UUID.fromString("93C3D194-B994-4E6C-A32E-C73D4A2ED762"),

            OTA_SERVICE_UUID = UUID.fromString("00000000-000E-11E1-9AB4-0002A5D5C51B"),
            OTA_CHARACTERISTIC_UUID = UUID.fromString("00000001-000E-11E1-AC36-0002A5D5C51B"),
            OTA_ERROR_CHARACTERISTIC_UUID = UUID.fromString("00000002-000E-11E1-AC36-0002A5D5C51B");

    private static final UUID
            BATTERY_SERVICE_UUID = UUID.fromString("0000180F-0000-1000-8000-00805f9b34fb"),
            BATTERY_LEVEL_CHARACTERISTIC_UUID = UUID.fromString("00002A19-0000-1000-8000-00805f9b34fb"),
            CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Millisecond timeouts: ACK_TIMEOUT before an acknowledged write is retried, and AWAIT_TIMEOUT
     * or INIT_TIMEOUT before an awaited OTA or non-OTA write is resent; INIT_TIMEOUT also bounds
     * connect. FAIL_LIMIT is how many retry-exhausted sends complete getNoResponse.
     */
    private static final int
            ACK_TIMEOUT = 400,
            AWAIT_TIMEOUT = 1000,
            INIT_TIMEOUT = 5000,
            FAIL_LIMIT = 5;

    private final HUDDevice device;
    /**
     * Keyed by the 4-bit transaction id, it holds each acknowledged write's bytes, its timeout
     * timer and its remaining retries, so a timeout or an error reply can resend it.
     */
    private final Map<Integer, Repeat> repeatTransactions = new HashMap<>();

    /**
     * Pending sendMessageWithResponse callers by transaction id, completed by a non-control reply
     * or failed by a bad packet or a disconnect.
     */
    private final Map<Integer, SingleEmitter<HUDProtocol.ResponseMessage>> responseTransactions = new HashMap<>();
    /**
     * Partially reassembled incoming transactions, kept only while Merger reports CONTINUE.
     */
    private final Map<Integer, Merger> mergers = new HashMap<>();
    /**
     * transactionID only grows, and ids are its low four bits, so they cycle 0-15. failCount
     * counts sends made with no retries left and resets on any control reply. awaitTransaction is
     * the id of the pending sendAndAwait write, or -1.
     */
    private int transactionID, failCount = 0, awaitTransaction = -1;

    /**
     * awaitEmitter is set while a sendAndAwait is outstanding and makes sendMessage and
     * sendMessageWithAck drop their messages; failEmitter gets onComplete once failCount reaches
     * FAIL_LIMIT.
     */
    private CompletableEmitter
            awaitEmitter,
            failEmitter;
    private ObservableEmitter<HUDProtocol.BLE_PB_ERR_T> notificationEmitter;
    private ObservableEmitter<Integer> batteryEmitter;


    /**
     * Looked up when services are discovered; write and read are required, while the firmware pair
     * and battery level may stay null.
     */
    private BluetoothGattCharacteristic
            write, read,
            writeFW, readFW,
            battery;

    private GattCallback callback;

    public HUDManager(@NonNull Context context, HUDDevice device) {
        super(context);
        this.device = device;
    }

    @Override
    protected BleManager.BleManagerGattCallback getGattCallback() {
        // Created on first request and then reused by every later call.
        if (callback == null) callback = new GattCallback();
        return callback;
    }

    public HUDDevice getDevice() { return device; }

    public ConnectRequest connect() {
        // The attempt is given INIT_TIMEOUT (5000 ms) to finish.
        return connect(device.getDevice()).timeout(INIT_TIMEOUT);
    }

    public Observable<HUDDevice> getRSSI() {
        // Emits the device with its refreshed RSSI about every five seconds on the main thread
        // until disposed or disconnected.
        return Observable.create(this::doGetRSSI).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Completes once FAIL_LIMIT (5) sends have run out of retries with no control reply in
     * between; only the latest subscriber is kept.
     */
    public Completable getNoResponse() {
        return Completable.create(emitter -> {
            synchronized (this) {
                failEmitter = emitter;
            }
        });
    }

    /**
     * Each RSSI read schedules the next one five seconds later, and setDisposable swaps in the new
     * timer so disposing the stream cancels it. The chain stops once write is null, which
     * onDeviceDisconnected sets.
     */
    private void doGetRSSI(ObservableEmitter<HUDDevice> emitter) {
        readRssi().with((device, rssi) -> {
            synchronized (this) {
                this.device.setRSSI(rssi);
                if (write != null && !emitter.isDisposed()) {
                    emitter.onNext(this.device);
                    emitter.setDisposable(Completable.timer(5, TimeUnit.SECONDS).subscribe(() -> doGetRSSI(emitter)));
                }
            }
        }).enqueue();
    }

    private synchronized void sendData(final byte[] data, final int repeat, final boolean ota) {
        // Takes the next 4-bit id; ids repeat after sixteen sends, e.g. transactionID 17 gives id
        // 1.
        final int id = transactionID++ & 0x0F;
        // With retries left, a 400 ms timer resends through onTransactionFailed unless an ack
        // cancels it first. A send with repeat 0 is the last attempt: no timer, no ack flag, and
        // it counts toward FAIL_LIMIT. Starting from sendMessage's 5, an unanswered message is
        // written six times (5, 4, 3, 2, 1, 0) and raises failCount by one.
        if (repeat > 0) {
            Disposable d = Single.timer(ACK_TIMEOUT, TimeUnit.MILLISECONDS).subscribe(aLong -> onTransactionFailed(id, ota));
            repeatTransactions.put(id, new Repeat(data, d, repeat));
        } else {
            if (++failCount >= FAIL_LIMIT && failEmitter != null && !failEmitter.isDisposed())
                failEmitter.onComplete();
        }

        // The Splitter marks packets as needing an ack only when a retry timer is armed.
        writeCharacteristic(ota ? writeFW : write, data).split(new Splitter(id, repeat > 0)).enqueue();
    }

    /**
     * The awaited write has no retry cap. Its Repeat count of -1 is never read, and each timeout
     * or error reply resends it through this method under a fresh id while awaitEmitter is live.
     */
    private synchronized void sendDataAndAwait(final byte[] data, final boolean ota) {
        final int id = transactionID++ & 0x0F;
        awaitTransaction = id;
        Disposable d = Single.timer(ota ? AWAIT_TIMEOUT : INIT_TIMEOUT, TimeUnit.MILLISECONDS).subscribe(aLong -> onTransactionFailed(id, ota));
        repeatTransactions.put(id, new Repeat(data, d, -1));

        writeCharacteristic(ota ? writeFW : write, data).split(new Splitter(id, true)).enqueue();
    }

    public synchronized void sendMessage(HUDProtocol.UpdateMessage msg) {
        // Ordinary messages are dropped, not queued, while a sendAndAwait is pending.
        if (awaitEmitter != null && !awaitEmitter.isDisposed()) return;
        sendData(msg.toByteArray(), 5, false);
    }

    public synchronized void sendMessageWithAck(HUDProtocol.UpdateMessage msg) {
        if (awaitEmitter != null && !awaitEmitter.isDisposed()) return;
        sendData(msg.toByteArray(), 5, false);

    }

    /**
     * Completes when a PACKET_COMPLETE control reply arrives for the awaited id; disconnect fails
     * it with HUDException. A later call overwrites awaitEmitter and awaitTransaction, so only one
     * await is tracked.
     */
    public Completable sendAndAwait(byte[] data, boolean ota) {
        return Completable.create(emitter -> {
            synchronized (this) {
                awaitEmitter = emitter;
                sendDataAndAwait(data, ota);
            }
        });
    }

    public Single<HUDProtocol.ResponseMessage> sendMessageWithResponse(HUDProtocol.UpdateMessage msg) {
        return Single.create(emitter -> {
            synchronized (this) {
                // Sent without the ack flag and with no retry timer. The reply is matched by
                // transaction id, so the Single waits for a matching non-control reply, a failed
                // reassembly of that id, or a disconnect.
                final int id = transactionID++ & 0x0F;
                responseTransactions.put(id, emitter);
                writeCharacteristic(write, msg.toByteArray()).split(new Splitter(id, false)).enqueue();
            }
        });
    }

    public Observable<HUDProtocol.BLE_PB_ERR_T> getNotifications() {
        return Observable.create(emitter -> {
            // Only the latest subscriber receives events, and disposing it clears the field.
            notificationEmitter = emitter;
            notificationEmitter.setDisposable(Disposable.fromAction(() -> { if (notificationEmitter == emitter) notificationEmitter = null; }));
        });
    }

    public Observable<Integer> getBatteryLevel() {
        return Observable.create(emitter -> {
            // As with getNotifications, only the latest subscriber receives battery levels, and
            // disposing it clears the field.
            batteryEmitter = emitter;
            batteryEmitter.setDisposable(Disposable.fromAction(() -> { if (batteryEmitter == emitter) batteryEmitter = null; }));
        });
    }

    @Override
    public void log(int priority, @NonNull String message) {
    }

    /**
     * The reply's id is the high nibble of its first byte. The Merger for that id is taken out of
     * the map and put back only on CONTINUE, so after DONE or FAILED the next packet with that id
     * starts a fresh transaction.
     */
    private synchronized void checkResponse(byte[] data, boolean ota) {
        int id = Merger.getTransactionID(data);
        Merger merger = mergers.remove(id);
        if (merger == null) merger = new Merger();
        switch (merger.parse(data)) {
            case DONE: onTransactionDone(id, merger.getTransaction(), ota); break;
            case FAILED: onTransactionFailed(id, ota); break;
            case CONTINUE: mergers.put(id, merger); break;
        }
    }

    private synchronized void onTransactionDone(int id, Merger.Transaction transaction, boolean ota) {
        // A control reply acknowledges the write with the same id; any other reply is a protobuf
        // response.
        if (transaction.isControl()) {
            HUDProtocol.BLE_PB_ERR_T error = transaction.getError();
            // The ack stops the retry timer whatever its error code.
            Repeat repeat = repeatTransactions.remove(id);
            if (repeat != null && !repeat.disposable.isDisposed())
                repeat.disposable.dispose();

            // Any code other than PACKET_COMPLETE asks for a resend. The awaited write is resent
            // with no limit, other writes lose one retry, and PACKET_DECODE goes straight to the
            // last, unacknowledged attempt. A reply for an id with no Repeat resends nothing.
            if (error != HUDProtocol.BLE_PB_ERR_T.BLE_PB_ERR_PACKET_COMPLETE && repeat != null) {
                if (id == awaitTransaction) {
                    awaitTransaction = -1;

                    if (awaitEmitter != null && !awaitEmitter.isDisposed())
                        sendDataAndAwait(repeat.data, ota);
                } else
                    sendData(repeat.data, error == HUDProtocol.BLE_PB_ERR_T.BLE_PB_ERR_PACKET_DECODE ? 0 : repeat.count - 1, ota);

            }

            // Any control reply shows the link is alive, so the no-response count restarts. An
            // error reply for the awaited write no longer matches awaitTransaction here, because
            // the resend above gave it a new id, so it goes to getNotifications instead of
            // completing the await.
            failCount = 0;
            if (id == awaitTransaction) {
                awaitTransaction = -1;
                CompletableEmitter emitter = awaitEmitter;
                awaitEmitter = null;

                if (emitter != null && !emitter.isDisposed())
                    emitter.onComplete();
            } else if (notificationEmitter != null && !notificationEmitter.isDisposed())
                notificationEmitter.onNext(error);
        } else {
            HUDProtocol.ResponseMessage msg = transaction.getMessage();

            SingleEmitter<HUDProtocol.ResponseMessage> emitter = responseTransactions.remove(id);
            if (emitter != null && !emitter.isDisposed())
                emitter.onSuccess(msg);
        }
    }

    /**
     * Reached from a retry timer or a failed reassembly of an incoming id. A tracked write is
     * resent with one retry fewer, or without limit if it is the awaited one, and a pending
     * response request with the same id fails.
     */
    private synchronized void onTransactionFailed(int id, boolean ota) {
        Repeat repeat = repeatTransactions.remove(id);
        if (repeat != null) {
            if (!repeat.disposable.isDisposed()) repeat.disposable.dispose();

            if (id == awaitTransaction) {
                awaitTransaction = -1;

                if (awaitEmitter != null && !awaitEmitter.isDisposed())
                    sendDataAndAwait(repeat.data, ota);
            } else
                sendData(repeat.data, repeat.count - 1, ota);

        }

        SingleEmitter<HUDProtocol.ResponseMessage> emitter = responseTransactions.remove(id);
        if (emitter != null && !emitter.isDisposed())
            emitter.onError(new HUDException("Invalid package"));
    }

    /**
     * Retry state of one outgoing write: its bytes, its timeout timer, and the retries left, with
     * -1 for awaited writes.
     */
    private static class Repeat {
        final byte[] data;
        final Disposable disposable;
        final int count;

        Repeat(byte[] data, Disposable disposable, int count) {
            this.data = data;
            this.disposable = disposable;
            this.count = count;
        }
    }

    /**
     * Binds characteristics on service discovery, routes notifications into checkResponse and the
     * battery stream, and resets transaction state on disconnect.
     */
    private class GattCallback extends BleManagerGattCallback {
        @Override
        protected boolean isRequiredServiceSupported(@NonNull BluetoothGatt gatt) {
            BluetoothGattService service = gatt.getService(SERVICE_UUID);
            if (service == null) return false;
            write = service.getCharacteristic(WRITE_CHARACTERISTIC_UUID);
            read = service.getCharacteristic(READ_CHARACTERISTIC_UUID);

            writeFW = service.getCharacteristic(WRITE2_CHARACTERISTIC_UUID);
            readFW = service.getCharacteristic(READ2_CHARACTERISTIC_UUID);

            service = gatt.getService(BATTERY_SERVICE_UUID);

            if(service != null)
                battery = service.getCharacteristic(BATTERY_LEVEL_CHARACTERISTIC_UUID);

            // The connection is accepted only if the main write and read characteristics exist.
            return write != null && read != null;
        }

        @Override
        protected void initialize() {
            // Callbacks are registered before notifications are enabled. The ota flag tells
            // checkResponse which write characteristic a resend for that reply should use.
            if (read != null)
                setNotificationCallback(read).with((device, data) -> checkResponse(data.getValue(), false));
            if (readFW != null)
                setNotificationCallback(readFW).with((device, data) -> checkResponse(data.getValue(), true));

            if (read != null) enableNotifications(read).enqueue();
            if (readFW != null) enableNotifications(readFW).enqueue();
            if (battery != null) {
                // BatteryLevelDataCallback decodes the standard battery level value before it
                // reaches the latest getBatteryLevel subscriber.
                setNotificationCallback(battery).with(new BatteryLevelDataCallback() {
                    @Override
                    public void onBatteryLevelChanged(@NonNull BluetoothDevice device, int batteryLevel) {
                        if (batteryEmitter != null && !batteryEmitter.isDisposed())
                            batteryEmitter.onNext(batteryLevel);
                    }
                });
                enableNotifications(battery).enqueue();
            }
        }

        @Override
        protected void onServicesInvalidated() {
            // The library calls onDeviceDisconnected right after this, which drops the references.
        }

        @Override
        protected void onDeviceReady() {

        }

        @Override
        protected void onDeviceDisconnected() {
            // Clearing write ends the RSSI polling loop in doGetRSSI.
            write = read = battery = null;

            // Timers are cancelled so that no re-send fires after the link is gone, and a pending
            // await or response request fails.
            synchronized (HUDManager.this) {
                for (Repeat repeat : repeatTransactions.values())
                    if (!repeat.disposable.isDisposed())
                        repeat.disposable.dispose();

                repeatTransactions.clear();
                mergers.clear();
                awaitTransaction = -1;
                if (awaitEmitter != null && !awaitEmitter.isDisposed())
                    awaitEmitter.onError(new HUDException("Disconnected"));
                awaitEmitter = null;
                for (SingleEmitter<HUDProtocol.ResponseMessage> emitter : responseTransactions.values())
                    if (!emitter.isDisposed())
                        emitter.onError(new HUDException("Disconnected"));
                responseTransactions.clear();
            }
        }
    }
}
