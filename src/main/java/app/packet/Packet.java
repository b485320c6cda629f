package app.packet;

import app.transport.Transport;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import support.ClassRegistry;
import wire.Wireable;

/**
 * Generic TransportPacket
 */
public class Packet implements Wireable {
	private int type;

	private int sequence;
	private int flags;
	private short marker;
	private int version;
	private String fingerprint;
	private int counter;
	private short tag;
	private short checksum;

	private SessionHeader header;
	private Transport transport;

	public Packet() {
	}

	/**
	 * Packet constructor
	 */
	public Packet(Packet copy) {
		// type, sequence and flags are not copied and come out as 0. The header is copied, while
		// the transport is shared with the original.
		this.marker = copy.marker;
		this.version = copy.version;
		this.fingerprint = copy.fingerprint;
		this.counter = copy.counter;
		this.tag = copy.tag;
		this.checksum = copy.checksum;

		this.header = new SessionHeader(copy.header);
		this.transport = copy.transport;
	}

	public Packet(SessionHeader header, Transport transport) {
		super();

		this.marker = 0;
		this.version = 0x33;

		this.fingerprint = "i'm senderfprint";
		this.counter = 0;
		this.tag = 0;
		this.checksum = 5432;

		this.header = header;
		this.transport = transport;
	}

	/**
	 * Returns type of packet
	 */
	public final int getType() {
		return type;
	}

	/**
	 * Returns session header
	 */
	public final SessionHeader getHeader() {
		return header;
	}

	/**
	 * Returns transport packet
	 */
	public final Transport getTransport() {
		return transport;
	}

	/**
	 * Loads underlying data from the stream
	 */
	public final void readFrom(DataInputStream is) throws IOException {
		byte[] readBuf = new byte[16];
				
		this.type = is.readInt();
		this.sequence = is.readInt();
		this.flags = is.readInt();
		this.marker = is.readShort();
		this.version = is.readInt();
		
		//part "class id"
		long typeCode = is.readLong();
		try {
			transport = (Transport) ClassRegistry.getInstance().createInstance(typeCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		is.readFully(readBuf, 0, 16);
		this.fingerprint = new String(readBuf);
		
		//part "counter + tag + checksum"
		this.counter = is.readInt();
		this.tag = is.readShort();
		this.checksum = is.readShort(); 
		
		// If the transport type id is unknown, transport is null here and this line throws
		// NullPointerException.
		transport.readFrom(is);
		
		SessionHeader header = new SessionHeader();
		header.readFrom(is);			

		this.header = header;
	}

	/**
	 * Writes underlying data to the stream
	 */
	public final void writeTo(DataOutputStream os) throws IOException {		
		os.writeInt(type); 
		os.writeInt(sequence); 
		os.writeInt(flags);
		
		os.writeShort(marker);
		os.writeInt(version); 
		
		//parameter  "class id"
		os.writeLong(transport.typeId()); 
		
		// This needs at least 16 bytes in the fingerprint's default encoding, otherwise write
		// throws IndexOutOfBoundsException. The literal set in the constructor is exactly 16.
		os.write(fingerprint.getBytes(), 0, 16);
		
		//  "counter + tag + checksum"
		os.writeInt(counter);
		os.writeShort(tag);
		os.writeShort(checksum);		
		
		transport.writeTo(os);
		header.writeTo(os);		
		
	}

	/**
	 * Returns the type code
	 */
	public final long getSize() {
		return 0x03;
	}
}
