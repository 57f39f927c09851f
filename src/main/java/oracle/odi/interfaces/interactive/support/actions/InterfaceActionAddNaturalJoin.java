/*
 * Creates a Join between two source datastores, marks it natural and ordered, reports it to the
 * action listener and records its removal as the undo step.
 */
package oracle.odi.interfaces.interactive.support.actions;

import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.project.interfaces.Join;
import oracle.odi.domain.project.interfaces.SourceDataStore;
import oracle.odi.interfaces.interactive.IActionHelper;
import oracle.odi.interfaces.interactive.IInterfaceAction;
import oracle.odi.interfaces.interactive.IInterfaceActionListener;
import oracle.odi.interfaces.interactive.IInterfaceUndoListener;

/**
 * Add natural join
 *
 */
public class InterfaceActionAddNaturalJoin implements IInterfaceAction
{
    private SourceDataStore mSourceDataStore1;
    private OdiInterface.ExecutionLocation mExecutionLocation;
    private SourceDataStore mSourceDataStore2;

    /**
     * Arguments are stored as given with no checks; the helper passed to performAction is not
     * used.
     */
    public InterfaceActionAddNaturalJoin(SourceDataStore pSourceDataStore1,
            SourceDataStore pSourceDataStore2, OdiInterface.ExecutionLocation pExecutionLocation)
    {
        super();
        this.mSourceDataStore1 = pSourceDataStore1;
        this.mSourceDataStore2 = pSourceDataStore2;
        this.mExecutionLocation = pExecutionLocation;
    }

    @Override
    public void performAction(IInterfaceActionListener pInterfaceActionListener,
            IInterfaceUndoListener pInterfaceUndoListener, IActionHelper pActionHelper)
    {
        Join newJoin = new Join(mSourceDataStore1, mSourceDataStore2, mExecutionLocation);
        // Both flags are set before objectAdded fires, so listeners already see the join as
        // natural and ordered.
        newJoin.setNatural(true);
        newJoin.setOrdered(true);
        pInterfaceActionListener.objectAdded(newJoin);
        // Undo uses InterfaceActionRemoveGenericClause, the same reverse action the other join and
        // filter additions record.
        pInterfaceUndoListener.addReverseAction(new InterfaceActionRemoveGenericClause(
                newJoin));
    }

}
