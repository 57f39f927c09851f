package oracle.odi.debugfwk.server.api;

/**
 * Interface for JavaThread to ServerThread map
 *
 */
public interface IJavaThreadToExecutionThreadMap {

	/**
	 * Holds a single key; the implementation in DebugStateManager keeps one field per instance, so
	 * the last set call wins.
	 */
	void set(Object pKey);

	Object get();

}
