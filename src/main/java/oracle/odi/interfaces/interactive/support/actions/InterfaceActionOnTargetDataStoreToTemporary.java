/*
 * Turns the interface's target datastore into a temporary one and forces the staging area onto the
 * target. It registers undo actions to rebind the original datastore and to reset the staging
 * indicator. Columns are either kept, by copying them into a new temporary datastore when the
 * interface redirects or by converting them in place, or removed along with their mappings. In the
 * removal case, a fresh temporary datastore is bound when redirecting. The display name is then
 * reset unless it is kept. Listeners are notified, and the staging logical schema captured at the
 * start is set back.
 */
package oracle.odi.interfaces.interactive.support.actions;

import java.util.ArrayList;
import java.util.logging.Logger;

import oracle.odi.domain.model.OdiColumn;
import oracle.odi.domain.model.OdiDataStore;
import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.project.interfaces.DataSet;
import oracle.odi.domain.project.interfaces.TargetColumn;
import oracle.odi.domain.project.interfaces.TargetMapping;
import oracle.odi.domain.relational.IColumn;
import oracle.odi.domain.relational.IDataStore;
import oracle.odi.domain.topology.OdiLogicalSchema;
import oracle.odi.interfaces.interactive.IActionHelper;
import oracle.odi.interfaces.interactive.IInterfaceAction;
import oracle.odi.interfaces.interactive.IInterfaceActionListener;
import oracle.odi.interfaces.interactive.IInterfaceUndoListener;
import oracle.odi.interfaces.interactive.IMappingMatchPolicy;
import oracle.odi.interfaces.interactive.support.mapping.automap.AutoMappingComputerLazy;
import oracle.odi.interfaces.interactive.support.targetkeychoosers.TargetKeyChooserFixed;

public class InterfaceActionOnTargetDataStoreToTemporary implements IInterfaceAction {

	/**
	 * Returns null for every target column, so the undo rebinding matches no existing target
	 * column to a column of the restored datastore.
	 */
	public class MappingMatchPolicy implements IMappingMatchPolicy {
		@Override
		public IColumn<?> getNewColumnForTargetColumn(TargetColumn pTargetColumn,
				@SuppressWarnings("rawtypes") IDataStore<?,?> pNewTargetDataStore)
		{
			return null;
		}
	}

	private static Logger JAVA_LOGGER = Logger.getLogger(InterfaceActionOnTargetDataStoreToTemporary.class.getName());

	/**
	 * Keep the columns on the datastore, or wipe them out ?
	 */
	private boolean mKeepColumns;

	/**
	 * Keep the name of the mapped datastore, or wipe it ?
	 */
	private boolean mKeepDataStoreName;

