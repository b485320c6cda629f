/*
 * Round-trips a packet through RecordStore's serialize and deserialize, and checks how the payload
 * comes back for different sender ids. The player's own packet returns with every grid and
 * transport field intact. Another account's packet leaves the grid at zeros. A sender id of -1
 * gives a PersistentWrapper payload. Each test builds its packet through roundTrip.
 */
package store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import account.Account;
import app.net.MessageHub;
import app.packet.Packet;
import app.packet.ReadResult;
import app.packet.SessionHeader;
import app.screen.ScreenFactory;
import app.transport.Transport;
import java.io.DataInputStream;
import org.junit.Test;
import persist.GridRecord;
import persistence.PersistentWrapper;
import support.PropertySet;

public class RecordStoreTest {
	private final Account player = account("alice");

	/**
	 * Field initializers run in textual order, so player exists before the hub is created for it.
	 */
	private final MessageHub hub = ScreenFactory.getInstance().createHub(player);

	private final byte[][] cells = new byte[8][8];

	private static Account account(String name) {
		Account account = new Account(name, "pw", 0, 1);
		PropertySet entry = new PropertySet();
		entry.putString("gateAddress", "203.0.113.1");
		entry.putInt("uin", account.getId());
		account.addEntry(54L, entry);
		return account;
	}

	/** Serializes a packet the way SendTask builds it, from the player to the partner. */
	private Packet roundTrip(int senderId) throws Exception {
		Transport transport = new Transport();
		transport.fromProperties(player.getCurrentEntry());
		// One nonzero cell lets the other-sender test tell a grid that was read from one left all
		// zero.
		cells[2][3] = 0x46;
		GridRecord grid = new GridRecord(77, (byte) -1, 3, (byte) -1, cells);
		Packet packet = new Packet(new SessionHeader(senderId, account("bob").getId(), grid), transport);
		RecordStore store = RecordStore.create(hub);
		ReadResult result = store.serialize(packet, transport.getMaxPacketSize());
		// Reads exactly the reported data length from the stream, so deserialize gets only the
		// packet's bytes.
		byte[] bytes = new byte[result.getDataLength()];
		new DataInputStream(result.getStream()).readFully(bytes);
		return store.deserialize(bytes);
	}

	@Test
	public void packetFromLocalPlayerComesBackEqual() throws Exception {
		Packet back = roundTrip(player.getId());
		GridRecord grid = (GridRecord) back.getHeader().getPayload();
		assertEquals(77, grid.getGameId());
		assertEquals(-1, grid.getKind());
		assertEquals(3, grid.getMoveCount());
		assertEquals(-1, grid.getFlags());
		assertArrayEquals(cells, grid.getCells());
		assertEquals(player.getId(), back.getHeader().getSenderId());
		assertEquals(account("bob").getId(), back.getHeader().getReceiverId());
		assertEquals(player.getId(), back.getTransport().getUin());
		assertEquals("203.0.113.1", back.getTransport().toProperties().getString("gateAddress"));
	}

	@Test
	public void packetFromAnotherSenderLeavesPayloadUnread() throws Exception {
		// Here the receiver keeps the payload unread, so its fields stay at their defaults.
		GridRecord grid = (GridRecord) roundTrip(account("carol").getId()).getHeader().getPayload();
		assertEquals(0, grid.getGameId());
		assertEquals(0, grid.getCells()[2][3]);
	}

	@Test
	public void packetFromNobodyIsWrapped() throws Exception {
		assertTrue(roundTrip(-1).getHeader().getPayload() instanceof PersistentWrapper);
	}
}
