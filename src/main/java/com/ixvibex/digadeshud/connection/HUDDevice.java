/*
 * Wraps a BluetoothDevice with a display name, the last RSSI and a selected flag; equality and
 * hashing use only the MAC address, so ConnectionService can merge repeated scan results.
 * confirmAdvData parses raw advertising structures to keep only discoverable devices that
 * advertise the HUD service. toJSON and the JSON constructor save and restore the address and
 * name.
 */
package com.ixvibex.digadeshud.connection;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.Objects;

import no.nordicsemi.android.support.v18.scanner.ScanRecord;

import org.json.JSONException;
import org.json.JSONObject;

public class HUDDevice {
    private static final int LE_ENABLED = 0x03;
    private static final byte LE_LIMITED_MODE = 0x01;
    private static final byte LE_GENERAL_MODE = 0x02;
    private static final byte MORE_16_BIT = 0x02;
    private static final byte COMPLETE_16_BIT = 0x03;
    private static final byte MORE_32_BIT = 0x04;
    private static final byte COMPLETE_32_BIT = 0x05;
    private static final byte MORE_128_BIT = 0x06;
    private static final byte COMPLETE_128_BIT = 0x07;
    private static final byte SOLICITATION_128_BIT = 0x15;
    private static final byte FLAGS_BIT = 0x01;
    private static final String KEY_NAME = "name";
    private static final String KEY_ADDRESS = "address";
    /**
     * The service UUID as 32 lowercase hex digits without dashes, in the order a solicitation UUID
     * is rebuilt below.
     */
    private static final String FULL_UUID = HUDManager.SERVICE_UUID.toString().replace("-", "");
    /**
     * Hex digits 4 to 8, the position where a 16-bit alias sits in a Bluetooth base UUID.
     */
    private static final String SHORT_UUID = FULL_UUID.substring(4, 8);

    // Checks the advertising data for LE flags and the HUD service UUID
    static boolean confirmAdvData(byte[] advData) {
        if(advData == null)
            return false;
        boolean discoverable = false;
        boolean serviceFound = false;
        int advIndex = 0, pos;
        byte advLength = 0, advType;
        String advUUID;
        // Each structure is [length][type][data] and the length counts the type byte plus the
        // data. The walk stops once both conditions are met, or when a length is zero or negative
        // (a byte above 127 is negative) or would run to the end of the array.
        while(advIndex < advData.length && (!serviceFound || !discoverable)) {
            advLength = advData[advIndex];
            if(advLength <= 0 || advIndex + advLength >= advData.length)
                break;
            advType = advData[advIndex + 1];
            int step = 0;
            int suffix = 0;
            switch (advType) {
                case SOLICITATION_128_BIT:
                    StringBuilder sb = new StringBuilder();
                    // Reads the data bytes from last to first because advertised UUIDs are
                    // little-endian; OR-ing 0x100 keeps two digits, so 0x0a gives "10a" and then
                    // "0a".
                    for (int i = advIndex + advLength; i > advIndex + 1; --i) {
                        final String hex = Integer.toHexString((advData[i] & 0xFF) | 0x100);
                        sb.append(hex.substring(hex.length() - 2));
                    }
                    if(FULL_UUID.equals(sb.toString())) {
                        serviceFound = true;
                        step = 0;
                        suffix = 0;
                    }
                    else {
                        step = 0;
                        suffix = 0;
                    }
                    break;
                case MORE_16_BIT:
                case COMPLETE_16_BIT:
                    // step is the size of one UUID and suffix picks its two-byte alias: 16-bit
                    // uses bytes 0 and 1, 32-bit uses bytes 0 and 1, and 128-bit uses bytes 12 and
                    // 13 of each little-endian entry.
                    step = 2;
                    suffix = 2;
                    break;
                case MORE_32_BIT:
                case COMPLETE_32_BIT:
                    step = 4;
                    suffix = 4;
                    break;
                case MORE_128_BIT:
                case COMPLETE_128_BIT:
                    step = 16;
                    suffix = 4;
                    break;
                case FLAGS_BIT:
                    // A flags structure needs at least one data byte after the type.
                    if(advLength < 2)
                        break;
                    byte flags = advData[advIndex + 2];
                    // 0x03 tests both the limited and the general discoverable bits, so either one
                    // counts.
                    if((flags & LE_ENABLED) != 0)
                        discoverable = true;
                    else
                        discoverable = false;
                    break;
                default:
                    step = 0;
                    suffix = 0;
                    break;
            }
            if(!serviceFound && step > 0) {
                for (pos = advIndex + 2; pos < advIndex + advLength && pos + step + 1 - suffix <= advIndex + advLength; pos += step) {
                    // Joins the two alias bytes high byte first; Integer.toHexString writes no
                    // leading zeros.
                    advUUID = Integer.toHexString(((advData[pos + step + 1 - suffix] & 0xFF) << 8) | (advData[pos + step - suffix] & 0xFF));
                    if (SHORT_UUID.equals(advUUID)) {
                        serviceFound = true;
                        break;
                    }
                }
            }
            advIndex += advLength + 1;
        }
        if(discoverable && serviceFound)
            return true;
        else
            return false;
    }

    private final BluetoothDevice device;
    private String name;
    private int rssi;

    public boolean selected;

    /**
     * A restored device starts with the highest RSSI value, which isFound reads as not seen in a
     * scan, and it counts as selected.
     */
    HUDDevice(final BluetoothAdapter adapter, JSONObject storedHUDDevice) throws JSONException {
        device = adapter.getRemoteDevice(storedHUDDevice.getString(KEY_ADDRESS));
        name = storedHUDDevice.optString(KEY_NAME, "");
        rssi = Integer.MAX_VALUE;
        selected = true;
    }

    HUDDevice(final BluetoothDevice device, final int rssi, final ScanRecord record) {
        this.device = device;
        this.rssi = rssi;
        // Scan results always get this fixed name, whatever the record contains.
        name = "DVISION";
    }

    JSONObject toJSON() throws JSONException {
        JSONObject object = new JSONObject();
        object.put(KEY_ADDRESS, device.getAddress());
        object.put(KEY_NAME, name);
        return object;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public boolean isFound() {
        return rssi < Integer.MAX_VALUE;
    }

    public boolean isBonded() {
        return device.getBondState() == BluetoothDevice.BOND_BONDED;
    }

    public int getRSSI() {
        return rssi;
    }

    public void setRSSI(int rssi) {
        this.rssi = rssi;
    }

    public int getRSSIPercent() {
        // Maps -128 dBm to 0 and 20 dBm to 100; for example -60 gives 68 * 100 / 148 = 45 after
        // integer division.
        return ((rssi + 128) * 100) / 148;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return device.getAddress();
    }

    @Override
    public int hashCode() {
        // Hashes the same address that equals compares, so devices with one address share a bucket
        // in lists and sets.
        return Objects.hashCode(device.getAddress());
    }

    @Override
    public boolean equals(final Object obj) {
        if(this == obj)
            return true;
        if(!(obj instanceof HUDDevice))
            return false;
        return device.getAddress().equals(((HUDDevice)obj).device.getAddress());
    }

    @Override
    public String toString() {
        return name + " " + device.getAddress();
    }
}
