/*
 * Computes the validation issues of a whole interface and lists its datasets, staging area and
 * target datastore as its child components. computeIssues first records problems with the name and
 * the optimization context. It then asks IssuesComputerHelper for issues tied to the interface's
 * global id; when the helper returns a collection, that collection is returned and no later check
 * runs. Otherwise, for a temporary target that fails the sub-interface check, it looks up the
 * interfaces that use this one and offers one fix for each of their source datastores set as
 * derived. Last, it checks whether the staging technology can handle several datasets.
 */
package oracle.odi.interfaces.interactive.support.issues.computers;

import com.torrorix.dwg.dbobj.SnpPop;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.ResourceBundle;

import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.project.finder.IOdiInterfaceFinder;
import oracle.odi.domain.project.interfaces.DataSet;
import oracle.odi.domain.project.interfaces.IInterfaceSubComponent;
import oracle.odi.domain.project.interfaces.SourceDataStore;
import oracle.odi.domain.topology.OdiTechnology;
import oracle.odi.interfaces.interactive.IActionHelper;
import oracle.odi.interfaces.interactive.IInterfaceAction;
import oracle.odi.interfaces.interactive.IInterfaceIssue;
import oracle.odi.interfaces.interactive.IIssueFix;
import oracle.odi.interfaces.interactive.support.InteractiveInterfaceHelperWithActions;
import oracle.odi.interfaces.interactive.support.InvalidSubInterfaceException;
import oracle.odi.interfaces.interactive.support.actions.InterfaceActionOnSourceDataStoreSetSubInterfaceAsDerived;
import oracle.odi.interfaces.interactive.support.issues.IIssuesComputer;
import oracle.odi.interfaces.interactive.support.issues.fixes.IssueFixBasic;
import oracle.odi.interfaces.interactive.support.issues.impl.InterfaceIssue;

import org.springframework.util.Assert;
import org.springframework.util.StringUtils;

public class IssuesComputerOdiInterface implements IIssuesComputer<OdiInterface>{

    /**
     * ResourceBundle (messages) for interface translation.<br>
     */
    private static ResourceBundle resodi_interface = ResourceBundle.getBundle("oracle/odi/interfaces/resource/odi_interface");


    public IssuesComputerOdiInterface() {
        super();
    }

    /**
     * Never returns null: the result is either the helper's non-null collection or the local list,
     * which stays empty when no check fails.
     */
    public Collection<IInterfaceIssue> computeIssues(OdiInterface pOdiInterface, IActionHelper pActionHelper) {
        ArrayList<IInterfaceIssue> issues = new ArrayList<IInterfaceIssue>();

        // StringUtils.hasText is false for a null, empty or whitespace-only name, and that case is
        // fatal; only a name with text reaches the length check, so at most one name issue is
        // added.
        if (!StringUtils.hasText(pOdiInterface.getName())) {
            issues.add(new InterfaceIssue(pOdiInterface, IInterfaceIssue.Origin.GENERAL, IInterfaceIssue.Severity.FATAL, resodi_interface.getString("IssuesComputerOdiInterface.IssueMsg1")));
        } else {
            // The limit 400 is also passed into the message, so a 401-character name yields one
            // FATAL issue and a name of exactly 400 characters passes.
            if (pOdiInterface.getName().length() > 400) {
                String msg = MessageFormat.format(resodi_interface.getString("IssuesComputerOdiInterface.IssueMsg2"), 400);
                issues.add(new InterfaceIssue(pOdiInterface, IInterfaceIssue.Origin.GENERAL, IInterfaceIssue.Severity.FATAL, msg));
            }
        }
        
        //check if a context was choosen to optimize the interface
        if (pOdiInterface.getOptimizationContext() == null) {
            issues.add(new InterfaceIssue(pOdiInterface, IInterfaceIssue.Origin.GENERAL, IInterfaceIssue.Severity.FATAL, resodi_interface.getString("IssuesComputerOdiInterface.IssueMsg3")));
        }
        
        // The helper is queried with the interface's global id under the DATASETS_DESIGN origin;
        // the name and context issues gathered above are kept only if it returns null.
        Collection<IInterfaceIssue> mrIssues = IssuesComputerHelper.getIssues(
            pOdiInterface, IInterfaceIssue.Origin.DATASETS_DESIGN,
            SnpPop.getSnpObjectIObject(), pOdiInterface.getGlobalId(),
            pActionHelper);
    
        if (mrIssues != null)
            // issues returned by the helper replace the ones computed here
            return mrIssues;

        //check if no derived interface issue make all unfeasible
        if (pOdiInterface.getTargetDataStore().isTemporaryDataStore()) {
            // checkSubInterfaceValid reports failure only by throwing; when it returns normally,
            // this block adds nothing.
            try {
                InteractiveInterfaceHelperWithActions.checkSubInterfaceValid(pOdiInterface);
            }
            catch (InvalidSubInterfaceException e) {
                //NOTE check if it is an invalid subinterface because it is the source of a subinterface
                if (pOdiInterface.getInterfaceId()!=null) {
                    
                    // This search runs only when the interface id is non-null; with a null id, the
                    // failed validity check adds no issue at all.
                    IOdiInterfaceFinder finder = (IOdiInterfaceFinder)pActionHelper.getEntityManager().getFinder(OdiInterface.class);
                    // The finder returns the interfaces that use this interface, found by its id.
                    Collection<OdiInterface> colInterfacesUsing = finder.findUsedInInterface(pOdiInterface.getInterfaceId());
                    List<IIssueFix> fix = new ArrayList<IIssueFix>();
                    StringBuilder builder = new StringBuilder();
                    for (OdiInterface odiInterface : colInterfacesUsing) {
                        // One using interface can refer to this one from several source datastores
                        // across its datasets. Each such datastore set as derived gets its own
                        // fix, and its name is appended each time, so a name can appear more than
                        // once in the message.
                        List<SourceDataStore> dslist = findSourceDataStoreInterface(odiInterface, pOdiInterface);
                        for (SourceDataStore sourceDataStore : dslist) {
                            if (sourceDataStore.isSubInterfaceAsDerived()) {
                                 fix.add(createSolverUsedDerivedInterface(sourceDataStore));
                                 builder.append(odiInterface.getName()).append(' ');
                            }
                        }
                    }
                    // The issue is raised only when at least one fix exists; if no using datastore
                    // is set as derived, the failed check yields no issue. The message lists the
                    // names separated by spaces, with a trailing space.
                    if (!fix.isEmpty()) {
                        // The array is sized to the list, so toArray fills it in place and returns
                        // it.
                        IIssueFix[] fixTab = new IIssueFix[fix.size()];
                        issues.add(new InterfaceIssue(pOdiInterface, IInterfaceIssue.Origin.GENERAL, IInterfaceIssue.Severity.FATAL, 
                                                      MessageFormat.format(resodi_interface.getString("IssuesComputerOdiInterface.IssueMsg4"), 
                                                      builder.toString()), 
                                                      fix.toArray(fixTab)));
                    }
                }
            }
        }
                
        
        //Check if a dataset/UNION is allowed or not for the technology
        
        if (pOdiInterface.getStagingArea().getLogicalSchema()!=null) {
            // The null check above means a staging area without a logical schema skips this check
            // here.
            OdiTechnology techno = pOdiInterface.getStagingArea().getLogicalSchema().getTechnology();
            
            // For example, two datasets on a technology without set-operator support give one
            // CRITICAL issue naming the technology; a single dataset never triggers it.
            if (!techno.isSetOperatorSupported() && pOdiInterface.getDataSets().size()>1) {
                issues.add(new InterfaceIssue(pOdiInterface, IInterfaceIssue.Origin.GENERAL, IInterfaceIssue.Severity.CRITICAL, 
                                              MessageFormat.format(resodi_interface.getString("IssuesComputerOdiInterface.IssueDataSetNotSupported"), 
                                              techno.getName())));
            }
        }
        
        return issues;
    }
    
