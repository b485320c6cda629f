/*
 * Keeps result listeners in the order they were added, allows the same listener twice, and exposes
 * them as an enumeration.
 */
package events;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Holds a list of result listeners.
 */
public class ListenerList {
	Vector listeners = new Vector();

	public ListenerList() {
	}

	public final void addListener(ResultListener l) {
		listeners.addElement(l);
	}

	public final Enumeration getListeners() {
		return listeners.elements();
	}
}
