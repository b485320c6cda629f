/*
 * Listens for incoming data on a background thread. run builds the transport for the chosen key
 * from the local player's entry and hands it to the pipe's listen. Any exception ends the thread
 * silently.
 */
package app.net;

import app.session.Pipe;
import app.transport.Transport;
import model.Position;
import support.ClassRegistry;

/**
 * Async request thread
 */
public class ResponseThread extends Thread {
	private Pipe pipe;
	private long transportKey;
	private Position peer;

	public ResponseThread(Pipe pipe, MessageHub hub, Position sender, long transportKey) {
		this.pipe = pipe;
		this.peer = hub.getLocalPlayer();
		// -1 selects the sender's current key.
		this.transportKey = transportKey == -1 ? sender.getCurrentKey() : transportKey;
	}

	public final void run() {
		try {
			Transport transport = (Transport) ClassRegistry.getInstance()
					.createInstance(transportKey);
			transport.fromProperties(peer.getEntry(transportKey));

			pipe.listen(transport);
		} catch (Exception ignore) {
		}
	}
}
