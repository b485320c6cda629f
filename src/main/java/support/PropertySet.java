package support;

import serial.ObjectReader;
import serial.ObjectWriter;
import serial.Streamable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

/**
 * <b>Class</b> represents a rather generic, dynamic container class able to
 * contain arbitrary Java objects and arbitrary primitives using String keys
 * under which the corresponding entries are stored.
 */

public class PropertySet implements Storable, Streamable {

	/**
	 * Keys are property names; ints are boxed as Integer.
	 */
	private Hashtable values = new Hashtable();

	public final void putInt(String property, int value) {
		values.put(property, new Integer(value));
	}

	public final void putString(String property, String value) {
		values.put(property, value);
	}

	public final void putObject(String property, Object value) {
		values.put(property, value);
	}

	/**
	 * Throws NullPointerException if the property is missing or holds something other than an
	 * Integer.
	 */
	public final int getInt(String property) {
		return ((Integer) values.get(property)).intValue();
	}

	/**
	 * Returns any value's string form; a missing property throws NullPointerException.
	 */
	public final String getString(String property) {
		return values.get(property).toString();
	}

	public void readFrom(DataInputStream in) throws IOException {
		this.values = (Hashtable) new ObjectReader(in).readObject();
	}

	public void writeTo(DataOutputStream out) throws IOException {
		new ObjectWriter(out).writeObject(values);
	}

	public long getTypeCode() {
		return 5;
	}
}
