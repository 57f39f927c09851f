package oracle.odi.interfaces.interactive.support;

/**
 * An IReferenceProvider allows a third party to get notified of a change in the references for an expression.
 *
 */
public interface IReferenceChangeListener {
	/**
	 * Called when the list of references has been changed on the real expression.
	 */
	void referencesFromExecutableChanged(IExecutableTextHolder pHolder);
}
