package oracle.odi.interfaces.interactive.support.actions;

import oracle.odi.domain.project.interfaces.DataSet;
import oracle.odi.interfaces.interactive.IActionHelper;
import oracle.odi.interfaces.interactive.IInterfaceAction;
import oracle.odi.interfaces.interactive.IInterfaceActionListener;
import oracle.odi.interfaces.interactive.IInterfaceUndoListener;

/**
 * Interface action that modifies the operator property for a given dataset.
 * 
 */
public class InterfaceActionOnDataSetSetOperator implements IInterfaceAction {
    private DataSet mDataSet;

    private String mOperator;

    /**
     * Constructs an interface action to change the operator of a dataset.
     * 
     * @param pDataSet The dataset on which we want to change the operator.
     * @param pOperator The operator to be applied to the dataset.
     */
    public InterfaceActionOnDataSetSetOperator(final DataSet pDataSet, final String pOperator) {
        this.mDataSet = pDataSet;
        this.mOperator = pOperator;
    }

    @Override
    public void performAction(final IInterfaceActionListener pInterfaceActionListener,
        final IInterfaceUndoListener pInterfaceUndoListener, final IActionHelper pActionHelper)
    {
        // First add the reverse action
        pInterfaceUndoListener
            .addReverseAction(new InterfaceActionOnDataSetSetOperator(this.mDataSet, this.mDataSet
                .getOperator()));

        // Now setup the new operator
        this.mDataSet.setOperator(this.mOperator);
        // Listeners are told about the change after the new operator has been set.
        pInterfaceActionListener.objectChanged(this.mDataSet);
    }
}
