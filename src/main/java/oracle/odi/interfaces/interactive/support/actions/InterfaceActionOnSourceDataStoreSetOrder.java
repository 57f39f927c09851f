package oracle.odi.interfaces.interactive.support.actions;

import oracle.odi.domain.project.interfaces.SourceDataStore;
import oracle.odi.interfaces.interactive.IActionHelper;
import oracle.odi.interfaces.interactive.IInterfaceActionListener;
import oracle.odi.interfaces.interactive.IInterfaceUndoListener;

/**
 * Sets the order of a SourceDataStore.
 */
public class InterfaceActionOnSourceDataStoreSetOrder extends InterfaceActionOnSourceDataStoreAbstract {

	/** The new order of the SourceDataStore */
	private int mOrder;

	/**
	 * Constructor of the interface action
	 * 
	 * @param pSourceDataStore the target SourceDataStore
	 * @param pOrder the new order of the SourceDataStore
	 */
	public InterfaceActionOnSourceDataStoreSetOrder(SourceDataStore pSourceDataStore, int pOrder) {
		super(pSourceDataStore);

		mOrder = pOrder;
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * Verifies that the ordering is not the current one, then proceeds with the ordering of the SourceDataStore
	 */
	public void performAction(IInterfaceActionListener pInterfaceActionListener, IInterfaceUndoListener pInterfaceUndoListener, IActionHelper pActionHelper) {
		// Setting the current order does nothing and records no reverse action.
		if (mSourceDataStore.getOrder() == mOrder) {
			return;
		}

		// proceed with the change

		pInterfaceUndoListener.addReverseAction(new InterfaceActionOnSourceDataStoreSetOrder(mSourceDataStore, mSourceDataStore.getOrder()));
		// The reverse action registered just above holds the previous order, read before this
		// write.
		mSourceDataStore.setOrder(mOrder);
		pInterfaceActionListener.objectChanged(mSourceDataStore);
	}
}
