package app.packet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import persistence.Persistable;
import support.ClassRegistry;
import wire.Wireable;

/**
 * Session information
 */
public class SessionHeader implements Wireable {
	private int senderId;
	private int receiverId;

	private int flags;
	private Persistable payload;

	public SessionHeader() {
		super();
	}

	/**
	 * SessionHeader constructor
	 */
	public SessionHeader(SessionHeader copy) {
		this.senderId = copy.senderId;
		this.receiverId = copy.receiverId;
		this.payload = copy.payload;
	}

	/**
	 * SessionHeader constructor
	 */
	public SessionHeader(int senderId, int receiverId, Persistable payload) {
		super();
		this.senderId = senderId;
		this.receiverId = receiverId;
		this.payload = payload;
	}

	/**
	 * @return the senderId
	 */
	public final int getSenderId() {
		return senderId;
	}

	/**
	 * @return the receiverId
	 */
	public final int getReceiverId() {
		return receiverId;
	}

	public final void setReceiverId(int receiverId) {
		this.receiverId = receiverId;
	}

	/**
	 * @return the payload
	 */
	public final Persistable getPayload() {
		return payload;
	}

	public final void setPayload(Persistable payload) {
		this.payload = payload;
	}

	/**
	 * Reads underlying data from the stream
	 */
	public final void readFrom(DataInputStream is) throws IOException {
		this.senderId = is.readInt();
		this.receiverId = is.readInt();
		this.flags = is.readInt();

		long typeCode = is.readLong();

		try {
			payload = (Persistable) ClassRegistry.getInstance().createInstance(
					typeCode);
		} catch (Exception e) {
			e.printStackTrace();
			payload = null;
		}
	}

	/**
	 * Writes underlying data to the stream
	 */
	public final void writeTo(DataOutputStream os) throws IOException {
		os.writeInt(senderId);
		os.writeInt(receiverId);
		os.writeInt(flags);

		// Only the payload's type id is written, not its data, so the receiver gets a fresh
		// instance of that type.
		os.writeLong(payload.typeId());
	}

	/**
	 * Returns the type code
	 */
	public final long getSize() {
		return 4;
	}
}
