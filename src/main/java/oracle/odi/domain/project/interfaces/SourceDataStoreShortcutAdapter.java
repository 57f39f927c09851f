/*
 * Lets the shortcut machinery change what a source datastore of an interface points to, either a
 * datastore or another interface. It also reports the current base object and shortcut.
 * setShortcutable swaps the underlying object and in one case moves the interface's staging area
 * to the new source's logical schema. setShortcutableForDeMaterialize swaps it without touching
 * the staging area. Both persist the owning interface through the instance's transactional entity
 * manager and return true.
 */
package oracle.odi.domain.project.interfaces;

import java.util.Collection;
import java.util.List;

import oracle.odi.core.OdiInstance;
import oracle.odi.domain.IOdiEntity;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.model.OdiDataStore;
import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.shortcuts.IOdiShortcutConsumer;
import oracle.odi.domain.shortcuts.IOdiShortcutable;
import oracle.odi.domain.topology.OdiLogicalSchema;

public class SourceDataStoreShortcutAdapter implements IOdiShortcutConsumer {

	private SourceDataStore mSourceDataStore;

	private OdiInstance mOdiInstance;

	@SuppressWarnings("unused")
	private SourceDataStoreShortcutAdapter() {

	}

	public SourceDataStoreShortcutAdapter(SourceDataStore pSourceDataStore, OdiInstance pOdiInstance) {
		this.mSourceDataStore = pSourceDataStore;
		this.mOdiInstance = pOdiInstance;
	}

	public IOdiShortcutable getBaseObject() {
		// A datastore takes precedence over an interface, and null is returned when neither is
		// set.
		if (this.mSourceDataStore.getUnderlyingOdiDataStore() != null)
			return this.mSourceDataStore.getUnderlyingOdiDataStore();
		else if (this.mSourceDataStore.getUnderlyingOdiInterface() != null)
			return this.mSourceDataStore.getUnderlyingOdiInterface();
		return null;
	}

	public IOdiShortcutable getShortcut() {
		// The branch is picked from the underlying objects, as in getBaseObject, so the shortcut
		// returned is of the same kind as the base object.
		if (this.mSourceDataStore.getUnderlyingOdiDataStore() != null)
			return this.mSourceDataStore.getUnderlyingOdiDataStoreShortcut();
		else if (this.mSourceDataStore.getUnderlyingOdiInterface() != null)
			return this.mSourceDataStore.getUnderlyingOdiInterfaceShortcut();
		return null;
	}

	public boolean setShortcutable(IOdiShortcutable pShortcutable) {

		// The datastore branch runs when the source currently wraps a datastore or the new object
		// is a datastore. Otherwise the new object is treated as an interface.
		if (sourceTableIsTable() || (pShortcutable instanceof OdiDataStore)) {
			// if the interface is on the source and the staging area uses the
			// same logical schema as this source, move the staging area to the
			// new source logical schema. Only done when the target is temporary
			// and every source uses this logical schema with no journalizing.
			OdiInterface inf = this.mSourceDataStore.getDataSet().getInterface();
			// Null unless the staging area sits on the source side, and a null value blocks the
			// move below.
			OdiLogicalSchema stageLogicalSchema = isOnSource(inf) ? inf.getStagingArea().getLogicalSchema() : null;
			OdiLogicalSchema newSrcLogicalSchema = ((OdiDataStore) pShortcutable).getModel().getLogicalSchema();
			OdiLogicalSchema srcLogicalSchema = this.mSourceDataStore.getLogicalSchema();
			// Example: the source and the staging area are both on schema A, the target is
			// temporary, and every other source is on A with none journalized. Staging then moves
			// to the new schema B. If another source is on C, or any source is journalized,
			// staging stays on A.
			if (stageLogicalSchema != null && stageLogicalSchema.equals(srcLogicalSchema)
					&& inf.getTargetDataStore().isTemporaryDataStore()
					&& allSourcesThisLogicalSchemaAndNoCdc(srcLogicalSchema)) {
				inf.getStagingArea().setLogicalSchema(newSrcLogicalSchema);
			}
			this.mSourceDataStore.setUnderlyingOdiDataStore((OdiDataStore) pShortcutable);
		} else {
			this.mSourceDataStore.setUnderlyingOdiInterface((OdiInterface) pShortcutable);
		}
		// The owning interface is persisted rather than the source datastore, so the change is
		// saved through it.
		this.mOdiInstance.getTransactionalEntityManager().persist(
				this.mSourceDataStore.getDataSet().getInterface());
		return true;
	}

	public IOdiEntity getConsumerEntity() {
		return this.mSourceDataStore.getDataSet().getInterface();
	}

	private boolean sourceTableIsTable() {
		return this.mSourceDataStore.getUnderlyingOdiDataStore() != null;
	}

	private boolean isOnSource(OdiInterface pOdiInterface) {
		// A temporary target counts as "on source" whatever the staging area's own setting is.
		if (pOdiInterface.getTargetDataStore().isTemporaryDataStore())
			return true;
		else
			return !pOdiInterface.getStagingArea().isOnTarget();
	}

	private boolean allSourcesThisLogicalSchemaAndNoCdc(OdiLogicalSchema pLogicalSchema) {
		OdiInterface inf = this.mSourceDataStore.getDataSet().getInterface();
		List<DataSet> dataSets = inf.getDataSets();
		for (DataSet dataSet : dataSets) {
			Collection<SourceDataStore> sourceDataStores = dataSet.getSourceDataStores();
			for (SourceDataStore sourceDataStore : sourceDataStores) {
				// The journalizing check runs before the self-skip, so a journalized source, this
				// one included, always returns false.
				if (sourceDataStore.isJournalized()) {
					return false;
				} else if (this.mSourceDataStore.equals(sourceDataStore))
					continue;
				else if (pLogicalSchema.equals(sourceDataStore.getLogicalSchema()))
					continue;
				else
					return false;
			}
		}
		return true;
	}

	/**
	 * Same swap and persist as setShortcutable, without any staging area adjustment.
	 */
	public boolean setShortcutableForDeMaterialize(IOdiShortcutable pShortcutable) {
		if (sourceTableIsTable() || (pShortcutable instanceof OdiDataStore)) {
			this.mSourceDataStore.setUnderlyingOdiDataStore((OdiDataStore) pShortcutable);
		} else {
			this.mSourceDataStore.setUnderlyingOdiInterface((OdiInterface) pShortcutable);
		}
		this.mOdiInstance.getTransactionalEntityManager().persist(
				this.mSourceDataStore.getDataSet().getInterface());
		return true;
	}

	public IRepositoryEntity getConsumer() {
		// Returns the source datastore itself, whereas getConsumerEntity returns its interface.
		return this.mSourceDataStore;
	}
}
