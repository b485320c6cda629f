package support;

import java.util.Hashtable;

/**
 * <b>Class</b> acts as a Class registry. It allows client code to register
 * its classes with a class code and to retrieve their available Class
 * objects at a later time by simply using the class code.
 */
public class ClassRegistry {

	/**
	 * Lazily created singleton; lock guards both its creation and the name table.
	 */
	private static ClassRegistry instance = null;
	private static Object lock = new Object();
	Hashtable classNames = new Hashtable();

	protected ClassRegistry() {
	}

	/**
	 * Accessor for the singleton instance.
	 *
	 * @return the ClassRegistry instance.
	 */
	public final static ClassRegistry getInstance() {
		synchronized (lock) {
			if (instance == null) {
				instance = new ClassRegistry();
			}
		}
		// Read outside the lock, but after it is first set the instance is never replaced.
		return instance;
	}

	/* *
	 * Registers the given class name under the given class code.
	 */
	public final void register(String clazzName, long typeCode) {
		synchronized (lock) {
			// A later registration with the same code replaces the earlier class name.
			classNames.put(new Long(typeCode), clazzName);
		}
	}

	/* *
	 * Looks up the Class object registered with the given class code.
	 */
	public final Class lookupClass(long typeCode) throws ClassNotFoundException {
		synchronized (lock) {
			String className = (String) classNames.get(new Long(typeCode));
			if (className == null) {
				throw new ClassNotFoundException();
			}
			return Class.forName(className);
		}
	}

	/* *
	 * Tries to create a new instance of a class which was registered with
	 * the given class code.
	 */
	public final Object createInstance(long typeCode) throws
			ClassNotFoundException, InstantiationException {
		// An access failure surfaces as InstantiationException, so callers handle one kind of
		// error.
		synchronized (lock) {
			try {
				String className = (String) classNames.get(new Long(typeCode));
				if (className == null) {
					throw new ClassNotFoundException();
				}
				return Class.forName(className).newInstance();
			} catch (IllegalAccessException x) {
				throw new InstantiationException();
			}
		}
	}
}
