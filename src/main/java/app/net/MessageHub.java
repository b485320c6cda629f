/*
 * Routes chess messages between the local player and other positions. send, sendTo and sendVia
 * each build a SendTask over the shared pipe and record store. Incoming messages arrive at receive
 * and go to every listener registered under the message's class name. requestAsync starts a
 * ResponseThread that listens on a transport. reset clears all listeners, closes the pipe and
 * flushes the store.
 */
package app.net;

import app.session.Pipe;
import events.ListenerList;
import events.ResultListener;
import java.util.Enumeration;
import java.util.Hashtable;
import model.ModelException;
import model.Position;
import model.PositionList;
import persistence.Persistable;
import store.RecordStore;
import support.PropertySet;

/**
 * Network Manager
 */
public class MessageHub{
	/**
	 * Maps a key string to its ListenerList. Lists are created lazily by listenerListFor.
	 */
	private Hashtable listeners = new Hashtable();

	private PositionList connections;

	private Position localPlayer;

	private RecordStore store;

	private Pipe pipe;

	private boolean resetFlag;

	private static PropertySet properties;

	static {
		properties = new PropertySet();
	}

	public MessageHub(Position sender) {
		super();
		this.localPlayer = sender;

		connections = new PositionList();

		store = RecordStore.create(this);
		// The pipe is created after the store because it takes the store.
		pipe = Pipe.create(this, store);
	}

	/**
	 * Returns list of network connctions
	 * 
	 * @return PositionList
	 */
	public final PositionList getConnections() {
		// For a non-temporary local player, the list's current entry is replaced by the local
		// player, so the result contains it. A ModelException from the removal is ignored, and the
		// player is still added.
		if (!localPlayer.isTemporary()) {
			try {
				connections.removePosition(connections.getCurrent());
			} catch (ModelException e) {
			}

			connections.putPosition(localPlayer);
		}
		return connections;
	}

	public final Position getLocalPlayer() {
		return localPlayer;
	}

	public final void addListener(String key, ResultListener listener) {
		listenerListFor(key).addListener(listener);
	}

	protected final ListenerList listenerListFor(String key) {
		ListenerList list = findListeners(key);
		if (list == null) {
			list = new ListenerList();
			listeners.put(key, list);
		}

		return list;
	}

	protected final ListenerList findListeners(String key) {
		ListenerList list = null;

		// Returns null rather than creating a list, so lookups during notification add no entries.
		if (listeners.containsKey(key))
			list = (ListenerList) listeners.get(key);

		return list;
	}

	/**
	 * Listeners are keyed by the fully qualified class name of the message. A message with
	 * no matching listeners is dropped silently.
	 */
	private void notifyListeners(InviteEnvelope envelope) {
			
			ListenerList list = findListeners(envelope.getMessage().getClass().getName());
			if (list != null) {
				Enumeration en = list.getListeners();
				while (en.hasMoreElements()) {
					ResultListener l = (ResultListener) en.nextElement();
					l.onResult(envelope);
				}
			}
	}

	public final void removeListeners(String key) {
		listeners.remove(key);
	}

	public final void send(Persistable message, Position receiver) {
		// Wraps the single receiver in a list so it follows the list path with no id override.
		PositionList list = new PositionList();
		list.putPosition(receiver);

		send(message, list);
	}

	public final void send(Persistable message, PositionList list) {
		// A null idFrom makes SendTask put each receiver's own id in the header.
		sendTo(message, list, null);
	}

	public final void sendTo(Persistable message, PositionList list,
			Position idFrom) {
		SendTask sendTask = new SendTask(pipe, store, localPlayer, message,
				new PositionList(list), idFrom);
		sendTask.send();
	}

	/**
	 * transportKey chooses the receiver's transport entry; -1 falls back to the receiver's current
	 * key.
	 */
	public final void sendVia(Persistable message, Position receiver,
			long transportKey) {
		PositionList list = new PositionList();
		list.putPosition(receiver);

		SendTask sendTask = new SendTask(pipe, store, localPlayer, message,
				list, transportKey);
		sendTask.send();
	}

	public final void requestAsync(long transportKey) {
		// The listening runs on its own thread, and failures there are swallowed.
		new ResponseThread(pipe, this, localPlayer, transportKey).start();
	}

	/**
	 * Called when new incoming message receieved
	 */
	public final void receive(Persistable message, Position sender) {
		notifyListeners(new InviteEnvelope(message, sender));
	}

	public final void reset() {
		resetFlag = true;

		// After a reset, addListener builds fresh lists again.
		listeners.clear();

		pipe.close();
		store.flush();
	}
}
