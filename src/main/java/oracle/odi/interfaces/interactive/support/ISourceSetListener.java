package oracle.odi.interfaces.interactive.support;

import oracle.odi.domain.project.interfaces.SourceSet;

/**
 * The creators of source sets must register themselves (including the provider) to implementations of this type, and remove themselves if they are destroyed (i.e. close the interface).
 * This allows to notify the creator that a source set has been renamed.
 *
 */
public interface ISourceSetListener {
	/**
	 * Notifies the listener that a source set has been added.
	 */
	public void sourceSetAdded(SourceSet pSourceSet);
	
	/**
	 * Notifies the listener that a source set has been removed.
	 */
	public void sourceSetRemoved(SourceSet pSourceSet);
	/**
	 * Notifies the listener that a certain source set has been renamed.
	 */
	public void sourceSetRenamed(SourceSet pSourceSet, String pOldName, String pNewName);
}
