/*
 * Checks the target datastore of an interface. IssuesComputerHelper is consulted first, and a
 * non-null answer is returned as is. Otherwise a blank name is fatal and a missing IKM is
 * critical. With an IKM set, the physical schemas of the staging area and the target are resolved.
 * A failed staging lookup ends the checks, while a failed target lookup only adds an issue. When
 * the two schemas differ and the IKM lacks multi-connection support, the staging area must have an
 * LKM. The datastore's columns are returned as its children.
 */
package oracle.odi.interfaces.interactive.support.issues.computers;

import com.torrorix.dwg.dbobj.SnpPop;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.ResourceBundle;

import oracle.odi.domain.project.OdiInterface.TargetDataStore;
import oracle.odi.domain.project.interfaces.IInterfaceSubComponent;
import oracle.odi.domain.topology.OdiContext;
import oracle.odi.domain.topology.OdiLogicalSchema;
import oracle.odi.domain.topology.OdiPhysicalSchema;
import oracle.odi.interfaces.interactive.IActionHelper;
import oracle.odi.interfaces.interactive.IInterfaceIssue;
import oracle.odi.interfaces.interactive.IInterfaceIssue.Origin;
import oracle.odi.interfaces.interactive.IInterfaceIssue.Severity;
import oracle.odi.interfaces.interactive.support.InteractiveInterfaceHelperWithActions;
import oracle.odi.interfaces.interactive.support.issues.IIssuesComputer;
import oracle.odi.interfaces.interactive.support.issues.impl.InterfaceIssue;
import oracle.odi.interfaces.interactive.support.sourceset.creators.InexistentMappingException;

/**
 * Implementation of an issues computer for the TargetDataStore sub-component
 */
