package oracle.odi.interfaces.interactive.support.actions;

import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.project.interfaces.DataSet;
import oracle.odi.domain.project.interfaces.Filter;
import oracle.odi.interfaces.interactive.IActionHelper;
import oracle.odi.interfaces.interactive.IInterfaceAction;
import oracle.odi.interfaces.interactive.IInterfaceActionListener;
import oracle.odi.interfaces.interactive.IInterfaceUndoListener;

/**
 * Add an ODI Filter to a DataSet
 *
 */
public class InterfaceActionAddFilter implements IInterfaceAction
{
    private DataSet mDataSet;
    private OdiInterface.ExecutionLocation mExecutionLocation;
    private String mSql;

    /**
     * Creates a new InterfaceActionAddFilter which add a filter on pDataSet
     * for the sql pSql
     * 
     * @param pDataSet
     *            The dataset which contains the filter
     * @param pSql
     *            The sql to use as filter
     * @param pExecutionLocation
     *            The filter's execution location
     */
    public InterfaceActionAddFilter(DataSet pDataSet, String pSql,
            OdiInterface.ExecutionLocation pExecutionLocation)
    {
        super();
        mDataSet = pDataSet;
        mSql = pSql;
        mExecutionLocation = pExecutionLocation;
    }

    @Override
    public void performAction(IInterfaceActionListener pInterfaceActionListener,
            IInterfaceUndoListener pInterfaceUndoListener, IActionHelper pActionHelper)
    {
        // FILTER is the filter type used for every filter added by this action.
        Filter newFilter =
            new Filter(mDataSet, mSql,
                    Filter.FilterType.FILTER, mExecutionLocation);
        // Listeners are notified before the undo step is recorded, and the reverse action removes
        // this exact Filter instance.
        pInterfaceActionListener.objectAdded(newFilter);
        pInterfaceUndoListener.addReverseAction(new InterfaceActionRemoveGenericClause(
                newFilter));
    }


}
