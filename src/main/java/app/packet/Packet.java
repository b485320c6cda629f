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
	private Transport payload;

	public Packet() {
	}

	/**
	 * Packet constructor
	 */
	public Packet(Packet copy) {
		// type, sequence and flags are not copied and come out as 0. The header is copied, while
		// the payload is shared with the original.
		this.marker = copy.marker;
		this.version = copy.version;
		this.fingerprint = copy.fingerprint;
		this.counter = copy.counter;
		this.tag = copy.tag;
		this.checksum = copy.checksum;

		this.header = new SessionHeader(copy.header);
		this.payload = copy.payload;
	}

	public Packet(SessionHeader header, Transport payload) {
		super();

		this.marker = 0;
		this.version = 0x33;

		this.fingerprint = "i'm senderfprint";
		this.counter = 0;
		this.tag = 0;
		this.checksum = 5432;

		this.header = header;
		this.payload = payload;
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
	public final Transport getPayload() {
		return payload;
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
		long payloadId = is.readLong();
		try {
			payload = (Transport) ClassRegistry.getInstance().createInstance(payloadId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		is.readFully(readBuf, 0, 16);
		this.fingerprint = new String(readBuf);
		
		//part "counter + tag + checksum"
		this.counter = is.readInt();
		this.tag = is.readShort();
		this.checksum = is.readShort(); 
		
		// If the payload type id is unknown, payload is null here and this line throws
		// NullPointerException.
		payload.readFrom(is);
		this.payload = payload;
		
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
		os.writeLong(payload.typeId()); 
		
		// This needs at least 16 bytes in the fingerprint's default encoding, otherwise write
		// throws IndexOutOfBoundsException. The literal set in the constructor is exactly 16.
		os.write(fingerprint.getBytes(), 0, 16);
		
		//  "counter + tag + checksum"
		os.writeInt(counter);
		os.writeShort(tag);
		os.writeShort(checksum);		
		
		payload.writeTo(os);
		header.writeTo(os);		
		
	}

	/**
	 * Returns the type code
	 */
	public final long getSize() {
		return 0x03;
	}
}
