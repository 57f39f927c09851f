package oracle.odi.core.persistence.dwgobject.bridge;

/**
 * Keeps track of DwgObject bridges.
 */
public interface IDwgObjectBridgeRegistry {

	/**
	 * Loops over all bridges till the first is found that supports the given
	 * entity class (calls {@link IDwgObjectBridge#supports(Class)}).
	 * 
	 * @param pEntityClass
	 *            The ODI entity class
	 * @return The first bridge found that supports pEntityClass
	 */
	public IDwgObjectBridge getDwgObjectBridge(Class pEntityClass);

	/**
	 * @return All bridges registered.
	 */
	public IDwgObjectBridge[] getDwgObjectBridges();
}
