/*
 * A property set that also carries an integer id and a table of property sets keyed by long, one
 * of which can be marked current. Equality and hash code depend on the id alone, and a negative id
 * marks the position as temporary. It is serialized as id, current key, entries table, then the
 * inherited properties.
 */
package model;

import serial.ObjectReader;
import serial.ObjectWriter;
import support.PropertySet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

public class Position extends PropertySet {

	private int id;
	private long currentKey;
	private Hashtable entries = new Hashtable();

	public final static boolean isTemporaryId(int id) {
		return id < 0;
	}

	public Position() {
		// -1 stands for no selection until a stored key is chosen; getCurrentEntry then returns
		// null unless an entry was stored under -1.
		currentKey = -1;
	}

	public Position(int id) {
		this();
		this.id = id;
	}

	public final boolean containsEntry(long key) {
		return entries.containsKey(new Long(key));
	}

	public final void putEntry(long key, PropertySet props) {
		entries.put(new Long(key), props);
	}

	public final long getCurrentKey() {
		return currentKey;
	}

	public final void setCurrentKey(long key) {
		// Keys with no entry are ignored, leaving the previous current key in place.
		if (containsEntry(key)) {
			currentKey = key;
		}
	}

	public final void addEntry(long key, PropertySet props) {
		entries.put(new Long(key), props);
		setCurrentKey(key);
	}

	public final PropertySet getEntry(long key) {
		return (PropertySet) entries.get(new Long(key));
	}

	public final PropertySet getCurrentEntry() {
		return getEntry(currentKey);
	}

	public final int getId() {
		return id;
	}

	public final boolean isTemporary() {
		return isTemporaryId(id);
	}

	public final void readFrom(DataInputStream in) throws IOException {
		ObjectReader oin = new ObjectReader(in);

		id = in.readInt();
		currentKey = in.readLong();
		entries = (Hashtable) oin.readObject();

		// The inherited values are read last, matching the order in which writeTo writes them.
		super.readFrom(in);
	}

	public final void writeTo(DataOutputStream out) throws IOException {
		ObjectWriter oout = new ObjectWriter(out);

		out.writeInt(id);
		out.writeLong(currentKey);
		oout.writeObject(entries);

		super.writeTo(out);
	}

	public long getTypeCode() {
		return 1;
	}

	public final boolean equals(Object obj) {
		if (obj instanceof Position)  {
			return ((Position) obj).getId() == id;
		} else {
			return false;
		}
	}

	public final int hashCode() {
		return id;
	}

	public final String toString() {
		return Integer.toString(id);
	}
}