public class IssuesComputerTargetDataStore implements
		IIssuesComputer<TargetDataStore> {

	/**
	 * Loaded once at class initialisation and shared by every instance.
	 */
	private static ResourceBundle resodi_interface = ResourceBundle.getBundle("oracle/odi/interfaces/resource/odi_interface");
	@Override
	public Collection<IInterfaceIssue> computeIssues(
			TargetDataStore pTargetDataStore, IActionHelper pActionHelper) {
		// The helper is queried by the owning interface's global id, not the datastore's.
		Collection<IInterfaceIssue> mrIssues = IssuesComputerHelper.getIssues(pTargetDataStore.getOdiInterface(), Origin.DATASETS_DESIGN, SnpPop.getSnpObjectIObject(), pTargetDataStore.getOdiInterface().getGlobalId(), pActionHelper);
		if(mrIssues != null) {
			return mrIssues;
		}			
		List<IInterfaceIssue> issues = new ArrayList<IInterfaceIssue>();
		// A null name and a whitespace-only name are both fatal.
		if(pTargetDataStore.getName() == null || pTargetDataStore.getName().trim().length() == 0) {
			issues.add(new InterfaceIssue(pTargetDataStore, Origin.DATASETS_DESIGN, Severity.FATAL, resodi_interface.getString("IssuesComputerTargetDataStore.TargetDSHasNoName"))); //$NON-NLS-1$
		}
		// The schema comparison needs the IKM's multi-connection flag, so it is skipped entirely
		// when no IKM is set.
		if(pTargetDataStore.getIKM() == null) {
			issues.add(new InterfaceIssue(pTargetDataStore, Origin.FLOW_DESIGN, Severity.CRITICAL, resodi_interface.getString("IssuesComputerTargetDataStore.IKMMustBeSetOnTargetDS"))); //$NON-NLS-1$
		} else {			
			OdiPhysicalSchema stagingAreaPhysicalSchema = null, targetDataStorePhysicalSchema = null;
			try {
				// If the staging schema cannot be resolved, the issue is attached to the staging
				// area and the method returns at once, so the target schema is never examined.
				stagingAreaPhysicalSchema = InteractiveInterfaceHelperWithActions.getStagingAreaPhysicalSchema(pActionHelper.getOdiInterface());
			} catch (InexistentMappingException e) {
				OdiLogicalSchema lSchema = pActionHelper.getOdiInterface().getStagingArea().getLogicalSchema();
				if (lSchema == null) {
					issues.add(new InterfaceIssue(pActionHelper.getOdiInterface().getStagingArea(), Origin.GENERAL, Severity.CRITICAL, resodi_interface.getString("IssuesComputerTargetDataStore.StagingAreaDontHaveLogicalSchema"))); //$NON-NLS-1$
				} else {
					// The context named in the message is the forced target context if one is set,
					// else the optimization context; with neither, the name is an empty string.
					OdiContext context = pActionHelper.getOdiInterface().getTargetDataStore().getForcedTargetContext() == null ? pActionHelper.getOdiInterface().getOptimizationContext() : pActionHelper.getOdiInterface().getTargetDataStore().getForcedTargetContext();
					String ctxName = "";
					if (context != null)
						ctxName = context.getName();
					String lSchemaName = lSchema.getName();
					issues.add(new InterfaceIssue(pActionHelper.getOdiInterface().getStagingArea(), Origin.GENERAL, Severity.CRITICAL, MessageFormat.format(resodi_interface.getString("IssuesComputerTargetDataStore.StagingAreaDontHavePhysicalSchema"), lSchemaName, ctxName))); //$NON-NLS-1$
				}
				return issues;
			}
			try {
				// A target lookup failure adds its issue to the target datastore but does not
				// return, unlike the staging case above.
				targetDataStorePhysicalSchema = InteractiveInterfaceHelperWithActions.getTargetDataStorePhysicalSchema(pActionHelper.getOdiInterface());
			} catch (InexistentMappingException e) {
				OdiContext context = pActionHelper.getOdiInterface().getTargetDataStore().getForcedTargetContext() == null ? pActionHelper.getOdiInterface().getOptimizationContext() : pActionHelper.getOdiInterface().getTargetDataStore().getForcedTargetContext();
				OdiLogicalSchema lSchema = pActionHelper.getOdiInterface().getTargetDataStore().getLogicalSchema();
				if (lSchema == null) {
					issues.add(new InterfaceIssue(pActionHelper.getOdiInterface().getTargetDataStore(), Origin.GENERAL, Severity.CRITICAL, resodi_interface.getString("IssuesComputerTargetDataStore.StagingAreaDontHaveLogicalSchema"))); //$NON-NLS-1$
				}
				if (lSchema != null) {
					String lSchemaName = lSchema.getName();
					String ctxName = context != null ? context.getName() : "";
					issues.add(new InterfaceIssue(pActionHelper.getOdiInterface().getTargetDataStore(), Origin.GENERAL, Severity.CRITICAL, MessageFormat.format(resodi_interface.getString("IssuesComputerTargetDataStore.StagingAreaDontHavePhysicalSchema"), lSchemaName, ctxName))); //$NON-NLS-1$
				}
			}
			// Example: staging on one physical schema and target on another, with a
			// single-connection IKM and no LKM on the staging area, yields one critical
			// flow-design issue on the staging area.
			if(!stagingAreaPhysicalSchema.equals(targetDataStorePhysicalSchema)) {
				//Different physical schemas
				if(!pTargetDataStore.getIKM().isMultiConnectionSupported()) { //the IKM does not support multi-connection therefore an LKM must be set
					if(pActionHelper.getOdiInterface().getStagingArea().getLKM() == null) {
						issues.add(new InterfaceIssue(pActionHelper.getOdiInterface().getStagingArea(), Origin.FLOW_DESIGN, Severity.CRITICAL, resodi_interface.getString("IssuesComputerTargetDataStore.TargetIKMNotMulticonnectionKM"))); //$NON-NLS-1$
					}
				}				
			}
		}
		return issues;
	}
	
	@Override
	public Collection<IInterfaceSubComponent> getChildrenComponents(
			TargetDataStore pTargetDataStore) {
		Collection<IInterfaceSubComponent> rez = new ArrayList<IInterfaceSubComponent>();
		// The columns are copied into a new list, so the returned collection is separate from the
		// datastore's own.
		rez.addAll(pTargetDataStore.getColumns());
		return rez;
	}	

}
