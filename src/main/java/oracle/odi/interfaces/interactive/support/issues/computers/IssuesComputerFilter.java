/*
 * Computes the design issues for one filter in an interactive interface and returns them as a
 * list. It first asks the helper for missing-reference issues on the filter's SQL expression
 * cross-reference global ids; any non-null result is returned as the only outcome. Otherwise it
 * checks that the filter has an attached datastore and that its text references at least one
 * datastore. For a filter run on the sources, every referenced source datastore must resolve to
 * the same data server; a mismatch offers a fix that moves the filter to the work location.
 * Finally, the technology of the chosen logical schema must support where clauses.
 */
package oracle.odi.interfaces.interactive.support.issues.computers;

import com.torrorix.dwg.dbobj.SnpTxtCrossR;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.ResourceBundle;

import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.project.interfaces.Filter;
import oracle.odi.domain.project.interfaces.IInterfaceSubComponent;
import oracle.odi.domain.project.interfaces.SourceDataStore;
import oracle.odi.domain.topology.OdiContext;
import oracle.odi.domain.topology.OdiDataServer;
import oracle.odi.domain.topology.OdiLogicalSchema;
import oracle.odi.domain.topology.OdiPhysicalSchema;
import oracle.odi.domain.topology.OdiTechnology;
import oracle.odi.interfaces.interactive.IActionHelper;
import oracle.odi.interfaces.interactive.IInterfaceAction;
import oracle.odi.interfaces.interactive.IInterfaceIssue;
import oracle.odi.interfaces.interactive.IIssueFix;
import oracle.odi.interfaces.interactive.support.IReference;
import oracle.odi.interfaces.interactive.support.IReferenceManager;
import oracle.odi.interfaces.interactive.support.InteractiveInterfaceHelperWithActions;
import oracle.odi.interfaces.interactive.support.actions.InterfaceActionOnGenericClauseSetExecutionLocation;
import oracle.odi.interfaces.interactive.support.issues.IIssuesComputer;
import oracle.odi.interfaces.interactive.support.issues.fixes.IssueFixBasic;
import oracle.odi.interfaces.interactive.support.issues.impl.InterfaceIssue;
import oracle.odi.interfaces.interactive.support.sourceset.creators.InexistentMappingException;
import oracle.odi.interfaces.interactive.support.textholder.ExecutableTextHolderFactory;

/**
 * this class is used to compute the Issues for a Filter
 *
 */
public class IssuesComputerFilter implements IIssuesComputer<Filter>
{
    /**
     * Loaded once when the class is initialised and shared by every instance; getString throws
     * MissingResourceException if a key is absent from the bundle.
     */
    private static ResourceBundle resodi_interface = ResourceBundle.getBundle(
                                                     "oracle/odi/interfaces/resource/odi_interface");

