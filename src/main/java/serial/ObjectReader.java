/*
 * Rebuilds values from the tagged stream that ObjectWriter produces. readObject reads one tag
 * byte, dispatches on it, and recurses for the elements of a Vector or Hashtable. readInt passes
 * an untagged int straight through. Values must be read in the order they were written, because
 * nothing but the tag marks where one value ends.
 */
package serial;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;
import support.ClassRegistry;

/**
 * Reads back what ObjectWriter wrote. A Streamable is created by its type code through the
 * ClassRegistry and then reads its own fields.
 */
public class ObjectReader {
	private DataInputStream in;

	public ObjectReader(DataInputStream in) {
		this.in = in;
	}

	public final int readInt() throws IOException {
		return in.readInt();
	}

	public final Object readObject() throws IOException {
		byte tag = in.readByte();
		switch (tag) {
		case ObjectWriter.NULL:
			return null;
		case ObjectWriter.STRING:
			return in.readUTF();
		case ObjectWriter.INTEGER:
			return new Integer(in.readInt());
		case ObjectWriter.LONG:
			return new Long(in.readLong());
		case ObjectWriter.VECTOR: {
			int size = in.readInt();
			Vector items = new Vector(size);
			for (int i = 0; i < size; i++) {
				items.addElement(readObject());
			}
			return items;
		}
		case ObjectWriter.HASHTABLE: {
			int size = in.readInt();
			Hashtable table = new Hashtable();
			for (int i = 0; i < size; i++) {
				// The key goes into a local first so that the two readObject calls consume the
				// stream in the writer's key-then-value order.
				Object key = readObject();
				table.put(key, readObject());
			}
			return table;
		}
		case ObjectWriter.STREAMABLE: {
			long typeCode = in.readLong();
			Streamable item;
			try {
				// Any failure to create or cast the instance becomes an IOException that names the
				// code. That covers a code the registry cannot create and a class that is not
				// Streamable.
				item = (Streamable) ClassRegistry.getInstance().createInstance(typeCode);
			} catch (Exception e) {
				throw new IOException("Unknown type code " + typeCode);
			}
			item.readFrom(in);
			return item;
		}
		default:
			throw new IOException("Unknown tag " + tag);
		}
	}
}
