package oracle.odi.interfaces.interactive.support.issues.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import oracle.odi.domain.project.interfaces.IInterfaceSubComponent;
import oracle.odi.interfaces.interactive.IActionHelper;
import oracle.odi.interfaces.interactive.IInterfaceIssue;
import oracle.odi.interfaces.interactive.support.issues.IIssuesComputer;
import oracle.odi.interfaces.interactive.support.issues.IIssuesComputerFactory;
import oracle.odi.interfaces.interactive.support.issues.IIssuesManager;

/**
 * Implementation of an issues manager.
 * It is based on the use of issues computers and corresponding factory.
 */
public class IssuesManagerWithComputer
        implements IIssuesManager {

    /**
     * The factory.
     */
    private IIssuesComputerFactory mComputerFactory;

    /**
     * Constructor.
     *
     * @param pComputerFactory the issues computer factory to use.
     */
    public IssuesManagerWithComputer(IIssuesComputerFactory pComputerFactory) {
        // The factory is expected to return a computer for every component met during the walk,
        // the root and each child; a null computer would fail in getIssues.
        mComputerFactory = pComputerFactory;
    }

    /**
     * @see IIssuesManager#clearCache(IInterfaceSubComponent)
     */
    @Override
    public void clearCache(IInterfaceSubComponent pSubComponent) {
        // No cache is kept and used so noop at the moment...
    }

    /**
     * @see IIssuesManager#getIssues(IInterfaceSubComponent, IActionHelper)
     */
    @Override
    public Collection<IInterfaceIssue> getIssues(
            IInterfaceSubComponent pSubComponent,
            IActionHelper pActionHelper) {
        // we will go down the nodes using a computer get the issues for the nodes.
        // res
        Collection<IInterfaceIssue> res = new ArrayList<IInterfaceIssue>();
        // first, get the computer for this object
        IIssuesComputer issuesComputer = mComputerFactory.getIssuesComputer(pSubComponent);
        // add all the issues to the result
        res.addAll(issuesComputer.computeIssues(pSubComponent, pActionHelper));
        // now, for each children that has a computer, get the issue

        for (Iterator it = issuesComputer.getChildrenComponents(pSubComponent).iterator(); it.hasNext(); ) {
            // Recursion goes depth first, so the result lists a node's own issues before those of
            // its children, in the order the computer returns them. No check against cycles is
            // made, so the child graph has to be a tree.
            IInterfaceSubComponent subComponent = (IInterfaceSubComponent)it.next();
            res.addAll(getIssues(subComponent, pActionHelper));
        }
        // A new collection is built on every call, since clearCache keeps no state.
        return res;
    }
}
