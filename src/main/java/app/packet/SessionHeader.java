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
	private Persistable session;

	public SessionHeader() {
		super();
	}

	/**
	 * SessionHeader constructor
	 */
	public SessionHeader(SessionHeader copy) {
		this.senderId = copy.senderId;
		this.receiverId = copy.receiverId;
		this.session = copy.session;
	}

	/**
	 * SessionHeader constructor
	 */
	public SessionHeader(int senderId, int receiverId, Persistable session) {
		super();
		this.senderId = senderId;
		this.receiverId = receiverId;
		this.session = session;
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
	 * @return the session
	 */
	public final Persistable getPayload() {
		return session;
	}

	public final void setPayload(Persistable session) {
		this.session = session;
	}

	/**
	 * Reads underlying data from the stream
	 */
	public final void readFrom(DataInputStream is) throws IOException {
		this.senderId = is.readInt();
		this.receiverId = is.readInt();
		this.flags = is.readInt();

		long sessionId = is.readLong();

		try {
			session = (Persistable) ClassRegistry.getInstance().createInstance(
					sessionId);
		} catch (Exception e) {
			e.printStackTrace();
			session = null;
		}
	}

	/**
	 * Writes underlying data to the stream
	 */
	public final void writeTo(DataOutputStream os) throws IOException {
		os.writeInt(senderId);
		os.writeInt(receiverId);
		os.writeInt(flags);

		// Only the session's type id is written, not its data, so the receiver gets a fresh
		// instance of that type.
		os.writeLong(session.typeId());
	}

	/**
	 * Returns the type code
	 */
	public final long getSize() {
		return 4;
	}
}
