// Stand-in for the HUD device, a Bluetooth LE peripheral, built on Robolectric's Bluetooth shadows: it advertises
// the HUD service to the app's scans, accepts the app's GATT connections, acknowledges and keeps what the app
// writes, answers config reads, takes firmware blocks, and can go out of range. Use it on the main thread.
package com.ixvibex.digadeshud.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.protobuf.InvalidProtocolBufferException;
import com.ixvibex.digadeshud.connection.HUDManager;
import com.ixvibex.digadeshud.connection.Splitter;
import com.ixvibex.protocol.HUDProtocol;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class SimulatedHud {

	private static final UUID
			BATTERY_SERVICE_UUID = UUID.fromString("0000180F-0000-1000-8000-00805f9b34fb"),
			BATTERY_LEVEL_CHARACTERISTIC_UUID = UUID.fromString("00002A19-0000-1000-8000-00805f9b34fb"),
			CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	/**
	 * Times in milliseconds on the main looper's clock: between two advertisements, and from an
	 * upgrade's restart until the HUD advertises again.
	 */
	private static final int ADVERTISING_INTERVAL = 500, RESTART_TIME = 1000;

	/**
	 * The status Android reports when a link ends without a word from the peer (supervision timeout).
	 */
	private static final int GATT_CONN_TIMEOUT = 8;

	private final BluetoothDevice device;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable advertising = this::advertise;
	private final List<HUDProtocol.UpdateMessage> received = new ArrayList<>();
	private final ByteArrayOutputStream firmware = new ByteArrayOutputStream();
	private HUDProtocol.ConfigDataRead_T config = HUDProtocol.ConfigDataRead_T.getDefaultInstance(), next;
	private HUDProtocol.DISP_BAT_STATE_T batteryState = HUDProtocol.DISP_BAT_STATE_T.DISP_BAT_STATE_MEDIUM;
	private HUDProtocol.BLE_PB_ERR_T answer = HUDProtocol.BLE_PB_ERR_T.BLE_PB_ERR_PACKET_COMPLETE;
	private int rssi = -60;
	private boolean inRange;
	/**
	 * The app's latest connection: pending until the HUD is in range, closed once the app gave it up.
	 */
	private BluetoothGatt gatt;

	public SimulatedHud(String address) {
		device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		// connectGatt may run on any of the app's threads; the HUD answers on the main thread.
		shadowOf(device).setGattConnectionInterceptor(gatt -> handler.post(() -> open(gatt)));
	}

	/**
	 * Starts advertising and accepts connections, including an attempt the app already made.
	 */
	public void inRange() {
		inRange = true;
		handler.removeCallbacks(advertising);
		advertise();
	}

	/**
	 * Stops advertising and drops the link as a lost link does.
	 */
	public void outOfRange() {
		inRange = false;
		handler.removeCallbacks(advertising);
		if (isConnected()) {
			shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, GATT_CONN_TIMEOUT, BluetoothProfile.STATE_DISCONNECTED);
			shadowOf(gatt).notifyDisconnection(device.getAddress());
		}
	}

	public boolean isConnected() {
		return gatt != null && shadowOf(gatt).isConnected();
	}

	/**
	 * Every UpdateMessage the app wrote, oldest first.
	 */
	public List<HUDProtocol.UpdateMessage> received() {
		return received;
	}

	/**
	 * The firmware blocks taken since the last SW_UPDATE_INIT or SW_UPDATE_CANCEL, in order.
	 */
	public byte[] firmwareBytes() {
		return firmware.toByteArray();
	}

	public void setConfig(int serialNumber, int hardwareRevision, int featureRevision, int softwareRevision) {
		config = HUDProtocol.ConfigDataRead_T.newBuilder()
				.setUlSerialNumber(serialNumber)
				.setUcHwRevision(hardwareRevision)
				.setUcSwFeatureRevision(featureRevision)
				.setUiSwRevision(softwareRevision)
				.build();
	}

	/**
	 * The revisions the HUD runs after its next SW_UPDATE_UPGRADE; without one it restarts unchanged.
	 */
	public void setNextVersion(int hardwareRevision, int featureRevision, int softwareRevision) {
		next = HUDProtocol.ConfigDataRead_T.newBuilder()
				.setUcHwRevision(hardwareRevision)
				.setUcSwFeatureRevision(featureRevision)
				.setUiSwRevision(softwareRevision)
				.build();
	}

	public void setBatteryState(HUDProtocol.DISP_BAT_STATE_T batteryState) {
		this.batteryState = batteryState;
	}

	/**
	 * The code each message the HUD decodes is acknowledged with: BLE_PB_ERR_PACKET_COMPLETE, another
	 * code for a HUD that reports an error, or null for a HUD that stops answering.
	 */
	public void answerWith(HUDProtocol.BLE_PB_ERR_T answer) {
		this.answer = answer;
	}

	public void setRssi(int rssi) {
		this.rssi = rssi;
		if (gatt != null) shadowOf(gatt).setRssi(rssi);
	}

	/**
	 * While in range and not connected, a pending connection attempt is answered, else every running
	 * scan reports the advertisement. Robolectric's addScanResult reaches only scans started later and
	 * cannot be taken back, so the running scans' callbacks are called here instead.
	 */
	private void advertise() {
		if (!inRange) return;
		if (gatt != null && !shadowOf(gatt).isClosed() && !isConnected()) {
			shadowOf(gatt).notifyConnection(device.getAddress());
		} else if (!isConnected() && BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner() != null) {
			BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
			// LE general discoverable flags, then the HUD service UUID (little-endian) as the complete
			// list of 128-bit service UUIDs.
			UUID uuid = HUDManager.SERVICE_UUID;
			byte[] advertisement = ByteBuffer.allocate(21).order(ByteOrder.LITTLE_ENDIAN)
					.put(new byte[] {0x02, 0x01, 0x06, 0x11, 0x07})
					.putLong(uuid.getLeastSignificantBits())
					.putLong(uuid.getMostSignificantBits())
					.array();
			ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(advertisement), rssi, SystemClock.elapsedRealtimeNanos());
			for (ScanCallback callback : shadowOf(scanner).getScanCallbacks())
				callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
		}
		handler.postDelayed(advertising, ADVERTISING_INTERVAL);
	}

	/**
	 * Offers the HUD service (main and firmware write/notify pairs) and the battery service on a new
	 * connection, and connects it when in range.
	 */
	private void open(BluetoothGatt gatt) {
		this.gatt = gatt;
		shadowOf(gatt).setRssi(rssi);
		BluetoothGattCharacteristic read = notifying(HUDManager.READ_CHARACTERISTIC_UUID);
		BluetoothGattCharacteristic readFW = notifying(HUDManager.READ2_CHARACTERISTIC_UUID);
		BluetoothGattService service = new BluetoothGattService(HUDManager.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		service.addCharacteristic(writable(HUDManager.WRITE_CHARACTERISTIC_UUID, read, false));
		service.addCharacteristic(read);
		service.addCharacteristic(writable(HUDManager.WRITE2_CHARACTERISTIC_UUID, readFW, true));
		service.addCharacteristic(readFW);
		shadowOf(gatt).addDiscoverableService(service);
		BluetoothGattService battery = new BluetoothGattService(BATTERY_SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		battery.addCharacteristic(notifying(BATTERY_LEVEL_CHARACTERISTIC_UUID));
		shadowOf(gatt).addDiscoverableService(battery);
		if (inRange) shadowOf(gatt).notifyConnection(device.getAddress());
	}

	private static BluetoothGattCharacteristic notifying(UUID uuid) {
		BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
		characteristic.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
		return characteristic;
	}

	/**
	 * A characteristic the app writes packets to; the shadow sets each packet as its value. Replies go
	 * out on notify.
	 */
	private BluetoothGattCharacteristic writable(UUID uuid, BluetoothGattCharacteristic notify, boolean ota) {
		ByteArrayOutputStream transaction = new ByteArrayOutputStream();
		return new BluetoothGattCharacteristic(uuid, BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE) {
			@Override
			public boolean setValue(byte[] value) {
				byte[] packet = value.clone();
				handler.post(() -> onPacket(packet, transaction, notify, ota));
				return super.setValue(value);
			}
		};
	}

	/**
	 * Rebuilds a transaction from its packets (the app's Splitter framing). Merger is not used: its
	 * transactions give no raw bytes, and its 4-bit packet index rejects firmware blocks of more than
	 * 16 packets. A complete transaction is acknowledged when it asks for it.
	 */
	private void onPacket(byte[] packet, ByteArrayOutputStream transaction, BluetoothGattCharacteristic notify, boolean ota) {
		int type = packet[1] >> 5 & 0x07, length = packet[1] & 0x1F;
		boolean first = type == Splitter.TYPE_FIRST_ACK || type == Splitter.TYPE_FIRST_NO_ACK;
		if (first || type == Splitter.TYPE_SINGLE_ACK || type == Splitter.TYPE_SINGLE_NO_ACK) transaction.reset();
		// A first packet carries the 2-byte total before its payload.
		transaction.write(packet, first ? 4 : 2, length);
		if (first || type == Splitter.TYPE_CONTINUATION) return;

		int id = packet[0] >> 4 & 0x0F;
		boolean ack = type == Splitter.TYPE_SINGLE_ACK || type == Splitter.TYPE_LAST_ACK;
		if (ota) {
			firmware.writeBytes(transaction.toByteArray());
			if (ack && answer != null) acknowledge(notify, id, HUDProtocol.BLE_PB_ERR_T.BLE_PB_ERR_PACKET_COMPLETE);
			return;
		}
		HUDProtocol.UpdateMessage message;
		try {
			message = HUDProtocol.UpdateMessage.parseFrom(transaction.toByteArray());
		} catch (InvalidProtocolBufferException e) {
			if (ack) acknowledge(notify, id, HUDProtocol.BLE_PB_ERR_T.BLE_PB_ERR_PACKET_DECODE);
			return;
		}
		received.add(message);
		// A HUD that stopped answering takes the message but neither acknowledges nor acts on it.
		if (answer == null) return;
		if (ack) acknowledge(notify, id, answer);

		HUDProtocol.Command_T command = message.getTCommand();
		if (command.hasTCmdReadConfig()) {
			HUDProtocol.ResponseMessage.Builder response = HUDProtocol.ResponseMessage.newBuilder();
			if (command.getTCmdReadConfig().getBGetConfigDataReadOnly()) response.setTConfigDataReadOnly(config);
			if (command.getTCmdReadConfig().getBGetStatusData())
				response.setTStatusDataReadOnly(HUDProtocol.StatusDataRead_T.newBuilder().setEBattState(batteryState));
			// The reply carries the request's transaction ID, split as the app splits its writes.
			Splitter splitter = new Splitter(id, false);
			byte[] data = response.build().toByteArray(), chunk;
			for (int index = 0; (chunk = splitter.chunk(data, index, Splitter.MTU_LENGTH)) != null; index++)
				send(notify, chunk);
		} else if (command.hasTCmdSwUpdate()) {
			if (command.getTCmdSwUpdate().getESwUpdateEvent() == HUDProtocol.SW_UPDATE_T.SW_UPDATE_UPGRADE)
				handler.post(this::restart);
			else
				firmware.reset();
		}
	}

	private void acknowledge(BluetoothGattCharacteristic notify, int id, HUDProtocol.BLE_PB_ERR_T result) {
		send(notify, new byte[] {(byte) (id << 4), (byte) (Splitter.TYPE_CONTROL << 5 | 1), (byte) result.getNumber()});
	}

	/**
	 * Notifies a packet if the app enabled notifications on the characteristic (its CCCD).
	 */
	private void send(BluetoothGattCharacteristic characteristic, byte[] packet) {
		if (isConnected() && Arrays.equals(characteristic.getDescriptor(CCCD).getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE))
			shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic, packet);
	}

	/**
	 * An upgrade: the HUD drops the link, takes the next version and advertises again after
	 * RESTART_TIME.
	 */
	private void restart() {
		outOfRange();
		if (next != null) {
			config = config.toBuilder()
					.setUcHwRevision(next.getUcHwRevision())
					.setUcSwFeatureRevision(next.getUcSwFeatureRevision())
					.setUiSwRevision(next.getUiSwRevision())
					.build();
		}
		handler.postDelayed(this::inRange, RESTART_TIME);
	}
}
