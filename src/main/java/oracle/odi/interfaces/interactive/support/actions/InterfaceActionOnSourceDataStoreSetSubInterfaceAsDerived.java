package oracle.odi.interfaces.interactive.support.actions;

import oracle.odi.domain.project.interfaces.SourceDataStore;
import oracle.odi.interfaces.interactive.IActionHelper;
import oracle.odi.interfaces.interactive.IInterfaceActionListener;
import oracle.odi.interfaces.interactive.IInterfaceUndoListener;

import org.springframework.util.Assert;

/**
 * Sets the subInterfaceAsDerived indicator of a SourceDataStore that comes from an interface.
 */
public class InterfaceActionOnSourceDataStoreSetSubInterfaceAsDerived extends InterfaceActionOnSourceDataStoreAbstract {

    /** The new subInterfaceAsDerived of the SourceDataStore */
    private boolean mSubInterfaceAsDerived;

    /**
     * Constructor of the interface action
     * 
     * @param pSourceDataStore the target SourceDataStore
     * @param pSubInterfaceAsDerived the new subInterfaceAsDerived of the SourceDataStore
     */
    public InterfaceActionOnSourceDataStoreSetSubInterfaceAsDerived(SourceDataStore pSourceDataStore, boolean pSubInterfaceAsDerived) {
        super(pSourceDataStore);
        // Only a source built on an interface may carry this indicator; the reverse action passes
        // this check because it uses the same datastore.
        Assert.notNull(pSourceDataStore.getUnderlyingOdiInterface(), "Cannot set the indicator SubInterfaceAsDerived on a source datastore which doesn't come from an interface");
        mSubInterfaceAsDerived = pSubInterfaceAsDerived;
    }

    /**
     * {@inheritDoc}
     * <p>
     * Verifies that the subInterfaceAsDerived is not the current one, then proceeds with the update of the SourceDataStore
     */
    public void performAction(IInterfaceActionListener pInterfaceActionListener, IInterfaceUndoListener pInterfaceUndoListener, IActionHelper pActionHelper) {
        // Setting the current value does nothing and records no reverse action.
        if (mSourceDataStore.isSubInterfaceAsDerived() == mSubInterfaceAsDerived) {
            return;
        }

        // proceed with the change

        pInterfaceUndoListener.addReverseAction(new InterfaceActionOnSourceDataStoreSetSubInterfaceAsDerived(mSourceDataStore, mSourceDataStore.isSubInterfaceAsDerived()));
        // The reverse action registered just above holds the previous value, read before this
        // write.
        mSourceDataStore.setSubInterfaceAsDerived(mSubInterfaceAsDerived);
        pInterfaceActionListener.objectChanged(mSourceDataStore);
    }
}
