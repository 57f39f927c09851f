package oracle.odi.interfaces.interactive.support.actions;

import oracle.odi.domain.project.interfaces.SourceDataStore;
import oracle.odi.domain.topology.OdiContext;
import oracle.odi.domain.topology.OdiPhysicalSchema;
import oracle.odi.interfaces.interactive.IActionHelper;
import oracle.odi.interfaces.interactive.IInterfaceActionListener;
import oracle.odi.interfaces.interactive.IInterfaceUndoListener;
import oracle.odi.interfaces.interactive.support.InteractiveInterfaceHelperWithActions;
import oracle.odi.interfaces.interactive.support.sourceset.creators.InexistentMappingException;

/**
 * Sets or clears the forced context of a SourceDataStore, reporting a location change when the
 * resolved physical schema differs.
 */
public class InterfaceActionOnSourceDataStoreSetForcedContext extends InterfaceActionOnSourceDataStoreAbstract {

	/** The new OdiContext of the SourceDataStore */
	private OdiContext mOdiContext;

	/**
	 * Constructor of the interface action
	 * 
	 * @param pSourceDataStore the target SourceDataStore
	 * @param pOdiContext the new OdiContext of the SourceDataStore, if null, the optimization context of the interface is used
	 */
	public InterfaceActionOnSourceDataStoreSetForcedContext(SourceDataStore pSourceDataStore, OdiContext pOdiContext) {
		super(pSourceDataStore);

		mOdiContext = pOdiContext;
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * Verifies that the new context is not the current one, then sets the new context for the SourceDataStore. If the new and the old
	 * context don't point to the same PhysicalSchema, propagates the location change
	 */
	public void performAction(IInterfaceActionListener pInterfaceActionListener, IInterfaceUndoListener pInterfaceUndoListener, IActionHelper pActionHelper) {
		// Reference comparison: setting the same instance, or null when already null, does
		// nothing.
		if (mOdiContext == mSourceDataStore.getForcedContext()) {
			return;
		}

		OdiPhysicalSchema originalPhysicalSchema = null;
		try {
			// Both schemas are resolved before the context changes; a missing mapping gives null
			// instead of failing.
			originalPhysicalSchema = InteractiveInterfaceHelperWithActions.getSourceDataStorePhysicalSchema(mSourceDataStore);
		} catch (InexistentMappingException ims) {
			// no mapping: the physical schema stays null
		}

		OdiPhysicalSchema newPhysicalSchema = null;
		try {
			// A null context resolves against the interface's optimization context.
			newPhysicalSchema = InteractiveInterfaceHelperWithActions.getPhysicalSchema(mSourceDataStore.getLogicalSchema(), mOdiContext == null ? mSourceDataStore
							.getDataSet().getInterface().getOptimizationContext()
							: mOdiContext);
		} catch (InexistentMappingException ims) {
			// no mapping: the physical schema stays null
		}

		// proceed with the change

		pInterfaceUndoListener.addReverseAction(new InterfaceActionOnSourceDataStoreSetForcedContext(mSourceDataStore, mSourceDataStore.getForcedContext()));
		// The reverse action was built from the previous forced context, which may be null.
		mSourceDataStore.setForcedContext(mOdiContext);
		pInterfaceActionListener.objectChanged(mSourceDataStore);
		// Location change is reported only when the two resolved schemas are different instances,
		// including null versus non-null.
		if (originalPhysicalSchema != newPhysicalSchema) {
			pInterfaceActionListener.locationChanged(mSourceDataStore, originalPhysicalSchema, newPhysicalSchema);
		}
	}
}
