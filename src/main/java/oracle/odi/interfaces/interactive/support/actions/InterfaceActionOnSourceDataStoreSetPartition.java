package oracle.odi.interfaces.interactive.support.actions;

import oracle.odi.domain.model.OdiPartition;
import oracle.odi.domain.project.interfaces.SourceDataStore;
import oracle.odi.interfaces.interactive.IActionHelper;
import oracle.odi.interfaces.interactive.IInterfaceActionListener;
import oracle.odi.interfaces.interactive.IInterfaceUndoListener;

import org.springframework.util.Assert;

/**
 * Sets the partition of a SourceDataStore that comes from a datastore.
 */
public class InterfaceActionOnSourceDataStoreSetPartition extends InterfaceActionOnSourceDataStoreAbstract {

	/** The new partition of the SourceDataStore */
	private OdiPartition mPartition;

	/**
	 * Constructor of the interface action
	 * 
	 * @param pSourceDataStore the target SourceDataStore
	 * @param pPartition the new partition of the SourceDataStore
	 */
	public InterfaceActionOnSourceDataStoreSetPartition(SourceDataStore pSourceDataStore, OdiPartition pPartition) {
		super(pSourceDataStore);

		// The reverse action goes through this constructor too, and passes because it targets the
		// same datastore.
		Assert.notNull(pSourceDataStore.getUnderlyingOdiDataStore(), "Cannot set the partition on a source datastore which doesn't come from a read datastore");

		// A null partition is accepted.
		mPartition = pPartition;
	}

	/**
	 * {@inheritDoc} Does nothing more than adding the reverse action and setting the partition accordingly.
	 */
	public void performAction(IInterfaceActionListener pInterfaceActionListener, IInterfaceUndoListener pInterfaceUndoListener, IActionHelper pActionHelper) {

		// Do the action and add the reverse
		pInterfaceUndoListener.addReverseAction(new InterfaceActionOnSourceDataStoreSetPartition(mSourceDataStore, mSourceDataStore.getPartition()));
		// There is no equality check, so every call records a reverse action and notifies, even
		// when the partition is unchanged.
		mSourceDataStore.setPartition(mPartition);
		pInterfaceActionListener.objectChanged(mSourceDataStore);
	}

}
