package oracle.odi.interfaces.interactive.support.targetkeychoosers;

import oracle.odi.domain.model.OdiDataStore;
import oracle.odi.domain.model.OdiKey;
import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.relational.IKey;
import oracle.odi.interfaces.interactive.support.ITargetKeyChooser;

/**
 * Chooses the key of the target data store that has a given name (none if it has no such key).
 */
public class TargetKeyChooserFixed implements ITargetKeyChooser {
	private final String mKeyName;

	public TargetKeyChooserFixed(String pKeyName) {
		mKeyName = pKeyName;
	}

	public IKey<?> chooseNewTargetKey(OdiInterface pInterface, IKey<?> pCurrentTargetKey) {
		OdiDataStore dataStore = pInterface.getTargetDataStore().getUnderlyingOdiDataStore();
		// A null key name, or a target with no underlying data store, gives no key.
		if (dataStore != null && mKeyName != null) {
			for (OdiKey key : dataStore.getKeys()) {
				// The comparison is case-sensitive, and the first key with the name is returned.
				if (mKeyName.equals(key.getName())) {
					return key;
				}
			}
		}
		return null;
	}
}
