package app.session;

import app.net.MessageHub;
import app.packet.Packet;
import app.transport.Transport;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import javax.microedition.io.StreamConnection;
import model.Position;
import store.RecordStore;

/**
 * Carries serialized packets between a hub and the gate. Each connection to the gate starts with
 * a byte that says what it is for: PACKET, followed by the receiver's uin and one packet of the
 * given length, or LISTEN, followed by a uin, after which the gate sends each packet for that uin
 * as its length and its bytes.
 */
public class Pipe {
	public static final byte PACKET = 1;
	public static final byte LISTEN = 2;

	private MessageHub hub;

	private RecordStore store;

	private StreamConnection listener;

	private boolean closed;

	private Pipe(MessageHub hub, RecordStore store) {
		this.hub = hub;
		this.store = store;
	}

	public static final Pipe create(MessageHub hub, RecordStore store) {
		return new Pipe(hub, store);
	}

	/**
	 * Sends one serialized packet to the transport's gate, addressed to the transport's uin.
	 */
	public final void pump(InputStream data, Transport transport, int length) throws IOException {
		// The whole packet is read before the connection opens, so a short stream ends in
		// EOFException and nothing reaches the gate.
		byte[] bytes = new byte[length];
		new DataInputStream(data).readFully(bytes);
		StreamConnection connection = transport.open();
		try {
			DataOutputStream out = connection.openDataOutputStream();
			out.writeByte(PACKET);
			out.writeInt(transport.getUin());
			out.writeInt(length);
			out.write(bytes);
			// Closing the data stream flushes the packet out before the connection itself is
			// closed.
			out.close();
		} finally {
			connection.close();
		}
	}

	/**
	 * Listens for the packets the gate delivers to the transport's uin and hands each to the hub,
	 * until close ends the connection.
	 */
	public final void listen(Transport transport) throws IOException {
		StreamConnection connection = transport.open();
		// The closed check and storing the listener happen under the lock close takes. A close
		// that races with the open either finds the listener and closes it, or listen sees closed
		// and returns.
		synchronized (this) {
			if (closed) {
				connection.close();
				return;
			}
			listener = connection;
		}
		try {
			DataOutputStream out = connection.openDataOutputStream();
			out.writeByte(LISTEN);
			out.writeInt(transport.getUin());
			out.flush();
			DataInputStream in = connection.openDataInputStream();
			while (true) {
				// Each delivery is a four-byte length and then that many bytes. The loop only ends
				// by an exception, such as EOFException when the gate hangs up or an IOException
				// after close.
				byte[] bytes = new byte[in.readInt()];
				in.readFully(bytes);
				try {
					Packet packet = store.deserialize(bytes);
					hub.receive(packet.getHeader().getPayload(), new Position(packet.getHeader()
							.getSenderId()));
				} catch (RuntimeException e) {
					// One packet that can't be read or handled does not end the listening.
					e.printStackTrace();
				}
			}
		} finally {
			// Runs on every exit, so the pipe is marked closed and a later listen returns at once.
			close();
		}
	}

	/**
	 * Can be called more than once, and before listen has opened anything.
	 */
	public final synchronized void close() {
		closed = true;
		if (listener != null) {
			try {
				listener.close();
			} catch (IOException ignore) {
			}
			listener = null;
		}
	}
}
