/*
 * Serializes values for ObjectReader as a tag byte followed by the value's data. It recurses into
 * Vector elements and Hashtable key-value pairs, so nested containers are written depth first. A
 * Streamable carries its type code, so the reader can recreate it through ClassRegistry before it
 * reads its own fields.
 */
package serial;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Writes each object behind a tag byte: null, String, Integer, Long, Vector and Hashtable with
 * their elements, and any Streamable as its type code followed by its own writeTo.
 */
public class ObjectWriter {
	/**
	 * ObjectReader switches on these same constants, so each value must stay distinct and match
	 * what the reader expects.
	 */
	static final byte NULL = 0;
	static final byte STRING = 1;
	static final byte INTEGER = 2;
	static final byte LONG = 3;
	static final byte VECTOR = 4;
	static final byte HASHTABLE = 5;
	static final byte STREAMABLE = 6;

	private DataOutputStream out;

	public ObjectWriter(DataOutputStream out) {
		this.out = out;
	}

	public final void writeInt(int value) throws IOException {
		out.writeInt(value);
	}

	public final void writeObject(Object value) throws IOException {
		if (value == null) {
			out.writeByte(NULL);
		} else if (value instanceof String) {
			out.writeByte(STRING);
			out.writeUTF((String) value);
		} else if (value instanceof Integer) {
			out.writeByte(INTEGER);
			out.writeInt(((Integer) value).intValue());
		} else if (value instanceof Long) {
			out.writeByte(LONG);
			out.writeLong(((Long) value).longValue());
		} else if (value instanceof Vector) {
			Vector items = (Vector) value;
			out.writeByte(VECTOR);
			// The size comes before the elements so that the reader knows how many to read. For
			// example, a two-element Vector is written as tag 4, int 2, then two tagged values.
			out.writeInt(items.size());
			for (int i = 0; i < items.size(); i++) {
				writeObject(items.elementAt(i));
			}
		} else if (value instanceof Hashtable) {
			Hashtable table = (Hashtable) value;
			out.writeByte(HASHTABLE);
			out.writeInt(table.size());
			// Pairs follow the table's enumeration order, so their order in the stream is not
			// fixed. The reader only puts them into a new Hashtable, so the order does not matter.
			Enumeration keys = table.keys();
			while (keys.hasMoreElements()) {
				Object key = keys.nextElement();
				writeObject(key);
				writeObject(table.get(key));
			}
		} else if (value instanceof Streamable) {
			out.writeByte(STREAMABLE);
			out.writeLong(((Streamable) value).getTypeCode());
			((Streamable) value).writeTo(out);
		} else {
			// Any other type, arrays included, ends the write with an exception instead of being
			// skipped.
			throw new IOException("Can't write " + value.getClass().getName());
		}
	}
}