	/**
	 * The default drops both the columns and the datastore name.
	 */
	public InterfaceActionOnTargetDataStoreToTemporary() {
		this(false,false);
	}
	public InterfaceActionOnTargetDataStoreToTemporary(boolean pKeepColumns, boolean pKeepDataStoreName) {
		mKeepColumns = pKeepColumns;
		mKeepDataStoreName = pKeepDataStoreName;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void performAction(IInterfaceActionListener pInterfaceActionListener, IInterfaceUndoListener pInterfaceUndoListener, IActionHelper pActionHelper) {
		OdiInterface intfs = pActionHelper.getOdiInterface();
		// The staging area's logical schema is captured before any change and set back as the last
		// step.
		OdiLogicalSchema lschema =  intfs.getStagingArea().getLogicalSchema();

		OdiInterface.TargetDataStore targetDataStore = intfs.getTargetDataStore();
		// The original temporary state is read before changeToTemporary, because the
		// column-removal branch depends on it.
		boolean temporary = targetDataStore.isTemporaryDataStore();

		// The datastore can only be rebound on undo when it was a non-temporary datastore with an
		// underlying model datastore. The current key name is fixed for that rebinding.
		if (!temporary && targetDataStore.getUnderlyingOdiDataStore() !=  null) {
			pInterfaceUndoListener.addReverseAction(new InterfaceActionSetTargetDataStore(targetDataStore.getUnderlyingOdiDataStore(),new MappingMatchPolicy(), new AutoMappingComputerLazy(), new AutoMappingComputerLazy(), new TargetKeyChooserFixed(targetDataStore.getKeyName())));
		}

		// The staging area is always left on target; the reverse action that sets the indicator
		// back to false is added only when it was off.
		if (!intfs.getStagingArea().isOnTarget()) {
			pInterfaceUndoListener.addReverseAction(new InterfaceActionOnStagingAreaSetIndicator(false,InterfaceActionOnStagingAreaSetIndicator.StagingAreaIndicator.ON_TARGET));
			intfs.getStagingArea().setOnTarget(true);
		}

		// This may be null. The fresh-datastore binding below checks for that before using it.
		OdiDataStore oldTarget = targetDataStore.getUnderlyingOdiDataStore();

		if (mKeepColumns) {
			if (intfs.shouldRedirect()) {
				// Copy the columns of the existing datastore into a new temporary datastore
				OdiDataStore newTarget = intfs.getTempInterfaceHelper().
						createNewTempTargetDataStore(oldTarget.getModel(),oldTarget.getName());

				// Every column of the old model datastore is copied into the new temporary
				// datastore before it is bound.
				for (OdiColumn oldColumn : oldTarget.getColumns()) {
					intfs.getTempInterfaceHelper().copyOdiColumn(newTarget, oldColumn);
				}

				intfs.getTempInterfaceHelper().bindNewTempTargetDataStore(newTarget, false);
			} else {
				// Just changeToTemporary each and every column
				for (TargetColumn targetColumn : targetDataStore.getColumns()) {
					// Without redirection, the existing target columns are converted in place.
					targetColumn.changeToTemporaryColumn();
				}
			}
		}

		// The datastore itself is switched to temporary only after the kept columns have been
		// handled.
		targetDataStore.changeToTemporary();

		if (!mKeepColumns) {
			if (temporary) {
				// We already have a temp datastore bound, use the removeColumn action to get rid of the tentacles within
				for (TargetColumn targetColumn : new ArrayList<TargetColumn>(targetDataStore.getColumns())) {
					// Removal goes through the column-removal action so that its notifications and
					// undo entries are recorded. Iteration runs over a copy because each removal
					// changes the column list.
					new InterfaceActionOnTemporaryTargetDataStoreRemoveColumn(targetColumn.getName()).performAction(pInterfaceActionListener,pInterfaceUndoListener, pActionHelper);
				}
			} else {
				// remove the mappings of each column, then the column itself
				for (TargetColumn targetColumn : new ArrayList<TargetColumn>(targetDataStore.getColumns())) {

					// Each column's mapping is removed from every dataset that has one before the
					// column itself is dropped.
					for (DataSet dataSet : intfs.getDataSets()) {
						TargetMapping mapping = dataSet.getMapping(targetColumn.getName());

						if (mapping != null) {
							pActionHelper.removeTargetMapping(mapping);
						}
					}

					// Here the column is removed directly, without a reverse action of its own.
					targetDataStore.removeColumn(targetColumn);
				}
			}

			// bind a fresh temporary datastore
			if (intfs.shouldRedirect() && oldTarget != null) {
				// The empty replacement datastore reuses the model and name of the old target.
				OdiDataStore newTarget = intfs.getTempInterfaceHelper().
						createNewTempTargetDataStore(oldTarget.getModel(),oldTarget.getName()) ;
				intfs.getTempInterfaceHelper().bindNewTempTargetDataStore(newTarget, true);

			}
		}

		// Runs in both the keep and the remove paths.
		targetDataStore.resetLastPosition();

		// now, look for the displayed name, get rid of it if pref is never to store it
		if (!mKeepDataStoreName) {
			// A redirected interface gets the name "DEFAULT"; otherwise the name is cleared to
			// null.
			if (intfs.shouldRedirect()) {
				// set a default name
				targetDataStore.setName("DEFAULT");
			} else {
				targetDataStore.setName(null);
			}
		}

		// notify listeners and restore the staging area schema
		pInterfaceActionListener.objectChanged(targetDataStore);
		// The replacement notice follows the change notice, and both come before the staging
		// schema is restored.
		pInterfaceActionListener.targetDataStoreReplaced();
		intfs.getStagingArea().setLogicalSchema(lschema);
	}

}
