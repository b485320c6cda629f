/*
 * Holds an int and a boolean and stores them as five bytes, the int first and the boolean as one
 * byte after it.
 */
package persist;

import persistence.Persistable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Простей клас який зберігає пару даних.<br>
 */
public class PairRecord implements Persistable {

	private int number;
	private boolean flag;
	
	
	public PairRecord() {
	}
	
	public PairRecord(int number, boolean flag) {
		this.number = number;
		this.flag = flag;
		
	}
	

	@Override
	public final void load(DataInputStream dis) throws IOException {
		// The read order matches save; reading the boolean first would shift every byte of the
		// record.
		this.number = dis.readInt();
		this.flag = dis.readBoolean();
		
	}

	@Override
	public final void save(DataOutputStream dos) throws IOException {
		dos.writeInt(this.number);
		dos.writeBoolean(this.flag);
	}

	@Override
	public final long typeId() {
		return 206;
	}
	
	
	
}
