package serial;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * An object that writes its fields to a stream and reads them back, known by its type code.
 */
public interface Streamable {
	/**
	 * Must read exactly what writeTo wrote, in the same order.
	 */
	public void readFrom(DataInputStream in) throws IOException;

	public void writeTo(DataOutputStream out) throws IOException;

	public long getTypeCode();
}
