package app.net;

import model.Position;
import persistence.Persistable;

/**
 * Message
 */
public class InviteEnvelope{
	
	/**
	 * A received message, paired with the position it came from.
	 */
	private Persistable session;
	private Position peer;

	/**
	 * InviteEnvelope constructor
	 */
	public InviteEnvelope(Persistable session, Position peer) {
		super();
		this.session = session;
		this.peer = peer;
	}

	public final Persistable getSession() {
		return session;
	}

}
