/*
 * Replaces the update key of the interface's target datastore. It registers an undo action with
 * the current underlying key, applies the new key, and turns a domain failure into a veto. The
 * listener is notified only after the key is set.
 */
package oracle.odi.interfaces.interactive.support.actions;

import oracle.odi.domain.DomainRuntimeException;
import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.relational.IColumn;
import oracle.odi.domain.relational.IKey;
import oracle.odi.interfaces.interactive.IActionHelper;
import oracle.odi.interfaces.interactive.IInterfaceAction;
import oracle.odi.interfaces.interactive.IInterfaceActionListener;
import oracle.odi.interfaces.interactive.IInterfaceUndoListener;
import oracle.odi.interfaces.interactive.exceptions.InterfaceExceptionMsgHandle;
import oracle.odi.interfaces.interactive.exceptions.VetoActionException;

/**
 * Interface action modifying the update key of the target datastore.
 *
 */
public class InterfaceActionOnTargetDataStoreSetUpdateKey implements IInterfaceAction {

	private IKey<? extends IColumn> mKey;

	public InterfaceActionOnTargetDataStoreSetUpdateKey(IKey<? extends IColumn> pKey) {
		mKey = pKey;
	}

	@Override
	public void performAction(IInterfaceActionListener pInterfaceActionListener, IInterfaceUndoListener pInterfaceUndoListener, IActionHelper pActionHelper) {
		OdiInterface.TargetDataStore targetDataStore = pActionHelper.getOdiInterface().getTargetDataStore();
		// The reverse action is registered before setUpdateKey is attempted, using the key
		// currently held by the datastore.
		pInterfaceUndoListener.addReverseAction(new InterfaceActionOnTargetDataStoreSetUpdateKey(targetDataStore.getUnderlyingUpdateKey()));
		try {
			// A DomainRuntimeException from the setter is rethrown as a veto with the
			// UPDATE_KEY_COL_NOTFOUND message.
			targetDataStore.setUpdateKey(mKey);
		} catch (DomainRuntimeException e) {
			// The key should only involve the columns of the target datastore
			throw new VetoActionException(new InterfaceExceptionMsgHandle("UPDATE_KEY_COL_NOTFOUND"));
		}
		// Reached only when setUpdateKey succeeds.
		pInterfaceActionListener.objectChanged(targetDataStore);
	}
}
