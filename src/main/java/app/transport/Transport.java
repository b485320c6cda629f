package app.transport;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import persistence.Persistable;
import support.PropertySet;

/**
 * The transport registered under type code 54. It reaches its gate over a MIDP socket and
 * addresses packets to the uin of the Properties entry it was built from.
 */
public class Transport implements Persistable {
	/**
	 * The port of the gate at gateAddress. The system property gate.address (host:port) replaces
	 * both when it is set.
	 */
	public static final int GATE_PORT = 5054;

	private String gateAddress;

	private int uin;

	/**
	 * Reads the same two keys that toProperties writes.
	 */
	public final void fromProperties(PropertySet properties) {
		gateAddress = properties.getString("gateAddress");
		uin = properties.getInt("uin");
	}

	public final PropertySet toProperties() {
		PropertySet properties = new PropertySet();
		properties.putString("gateAddress", gateAddress);
		properties.putInt("uin", uin);
		return properties;
	}

	public final int getUin() {
		return uin;
	}

	/**
	 * Leaves room for a user list of dozens of accounts.
	 */
	public final int getMaxPacketSize() {
		return 32768;
	}

	public final StreamConnection open() throws IOException {
		String gate = System.getProperty("gate.address");
		if (gate == null) {
			gate = gateAddress + ":" + GATE_PORT;
		}
		return (StreamConnection) Connector.open("socket://" + gate);
	}

	/**
	 * Reads the fields in the order save writes them: the address, then the uin.
	 */
	public final void load(DataInputStream dis) throws IOException {
		gateAddress = dis.readUTF();
		uin = dis.readInt();
	}

	public final void save(DataOutputStream dos) throws IOException {
		dos.writeUTF(gateAddress);
		dos.writeInt(uin);
	}

	/**
	 * Must stay equal to the code 54 that ScreenFactory registers this class under.
	 */
	public final long typeId() {
		return 54;
	}
}
