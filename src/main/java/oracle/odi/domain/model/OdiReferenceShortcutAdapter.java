/*
 * Adapts an OdiReference to the shortcut-consumer contract: the base object is the reference's
 * primary datastore, and the shortcut is the one it remembered. Both setters route the new target
 * through resetPrimaryDataStore.
 */
package oracle.odi.domain.model;

import oracle.odi.core.OdiInstance;
import oracle.odi.domain.IOdiEntity;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.shortcuts.IOdiShortcutConsumer;
import oracle.odi.domain.shortcuts.IOdiShortcutable;

public class OdiReferenceShortcutAdapter implements IOdiShortcutConsumer {
	private OdiReference mOdiReference;
	private OdiInstance mOdiInstance;
	
	@SuppressWarnings("unused")
	private OdiReferenceShortcutAdapter() {
	}
	
	public OdiReferenceShortcutAdapter(OdiReference pOdiReference,
									   OdiInstance pOdiInstance) {
		mOdiReference = pOdiReference;
		mOdiInstance = pOdiInstance;
	}
	
	public IOdiShortcutable getBaseObject() {
		return mOdiReference.getPrimaryDataStore();
	}

	public IOdiShortcutable getShortcut() {
		return mOdiReference.getPrimaryDataStoreShortcut();
	}

	/**
	 * The cast assumes an OdiDataStore. resetPrimaryDataStore remaps reference columns by primary
	 * key column name and drops those whose column is missing from the new table. This path always
	 * returns true.
	 */
	public boolean setShortcutable(IOdiShortcutable pShortcutable) {
		mOdiReference.resetPrimaryDataStore((OdiDataStore) pShortcutable);
		return true;
	}

	public IOdiEntity getConsumerEntity() {
		return mOdiReference;
	}

	public boolean setShortcutableForDeMaterialize(IOdiShortcutable pShortcutable) {
		return setShortcutable(pShortcutable);
	}

	public IRepositoryEntity getConsumer() {
		return mOdiReference;
	}

}
