/*
 * Cuts messages into packets with Splitter and rebuilds them with Merger, checking the packet
 * count, transaction id, ack flag and that the rebuilt protobuf equals the sent one. It also makes
 * a Merger fail on a repeated packet or on a packet without its start, reads hand-built control
 * packets, and feeds advertisements built from raw AD structures to HUDDevice.confirmAdvData.
 */
package com.ixvibex.digadeshud.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixvibex.protocol.HUDProtocol;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The framing every message to and from the HUD goes through, and the advertisement check the
 * scan rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class FramingTest {

	/**
	 * Asks the splitter for packets 0, 1, 2 and so on, passing 20 each time, until it returns
	 * null, and returns them in order.
	 */
	private static List<byte[]> split(Splitter splitter, byte[] message) {
		List<byte[]> packets = new ArrayList<>();
		for (int index = 0; ; index++) {
			byte[] packet = splitter.chunk(message, index, 20);
			if (packet == null) return packets;
			packets.add(packet);
		}
	}

	private static byte[] message(int length) {
		byte[] message = new byte[length];
		// Seven is odd, so i * 7 + 3 gives a different byte at each of the first 256 positions.
		for (int i = 0; i < length; i++) message[i] = (byte) (i * 7 + 3);
		return message;
	}

	@Test
	public void singlePacketRoundTrip() {
		HUDProtocol.ResponseMessage response = HUDProtocol.ResponseMessage.newBuilder()
				.setTStatusDataReadOnly(HUDProtocol.StatusDataRead_T.newBuilder()
						.setEBattState(HUDProtocol.DISP_BAT_STATE_T.DISP_BAT_STATE_LOW))
				.build();
		List<byte[]> packets = split(new Splitter(5, true), response.toByteArray());
		assertEquals(1, packets.size());
		// The transaction id given to the Splitter can be read from each packet on its own.
		assertEquals(5, Merger.getTransactionID(packets.get(0)));

		Merger merger = new Merger();
		assertEquals(Merger.Result.DONE, merger.parse(packets.get(0)));
		Merger.Transaction transaction = merger.getTransaction();
		// The second Splitter argument comes back as isAckRequired: true here, false in
		// multiPacketMessageIsRebuilt.
		assertTrue(transaction.isAckRequired());
		assertFalse(transaction.isControl());
		assertEquals(response, transaction.getMessage());
	}

	@Test
	public void multiPacketMessageIsRebuilt() {
		// 4000000000, 200, 300 and 70000 lie beyond the signed 32-bit, signed 8-bit, unsigned
		// 8-bit and 16-bit ranges in turn, and the cast makes the first -294967296. Equality after
		// merging shows they all survive the split.
		HUDProtocol.ResponseMessage response = HUDProtocol.ResponseMessage.newBuilder()
				.setTConfigDataReadOnly(HUDProtocol.ConfigDataRead_T.newBuilder()
						.setUlSerialNumber((int) 4000000000L).setUcHwRevision(200).setUcSwFeatureRevision(300).setUiSwRevision(70000))
				.setTStatusDataReadOnly(HUDProtocol.StatusDataRead_T.newBuilder()
						.setEBattState(HUDProtocol.DISP_BAT_STATE_T.DISP_BAT_STATE_EMPTY))
				.build();
		List<byte[]> packets = split(new Splitter(3, false), response.toByteArray());
		assertEquals(2, packets.size());
		for (byte[] packet : packets) {
			assertTrue(packet.length <= Splitter.MTU_LENGTH);
			assertEquals(3, Merger.getTransactionID(packet));
		}

		Merger merger = new Merger();
		// CONTINUE means the merger holds part of a message, and getTransaction is read only after
		// DONE.
		assertEquals(Merger.Result.CONTINUE, merger.parse(packets.get(0)));
		assertEquals(Merger.Result.DONE, merger.parse(packets.get(1)));
		assertFalse(merger.getTransaction().isAckRequired());
		assertEquals(response, merger.getTransaction().getMessage());
	}

	@Test
	public void mergerFailsOnRepeatedOrMissingPackets() {
		List<byte[]> packets = split(new Splitter(1, true), message(40));
		assertEquals(3, packets.size());
		Merger repeated = new Merger();
		repeated.parse(packets.get(0));
		assertEquals(Merger.Result.CONTINUE, repeated.parse(packets.get(1)));
		// Feeding the second packet again, instead of the third, fails the merger.
		assertEquals(Merger.Result.FAILED, repeated.parse(packets.get(1)));

		// The last packet alone, without the first one that declares the total, fails.
		assertEquals(Merger.Result.FAILED, new Merger().parse(packets.get(2)));
	}

	@Test
	public void controlPacket() throws HUDException {
		// A control packet built by hand, with id 9 shifted into the upper four bits of the first
		// byte and TYPE_CONTROL shifted into the second byte from bit 5 up. Merger takes it as a
		// complete transaction on its own.
		byte[] ack = {(byte) (9 << 4), (byte) (Splitter.TYPE_CONTROL << 5 | 1), 0};
		Splitter.ControlPackage control = Splitter.verifyControlPackage(ack);
		assertEquals(9, control.id);
		assertEquals(HUDProtocol.BLE_PB_ERR_T.BLE_PB_ERR_PACKET_COMPLETE, control.error);

		Merger merger = new Merger();
		assertEquals(Merger.Result.DONE, merger.parse(ack));
		assertTrue(merger.getTransaction().isControl());
		assertEquals(HUDProtocol.BLE_PB_ERR_T.BLE_PB_ERR_PACKET_COMPLETE, merger.getTransaction().getError());
	}

	@Test(expected = HUDException.class)
	public void controlPacketOfWrongTypeIsRefused() throws HUDException {
		// The same layout, but with TYPE_SINGLE_ACK in the type bits, which verifyControlPackage
		// refuses with HUDException.
		Splitter.verifyControlPackage(new byte[] {0, (byte) (Splitter.TYPE_SINGLE_ACK << 5 | 1), 0});
	}

	/**
	 * A flags structure. advertisementOfAnotherDevice swaps it for one whose last byte is zero,
	 * which removes the discoverable LE flags.
	 */
	private static final byte[] FLAGS = {0x02, 0x01, 0x06};

	/**
	 * Joins the structures in the order given, so a test can place the flags before or after the
	 * UUID.
	 */
	private static byte[] advertisement(byte[]... structures) {
		int length = 0;
		for (byte[] structure : structures) length += structure.length;
		byte[] data = new byte[length];
		int position = 0;
		for (byte[] structure : structures) {
			System.arraycopy(structure, 0, data, position, structure.length);
			position += structure.length;
		}
		return data;
	}

	/** The HUD service UUID, least significant byte first, as it is sent on air. */
	private static byte[] serviceUuidOnAir(byte type) {
		// Length byte 17 counts the type byte and the 16 UUID bytes after it, 18 bytes in all.
		// Each half is written lowest byte first, with the least significant half at offset 2.
		byte[] structure = new byte[18];
		structure[0] = 17;
		structure[1] = type;
		long most = HUDManager.SERVICE_UUID.getMostSignificantBits(), least = HUDManager.SERVICE_UUID.getLeastSignificantBits();
		for (int i = 0; i < 8; i++) {
			structure[2 + i] = (byte) (least >> (8 * i));
			structure[10 + i] = (byte) (most >> (8 * i));
		}
		return structure;
	}

	@Test
	public void advertisementOfTheHud() {
		// The short id d190 in a complete list of 16-bit UUIDs.
		assertTrue(HUDDevice.confirmAdvData(advertisement(FLAGS, new byte[] {0x05, 0x03, 0x0D, 0x18, (byte) 0x90, (byte) 0xD1})));
		// The full UUID, in a list of 128-bit service UUIDs and as a solicitation.
		assertTrue(HUDDevice.confirmAdvData(advertisement(FLAGS, serviceUuidOnAir((byte) 0x07))));
		// Here the flags come after the UUID, so their position does not matter.
		assertTrue(HUDDevice.confirmAdvData(advertisement(serviceUuidOnAir((byte) 0x15), FLAGS)));
	}

	@Test
	public void advertisementOfAnotherDevice() {
		assertFalse(HUDDevice.confirmAdvData(advertisement(FLAGS, new byte[] {0x03, 0x03, 0x0D, 0x18})));
		// The HUD's UUID without discoverable LE flags.
		assertFalse(HUDDevice.confirmAdvData(advertisement(new byte[] {0x02, 0x01, 0x00}, serviceUuidOnAir((byte) 0x07))));
		// Null data gives false rather than an exception.
		assertFalse(HUDDevice.confirmAdvData(null));
	}
}
