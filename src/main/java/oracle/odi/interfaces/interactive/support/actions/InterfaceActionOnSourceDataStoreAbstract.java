package oracle.odi.interfaces.interactive.support.actions;

import oracle.odi.domain.project.interfaces.SourceDataStore;
import oracle.odi.interfaces.interactive.IInterfaceAction;

import org.springframework.util.Assert;

/**
 * Base for actions on one SourceDataStore.
 */
public abstract class InterfaceActionOnSourceDataStoreAbstract implements IInterfaceAction {

	/** The target SourceDataStore */
	protected SourceDataStore mSourceDataStore;

	/**
	 * Constructor of the interface action. The only common thing between actions on SourceDataStores is the SourceDataStore target
	 * 
	 * @param pSourceDataStore the target SourceDataStore
	 */
	public InterfaceActionOnSourceDataStoreAbstract(SourceDataStore pSourceDataStore) {
		// Subclasses use mSourceDataStore without null checks, relying on this assertion.
		Assert.notNull(pSourceDataStore, "SourceDataStore must not be null");
		mSourceDataStore = pSourceDataStore;
	}
}
