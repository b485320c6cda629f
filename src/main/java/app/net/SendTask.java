package app.net;

import app.packet.Packet;
import app.packet.ReadResult;
import app.packet.SessionHeader;
import app.session.Pipe;
import app.transport.SmsIoException;
import app.transport.Transport;
import java.io.IOException;
import java.util.Enumeration;
import model.Position;
import model.PositionList;
import persistence.Persistable;
import store.RecordStore;
import support.ClassRegistry;

/**
 * Sending data
 */
public class SendTask {
	private Pipe pipe;

	private RecordStore store;

	private Position sender;
	private Position idPosition;

	private long transportKey = -1;

	private Persistable message;

	private Transport cachedTransport;

	private PositionList playerList;

	private SendTask(Pipe pipe, RecordStore store) {
		this.pipe = pipe;
		this.store = store;
	}

	public SendTask(Pipe pipe, RecordStore store, Position sender,
			Persistable message, PositionList playerList) {
		this(pipe, store);
		this.sender = sender;
		this.message = message;
		this.playerList = playerList;
	}

	public SendTask(Pipe pipe, RecordStore store, Position sender,
			Persistable message, PositionList playerList, Position idFrom) {
		this(pipe, store, sender, message, playerList);
		this.idPosition = idFrom;
	}

	public SendTask(Pipe pipe, RecordStore store, Position sender,
			Persistable message, PositionList playerList, long transportKey) {
		this(pipe, store, sender, message, playerList);
		this.transportKey = transportKey;
	}

	/**
	 * Falls back to the receiver's current key when no transport key was given (-1) or the receiver
	 * has no entry for that key. Any failure while building the transport is reported as
	 * SmsIoException.
	 */
	private Transport createTransport(Position receiver, long transportKey)
			throws SmsIoException {
		long id = transportKey != -1 && receiver.getEntry(transportKey) != null ? transportKey
				: receiver.getCurrentKey();

		try {
			Transport transport = (Transport) ClassRegistry.getInstance()
					.createInstance(id);
			transport.fromProperties(receiver.getEntry(id));
			return transport;
		} catch (Exception e) {
			throw new SmsIoException();
		}
	}

	public final void send() {
		dispatch();
	}

	/**
	 * Sends one packet to every receiver in the list. A failure for one receiver is printed and
	 * the loop moves on to the next.
	 */
	private void dispatch() {
		Transport localTransport = null;
		try {
			// If the sender's own transport can't be built, localTransport stays null and the packet
			// is built without one.
			localTransport = (Transport) ClassRegistry.getInstance()
					.createInstance(sender.getCurrentKey());
			localTransport.fromProperties(sender.getCurrentEntry());
		} catch (Exception ignore) {
		}

		Enumeration en = playerList.enumerate();

		// The same header object is reused for every receiver, and only its receiver id changes
		// each time through the loop.
		SessionHeader header = new SessionHeader(sender.getId(), 0, message);
		Packet packet = new Packet(header, localTransport);

		while (en.hasMoreElements()) {
			try {
				Position receiver = (Position) en.nextElement();
				// cachedTransport is never assigned here, so a new transport is created for each
				// receiver.
				Transport transport = cachedTransport == null ? createTransport(
						receiver, transportKey) : cachedTransport;
				// When idFrom was given, every receiver sees that position's id instead of its
				// own.
				header.setReceiverId(idPosition == null ? receiver.getId()
						: idPosition.getId());

				// The packet is serialized again for each receiver, sized to that transport's
				// limit.
				ReadResult readResult = store.serialize(packet, transport
						.getMaxPacketSize());

				pipe.pump(readResult.getStream(), transport, readResult
						.getDataLength());
			} catch (IOException e) {
				System.out.println("Gluk !!!");
				e.printStackTrace();
			}
		}
	}
}
