/*
 * Cuts an outgoing message into packets of at most 20 bytes for the Nordic write request. Each
 * packet is tagged with the transaction id, packet index, type and payload length that Merger
 * checks on receipt. A message of up to 18 bytes goes out as one single packet; a longer one
 * becomes a first packet carrying a two-byte total length, then continuations and a last packet.
 * The ack flag chosen at construction selects the ack variants of the single, first and last
 * types.
 */
package com.ixvibex.digadeshud.connection;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixvibex.protocol.HUDProtocol;

import no.nordicsemi.android.ble.data.DataSplitter;

public class Splitter implements DataSplitter {
    private static final String TAG = "Splitter";
    /**
     * PAYLOAD_MAX_LENGTH is 18, below the 31 that the 5-bit length field can hold.
     */
    public static final int MTU_LENGTH = 20, HEADER_LENGTH = 2, PAYLOAD_MAX_LENGTH = MTU_LENGTH - HEADER_LENGTH;
    /**
     * Three-bit type codes stored in the top bits of header byte 1.
     */
    public static final byte
            TYPE_FIRST_NO_ACK = 0,
            TYPE_FIRST_ACK = 1,
            TYPE_CONTINUATION = 2,
            TYPE_SINGLE_ACK = 3,
            TYPE_LAST_NO_ACK = 4,
            TYPE_LAST_ACK = 5,
            TYPE_CONTROL = 6,
            TYPE_SINGLE_NO_ACK = 7;
    /**
     * Two upper-case hex digits and a space per byte, e.g. {1, -1} gives "01 FF ".
     */
    public static String toHexString(@NonNull final byte[] byteArray) {
        StringBuilder stringBuilder = new StringBuilder();
        for (byte b : byteArray) {
            stringBuilder.append( String.format("%02X ", b).toUpperCase());

        }
        return stringBuilder.toString();
    }
    private final int transactionID;
    private final boolean ackRequired;
    public static class ControlPackage {
        public final int id;
        public final HUDProtocol.BLE_PB_ERR_T error;
        public ControlPackage(int id, HUDProtocol.BLE_PB_ERR_T error) {
            this.id = id;
            this.error = error;
        }
    }

    /**
     * Accepts only a three-byte control packet with payload length 1. It returns the transaction
     * id from the high nibble and the error code from the payload, and throws HUDException for
     * anything else.
     */
    public static ControlPackage verifyControlPackage(byte[] data) throws HUDException {
        if (data.length != HEADER_LENGTH + 1) throw new HUDException("Package wrong length");
        int id = data[0] >> 4 & 0x0F;
        byte type = (byte) (data[1] >> 5 & 0x07);
        byte length= (byte) (data[1] & 0x1F);
        if (length !=1 ) throw new HUDException("Package wrong length");
        if (type != TYPE_CONTROL) throw new HUDException("Package wrong type");
        return new ControlPackage(id, HUDProtocol.BLE_PB_ERR_T.forNumber(data[2]));
    }

    public Splitter(int transactionID, boolean ackRequired) {
        this.transactionID = transactionID;
        this.ackRequired = ackRequired;
    }

    @Nullable
    @Override
    public byte[] chunk(byte[] message, int index, int maxLength) {
        // maxLength is not consulted; packet sizes come from the fixed constants. Returning null
        // tells the library the message is finished.
        if (message.length <= PAYLOAD_MAX_LENGTH) return index == 0 ? createSingle(message, index) : null;
        if (index == 0) return createFirst(message, index);
        // the first package spends two payload bytes on the total length
        int i = index * PAYLOAD_MAX_LENGTH - 2;
        // Example: a 40-byte message gives index 0 with bytes 0-15, index 1 (i = 16) as an 18-byte
        // continuation, index 2 (i = 34) as a 6-byte last packet, and index 3 (i = 52) a negative
        // length, which ends the split.
        int length = message.length - i;
        if (length <= 0) return null;
        return length <= PAYLOAD_MAX_LENGTH ? createLast(message, index, i, length) : createContinuation(message, index, i);
    }

    /**
     * The new array starts at zero, so fields are ORed in: id in the high nibble and index in the
     * low nibble of byte 0, type in bits 5-7 and length in bits 0-4 of byte 1. The index keeps
     * only four bits, and Merger rejects a repeated index, so a message can use at most 16
     * packets, 16 + 15 × 18 = 286 bytes.
     */
    private byte[] createPackage(int length, int index, byte type) {
        byte[] pack = new byte[length + HEADER_LENGTH];
        pack[0] = (byte) (pack[0] | (transactionID << 4));
        pack[0] = (byte) (pack[0] | (index & 0x0F));
        pack[1] = (byte) (pack[1] | (type << 5));
        pack[1] = (byte) (pack[1] | (length & 0x1F));
        return pack;
    }


    private byte[] createSingle(byte[] message, int index) {
        byte[] pack = createPackage(message.length, index, ackRequired ? TYPE_SINGLE_ACK : TYPE_SINGLE_NO_ACK);
        System.arraycopy(message, 0, pack, HEADER_LENGTH, message.length);
        return pack;
    }

    private byte[] createFirst(byte[] message, int index) {
        byte[] pack = createPackage(PAYLOAD_MAX_LENGTH, index, ackRequired ? TYPE_FIRST_ACK : TYPE_FIRST_NO_ACK);
        // Rewrites the length field from 18 to 16 while keeping the type bits and bit 4, because
        // two of the 18 payload bytes hold the total length: low byte in byte 2, high byte in byte
        // 3.
        pack[1] = (byte) (pack[1] & 240);
        pack[1] = (byte) (pack[1] | 16);
        pack[2] = (byte) (pack[2] | message.length);
        pack[3] = (byte) (pack[3] | (message.length >> 8));
        System.arraycopy(message, 0, pack, HEADER_LENGTH + 2, PAYLOAD_MAX_LENGTH - 2);
        return pack;
    }


    private byte[] createContinuation(byte[] message, int index, int i) {
        byte[] pack = createPackage(PAYLOAD_MAX_LENGTH, index, TYPE_CONTINUATION);
        System.arraycopy(message, i, pack, HEADER_LENGTH, PAYLOAD_MAX_LENGTH);
        return pack;
    }

    private byte[] createLast(byte[] message, int index, int i, int length) {
        byte[] pack = createPackage(length, index, ackRequired ? TYPE_LAST_ACK : TYPE_LAST_NO_ACK);
        System.arraycopy(message, i, pack, HEADER_LENGTH, length);
        return pack;
    }

}
