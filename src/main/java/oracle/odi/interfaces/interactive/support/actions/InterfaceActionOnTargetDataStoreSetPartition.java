/*
 * Sets the partition of a target datastore and registers an undo action with the previous
 * partition. Unlike the sibling actions, the datastore is supplied to the constructor rather than
 * taken from the action helper.
 */
package oracle.odi.interfaces.interactive.support.actions;

import oracle.odi.domain.model.OdiPartition;
import oracle.odi.domain.project.OdiInterface;
import oracle.odi.interfaces.interactive.IActionHelper;
import oracle.odi.interfaces.interactive.IInterfaceAction;
import oracle.odi.interfaces.interactive.IInterfaceActionListener;
import oracle.odi.interfaces.interactive.IInterfaceUndoListener;

public class InterfaceActionOnTargetDataStoreSetPartition implements IInterfaceAction {

	private OdiInterface.TargetDataStore mTargetDataStore;

	private OdiPartition    mPartition;

	public InterfaceActionOnTargetDataStoreSetPartition(OdiInterface.TargetDataStore pTargetDataStore,OdiPartition pPartition) {
		mTargetDataStore = pTargetDataStore;
		mPartition       = pPartition;
	}

	@Override
	public void performAction(IInterfaceActionListener pInterfaceActionListener, IInterfaceUndoListener pInterfaceUndoListener, IActionHelper pActionHelper) {
		// The reverse action targets the same datastore object and carries its current partition,
		// read before setPartition replaces it.
		pInterfaceUndoListener.addReverseAction(new InterfaceActionOnTargetDataStoreSetPartition(mTargetDataStore,mTargetDataStore.getPartition()));
		mTargetDataStore.setPartition(mPartition);
		pInterfaceActionListener.objectChanged(mTargetDataStore);
	}

}
