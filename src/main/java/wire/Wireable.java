package wire;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A part of a packet as it travels on the wire.
 */
public interface Wireable {
	/**
	 * Reads back exactly what writeTo writes.
	 */
	public void readFrom(DataInputStream is) throws IOException;

	public void writeTo(DataOutputStream os) throws IOException;

	public long getSize();
}
