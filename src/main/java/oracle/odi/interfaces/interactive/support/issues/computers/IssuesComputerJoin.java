/*
 * Checks one join of an interface dataset for design problems and returns them as critical issues,
 * attaching a suggested action where a single property change can resolve one. computeIssues works
 * in stages: clause order, cross-reference issues from IssuesComputerHelper (which, when present,
 * are returned alone), whether the join text reaches two distinct data stores, and data server
 * agreement for joins run on the source. It then checks the execution area and technology
 * capabilities, mixing with sibling joins, and aggregate use in the condition.
 * getDataStoresDataServer resolves a source data store's data server and records an issue when it
 * cannot, while the action helper supplies the reference managers and the execution area.
 */
package oracle.odi.interfaces.interactive.support.issues.computers;

import com.torrorix.dwg.dbobj.SnpTxtCrossR;
import com.torrorix.dwg.dbobj.SnpTxtHeader;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.ResourceBundle;

import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.project.interfaces.IInterfaceSubComponent;
import oracle.odi.domain.project.interfaces.Join;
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
import oracle.odi.interfaces.interactive.support.IExecutionArea;
import oracle.odi.interfaces.interactive.support.IReference;
import oracle.odi.interfaces.interactive.support.IReferenceManager;
import oracle.odi.interfaces.interactive.support.InteractiveInterfaceHelperWithActions;
import oracle.odi.interfaces.interactive.support.actions.InterfaceActionOnGenericClauseSetDefaultOrder;
import oracle.odi.interfaces.interactive.support.actions.InterfaceActionOnGenericClauseSetExecutionLocation;
import oracle.odi.interfaces.interactive.support.actions.InterfaceActionOnJoinSetJoinProperties;
import oracle.odi.interfaces.interactive.support.issues.IIssuesComputer;
import oracle.odi.interfaces.interactive.support.issues.fixes.IssueFixBasic;
import oracle.odi.interfaces.interactive.support.issues.fixes.IssueFixSwitchExecutableToAnotherLocation;
import oracle.odi.interfaces.interactive.support.issues.impl.InterfaceIssue;
import oracle.odi.interfaces.interactive.support.sourceset.creators.InexistentMappingException;
import oracle.odi.interfaces.interactive.support.textholder.ExecutableTextHolderFactory;

/**
 * Holds no per-instance state; the only field is the static bundle, so one instance can serve any
 * number of joins.
 */
public class IssuesComputerJoin implements IIssuesComputer<Join>
{
    /**
     * Loaded once when the class initialises; every message and suggested-action label below is
     * looked up here by key, and a key absent from the bundle makes getString throw
     * MissingResourceException.
     */
    private static ResourceBundle resodi_interface = ResourceBundle.getBundle("oracle/odi/interfaces/resource/odi_interface");
    
