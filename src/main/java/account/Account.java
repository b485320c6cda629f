package account;

import model.Position;

public class Account extends Position {
	
	public Account() {}

	public Account(String name, String password, int type, int state) {
		// The id is built from the name's hash, so equal names always give equal ids. The mask keeps
		// it non-negative where Math.abs of Integer.MIN_VALUE stays negative.
		super(Math.abs(name.hashCode()) & Integer.MAX_VALUE);

		putString("name", name);
		putString("password", password);
		putInt("type", type);
		putInt("state", state);
	}
	
	public final String getName() {
		return this.getString("name");
	}
	
	public final int getType() {
		return this.getInt("type");
	}
	
	public final int getState() {
		return this.getInt("state");
	}
	
	public final void setState(int state) {
		this.putInt("state", state);
	}
	
	@Override
	public final long getTypeCode() {
		return 501;
	}
	
}
