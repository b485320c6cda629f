package persistence;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import serial.Streamable;

/**
 * Marks objects that can write themselves to an output stream and read
 * themselves back from an input stream.
 */
public interface Persistable extends Streamable {
	public void load(DataInputStream dis) throws IOException;

	public void save(DataOutputStream dos) throws IOException;

	public long typeId();

	/**
	 * Streamable's methods fall through to the Persistable ones.
	 */
	public default void readFrom(DataInputStream in) throws IOException {
		load(in);
	}

	public default void writeTo(DataOutputStream out) throws IOException {
		save(out);
	}

	public default long getTypeCode() {
		return typeId();
	}
}
