/*
 * Groups the interface elements placed on one data server. The server is fixed at construction,
 * and elements are added and removed in a list that callers can only read through an unmodifiable
 * view.
 */
package oracle.odi.interfaces.interactive.support.execarea;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import oracle.odi.domain.topology.OdiDataServer;
import oracle.odi.interfaces.interactive.support.IElementInExecutionArea;
import oracle.odi.interfaces.interactive.support.IExecutionArea;

/**
 * A simple class to implement {@link IExecutionArea}
 */
public class InterfaceExecutionArea implements IExecutionArea {
	/**
	 * An ArrayList allows duplicates and keeps insertion order. removeElement drops only the first
	 * equal entry and does nothing when there is none.
	 */
	private Collection<IElementInExecutionArea> mElements = new ArrayList<IElementInExecutionArea>();
	private OdiDataServer mDataServer;

	public InterfaceExecutionArea(OdiDataServer pDataServer) {
		mDataServer = pDataServer;
	}

	@Override
	public OdiDataServer getDataServer() {
		return mDataServer;
	}

	@Override
	public void addElement(IElementInExecutionArea pElementInExecutionArea) {
		mElements.add(pElementInExecutionArea);
	}

	@Override
	public Collection<IElementInExecutionArea> getElements() {
		// The view reflects later adds and removes but rejects changes made through it, so updates
		// must go through addElement and removeElement.
		return Collections.unmodifiableCollection(mElements);
	}

	@Override
	public void removeElement(IElementInExecutionArea pElementInExecutionArea) {
		mElements.remove(pElementInExecutionArea);
	}
}
