package oracle.odi.runtime.agent.invocation;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This class contains the ODI Studio agent debug parameters.
 */
public class DebugParams {

	/** The debug parameters, keyed by option name */
	private Map<String, Boolean> mDebugParamsMap = new LinkedHashMap<String, Boolean>();

	/**
	 * This constructor creates a debug params object holding the given debug options.
	 * 
	 * @param pSuspendFirstTask suspend the session on its first step
	 * @param pDebugDescendants debug the descendant sessions too
	 * @param pBreakOnError break when an error occurs
	 */
	public DebugParams(boolean pSuspendFirstTask,
			boolean pDebugDescendants, boolean pBreakOnError) {
		// Insertion order of the backing LinkedHashMap is kept, so callers iterating the returned
		// map see suspend, descendants, then break-on-error.
		mDebugParamsMap.put("DebugSessionSuspendFirstStep", pSuspendFirstTask);
		mDebugParamsMap.put("DebugSessionDebugDescendants", pDebugDescendants);
		// The map always holds exactly these three keys; getDebugParams exposes it read-only, so
		// no other key can be added from outside.
		mDebugParamsMap.put("DebugSessionBreakOnError", pBreakOnError);
	}

	/**
	 * Get the debug params map.
	 * 
	 * @return A Map <String,Boolean> that contains ODI Studio agent debug options.
	 */
	public Map<String, Boolean> getDebugParams() {
		/**
		 * Return an unmodifiable map for structural immutability.
		 */
		return Collections.unmodifiableMap(mDebugParamsMap);
	}
}