    /**
     * Collects every source datastore, across all datasets of pUsing, whose underlying interface
     * equals pUsed; the list is empty when none match. Both arguments must be real objects, not
     * shortcuts, or Assert.state throws IllegalStateException.
     */
    private List<SourceDataStore> findSourceDataStoreInterface(OdiInterface pUsing, OdiInterface pUsed) {
        Assert.state(!pUsing.isShortcut(),
                    "pUsing parameter is a shortcut. Use getShortcutBaseObject() or getRealObject() to access the real object.");
        Assert.state(!pUsed.isShortcut(),
                    "pUsed parameter is a shortcut. Use getShortcutBaseObject() or getRealObject() to access the real object.");
        List<SourceDataStore> list = new ArrayList<SourceDataStore>();
        for (DataSet dataSet : pUsing.getDataSets()) {
            for (SourceDataStore sourceDataStore : dataSet.getSourceDataStores()) {
                // equals is called on pUsed, so a datastore whose underlying interface is null
                // just doesn't match.
                if (pUsed.equals(sourceDataStore.getUnderlyingOdiInterface())) {
                    list.add(sourceDataStore);
                }
            }
        }
        return list;
    }

    /**
     * Builds a fix with one action that sets the datastore's derived option to false. Its label is
     * the ChangeSettings text followed by the name of the interface that owns the datastore's
     * dataset.
     */
    private IIssueFix createSolverUsedDerivedInterface(SourceDataStore pSourceDataStore) {
        return new IssueFixBasic(
                                new IInterfaceAction[] { new InterfaceActionOnSourceDataStoreSetSubInterfaceAsDerived(pSourceDataStore, false) },
                                resodi_interface.getString("IssuesComputerOdiInterface.ChangeSettings")+" "+pSourceDataStore.getDataSet().getInterface().getName());
    }
    
    /* (non-Javadoc)
     * @see oracle.odi.interfaces.interactive.support.issues.IIssuesComputer#getChildrenComponents(oracle.odi.domain.project.interfaces.IInterfaceSubComponent)
     */
    public Collection<IInterfaceSubComponent> getChildrenComponents(OdiInterface pOdiInterface) {
        // The datasets come first, then the staging area, then the target datastore, in insertion
        // order.
        Collection<IInterfaceSubComponent> rez = new ArrayList<IInterfaceSubComponent>();
        rez.addAll(pOdiInterface.getDataSets());
        rez.add(pOdiInterface.getStagingArea());
        rez.add(pOdiInterface.getTargetDataStore());
        return rez;
    }

}
