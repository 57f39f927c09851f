/*
 * Sets a SourceDataStore's select-lookup flag as an undoable action: performAction applies the
 * stored flag only when it differs from the current one, recording the old value as the reverse
 * action and notifying the listener.
 */
package oracle.odi.interfaces.interactive.support.actions;

import oracle.odi.domain.project.interfaces.SourceDataStore;
import oracle.odi.interfaces.interactive.IActionHelper;
import oracle.odi.interfaces.interactive.IInterfaceAction;
import oracle.odi.interfaces.interactive.IInterfaceActionListener;
import oracle.odi.interfaces.interactive.IInterfaceUndoListener;

public class InterfaceActionOnLookupSetSelectLookup implements IInterfaceAction {
	private SourceDataStore mSourceDataStore;

	private boolean mSelectLookup;

	/**
	 * Constructor of the interface action
	 * 
	 * @param pSourceDataStore the target SourceDataStore
	 * @param pSelectLookup the new value for the checkbox
	 */
	public InterfaceActionOnLookupSetSelectLookup(SourceDataStore pSourceDataStore, boolean pSelectLookup) {
		mSourceDataStore = pSourceDataStore;
		mSelectLookup = pSelectLookup;
	}

	/**
	 * {@inheritDoc}
	 */
	public void performAction(IInterfaceActionListener pInterfaceActionListener, IInterfaceUndoListener pInterfaceUndoListener, IActionHelper pActionHelper) {
		// Equal values do nothing, so no undo entry or change event is produced.
		if (mSourceDataStore.isSelectLookup() != mSelectLookup) {
			// Built before setSelectLookup so it captures the old flag; undoing reruns this class
			// with that value.
			pInterfaceUndoListener.addReverseAction(new InterfaceActionOnLookupSetSelectLookup(mSourceDataStore, mSourceDataStore.isSelectLookup()));
			mSourceDataStore.setSelectLookup(mSelectLookup);
			pInterfaceActionListener.objectChanged(mSourceDataStore);
		}
	}

}