    @Override
    public Collection<IInterfaceIssue> computeIssues(Filter filter,
                                                     IActionHelper pActionHelper)
    {
        // The helper returns null when nothing is missing, so a non-null collection here means
        // missing references were found.
        Collection<IInterfaceIssue> mrIssues = IssuesComputerHelper.getIssues(filter,
                                                                       IInterfaceIssue.Origin.DATASETS_DESIGN,
                                                                       SnpTxtCrossR.getSnpObjectIObject(),
                                                                       filter.getSqlExpressionCrossRefsGlobalIds(),
                                                                       pActionHelper);
                                                                       
        // Returning early skips every structural check below, so a filter with missing references
        // only ever reports those.
        if(mrIssues!= null)
        {
        	return mrIssues;
        }
        
        Collection<IInterfaceIssue> issues = new ArrayList<IInterfaceIssue>();
        
        // the filter is properly attached only if it has an attached datastore and references some datastores
        boolean properlyAttached = filter.getAttachedDataStore() != null;
        if(properlyAttached)
        {
            // Only the count of references matters here; an empty array means the filter text
            // names no datastore, even though one is attached.
            IReferenceManager referenceManagerLight = pActionHelper.getReferenceManagerToDataStoreXRefs();
            // compute all the references from this filter to some datastores
            if (referenceManagerLight.getReferencesFrom(ExecutableTextHolderFactory.getExecutableTextHolderFor(filter)).length == 0)
            {
                properlyAttached = false;
            }

        }
        
        if (!properlyAttached)
        {
            issues.add(new InterfaceIssue(filter,IInterfaceIssue.Origin.DATASETS_DESIGN,IInterfaceIssue.Severity.CRITICAL,resodi_interface.getString("IssuesComputerFilter.FilterIsNotProperlySet")));
        }
        else
        {
            // if the filter is on the SOURCEs
            OdiLogicalSchema logicalSchema = null;
            // Calling equals on the constant means a null execution location falls into the else
            // branch and is treated like the staging area.
            if (OdiInterface.ExecutionLocation.SOURCE.equals(filter.getExecutionLocation()))
            {
                // check all the sources
                logicalSchema = filter.getAttachedDataStore().getLogicalSchema();
                
                // A null schema on the attached datastore skips the data server comparison and is
                // reported by the null check further down.
                if(logicalSchema != null)
                {
                    IReference[] dataStoresReferences =  pActionHelper
                            .getReferenceManagerToDataStoreFull().getReferencesFrom(
                                    ExecutableTextHolderFactory
                                            .getExecutableTextHolderFor(filter));
                    
                    OdiDataServer commonDataServer = null;
                    // Each referenced object is cast to SourceDataStore, so this loop expects
                    // every reference from the filter to point at a source datastore.
                    for(IReference iReference : dataStoresReferences)
                    {
    					OdiDataServer currentDataServer = getDataStoresDataServer(filter, (SourceDataStore) iReference.getReferencedObject(), issues);
    					// A null data server stops the whole computation at once and returns the
    					// issues gathered so far, including any binding issue the lookup added.
    					if(currentDataServer == null)
    					{
    						return issues;
    					}
    					if(commonDataServer == null)
    					{
    						commonDataServer = currentDataServer;
    					}
    					else
    					{
    						// Servers are compared by identity: for references A and B on server
    						// S1 and C on S2, S1 is kept after A, B matches it, and C triggers the
    						// issue.
    						if(commonDataServer != currentDataServer)
    						{
    							issues.add(new InterfaceIssue(filter, IInterfaceIssue.Origin.DATASETS_DESIGN,
    									IInterfaceIssue.Severity.CRITICAL, resodi_interface.getString("IssuesComputerFilter.FilterOnSourceReferencingDifferentDataServers"),
    									new IIssueFix[]{createSolverSwitchToOtherExecutionLocation(filter, OdiInterface.ExecutionLocation.WORK)}));
    							return issues;
    						}
    					}
                    }
                }
            }
            else
            {
                // Any location other than SOURCE is checked against the staging area's logical
                // schema instead of the datastore's.
                logicalSchema = pActionHelper.getOdiInterface().getStagingArea()
                        .getLogicalSchema();
            }

            // the StagingArea should be already checked: precondition of being here !
            if (logicalSchema == null)
            {
                /**
                 * for a filter on sources: issue is raised on fixed datastore. that has been checked earlier
                 * for a filter on work: issue is raised on staging schema that has been checked earlier
                 * so this should not to be possible
                 */
                issues.add(new InterfaceIssue(filter, IInterfaceIssue.Origin.DATASETS_DESIGN,
                        IInterfaceIssue.Severity.CRITICAL, resodi_interface
                                .getString("IssuesComputerFilter.LSchemaNotFound")));
                return issues;
            }
            
            OdiTechnology technology = logicalSchema.getTechnology();

            TechnoCapacity pCapaTechno = new TechnoCapacity(technology);

            // A missing where capability adds an issue but does not return early; the list is
            // returned at the end of the method.
            if (!pCapaTechno.isCapaWhere())
            {
                issues.add(new InterfaceIssue(filter,IInterfaceIssue.Origin.DATASETS_DESIGN,IInterfaceIssue.Severity.CRITICAL,resodi_interface.getString("IssuesComputerFilter.WhereClauseNotSupported")));
            }
        }
        
        return issues;
    }

    @Override
    public Collection<IInterfaceSubComponent> getChildrenComponents(Filter pFilter)
    {
        // Filters report no sub-components, and a new empty list is built on each call.
        return new ArrayList<IInterfaceSubComponent>();
    }
    
    
    /**
	 * Try to find the DataServer; if an error occurs, adds an issue and returns null.
	 */
	private OdiDataServer getDataStoresDataServer(Filter pFilter, SourceDataStore pDataStore, Collection<IInterfaceIssue> pIssues)
	{
		// The physical schema stays null if the lookup returns null, which leads to a null result
		// without any issue being added.
		OdiPhysicalSchema physicalSchema = null;
		try
		{
			physicalSchema = InteractiveInterfaceHelperWithActions.getSourceDataStorePhysicalSchema(pDataStore);
		}
		catch (InexistentMappingException e)
		{
			// The context is used only in the message: the datastore's forced context if set,
			// otherwise the interface's optimization context.
			OdiContext context = pDataStore.getForcedContext() != null ? pDataStore.getForcedContext() : pDataStore.getDataSet().getInterface().getOptimizationContext();
			pIssues.add(new InterfaceIssue(pFilter, IInterfaceIssue.Origin.DATASETS_DESIGN, IInterfaceIssue.Severity.CRITICAL,
					MessageFormat.format(resodi_interface.getString("IssuesComputerFilter.BadSchemaBindingOnDataStore"), 
							pDataStore.getLogicalSchema().getName(),
							pDataStore.getAlias(),
							context.getName())));
			// Null tells the caller to stop checking; the issue describing the cause has already
			// been added to the shared list.
			return null;
		}
		return physicalSchema == null ? null : physicalSchema.getDataServer();
	}
	
	/**
	 * Create an Issue Solver which switches the filter to the given execution location
	 */
	private IIssueFix createSolverSwitchToOtherExecutionLocation(Filter pFilter, OdiInterface.ExecutionLocation pExecutionLocation)
	{
		// The fix holds one action that sets the filter's execution location to the given value,
		// while its label always comes from the SwitchFilterToStagingArea key.
		return new IssueFixBasic(new IInterfaceAction[]{new InterfaceActionOnGenericClauseSetExecutionLocation(pFilter, pExecutionLocation)}, 
				resodi_interface.getString("IssuesComputerFilter.SwitchFilterToStagingArea"));
	}

}
