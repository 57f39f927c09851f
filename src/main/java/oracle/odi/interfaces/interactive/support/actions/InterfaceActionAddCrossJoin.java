package oracle.odi.interfaces.interactive.support.actions;

import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.project.interfaces.Join;
import oracle.odi.domain.project.interfaces.SourceDataStore;
import oracle.odi.interfaces.interactive.IActionHelper;
import oracle.odi.interfaces.interactive.IInterfaceAction;
import oracle.odi.interfaces.interactive.IInterfaceActionListener;
import oracle.odi.interfaces.interactive.IInterfaceUndoListener;

/**
 * Add cross join
 *
 */
public class InterfaceActionAddCrossJoin implements IInterfaceAction
{
    private SourceDataStore mSourceDataStore1;
    private OdiInterface.ExecutionLocation mExecutionLocation;
    private SourceDataStore mSourceDataStore2;

    /**
     * Creates a new interface action AddCrossJoin
     * 
     * @param pSourceDataStore1
     *            The first dataStore to join
     * @param pSourceDataStore2
     *            The second dataStore to join
     * @param pExecutionLocation
     *            The execution location of the Join
     */
    public InterfaceActionAddCrossJoin(SourceDataStore pSourceDataStore1,
            SourceDataStore pSourceDataStore2, OdiInterface.ExecutionLocation pExecutionLocation)
    {
        super();
        this.mSourceDataStore1 = pSourceDataStore1;
        this.mSourceDataStore2 = pSourceDataStore2;
        this.mExecutionLocation = pExecutionLocation;
    }

    /**
     * The two-datastore constructor is the one InterfaceActionAddNaturalJoin uses, but the natural
     * flag is left unset here. The listener is notified before the reverse action is recorded, so
     * if a listener throws, no undo step is stored.
     */
    @Override
    public void performAction(IInterfaceActionListener pInterfaceActionListener,
            IInterfaceUndoListener pInterfaceUndoListener, IActionHelper pActionHelper)
    {
        // --- Create the join
        Join newJoin =
            new Join(mSourceDataStore1, mSourceDataStore2, mExecutionLocation);
        // --- Notify action listener
        pInterfaceActionListener.objectAdded(newJoin);
        // --- Record reverse action
        pInterfaceUndoListener.addReverseAction(new InterfaceActionRemoveGenericClause(
                newJoin));
    }

}