    /* (non-Javadoc)
     * @see oracle.odi.interfaces.interactive.support.issues.IIssuesComputer#computeIssues(oracle.odi.domain.project.interfaces.IInterfaceSubComponent, oracle.odi.interfaces.interactive.IActionHelper)
     */
    @Override
    public Collection<IInterfaceIssue> computeIssues(Join pJoin, IActionHelper pActionHelper) 
    {
        // Most checks below add to this list and carry on, so one join can collect several issues;
        // the early returns hand back whatever has been gathered so far.
        Collection<IInterfaceIssue> issues = new ArrayList<IInterfaceIssue>();
        
        // An ordered join still carrying clause order -1 is flagged, with a suggested action that
        // assigns it a default order; this check runs before the cross-reference helper is
        // consulted.
        if (pJoin.getClauseOrder() == -1 && pJoin.isOrdered())
            issues.add(new InterfaceIssue(pJoin,
                                          IInterfaceIssue.Origin.DATASETS_DESIGN,
                                          IInterfaceIssue.Severity.CRITICAL,
                                          resodi_interface.getString("IssuesComputerJoin.IssueMsg1"),
                                          new IIssueFix[] {new IssueFixBasic(new IInterfaceAction[] {new InterfaceActionOnGenericClauseSetDefaultOrder(pJoin)}, resodi_interface.getString("IssuesComputerJoin.SetDefaultClauseOrder"))}));

        // Delegates the cross-reference checks of the join's SQL expression to the shared helper,
        // passing the global ids of the objects that expression refers to.
        Collection<IInterfaceIssue> mrIssues = IssuesComputerHelper.getIssues(pJoin,
                                                   IInterfaceIssue.Origin.DATASETS_DESIGN,
                                                   SnpTxtCrossR.getSnpObjectIObject(),
                                                   pJoin.getSqlExpressionCrossRefsGlobalIds(),
                                                   pActionHelper);
        // A non-null result stops here: the helper's issues are returned on their own and none of
        // the checks below run, whatever was added to the local list above.
        if (mrIssues != null)
            return mrIssues;
        
        // As a first guess, a join counts as attached when at least one of its two data store
        // slots is filled; with neither set it is reported as not attached.
        boolean properlyAttached = pJoin.getAttachedDataStore1() != null || pJoin.getAttachedDataStore2() != null;
        
        // Cross and natural joins keep that guess, but other joins must also reference two
        // different data stores in their text, so the flag is reset and only set back when a
        // second distinct store appears. Example: a condition referencing alias A twice finds only
        // A, so the join is reported as not attached.
        if (properlyAttached && ! pJoin.isCross() && ! pJoin.isNatural())
        {
            properlyAttached = false;
        
            IReferenceManager referenceManagerLight = pActionHelper.getReferenceManagerToDataStoreXRefs();
            SourceDataStore one = null;
            // References are the data store cross-references of the join's executable text, taken
            // from the light reference manager, unlike the full manager used for the source check
            // below.
            for (IReference reference : referenceManagerLight.getReferencesFrom(ExecutableTextHolderFactory.getExecutableTextHolderFor(pJoin)))
            {
                // The first referenced object becomes the baseline; the cast expects every
                // reference from this manager to point to a SourceDataStore.
                if (one == null)
                {
                    one = (SourceDataStore) reference.getReferencedObject();
                    continue;
                }
                // Stores are compared by identity, so the loop stops at the first reference to a
                // different object.
                if (reference.getReferencedObject() != one)
                {
                    properlyAttached = true;
                    break;
                }
            }
        }
        
        // A join that is not attached skips every later check and returns only the issues found so
        // far.
        if (! properlyAttached)
        {
            issues.add(new InterfaceIssue(pJoin,
                                               IInterfaceIssue.Origin.DATASETS_DESIGN,
                                               IInterfaceIssue.Severity.CRITICAL,
                                               resodi_interface.getString("IssuesComputerJoin.IssueMsg2")));
        }
        else
        {
            OdiDataServer commonDataServer;
            
            // When the join runs on the source, all data stores its text references must resolve
            // to the same data server. Example: stores on servers S1, S1, S2 pass the first two
            // and fail at the third, adding an issue whose suggested action moves the join to the
            // work location, and the run ends there.
            if (OdiInterface.ExecutionLocation.SOURCE.equals(pJoin.getExecutionLocation()))
            {
                // The full reference manager is used here, so each data store the join text
                // reaches takes part in the comparison.
                IReferenceManager referenceManagerFull = pActionHelper.getReferenceManagerToDataStoreFull();
                
                IReference[] dataStoresReferences = referenceManagerFull.getReferencesFrom(ExecutableTextHolderFactory.getExecutableTextHolderFor(pJoin));
                
                commonDataServer = null;
                
                for (IReference iReference : dataStoresReferences)
                {
                    OdiDataServer currentDataServer = getDataStoresDataServer(pJoin, (SourceDataStore) iReference.getReferencedObject(), issues);
                    
                    // Null means the data server could not be resolved; getDataStoresDataServer
                    // adds an issue when the mapping is missing, and the run ends with the issues
                    // gathered so far.
                    if (currentDataServer == null)
                        return issues;
                    
                    // Data servers are compared by identity, like the stores above.
                    if (commonDataServer == null)
                        commonDataServer = currentDataServer;
                    else if (commonDataServer != currentDataServer)
                    {
                        issues.add(new InterfaceIssue(pJoin,
                                IInterfaceIssue.Origin.DATASETS_DESIGN,
                                IInterfaceIssue.Severity.CRITICAL,
                                resodi_interface.getString("IssuesComputerJoin.IssueMsg3"),
                                new IIssueFix[] {createSolverSwitchToOtherExecutionLocation(pJoin, OdiInterface.ExecutionLocation.WORK)}));
                        return issues;
                    }
                }
            }

            
            // Technology stays null unless an execution area with a data server is found; with
            // null, neither the capability checks nor the aggregate check below run.
            OdiTechnology technology = null;
            IExecutionArea executionArea;
            try
            {
                // A missing mapping for the execution area is reported as its own issue and ends
                // the run.
                executionArea = pActionHelper.getExecutionArea(pJoin);
            }
            catch(InexistentMappingException e)
            {
                
                issues.add(new InterfaceIssue(pJoin,
                                                   IInterfaceIssue.Origin.DATASETS_DESIGN,
                                                   IInterfaceIssue.Severity.CRITICAL,
                                                   resodi_interface.getString("IssuesComputerJoin.IssueMsg5")));
                return issues;
            }
            

            // A null area and an area without a data server are reported with distinct messages,
            // and both leave technology null.
            if (executionArea == null)
                issues.add(new InterfaceIssue(pJoin,
                                                   IInterfaceIssue.Origin.DATASETS_DESIGN,
                                                   IInterfaceIssue.Severity.CRITICAL,
                                                   resodi_interface.getString("IssuesComputerJoin.IssueMsg6")));
            else if (executionArea.getDataServer() == null)
                issues.add(new InterfaceIssue(pJoin,
                                                   IInterfaceIssue.Origin.DATASETS_DESIGN,
                                                   IInterfaceIssue.Severity.CRITICAL,
                                                   resodi_interface.getString("IssuesComputerJoin.IssueMsg7")));
            else
            {
                technology = executionArea.getDataServer().getTechnology();
            }
            

            
            if (technology != null)
            {
                // Capabilities are those of the execution area's data server technology. The chain
                // below reports only the first failing condition among: no join support, no where
                // support for a non-cross join, and no ordered support for an ordered non-lookup
                // join; only when all pass are the type-specific checks run.
                TechnoCapacity pCapaTechno = new TechnoCapacity(technology);
                
                if (! pCapaTechno.isCapaJoin())
                    issues.add(new InterfaceIssue(pJoin,
                                                       IInterfaceIssue.Origin.DATASETS_DESIGN,
                                                       IInterfaceIssue.Severity.CRITICAL,
                                                       MessageFormat.format(resodi_interface.getString("IssuesComputerJoin.IssueMsg8"), technology.getName())));
                else
                {
                    // An ordered non-lookup join needs either ISO or either-or-mixed capability;
                    // its suggested action makes the join non-ordered while keeping both outer
                    // flags as they are.
                    if (! pJoin.isCross() && ! pCapaTechno.isCapaWhere())
                        issues.add(new InterfaceIssue(pJoin,
                                                           IInterfaceIssue.Origin.DATASETS_DESIGN,
                                                           IInterfaceIssue.Severity.CRITICAL,
                                                           MessageFormat.format(resodi_interface.getString("IssuesComputerJoin.IssueMsg9"), technology.getName())));
                    else if (pJoin.isOrdered() && ! pJoin.isLookup() && ! pCapaTechno.isCapaISO() && ! pCapaTechno.isCapaEitherOrMixed())
                        issues.add(new InterfaceIssue(pJoin,
                                IInterfaceIssue.Origin.DATASETS_DESIGN,
                                IInterfaceIssue.Severity.CRITICAL,
                                MessageFormat.format(resodi_interface.getString("IssuesComputerJoin.IssueMsg11"), technology.getName()),
                                new IIssueFix[] {new IssueFixBasic(new IInterfaceAction[] {new InterfaceActionOnJoinSetJoinProperties(pJoin, false, pJoin.isOuter1(), pJoin.isOuter2())}, resodi_interface.getString("IssuesComputerJoin.SwitchJoinToNonOrdered"))}));
                    else 
                    {
                        // The join type decides the remaining checks: cross, natural, or anything
                        // else, which is treated as inner or outer by its two outer flags.
                        if (pJoin.isCross())
                        {
                            if (! pCapaTechno.isCapaCross())
                            {
                                // A cross join is reported only when the technology lacks cross
                                // support, supports either-or-mixed, lacks cross text, and the
                                // join is ordered; lacking cross support alone adds nothing.
                                if (pCapaTechno.isCapaEitherOrMixed() && ! pCapaTechno.isCapaCrossTxt() && pJoin.isOrdered())
                                {
                                    issues.add(new InterfaceIssue(pJoin,
                                                                       IInterfaceIssue.Origin.DATASETS_DESIGN,
                                                                       IInterfaceIssue.Severity.CRITICAL,
                                                                       MessageFormat.format(resodi_interface.getString("IssuesComputerJoin.IssueMsg10"), technology.getName())));
                                }
                            }
                            pJoin.setOuter1(false);
                            pJoin.setOuter2(false);
                        }
                        else if (pJoin.isNatural())
                        {
                            if (! pCapaTechno.isCapaNatural())
                            {
                                issues.add(new InterfaceIssue(pJoin,
                                                                   IInterfaceIssue.Origin.DATASETS_DESIGN,
                                                                   IInterfaceIssue.Severity.CRITICAL,
                                                                   MessageFormat.format(resodi_interface.getString("IssuesComputerJoin.IssueMsg17"), technology.getName())));
                            }
                            else
                            {
                                // On a technology that supports natural joins, the join must be
                                // ordered; the suggested action sets ordered and keeps the outer
                                // flags.
                                if (! pJoin.isOrdered())
                                    issues.add(new InterfaceIssue(pJoin,
                                                                       IInterfaceIssue.Origin.DATASETS_DESIGN,
                                                                       IInterfaceIssue.Severity.CRITICAL,
                                                                       MessageFormat.format(resodi_interface.getString("IssuesComputerJoin.IssueMsg16"), technology.getName()),
                                                                       new IIssueFix[] {new IssueFixBasic(new IInterfaceAction[] {new InterfaceActionOnJoinSetJoinProperties(pJoin, true, pJoin.isOuter1(), pJoin.isOuter2())}, resodi_interface.getString("IssuesComputerJoin.SwitchJoinToOrdered"))}));
                            }
                            
                            // A natural join at the work location must have both attached stores
                            // on the staging data server; the suggested action moves its
                            // executable text to the source.
                            if (OdiInterface.ExecutionLocation.WORK.equals(pJoin.getExecutionLocation()))
                            {
                                // check if data stores belong to the same staging area
                                
                                OdiDataServer stagingDataServer = executionArea.getDataServer(); // cannot be null for 'staging', otherwise captured by previous "technology != null'
                                // Each lookup may add its own issue and return null; a null never
                                // equals the staging server, so that case also adds the issue
                                // below.
                                OdiDataServer table1DataServer = getDataStoresDataServer(pJoin, pJoin.getAttachedDataStore1(), issues);
                                OdiDataServer table2DataServer = getDataStoresDataServer(pJoin, pJoin.getAttachedDataStore2(), issues);
                                
                                if (table1DataServer != stagingDataServer || table2DataServer != stagingDataServer)
                                {
                                    issues.add(new InterfaceIssue(pJoin,
                                            IInterfaceIssue.Origin.DATASETS_DESIGN,
                                            IInterfaceIssue.Severity.CRITICAL,
                                            resodi_interface.getString("IssuesComputerJoin.NaturalOnWork"),
                                            new IIssueFix[] {new IssueFixSwitchExecutableToAnotherLocation(ExecutableTextHolderFactory.getExecutableTextHolderFor(pJoin), OdiInterface.ExecutionLocation.SOURCE)}));
                                }
                            }
                            
                            pJoin.setOuter1(false);
                            pJoin.setOuter2(false);
                        }
                        else 
                        {
                            // These outer checks are independent, so one join can receive several
                            // issues. Example: a non-ordered, non-lookup full outer join on a
                            // technology with ISO support but no full outer support gets this
                            // issue with a switch-to-ordered action, the full outer issue, and the
                            // non-ordered full outer issue.
                            if ( (pJoin.isOuter1() || pJoin.isOuter2()) && ! pJoin.isOrdered() && ! pJoin.isLookup() && pCapaTechno.isCapaISO())
                                issues.add(new InterfaceIssue(pJoin,
                                        IInterfaceIssue.Origin.DATASETS_DESIGN,
                                        IInterfaceIssue.Severity.CRITICAL,
                                        MessageFormat.format(resodi_interface.getString("IssuesComputerJoin.IssueMsg15"), technology.getName()),
                                        new IIssueFix[] {new IssueFixBasic(new IInterfaceAction[] {new InterfaceActionOnJoinSetJoinProperties(pJoin, true, pJoin.isOuter1(), pJoin.isOuter2())}, resodi_interface.getString("IssuesComputerJoin.SwitchJoinToOrdered"))}));
                            
                            // This check and the next share a message key, so a join failing both
                            // gets the same text twice.
                            if ( (pJoin.isOuter1() || pJoin.isOuter2()) && ! pJoin.isOrdered() && ! pCapaTechno.isCapaOuter())
                                issues.add(new InterfaceIssue(pJoin,
                                                                   IInterfaceIssue.Origin.DATASETS_DESIGN,
                                                                   IInterfaceIssue.Severity.CRITICAL,
                                                                   MessageFormat.format(resodi_interface.getString("IssuesComputerJoin.IssueMsg12"), technology.getName())));
                            
                            if (! pCapaTechno.isCapaLeftRight() && (pJoin.isOuter1() || pJoin.isOuter2()))
                                issues.add(new InterfaceIssue(pJoin,
                                                                   IInterfaceIssue.Origin.DATASETS_DESIGN,
                                                                   IInterfaceIssue.Severity.CRITICAL,
                                                                   MessageFormat.format(resodi_interface.getString("IssuesComputerJoin.IssueMsg12"), technology.getName())));
                            
                            if (! pCapaTechno.isCapaFull() && pJoin.isOuter1() && pJoin.isOuter2())
                                issues.add(new InterfaceIssue(pJoin,
                                                                   IInterfaceIssue.Origin.DATASETS_DESIGN,
                                                                   IInterfaceIssue.Severity.CRITICAL,
                                                                   MessageFormat.format(resodi_interface.getString("IssuesComputerJoin.IssueMsg13"), technology.getName())));
                            
                            // Only ordered inner joins depend on inner capability; non-ordered
                            // inner joins are not checked here.
                            if (! pJoin.isOuter1() && !pJoin.isOuter2() && pJoin.isOrdered() && ! pCapaTechno.isCapaInner())
                            {
                                issues.add(new InterfaceIssue(pJoin,
                                        IInterfaceIssue.Origin.DATASETS_DESIGN,
                                        IInterfaceIssue.Severity.CRITICAL,
                                        MessageFormat.format(resodi_interface.getString("IssuesComputerJoin.InnerJoinNotSupported"), technology.getName())));
                            }
                            
                            
                            // A non-ordered full outer join is reported whatever the technology,
                            // with a suggested action that makes it ordered.
                            if (pJoin.isOuter1() && pJoin.isOuter2() && ! pJoin.isOrdered())
                            {
                                issues.add(new InterfaceIssue(pJoin,
                                        IInterfaceIssue.Origin.DATASETS_DESIGN,
                                        IInterfaceIssue.Severity.CRITICAL,
                                        MessageFormat.format(resodi_interface.getString("IssuesComputerJoin.NonOrderedFullOuterJoinNotSupported"), technology.getName()),
                                        new IIssueFix[] {new IssueFixBasic(new IInterfaceAction[] {new InterfaceActionOnJoinSetJoinProperties(pJoin, true, pJoin.isOuter1(), pJoin.isOuter2())}, resodi_interface.getString("IssuesComputerJoin.SwitchJoinToOrdered"))}));
                            }
                        }
                    }
                }
                    
                // When the technology reports either capability and this join is ordered and not a
                // lookup, each non-ordered, non-lookup join of the same dataset is checked for
                // mixing. This join is also in the list but is skipped because it is ordered.
                if (pCapaTechno.isCapaEither() && ! pJoin.isLookup() && pJoin.isOrdered())
                {
                    boolean joinIsInner = ! pJoin.isNatural() && ! pJoin.isCross() && ! pJoin.isOuter1() &&  ! pJoin.isOuter2(); 
                    
                    
                    
                    for (Join otherJoin : pJoin.getDataSet().getJoins())
                    {
                        // Inner means neither natural, cross nor outer on either side, matching
                        // joinIsInner above.
                        boolean otherJoinIsInner = ! otherJoin.isNatural() && ! otherJoin.isCross() && ! otherJoin.isOuter1() &&  ! otherJoin.isOuter2();
                        boolean otherJoinIsOuter = otherJoin.isOuter1() || otherJoin.isOuter2();
                        
                        if (! otherJoin.isLookup() && ! otherJoin.isOrdered())
                        {
                            // Mixing is allowed when either side is inner, or this join is natural
                            // and the other is cross. It is not allowed when this join is inner
                            // and the other is outer. Example: pJoin ordered inner and otherJoin
                            // non-ordered left outer gives an issue.
                            if ( (joinIsInner || otherJoinIsInner || (pJoin.isNatural() && otherJoin.isCross())) && ! (joinIsInner && otherJoinIsOuter))
                                continue;
                            
                            
                            // The issue and its switch-to-ordered action target the other join,
                            // not this one. Example: this join ordered cross and the other
                            // non-ordered cross gives neither side inner and this join not
                            // natural, so an issue is added.
                            issues.add(new InterfaceIssue(otherJoin,
                                    IInterfaceIssue.Origin.DATASETS_DESIGN,
                                    IInterfaceIssue.Severity.CRITICAL,
                                    MessageFormat.format(resodi_interface.getString("IssuesComputerJoin.MixedJoinNotAllowed"), technology.getName()),
                                    new IIssueFix[] {new IssueFixBasic(new IInterfaceAction[] {new InterfaceActionOnJoinSetJoinProperties(otherJoin, true, otherJoin.isOuter1(), otherJoin.isOuter2())}, resodi_interface.getString("IssuesComputerJoin.SwitchJoinToOrdered"))}));
                        }
                    }
                }

                // Aggregation function can't be used as clause condition.
                if (SnpTxtHeader.indGroupFunction(pJoin.getSql(), false).equals("1"))  //$NON-NLS-1$
                {
                    // Runs whenever a technology was found, independent of the capability results
                    // above.
                    issues.add(new InterfaceIssue(pJoin,
                                       IInterfaceIssue.Origin.DATASETS_DESIGN,
                                       IInterfaceIssue.Severity.CRITICAL,
                                       resodi_interface.getString("IssuesComputerJoin.IssueMsg14"))); //$NON-NLS-1$
                }
            }
        }
        
        return issues;
    }

