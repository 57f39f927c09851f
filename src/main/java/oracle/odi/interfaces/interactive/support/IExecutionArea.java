package oracle.odi.interfaces.interactive.support;

import java.util.Collection;

import oracle.odi.domain.topology.OdiDataServer;

/**
 * Holds a collection of elements that can be executed in the same place.
 */
public interface IExecutionArea {
	/**
	 * Returns a collection of <code> IElementInExecutionArea </code> that this area holds.
	 */
	public Collection<IElementInExecutionArea> getElements ();
	/**
	 * Adds an element to the area.
	 */
	public void addElement (IElementInExecutionArea pElement);
	
	/**
	 * Removes an element from the area, if present.
	 */
	public void removeElement (IElementInExecutionArea pElement);
	/**
	 * Returns the data server corresponding to the area.
	 */
	public OdiDataServer getDataServer();
}
