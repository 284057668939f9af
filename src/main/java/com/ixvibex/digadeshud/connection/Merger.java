/*
 * Reassembles one incoming transaction in the packet format Splitter produces. Each packet has a
 * two-byte header: byte 0 holds the transaction id in its high nibble and the packet index in its
 * low nibble, and byte 1 holds a 3-bit type and a 5-bit payload length. parse takes the packets of
 * one id in turn and returns CONTINUE until a last, single or control packet ends the transaction
 * (DONE) or a check fails (FAILED). getTransaction then joins the stored payloads.
 */
package com.ixvibex.digadeshud.connection;

import android.util.SparseArray;

import com.ixvibex.protocol.HUDProtocol;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class Merger {
    /**
     * Payloads keyed by packet index; SparseArray keeps keys sorted, so getTransaction joins them
     * in index order, not arrival order.
     */
    private final SparseArray<byte[]> packages = new SparseArray<>();
    /**
     * transactionLength is the total declared by the first packet and is 0 until one is seen;
     * currentLength is the number of bytes collected so far.
     */
    private int transactionLength, currentLength;
    private boolean ackRequired, control;

    public enum Result { DONE, FAILED, CONTINUE }

    /**
     * Returns -1 for an empty packet, else the high nibble of byte 0, e.g. 0x3A gives 3.
     */
    public static int getTransactionID(byte[] data) {
        return data.length < 1 ? -1 : data[0] >> 4 & 0x0F;
    }

    public Result parse(byte[] data) {
        // The low nibble is the packet index, used as the storage key.
        int id = data[0] & 0x0F;
        switch ((byte) (data[1] >> 5 & 0x07)) {
            // Ack variants set the flag and fall through to the matching no-ack case.
            case Splitter.TYPE_FIRST_ACK: ackRequired = true;
            case Splitter.TYPE_FIRST_NO_ACK: {
                int length = data[1] & 0x1F;
                // A first packet must be its payload length plus header plus two length bytes
                // long, come before any other first packet, and use an unused index. The total is
                // little-endian in bytes 2-3, e.g. 0x28, 0x00 gives 40.
                if (data.length == length + 2 + 2 && transactionLength == 0 && packages.get(id) == null) {
                    transactionLength = ((data[3] & 0xFF) << 8) | (data[2] & 0xFF);
                    byte[] packet = Arrays.copyOfRange(data, 4, data.length);
                    packages.put(id, packet);
                    currentLength = packet.length;
                    return  currentLength > transactionLength ? Result.FAILED : Result.CONTINUE;
                }
                return Result.FAILED;
            }

            case Splitter.TYPE_CONTINUATION: {
                int length = data[1] & 0x1F;
                // Continuations are accepted only after a first packet and only for an index not
                // yet seen; going past the declared total fails.
                if (data.length == length + 2 && transactionLength != 0 && packages.get(id) == null) {
                    byte[] pack = Arrays.copyOfRange(data, 2, data.length);
                    packages.put(id, pack);
                    currentLength += pack.length;
                    return currentLength > transactionLength ? Result.FAILED : Result.CONTINUE;
                }
                return Result.FAILED;
            }

            case Splitter.TYPE_LAST_ACK: ackRequired = true;
            case Splitter.TYPE_LAST_NO_ACK: {
                int length = data[1] & 0x1F;
                if (data.length == length + 2 && transactionLength != 0 && packages.get(id) == null) {
                    byte[] pack = Arrays.copyOfRange(data, 2, data.length);
                    packages.put(id, pack);
                    currentLength += pack.length;
                    // The last packet must bring the count exactly to the total: with a total of
                    // 40, 16 + 18 + 6 gives DONE, and any other sum gives FAILED.
                    return currentLength == transactionLength ? Result.DONE : Result.FAILED;
                }
                return Result.FAILED;
            }
            case Splitter.TYPE_SINGLE_ACK: ackRequired = true;
            case Splitter.TYPE_SINGLE_NO_ACK: {
                int length = data[1] & 0x1F;
                if (data.length == length + 2) {
                    // Single and control payloads are stored under index 0 as the whole
                    // transaction.
                    packages.put(0, Arrays.copyOfRange(data, 2, data.length));
                    return Result.DONE;
                }
                return Result.FAILED;
            }
            case Splitter.TYPE_CONTROL: {
                int length = data[1] & 0x1F;
                // A control packet carries exactly one payload byte, the error code that getError
                // reads.
                if(length != 1 || data.length != length + 2) return Result.FAILED;
                control = true;
                packages.put(0, Arrays.copyOfRange(data, 2, data.length));
                return Result.DONE;
            }
        }

        return null;
    }

    /**
     * Returns null only if writing to the stream throws.
     */
    public Transaction getTransaction() {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            for (int i = 0; i < packages.size(); i++)
                baos.write(packages.valueAt(i));
            return new Transaction(control, ackRequired, baos.toByteArray());
        } catch (IOException e) {
            return null;
        }
    }

    public static class Transaction {
        private final boolean ackRequired, control;
        private final byte[] data;

        public Transaction(boolean control, boolean ackRequired, byte[] data) {
            this.control = control;
            this.ackRequired = ackRequired;
            this.data = data;
        }

        public HUDProtocol.BLE_PB_ERR_T getError() {
            // Maps the first payload byte to the error enum; protobuf's forNumber returns null for
            // an unknown code.
            return HUDProtocol.BLE_PB_ERR_T.forNumber(data[0]);
        }

        public HUDProtocol.ResponseMessage getMessage() {
            try {
                // Returns null when the bytes are not a valid ResponseMessage.
                return HUDProtocol.ResponseMessage.parseFrom(data);
            } catch (InvalidProtocolBufferException e) {
                return null;
            }
        }

        public boolean isControl() {
            return control;
        }

        public boolean isAckRequired() {
            return ackRequired;
        }
    }
}
