/*
 * Stores an int id together with an Account as one record; save writes the id first and then hands
 * the stream to the account, and load reads them back in that same order.
 */
package persist;

import account.Account;
import persistence.Persistable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Запис з ідентифікатором та обліковим записом.
 */
public class AccountRecord implements Persistable {
	
	private int id;
	private Account acc;
	
	
	public AccountRecord() {
		// The default constructor creates an empty Account so that load has an object to fill.
		this.acc = new Account();
	}
	
	public AccountRecord(int id, Account acc) {
		this.id = id;
		this.acc = acc;
	}
	
	
	
	public final int getId() {
		return id;
	}
	
	public final Account getAccount() {
		return this.acc;
	}
	
	
	
	
	@Override
	public final void load(DataInputStream dis) throws IOException {
		
		id = dis.readInt();
		acc.readFrom(dis);
	}

	@Override
	public final void save(DataOutputStream dos) throws IOException {

		dos.writeInt(id);
		acc.writeTo(dos);
	}

	@Override
	public final long typeId() {
		return 205;
	}
	
}
