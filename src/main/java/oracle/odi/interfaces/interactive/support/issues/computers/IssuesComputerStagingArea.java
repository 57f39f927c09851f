package oracle.odi.interfaces.interactive.support.issues.computers;

import com.torrorix.dwg.dbobj.SnpPop;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.ResourceBundle;

import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.project.interfaces.IInterfaceSubComponent;
import oracle.odi.domain.topology.OdiLogicalSchema;
import oracle.odi.interfaces.interactive.IActionHelper;
import oracle.odi.interfaces.interactive.IInterfaceIssue;
import oracle.odi.interfaces.interactive.support.InteractiveInterfaceHelperWithActions;
import oracle.odi.interfaces.interactive.support.issues.IIssuesComputer;
import oracle.odi.interfaces.interactive.support.issues.impl.InterfaceIssue;
import oracle.odi.interfaces.interactive.support.sourceset.creators.InexistentMappingException;

/**
 * Computes issues for the staging area: missing logical schema, mismatch with the target when on
 * target, missing physical mapping, and no SQL WHERE support.
 */
public class IssuesComputerStagingArea implements IIssuesComputer<OdiInterface.StagingArea>{

    /**
     * ResourceBundle (messages) for interface translation.<br>
     */
    private static ResourceBundle resodi_interface =
    ResourceBundle.getBundle("oracle/odi/interfaces/resource/odi_interface");

    public IssuesComputerStagingArea() {
        super();
    }
    
    /* (non-Javadoc)
     * @see oracle.odi.interfaces.interactive.support.issues.IIssuesComputer#computeIssues(oracle.odi.domain.project.interfaces.IInterfaceSubComponent, oracle.odi.interfaces.interactive.IActionHelper)
     */
    public Collection<IInterfaceIssue> computeIssues(OdiInterface.StagingArea pStagingArea, IActionHelper pActionHelper) {

        // The staging area is looked up by its instance global id under the SnpPop object type,
        // the same type used for the whole interface.
        Collection<IInterfaceIssue> mrIssues = IssuesComputerHelper.getIssues(pStagingArea, 
                                                                              IInterfaceIssue.Origin.FLOW_DESIGN, 
                                                                              SnpPop.getSnpObjectIObject(),
                                                                              pStagingArea.getInstanceGlobalId(), pActionHelper);
        if (mrIssues!=null)
            // issues returned by the helper are used as they are
            return mrIssues;


        ArrayList<IInterfaceIssue> issues = new ArrayList<IInterfaceIssue>();
        
        //Check that staging area has a logical schema
        if (pStagingArea.getLogicalSchema()==null) {
            // A missing logical schema is fatal and the remaining checks are skipped, since each
            // of them needs the schema.
            issues.add(new InterfaceIssue(pStagingArea, IInterfaceIssue.Origin.GENERAL, IInterfaceIssue.Severity.FATAL, resodi_interface.getString("INTF_NO_LSCHEMA")));
        }
        else {
            OdiLogicalSchema stagingLSchema = pStagingArea.getLogicalSchema();
            // The null test is always true here because this branch is only reached with a schema.
            boolean stagingSchemaEqualsTargetSchema = stagingLSchema!=null && stagingLSchema.equals(pActionHelper.getOdiInterface().getTargetDataStore().getLogicalSchema());

            //check if staging schema equals target logical schema when staging is on target
            if (pStagingArea.isOnTarget() && !stagingSchemaEqualsTargetSchema)
                issues.add(new InterfaceIssue(pStagingArea, IInterfaceIssue.Origin.GENERAL, IInterfaceIssue.Severity.CRITICAL, resodi_interface.getString("IssuesComputerStagingArea.LSchemaShouldBeTheSame")));
            
            
            //check if staging schema has a mapping when it is on target or not for current context
            try {
                // The mapping is resolved from the interface, not from this staging area, through
                // the action helper.
                InteractiveInterfaceHelperWithActions.getStagingAreaPhysicalSchema(pActionHelper.getOdiInterface());
            }
            catch (InexistentMappingException e) {
                // The message names the optimization context; a missing one is reported by the
                // interface check, and named "null" here.
                String contextName = pActionHelper.getOdiInterface().getOptimizationContext()==null ? "null" : pActionHelper.getOdiInterface().getOptimizationContext().getName();
                issues.add(new InterfaceIssue(pStagingArea, IInterfaceIssue.Origin.GENERAL, IInterfaceIssue.Severity.CRITICAL, 
                                              MessageFormat.format(resodi_interface.getString("IssuesComputerStagingArea.NoPSchema"), 
                                              stagingLSchema.getName(), contextName) ));
            }
            
            //warn if the staging technology is not capable of SQL WHERE
            if (!pStagingArea.getLogicalSchema().getTechnology().isSqlWhereCapable())
                issues.add(new InterfaceIssue(pStagingArea, IInterfaceIssue.Origin.GENERAL, IInterfaceIssue.Severity.WARNING, resodi_interface.getString("IssuesComputerStagingArea.NoWhereCapacity")));
        }
        
        return issues;
    }

    /* (non-Javadoc)
     * @see oracle.odi.interfaces.interactive.support.issues.IIssuesComputer#getChildrenComponents(oracle.odi.domain.project.interfaces.IInterfaceSubComponent)
     */
    public Collection<IInterfaceSubComponent> getChildrenComponents(OdiInterface.StagingArea pStagingArea) {
        // The staging area has no children to check.
        return new ArrayList<IInterfaceSubComponent>();
    }

}
