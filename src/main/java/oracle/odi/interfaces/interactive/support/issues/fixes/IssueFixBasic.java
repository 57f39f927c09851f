package oracle.odi.interfaces.interactive.support.issues.fixes;

import oracle.odi.interfaces.interactive.IInterfaceAction;
import oracle.odi.interfaces.interactive.IIssueFix;

/**
 * Basic, read only impl of {@link oracle.odi.interfaces.interactive.IIssueFix}.
 */
public class IssueFixBasic
        implements IIssueFix {

    /**
     * The actions that the fix contains.
     */
    private IInterfaceAction[] mActions;

    /**
     * The vocal description of the fixes.
     */
    private String mDescription;

    /**
     * Constructor.
     *
     * @param pActions    the actions that the fix contains.
     * @param pDescription the vocal description of the fix.
     */
    public IssueFixBasic(
            IInterfaceAction[] pActions,
            String pDescription) {

        // init the members
        mActions = pActions;
        // The array is stored as given, not copied, so later changes to the caller's array show
        // through getActions; the class adds no setters but does not guard against that.
        mDescription = pDescription;
    }


    /**
     * @see oracle.odi.interfaces.interactive.IIssueFix#getActions()
     */
    @Override
    public IInterfaceAction[] getActions() { return mActions; }

    /**
     * @see oracle.odi.interfaces.interactive.IIssueFix#getDescription()
     */
    @Override
    public String getDescription() { return mDescription; }
}
