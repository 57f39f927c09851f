/*
 * Adds a new DataSet to the helper's interface, placing it after the last existing dataset and
 * optionally giving it an operator and a requested order. A requested order is applied by running
 * InterfaceActionOnDataSetSetOrder with the same listener, undo listener and helper, so its own
 * events and undo steps are recorded too. Then each target column without an execution location
 * gets an empty mapping in the new dataset, the listener is told of the addition, and its removal
 * is recorded as the reverse action.
 */
package oracle.odi.interfaces.interactive.support.actions;

import java.util.List;

import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.project.interfaces.DataSet;
import oracle.odi.domain.project.interfaces.TargetColumn;
import oracle.odi.interfaces.interactive.IActionHelper;
import oracle.odi.interfaces.interactive.IInterfaceAction;
import oracle.odi.interfaces.interactive.IInterfaceActionListener;
import oracle.odi.interfaces.interactive.IInterfaceUndoListener;
import oracle.odi.interfaces.interactive.exceptions.VetoActionException;

/**
 * Add an ODI Dataset
 *
 */
public class InterfaceActionAddDataSet implements IInterfaceAction
{
    private String mName;
    private String mOperator;
    /**
     * Null means the dataset keeps the position after the last existing one.
     */
    private Integer mOrder;

    /**
     * Creates a new InterfaceActionAddDataSet which add a new DataSet with the
     * name pName
     * 
     * @param pName
     *            The name of the dataset
     * @param pOperator
     *            The operator to use. Can be null to use default operator
     * @param pOrder
     *            The order of the dataset (null = at the end)
     */
    public InterfaceActionAddDataSet(String pName, String pOperator, Integer pOrder)
    {
        super();
        mName = pName;
        mOperator = pOperator;
        mOrder = pOrder;
    }

    @Override
    public void performAction(IInterfaceActionListener pInterfaceActionListener,
            IInterfaceUndoListener pInterfaceUndoListener, IActionHelper pActionHelper)
    {
        List<DataSet> dataSets = pActionHelper.getOdiInterface().getDataSets();
        // The order is read from the last element, so the list is relied on to be sorted by order:
        // orders 10 and 20 give max 20 and a new order of 30, while an empty or null list gives
        // 10.
        int max = (dataSets != null && dataSets.size() > 0) ? dataSets.get(
                dataSets.size() - 1).getOrder() : 0;
        DataSet newDataSet = new DataSet(pActionHelper.getOdiInterface(), mName);
        
        newDataSet.setOrder(max + 10);
        
        if (mOperator != null) {
            newDataSet.setOperator(mOperator);
        }
        
        if (mOrder != null) {
            // On a veto the dataset is removed from the interface and the exception rethrown
            // before objectAdded or addReverseAction run, so no listener hears of it and no undo
            // step exists for it.
            try {
                new InterfaceActionOnDataSetSetOrder(newDataSet, mOrder).performAction(pInterfaceActionListener,
                        pInterfaceUndoListener, pActionHelper);
            } catch (VetoActionException e) {
                // Cleanup
                pActionHelper.getOdiInterface().removeDataSet(newDataSet);
                throw e;
            }
            
        }
        
        

        // Initialize Mappings
        for (TargetColumn targetColumn : pActionHelper.getOdiInterface().getTargetDataStore().getColumns())
        {
            // Columns that already have an execution location get no mapping here; the others get
            // one at the default mapping location with null text.
            if (targetColumn.getExecutionLocation() == null)
            {
                // Initial Empty Mappings
                pActionHelper.createTargetMapping(newDataSet, targetColumn,
                        OdiInterface.DEFAULT_MAPPING_EXECUTION_LOCATION, (String) null);
            }
        }
        // The listener is notified only after the mappings exist, so it sees a complete dataset.
        pInterfaceActionListener.objectAdded(newDataSet);
        pInterfaceUndoListener.addReverseAction(new InterfaceActionRemoveDataSet(newDataSet));

    }



}
