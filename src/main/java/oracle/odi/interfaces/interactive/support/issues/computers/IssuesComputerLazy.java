/*
 * Reports no issues and no subcomponents for any component: computeIssues returns one shared empty
 * collection, and getChildrenComponents returns a new empty list on each call.
 */
package oracle.odi.interfaces.interactive.support.issues.computers;

import java.util.ArrayList;
import java.util.Collection;

import oracle.odi.domain.project.interfaces.IInterfaceSubComponent;
import oracle.odi.interfaces.interactive.IActionHelper;
import oracle.odi.interfaces.interactive.IInterfaceIssue;
import oracle.odi.interfaces.interactive.support.issues.IIssuesComputer;

public class IssuesComputerLazy implements IIssuesComputer
{
    
    /**
     * One list instance is returned to all callers, so anything a caller adds would appear in
     * every later result.
     */
    private static Collection<IInterfaceIssue> sEmptyCollection = new ArrayList<IInterfaceIssue>();

    /* (non-Javadoc)
     * @see oracle.odi.interfaces.interactive.support.issues.IIssuesComputer#computeIssues(oracle.odi.domain.project.interfaces.IInterfaceSubComponent, oracle.odi.interfaces.interactive.IActionHelper)
     */
    @Override
    public Collection<IInterfaceIssue> computeIssues(
            IInterfaceSubComponent pSubComponent,
            IActionHelper pActionHelper)
    {
        return sEmptyCollection;
    }

    /* (non-Javadoc)
     * @see oracle.odi.interfaces.interactive.support.issues.IIssuesComputer#getChildrenComponents(oracle.odi.domain.project.interfaces.IInterfaceSubComponent)
     */
    @Override
    public Collection<IInterfaceSubComponent> getChildrenComponents(
            IInterfaceSubComponent pSubComponent)
    {
        // A fresh list here, unlike computeIssues, so callers may add to it.
        return new ArrayList<IInterfaceSubComponent>();
    }

}
