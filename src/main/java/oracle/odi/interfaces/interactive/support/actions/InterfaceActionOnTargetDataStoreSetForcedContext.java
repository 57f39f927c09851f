/*
 * Sets the forced target context of the interface's target datastore and registers the previous
 * context for undo. The physical schema of the target is resolved before and after the change. A
 * different schema is reported to the listener as a move of the target datastore; otherwise the
 * datastore is reported as changed.
 */
package oracle.odi.interfaces.interactive.support.actions;

import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.topology.OdiContext;
import oracle.odi.domain.topology.OdiPhysicalSchema;
import oracle.odi.interfaces.interactive.IActionHelper;
import oracle.odi.interfaces.interactive.IInterfaceAction;
import oracle.odi.interfaces.interactive.IInterfaceActionListener;
import oracle.odi.interfaces.interactive.IInterfaceUndoListener;
import oracle.odi.interfaces.interactive.support.InteractiveInterfaceHelperWithActions;
import oracle.odi.interfaces.interactive.support.sourceset.creators.InexistentMappingException;

public class InterfaceActionOnTargetDataStoreSetForcedContext implements IInterfaceAction {

	private OdiContext mOdiContext;

	public InterfaceActionOnTargetDataStoreSetForcedContext(OdiContext pOdiContext) {
		mOdiContext = pOdiContext;
	}

	@Override
	public void performAction(IInterfaceActionListener pInterfaceActionListener, IInterfaceUndoListener pInterfaceUndoListener, IActionHelper pActionHelper) {

		OdiInterface.TargetDataStore targetDataStore = pActionHelper.getOdiInterface().getTargetDataStore();

		OdiPhysicalSchema oldSchema = null;

		// When no mapping exists for the target, InexistentMappingException is swallowed and the
		// schema is treated as null.
		try {
			oldSchema = InteractiveInterfaceHelperWithActions.getTargetDataStorePhysicalSchema(pActionHelper.getOdiInterface());
		} catch ( InexistentMappingException e) {
			// No mapping: the schema stays null
		}

		// The current forced context is captured before setForcedTargetContext overwrites it.
		pInterfaceUndoListener.addReverseAction(new InterfaceActionOnTargetDataStoreSetForcedContext(targetDataStore.getForcedTargetContext()));
		targetDataStore.setForcedTargetContext(mOdiContext);

		OdiPhysicalSchema newSchema = null;
		try {
			newSchema = InteractiveInterfaceHelperWithActions.getTargetDataStorePhysicalSchema(pActionHelper.getOdiInterface());
		} catch ( InexistentMappingException e) {
			// No mapping: the schema stays null
		}

		// Schemas are compared by reference. Both null counts as unchanged. A change from null to
		// a schema is reported as a move with a null old schema.
		if (oldSchema != newSchema) {
			pInterfaceActionListener.targetDataStoreMoved(oldSchema, newSchema);
		} else {
			pInterfaceActionListener.objectChanged(targetDataStore);
		}
	}
}
