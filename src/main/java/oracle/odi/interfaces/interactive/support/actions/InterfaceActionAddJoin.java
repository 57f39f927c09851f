package oracle.odi.interfaces.interactive.support.actions;

import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.project.interfaces.DataSet;
import oracle.odi.domain.project.interfaces.Join;
import oracle.odi.interfaces.interactive.IActionHelper;
import oracle.odi.interfaces.interactive.IInterfaceAction;
import oracle.odi.interfaces.interactive.IInterfaceActionListener;
import oracle.odi.interfaces.interactive.IInterfaceUndoListener;

/**
 * Add join on a DataSet
 *
 */
public class InterfaceActionAddJoin implements IInterfaceAction
{
    private DataSet mDataSet;
    private String mSql;
    private OdiInterface.ExecutionLocation mExecutionLocation;

    /**
     * Creates a new interface action which add a join in pDataSet
     * 
     * @param pDataSet
     *            The data set containing the join
     * @param pSql
     *            The sql of the join
     * @param pExecutionLocation
     *            The join execution location
     */
    public InterfaceActionAddJoin(DataSet pDataSet, String pSql,
            OdiInterface.ExecutionLocation pExecutionLocation)
    {
        super();
        this.mDataSet = pDataSet;
        this.mSql = pSql;
        this.mExecutionLocation = pExecutionLocation;
    }

    @Override
    public void performAction(IInterfaceActionListener pInterfaceActionListener,
            IInterfaceUndoListener pInterfaceUndoListener, IActionHelper pActionHelper)
    {
        // The join is built on the dataset from raw SQL and the given location. The reverse action
        // below removes this same instance.
        Join newJoin = new Join(mDataSet, mSql, false, mExecutionLocation);
        pInterfaceActionListener.objectAdded(newJoin);
        pInterfaceUndoListener.addReverseAction(new InterfaceActionRemoveGenericClause(
                newJoin));

    }

}
