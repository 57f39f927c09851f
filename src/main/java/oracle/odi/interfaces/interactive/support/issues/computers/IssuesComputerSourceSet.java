/*
 * Checks a source set, which has no child components. Unless IssuesComputerHelper returns a
 * collection for the source set's global id, the only check is that an LKM is chosen; a missing
 * one gives a CRITICAL issue under the FLOW_DESIGN origin.
 */
package oracle.odi.interfaces.interactive.support.issues.computers;

import com.torrorix.dwg.dbobj.SnpSrcSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.ResourceBundle;

import oracle.odi.domain.project.interfaces.IInterfaceSubComponent;
import oracle.odi.domain.project.interfaces.SourceSet;
import oracle.odi.interfaces.interactive.IActionHelper;
import oracle.odi.interfaces.interactive.IInterfaceIssue;
import oracle.odi.interfaces.interactive.support.issues.IIssuesComputer;
import oracle.odi.interfaces.interactive.support.issues.impl.InterfaceIssue;

/**
 * Issue computer for Source Set.
 */
public class IssuesComputerSourceSet implements IIssuesComputer<SourceSet> {

    /**
     * ResourceBundle (messages) for interface translation.<br>
     */
    private static ResourceBundle resodi_interface =
    ResourceBundle.getBundle("oracle/odi/interfaces/resource/odi_interface");

    public IssuesComputerSourceSet() {
        super();
    }
    
    /* (non-Javadoc)
     * @see oracle.odi.interfaces.interactive.support.issues.IIssuesComputer#computeIssues(oracle.odi.domain.project.interfaces.IInterfaceSubComponent, oracle.odi.interfaces.interactive.IActionHelper)
     */
    public Collection<IInterfaceIssue> computeIssues(SourceSet pSourceSet, IActionHelper pActionHelper) {
        // The helper is queried under FLOW_DESIGN, whereas the interface and source-datastore
        // computers use DATASETS_DESIGN.
        Collection<IInterfaceIssue> mrIssues = IssuesComputerHelper.getIssues(pSourceSet, 
                                                                              IInterfaceIssue.Origin.FLOW_DESIGN, 
                                                                              SnpSrcSet.getSnpObjectIObject(),
                                                                              pSourceSet.getGlobalId(), pActionHelper);
        if (mrIssues!=null)
            // issues returned by the helper are used as they are
            return mrIssues;

        // This list is empty unless the LKM is missing, so the method never returns null.
        ArrayList<IInterfaceIssue> issues = new ArrayList<IInterfaceIssue>();

        //check that there is a LKM specified
        if (pSourceSet.getLKM()==null)
            issues.add(new InterfaceIssue(pSourceSet, IInterfaceIssue.Origin.FLOW_DESIGN, IInterfaceIssue.Severity.CRITICAL, 
                                             resodi_interface.getString("IssuesComputerSourceSet.NoLKMError")));
        
        return issues;
    }

    /* (non-Javadoc)
     * @see oracle.odi.interfaces.interactive.support.issues.IIssuesComputer#getChildrenComponents(oracle.odi.domain.project.interfaces.IInterfaceSubComponent)
     */
    public Collection<IInterfaceSubComponent> getChildrenComponents(SourceSet pSourceSet) {
        //source set has no children
        return new ArrayList<IInterfaceSubComponent>();
    }



}