    /**
     * Gets the data stores data server.
     *
     * @param pJoin the join
     * @param pDataStore the dataStore
     * @param pIssues the issues
     * @return the data stores data server
     */
    private OdiDataServer getDataStoresDataServer(Join pJoin, SourceDataStore pDataStore, Collection<IInterfaceIssue> pIssues)
    {
        // Resolves the data server through the store's physical schema. It returns null in two
        // cases: a missing mapping, after adding an issue to pIssues, or a null physical schema,
        // which adds nothing; callers treat both as unresolved.
        OdiPhysicalSchema physicalSchema = null;
        try
        {
            physicalSchema = InteractiveInterfaceHelperWithActions.getSourceDataStorePhysicalSchema(pDataStore);
        }
        catch(InexistentMappingException e)
        {
            // The message names the forced context when the store has one, and otherwise the
            // optimization context of the store's interface.
            OdiContext context = pDataStore.getForcedContext() == null ? pDataStore.getDataSet().getInterface().getOptimizationContext() : pDataStore.getForcedContext();

            
            OdiLogicalSchema lSchema = pDataStore.getLogicalSchema();
            
            // Without a logical schema only the alias can be named; otherwise the message also
            // gives the schema and context names.
            if (lSchema == null)
            {
                pIssues.add(new InterfaceIssue(pJoin,
                        IInterfaceIssue.Origin.DATASETS_DESIGN,
                        IInterfaceIssue.Severity.CRITICAL,
                        MessageFormat.format(resodi_interface.getString("IssuesComputerJoin.IssueMsg4a"), pDataStore.getAlias())));
            }
            else
            {
                String lSchemaName = lSchema.getName();
                
                pIssues.add(new InterfaceIssue(pJoin,
                        IInterfaceIssue.Origin.DATASETS_DESIGN,
                        IInterfaceIssue.Severity.CRITICAL,
                        MessageFormat.format(resodi_interface.getString("IssuesComputerJoin.IssueMsg4"), lSchemaName, pDataStore.getAlias(), context.getName())));
            }
            return null;
        }
        return physicalSchema == null ? null : physicalSchema.getDataServer();
    }

    
    
    /**
     * Creates the solver switch to other execution location.
     *
     * @param pJoin the join
     * @param pExecutionLocation the p execution location
     * @return the issue fix
     */
    private IIssueFix createSolverSwitchToOtherExecutionLocation(Join pJoin, OdiInterface.ExecutionLocation pExecutionLocation)
    {
        // Builds a one-action suggestion that sets the join's execution location; its label comes
        // from the staging-area key, and the only caller here passes WORK.
        return new IssueFixBasic(new IInterfaceAction[] {new InterfaceActionOnGenericClauseSetExecutionLocation(pJoin, pExecutionLocation)}
                                      , resodi_interface.getString("IssuesComputerJoin.SwitchJoinToStagingArea"));
    }
    
    /* (non-Javadoc)
     * @see oracle.odi.interfaces.interactive.support.issues.IIssuesComputer#getChildrenComponents(oracle.odi.domain.project.interfaces.IInterfaceSubComponent)
     */
    @Override
    public Collection<IInterfaceSubComponent> getChildrenComponents(
            Join pComponent)
    {
        // A join has no subcomponents to check, so a new empty list is returned on each call.
        return new ArrayList<IInterfaceSubComponent>();
    }
}
