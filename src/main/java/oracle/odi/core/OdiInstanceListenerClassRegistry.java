package oracle.odi.core;

/**
 * Loads, once per JVM, the classes that register an OdiInstance.IOdiInstanceListener when they are
 * loaded (from their static initializer), so their listeners are in place when an OdiInstance
 * opens.
 */
public final class OdiInstanceListenerClassRegistry {

	private static final String[] LISTENER_CLASSES = { "oracle.odi.adapter.OdiAdapter" };

	private static boolean sLoaded = false;

	private OdiInstanceListenerClassRegistry() {
	}

	/**
	 * Synchronized so that concurrent callers load the classes only once. If a class is missing,
	 * sLoaded stays false and the next call tries again.
	 */
	public static synchronized void loadClasses() throws ClassNotFoundException {
		if (sLoaded) {
			return;
		}
		for (String className : LISTENER_CLASSES) {
			Class.forName(className, true, OdiInstanceListenerClassRegistry.class.getClassLoader());
		}
		sLoaded = true;
	}
}
