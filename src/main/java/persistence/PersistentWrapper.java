/*
 * Adapts a Packet to Persistable: save and load pass the stream to the packet's writeTo and
 * readFrom, and the type id is always 101.
 */
package persistence;

import app.packet.Packet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PersistentWrapper implements Persistable {
	private Packet delegate = new Packet();

	public PersistentWrapper() {
	}

	public PersistentWrapper(Packet packet) {
		delegate = packet;
	}
	
	public final void save(DataOutputStream out) throws IOException {
		delegate.writeTo(out);
	}

	public final void load(DataInputStream in) throws IOException {
		delegate.readFrom(in);
	}
	
	public final long typeId() {
		return 101;
	}
}
