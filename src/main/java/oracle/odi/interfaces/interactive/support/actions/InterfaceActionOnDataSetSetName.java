package oracle.odi.interfaces.interactive.support.actions;

import oracle.odi.domain.project.interfaces.DataSet;
import oracle.odi.interfaces.interactive.IActionHelper;
import oracle.odi.interfaces.interactive.IInterfaceAction;
import oracle.odi.interfaces.interactive.IInterfaceActionListener;
import oracle.odi.interfaces.interactive.IInterfaceUndoListener;

/**
 * Interface action that modifies the name property of a dataset.
 */
public class InterfaceActionOnDataSetSetName implements IInterfaceAction {
    private DataSet mDataSet;

    private String mName;

    /**
     * Construct the action to change the name of a dataset.
     * 
     * @param pDataSet The dataset on which the given name is going to be set.
     * @param pName The name to be set on the dataset.
     */
    public InterfaceActionOnDataSetSetName(final DataSet pDataSet, final String pName) {
        this.mDataSet = pDataSet;
        this.mName = pName;
    }

    @Override
    public void performAction(final IInterfaceActionListener pInterfaceActionListener,
        final IInterfaceUndoListener pInterfaceUndoListener, final IActionHelper pActionHelper)
    {
        // First add the reverse action
        pInterfaceUndoListener.addReverseAction(new InterfaceActionOnDataSetSetName(this.mDataSet,
                                                                                    this.mDataSet
                                                                                        .getName()));

        // Now change the dataset name
        this.mDataSet.setName(this.mName);
        // Listeners are told about the change after the new name has been set.
        pInterfaceActionListener.objectChanged(this.mDataSet);
    }
}
