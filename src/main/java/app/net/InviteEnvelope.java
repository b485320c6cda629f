/*
 * Pairs a received message with the position it came from; MessageHub builds one per incoming
 * message for its listeners.
 */
package app.net;

import model.Position;
import persistence.Persistable;

/**
 * Message
 */
public class InviteEnvelope{
	
	private Persistable message;
	private Position peer;

	/**
	 * InviteEnvelope constructor
	 */
	public InviteEnvelope(Persistable message, Position peer) {
		super();
		this.message = message;
		this.peer = peer;
	}

	public final Persistable getMessage() {
		return message;
	}

}
