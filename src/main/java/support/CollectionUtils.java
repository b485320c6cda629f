/*
 * Makes shallow copies between Vectors and Hashtables. copyVector appends to the destination
 * without clearing it, copyInto overwrites matching keys and keeps the rest, and copyOf returns a
 * new table, or null for a null source.
 */
package support;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class CollectionUtils {
	public final static void copyVector(Vector source, Vector dest) {
		Enumeration items = source.elements();
		while (items.hasMoreElements()) {
			dest.addElement(items.nextElement());
		}
	}

	public final static void copyInto(Hashtable source, Hashtable dest) {
		Enumeration keys = source.keys();
		while (keys.hasMoreElements()) {
			Object key = keys.nextElement();
			dest.put(key, source.get(key));
		}
	}

	public final static Hashtable copyOf(Hashtable source) {
		Hashtable result = null;

		if (source != null) {
			result = new Hashtable();
			Enumeration keys = source.keys();
			while (keys.hasMoreElements()) {
				Object key = keys.nextElement();
				result.put(key, source.get(key));
			}
		}
		return result;
	}
}
