package oracle.odi.interfaces.interactive.support.targetkeychoosers;

import oracle.odi.domain.model.OdiDataStore;
import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.relational.IKey;
import oracle.odi.interfaces.interactive.support.ITargetKeyChooser;

/**
 * Chooses the primary key of the target data store as update key (none if it has no primary key).
 */
public class TargetKeyChooserPrimaryKey implements ITargetKeyChooser {

	public IKey<?> chooseNewTargetKey(OdiInterface pInterface, IKey<?> pCurrentTargetKey) {
		OdiDataStore dataStore = pInterface.getTargetDataStore().getUnderlyingOdiDataStore();
		// Null when the target has no underlying data store, and also when the data store has no
		// primary key.
		return (dataStore == null) ? null : dataStore.getPrimaryKey();
	}
}
