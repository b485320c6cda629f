/*
 * Holds positions keyed by their id, plus the id of the current one, and streams both.
 * createPosition only builds a position whose single entry is the transport's properties under its
 * type code. That position is stored only once it is passed to putPosition, which replaces any
 * position with the same id.
 */
package model;

import app.transport.Transport;
import serial.ObjectReader;
import serial.ObjectWriter;
import serial.Streamable;
import support.CollectionUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public class PositionList implements Streamable {
	private Hashtable elements = new Hashtable();
	private int currentId = -1;

	public PositionList() {
	}

	public PositionList(PositionList other) {
		currentId = other.currentId;
		// Copies the table but not the positions, so both lists share the same Position objects.
		elements = CollectionUtils.copyOf(other.elements);
	}

	public final Enumeration enumerate() {
		return elements.elements();
	}

	public final Position createPosition(int id, Transport transport) {
		Position result = new Position(id);
		result.putEntry(transport.getTypeCode(), transport.toProperties());
		return result;
	}

	public final Position getCurrent() {
		return getPosition(currentId);
	}

	public final Position getPosition(int id) {
		return (Position) elements.get(new Integer(id));
	}

	public final void putPosition(Position pos) {
		elements.put(new Integer(pos.getId()), pos);
	}

	public final void removePosition(Position pos) throws ModelException {
		if (pos != null) {
			elements.remove(new Integer(pos.getId()));
		}
	}

	public final void readFrom(DataInputStream in) throws IOException {
		ObjectReader oin = new ObjectReader(in);

		currentId = oin.readInt();
		// Merges the read table into the existing one: positions absent from the stream are kept,
		// and matching ids are overwritten.
		CollectionUtils.copyInto((Hashtable) oin.readObject(), elements);
	}

	public final void writeTo(DataOutputStream out) throws IOException {
		ObjectWriter oout = new ObjectWriter(out);

		oout.writeInt(currentId);
		oout.writeObject(elements);
	}

	public final String toString() {
		return elements.toString();
	}

	public final long getTypeCode() {
		return 2;
	}
}
