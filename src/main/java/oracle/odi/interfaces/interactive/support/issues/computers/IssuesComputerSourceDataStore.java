/*
 * Checks one source datastore of a dataset, and reports that it has no children. computeIssues
 * first hands over to IssuesComputerHelper for issues tied to the datastore's global id, and
 * returns that collection unchanged when it is non-null. Otherwise it checks that a physical
 * schema can be resolved for the datastore, and that a datastore set as derived still points at a
 * valid sub-interface. Failures to resolve the schema are reported with the alias, the logical
 * schema name when there is one, and the context in force.
 */
package oracle.odi.interfaces.interactive.support.issues.computers;

import com.torrorix.dwg.dbobj.SnpSourceTab;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.ResourceBundle;

import oracle.odi.domain.project.interfaces.IInterfaceSubComponent;
import oracle.odi.domain.project.interfaces.SourceDataStore;
import oracle.odi.domain.topology.OdiContext;
import oracle.odi.domain.topology.OdiLogicalSchema;
import oracle.odi.interfaces.interactive.IActionHelper;
import oracle.odi.interfaces.interactive.IInterfaceIssue;
import oracle.odi.interfaces.interactive.support.InteractiveInterfaceHelperWithActions;
import oracle.odi.interfaces.interactive.support.InvalidSubInterfaceException;
import oracle.odi.interfaces.interactive.support.issues.IIssuesComputer;
import oracle.odi.interfaces.interactive.support.issues.impl.InterfaceIssue;
import oracle.odi.interfaces.interactive.support.sourceset.creators.InexistentMappingException;

public class IssuesComputerSourceDataStore implements IIssuesComputer<SourceDataStore> {
    
    /**
     * ResourceBundle (messages) for interface translation.<br>
     */
    private static ResourceBundle resodi_interface = ResourceBundle.getBundle("oracle/odi/interfaces/resource/odi_interface");

    
    public IssuesComputerSourceDataStore() {
        super();
    }

    /**
     * Never returns null; an empty list means every check passed.
     */
    public Collection<IInterfaceIssue> computeIssues(SourceDataStore pSubComponent, IActionHelper pActionHelper) {
        Collection<IInterfaceIssue> mrIssues = IssuesComputerHelper.getIssues(pSubComponent, 
                                                                              IInterfaceIssue.Origin.DATASETS_DESIGN, 
                                                                              SnpSourceTab.getSnpObjectIObject(),
                                                                              pSubComponent.getGlobalId(), pActionHelper);
        // A non-null helper result, even an empty one, skips every check below.
        if (mrIssues!=null)
            return mrIssues;

        ArrayList<IInterfaceIssue> rez = new ArrayList<IInterfaceIssue>();
        
        //check that the datastore has a known physical schema
        try {
            // The call is made only for its exception: the resolved schema is discarded, and
            // InexistentMappingException means no mapping was found.
            InteractiveInterfaceHelperWithActions.getSourceDataStorePhysicalSchema(pSubComponent);
        }
        catch (InexistentMappingException e) {
            // A forced context on the datastore takes precedence; without one, the owning
            // interface's optimization context is used. That context may itself be null and is
            // then shown as the text "null".
            OdiContext context = pSubComponent.getForcedContext()==null ? pSubComponent.getDataSet().getInterface().getOptimizationContext() : pSubComponent.getForcedContext();
            String contextName = context==null ? "null" : context.getName();
            OdiLogicalSchema lSchema = pSubComponent.getLogicalSchema();
            String lSchemaName = "null";
            if (lSchema==null) {
                // Without a logical schema, the message gets only the alias and the context name.
                rez.add(new InterfaceIssue(pSubComponent, IInterfaceIssue.Origin.DATASETS_DESIGN, IInterfaceIssue.Severity.CRITICAL, 
                                                      MessageFormat.format(resodi_interface.getString("INTF_NO_LSCHEMA"), pSubComponent.getAlias(), contextName)));
            }
            else {
                lSchemaName = lSchema.getName();
                // With a logical schema, its name comes first in the message, followed by the
                // alias and the context name.
                rez.add(new InterfaceIssue(pSubComponent, IInterfaceIssue.Origin.DATASETS_DESIGN, IInterfaceIssue.Severity.CRITICAL, 
                                                      MessageFormat.format(resodi_interface.getString("IssuesComputerSourceDataStore.NoPSchema"), lSchemaName, 
                                                                           pSubComponent.getAlias(), contextName)));
                    
            }
        }
                
        //check that the option SubInterfaceAsDerived is still valid
        if (pSubComponent.isSubInterfaceAsDerived())
            if (pSubComponent.getUnderlyingOdiInterface()==null)
                rez.add(new InterfaceIssue(pSubComponent, IInterfaceIssue.Origin.DATASETS_DESIGN, IInterfaceIssue.Severity.CRITICAL, 
                                                  MessageFormat.format(resodi_interface.getString("IssuesComputerSourceDataStore.DataStoreIsNotInterface"), pSubComponent.getAlias())));
            else
                try {
                    // This runs only when the derived option is set and an underlying interface
                    // exists; the exception's message becomes the issue text as it is.
                    InteractiveInterfaceHelperWithActions.checkSubInterfaceValid(pSubComponent.getUnderlyingOdiInterface());
                }
                catch (InvalidSubInterfaceException e) {
                    rez.add(new InterfaceIssue(pSubComponent, IInterfaceIssue.Origin.DATASETS_DESIGN, IInterfaceIssue.Severity.CRITICAL, e.getMessage()));
                }
        
        return rez;
    }

    /* (non-Javadoc)
     * @see oracle.odi.interfaces.interactive.support.issues.IIssuesComputer#getChildrenComponents(oracle.odi.domain.project.interfaces.IInterfaceSubComponent)
     */
    public Collection<IInterfaceSubComponent> getChildrenComponents(SourceDataStore pSubComponent) {
        // A new empty list is built on each call.
        return new ArrayList<IInterfaceSubComponent>();
    }

}
