package events;

import app.net.InviteEnvelope;

/**
 * Defines the interface for classes which provide behaviour in response to
 * an arrived InviteEnvelope record.
 *
 */
public interface ResultListener {
	/**
	 * Called with the envelope that carries the result.
	 */
	public void onResult(InviteEnvelope result);
}
