package oracle.odi.domain.runtime.session.blueprint;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import oracle.odi.core.persistence.IOdiEntityManager;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.IWorkRuntimeOdiEntity;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.root.RootIssue;
import oracle.odi.domain.runtime.common.CecBehavior;
import oracle.odi.domain.runtime.common.IExecutable;
import oracle.odi.domain.runtime.common.IExecutableSequence;
import oracle.odi.domain.runtime.common.IExecutableStep;
import oracle.odi.domain.runtime.common.IExecutableVariable;
import oracle.odi.domain.runtime.common.SessionRestartType;
import oracle.odi.domain.runtime.scenario.Tag;
import oracle.odi.domain.runtime.sequence.SequenceType;
import oracle.odi.domain.runtime.session.OdiSession;
import oracle.odi.domain.runtime.session.blueprint.finder.IOdiSessionBlueprintFinder;
import oracle.odi.domain.runtime.session.finder.IOdiSessionFinder;
import oracle.odi.domain.runtime.step.StepType;
import oracle.odi.domain.runtime.variable.ValuePersistence;
import oracle.odi.domain.runtime.variable.VariableType;
import oracle.odi.domain.support.AbstractOdiEntity;
import oracle.odi.domain.texts.ExpText;
import oracle.odi.domain.util.Assert;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * An executable blueprint for a session. See IExecutable interface documentation regarding
 * executable entities and their relationship to sessions. The term 'blueprint' is used to avoid
 * conflation with the ODI object called Scenario.
 * 
 */
public class OdiSessionBlueprint extends AbstractOdiEntity 
    implements 
    IWorkRuntimeOdiEntity, 
    IExecutable
{

    
    /**
     * The {@code cleanup} removes unused session blueprint prefering previous snapshots.
     * @param pEM entity manager
     * @param pScenId scenario id
     * @param pSnapshotNumber snapshot number
     * @param pIssues list of issues
     */
    public static void cleanup(
        IOdiEntityManager pEM, 
        Number            pScenId, 
        int               pSnapshotNumber,
        List<RootIssue>   pIssues)
    {
        // Any failure while searching or removing is caught below and recorded as a warning, so
        // cleanup never throws to its caller.
        try
        {
            IOdiSessionBlueprintFinder sbFinder =
                (IOdiSessionBlueprintFinder) pEM.getFinder(
                    OdiSessionBlueprint.class);
            Collection<OdiSessionBlueprint> sbs = 
                sbFinder.findByScenarioId(pScenId);
            IOdiSessionFinder sessionFinder = 
                (IOdiSessionFinder) pEM.getFinder(OdiSession.class);
            for (OdiSessionBlueprint sb : sbs)
            {
                Number sbSnapshotNumber = sb.getSourceScenarioSnapshotNumber();
                // Only blueprints built from an older snapshot, or with no snapshot number, are
                // candidates. Blueprints at pSnapshotNumber or newer are always kept. Example:
                // with pSnapshotNumber 5, snapshots 3 and null are checked, while 5 and 7 are
                // kept.
                if (sbSnapshotNumber == null ||
                    sbSnapshotNumber.intValue() < pSnapshotNumber)
                {
                    Collection<OdiSession> sbSessions =
                        sessionFinder.findByBlueprintNumber(
                            sb.getSessionBlueprintId());
                    // A blueprint is removed only when no session references it by blueprint
                    // number.
                    if (sbSessions.isEmpty())
                    {
                        pEM.remove(sb);
                    }
                }
            }
        }
        catch (Exception e)
        {
            // A null issue list means the failure is dropped silently.
            if (pIssues != null)
            {
                pIssues.add(
                    new RootIssue(RootIssue.Level.WARNING, e.getMessage()));
            }
        }
    }

    
    //            Begin Oracle Property Section
    private Number                                    sessionBlueprintId;
    /**
     * Source-component ids below are mutually exclusive: each of the four source setters clears
     * the others first through resetSourceComponentId.
     */
    private Number                                    sourceScenarioId; 
    private Number                                    sourceScenarioSnapshotNumber;
    private Tag                                       sourceScenarioTag;
    private Number                                    sourceInterfaceId;
    private Number                                    sourceProcedureId;
    private Number                                    sourcePackageId;
    private Number                                    sourceVariableId;
    private Number                                    mappingId;
    private Number                                    deploySpecId;
    private String                                    script;
    //            End Oracle Property Section

    private ValueHolderInterface                      description                    = new ValueHolder( );
    private Collection< OdiSessionBlueprintVariable > sessionBlueprintVariables      = new ArrayList< OdiSessionBlueprintVariable >( );
    private Collection< OdiSessionBlueprintStep >     sessionBlueprintSteps          = new ArrayList< OdiSessionBlueprintStep >( );
    private Collection< OdiSessionBlueprintSequence > sessionBlueprintSequences      = new ArrayList< OdiSessionBlueprintSequence >( );
    private Number                                    maxCecSess;
    private CecBehavior                               cecSessBehavior;
    private Number                                    cecSessPollIntv;
    /**
     * Null until set; the setter is protected, so only this class, its subclasses or its package
     * can change it.
     */
    private SessionRestartType restartType = null;

    /**
     * Creates a new {@code OdiSessionBlueprint} instance.
     * 
     * @param pSourceScenarioId , 
     *       the scenario id
     * @param pSourceScenarioSnapshotNumber ,
     *        the scenario snapshot number
     * @param pSourceScenarioTag ,
     *        the scenario tag
     */
    public OdiSessionBlueprint(
        Number pSourceScenarioId,
        Number pSourceScenarioSnapshotNumber,
        Tag pSourceScenarioTag
        )
    {
        this.sourceScenarioId = pSourceScenarioId;
        this.sourceScenarioSnapshotNumber = pSourceScenarioSnapshotNumber;
        this.sourceScenarioTag = pSourceScenarioTag;
    }

    public OdiSessionBlueprint()
    {
        super( );
    }

    public Number getSessionBlueprintId( )
    {
        return this.sessionBlueprintId;
    }
   
    public Number getSourceScenarioId( )
    {
        return this.sourceScenarioId;
    }

    /**
     * Sets the scenario id.
     * @param pSourceScenarioId session source 
     * scenario id.
    */
    public void setSourceScenarioId(Number pSourceScenarioId)
    {
      this.sourceScenarioId = pSourceScenarioId;
    }

    
    public Number getSourceScenarioSnapshotNumber( )
    {
        return this.sourceScenarioSnapshotNumber;
    }



    public Number getSourceInterfaceId( )
    {
        return this.sourceInterfaceId;
    }
    

    public Number getSourceProcedureId( )
    {
        return this.sourceProcedureId;
    }
    

    public Number getSourcePackageId( )
    {
        return this.sourcePackageId;
    }
    

    public Number getSourceVariableId( )
    {
        return this.sourceVariableId;
    }
    

    public Number getMappingId( )
    {
        return this.mappingId;
    }

    public Number getDeploySpecId()
    {
        return deploySpecId;
    }
    
    public String getDescription( )
    {
        return ExpText.getText( this.description );
    }

    public Collection< OdiSessionBlueprintVariable > getSessionBlueprintVariables( )
    {
        return Collections.unmodifiableCollection( this.sessionBlueprintVariables );
    }

    /**
     * Adds a session blueprint variable to this instance.
     * 
     * @param pSessionBlueprintVariable the variable to add
     */
    public void addSessionBlueprintVariable( 
        OdiSessionBlueprintVariable pSessionBlueprintVariable
        )
    {
        Assert.notNull( pSessionBlueprintVariable, "pSessionBlueprintVariable" );
        // A child already attached to some blueprint, including this one, is rejected; it cannot
        // be moved between blueprints.
        Assert.isTrue(
            pSessionBlueprintVariable.getSessionBlueprint( ) == null, 
            Messages.ERR_GENERAL_PARAMETER_CANT_BE_MOVED, "SessionBlueprintVariable", "SessionBlueprint" );
        // The back-reference is set before the containment check. The contains check can only
        // matter if equals treats distinct instances as equal.
        pSessionBlueprintVariable.setSessionBlueprint( this );
        if ( !this.sessionBlueprintVariables.contains( pSessionBlueprintVariable ) )
        {
            this.sessionBlueprintVariables.add( pSessionBlueprintVariable );
        }
    }

    public List<OdiSessionBlueprintStep> getSessionBlueprintSteps( )
    {
        // Orders steps by step number
        Comparator< OdiSessionBlueprintStep > BY_STEP_NUMBER_STEP_COMPARATOR = new Comparator< OdiSessionBlueprintStep >( )
        {
            @Override
            public int compare( OdiSessionBlueprintStep o1, 
                OdiSessionBlueprintStep o2 )
            {
                // Subtraction compares correctly only while step numbers differ by less than the
                // int range. Example: steps 3, 1, 2 sort to 1, 2, 3.
                return o1.getStepNumber( ) - o2.getStepNumber( );
            }
        };
        // Copy then sort
        List<OdiSessionBlueprintStep> steps =
            new ArrayList< OdiSessionBlueprintStep >( sessionBlueprintSteps );
        // Sorts a copy, so the stored collection keeps its insertion order; callers get a
        // read-only, sorted snapshot.
        Collections.sort( steps, BY_STEP_NUMBER_STEP_COMPARATOR );
        return Collections.unmodifiableList( steps );
    }

    /**
     * Adds a session blueprint step to this instance.
     * 
     * @param pSessionBlueprintStep the step to add
     */
    public void addSessionBlueprintStep( 
        OdiSessionBlueprintStep pSessionBlueprintStep 
        )
    {
        Assert.notNull( pSessionBlueprintStep, "pSessionBlueprintStep" );
        Assert.isTrue(
            pSessionBlueprintStep.getSessionBlueprint( ) == null, 
            Messages.ERR_GENERAL_PARAMETER_CANT_BE_MOVED, 
            "SessionBlueprintStep", 
            "SessionBlueprint" );
        pSessionBlueprintStep.setSessionBlueprint( this );
        // No duplicate check here, unlike for variables; addStep does a name-based check before
        // calling this.
        this.sessionBlueprintSteps.add( pSessionBlueprintStep );
    }

    public Collection< OdiSessionBlueprintSequence > getSessionBlueprintSequences( )
    {
        return Collections.unmodifiableCollection( this.sessionBlueprintSequences );
    }

    /**
     * Adds a session blueprint sequence to this instance.
     * 
     * @param pSessionBlueprintSequence the sequence to add
     */
    public void addSessionBlueprintSequence( 
        OdiSessionBlueprintSequence pSessionBlueprintSequence 
        )
    {
        Assert.notNull( 
            pSessionBlueprintSequence, 
            "pSessionBlueprintSequence" );
        Assert.isTrue( 
            pSessionBlueprintSequence.getSessionBlueprint( ) == null, 
            Messages.ERR_GENERAL_PARAMETER_CANT_BE_MOVED, 
            "SessionBlueprintSequence", "SessionBlueprint" );
        pSessionBlueprintSequence.setSessionBlueprint( this );
        this.sessionBlueprintSequences.add( pSessionBlueprintSequence );
    }

    @Override
    public Serializable getInternalId( )
    {
        return this.sessionBlueprintId;
    }

    /**
     * @see oracle.odi.domain.IRepositoryEntity#getSecurityContainer()
     */
    @Override
    public IRepositoryEntity getSecurityContainer( )
    {
        return null;
    }

    public Tag getSourceScenarioTag( )
    {
        return this.sourceScenarioTag;
    }
    

    public void setSourceInterfaceId( Number pSourceInterfaceId )
    {
        // Clearing first keeps at most one source-component id non-null. The mapping id is not
        // part of this group.
        resetSourceComponentId( );
        this.sourceInterfaceId = pSourceInterfaceId;
    }
    

    public void setSourceProcedureId( Number pSourceProcedureId )
    {
        resetSourceComponentId( );
        this.sourceProcedureId = pSourceProcedureId;
    }
    

    public void setSourcePackageId( Number pSourcePackageId )
    {
        resetSourceComponentId( );
        this.sourcePackageId = pSourcePackageId;
    }
    

    public void setSourceVariableId( Number pSourceVariableId )
    {
        resetSourceComponentId( );
        this.sourceVariableId = pSourceVariableId;
    }
    

    public void setMappingId( Number pMappingId )
    {
        this.mappingId = pMappingId;
    }
    
    /**
     * <p>Set the deploymentSpecId.</p>
     * @param pDeploySpecId Deployment Specification Id.
     */
    public void setDeploySpecId( Number pDeploySpecId )
    {
        this.deploySpecId = pDeploySpecId;
    }

    /**
     * Nul the source component id attributes.
     */
    private void resetSourceComponentId( )
    {
        this.sourceInterfaceId = null;
        this.sourceProcedureId = null;
        this.sourcePackageId = null;
        this.sourceVariableId = null;
    }
 
    
    /**
     * Sets the description on this instance.
     * 
     * @param pDescription the description
     */
    public void setDescription( String pDescription )
    {
        ExpText.setText( this.description, pDescription );
    }

    /**
     * Sets a breakpoint on the blueprint step.
     * 
     * @param pSessionBlueprintStep the step to break on
     * @return an new breakpoint
     */
    public OdiSessionBlueprintBreakpoint setBreakpointOn(
        OdiSessionBlueprintStep pSessionBlueprintStep
        )
    {
        Assert.notNull( pSessionBlueprintStep, "pSessionBlueprintStep" );
        // Any existing breakpoint is detached before the new one is created; the new breakpoint's
        // constructor links itself to the step.
        if ( getBreakpointOn( pSessionBlueprintStep ) != null )
        {
            removeBreakpointOn( pSessionBlueprintStep );
        }
        return new OdiSessionBlueprintBreakpoint( pSessionBlueprintStep );
    }

    /**
     * Retrieves the breakpoint on the blueprint step (if any).
     * 
     * @param pSessionBlueprintStep the blueprint step to check
     * @return the breakpoint set on this step (or null if none)
     */
    public OdiSessionBlueprintBreakpoint getBreakpointOn(
        OdiSessionBlueprintStep pSessionBlueprintStep
        )
    {
        Assert.notNull( pSessionBlueprintStep, "pSessionBlueprintStep" );
        return pSessionBlueprintStep.getBreakpoint( );
    }

    /**
     * Removes the breakpoint set on the blueprint step.
     * 
     * @param pSessionBlueprintStep the blueprint step to remove breakpoint
     */
    public void removeBreakpointOn(
        OdiSessionBlueprintStep pSessionBlueprintStep
        )
    {
        Assert.notNull( pSessionBlueprintStep, "pSessionBlueprintStep" );
        pSessionBlueprintStep.setBreakpoint( null );
    }

    /**
     * Sets a breakpoint on the blueprint task.
     * 
     * @param pSessionBlueprintTask the blueprint task to break on
     * @return an new breakpoint
     */
    public OdiSessionBlueprintBreakpoint setBreakpointOn(
        OdiSessionBlueprintTask pSessionBlueprintTask 
        )
    {
        Assert.notNull( pSessionBlueprintTask, "pSessionBlueprintTask" );
        // Same replace-then-create order as for steps, applied to a task.
        if ( getBreakpointOn( pSessionBlueprintTask ) != null )
        {
            removeBreakpointOn( pSessionBlueprintTask );
        }
        return new OdiSessionBlueprintBreakpoint( pSessionBlueprintTask );
    }

    /**
     * Retrieves the breakpoint on the blueprint task (if any).
     * 
     * @param pSessionBlueprintTask the blueprint task to check
     * @return the breakpoint set on this task (or null if none)
     */
    public OdiSessionBlueprintBreakpoint getBreakpointOn(
        OdiSessionBlueprintTask pSessionBlueprintTask
        )
    {
        Assert.notNull( pSessionBlueprintTask, "pSessionBlueprintTask" );
        return pSessionBlueprintTask.getBreakpoint( );
    }

    /**
     * Removes the breakpoint set on the blueprint task.
     * 
     * @param pSessionBlueprintTask the blueprint task to remove breakpoint
     */
    public void removeBreakpointOn(
        OdiSessionBlueprintTask pSessionBlueprintTask 
        )
    {
        Assert.notNull( pSessionBlueprintTask, "pSessionBlueprintTask" );
        pSessionBlueprintTask.setBreakpoint( null );
    }

    /**
     * @see IExecutable#createStep(int, java.lang.String, oracle.odi.domain.runtime.step.StepType)
     */
    @Override
    public IExecutableStep createStep( 
            int stepNumber,
            String stepName, 
            StepType stepType)
    {
        OdiSessionBlueprintStep step =
            new OdiSessionBlueprintStep( stepNumber, stepName, stepType );
        this.addSessionBlueprintStep( step );
        return ( step );
    }

    /**
     * Adds a blueprint step to this blueprint. If the step already exists then this becomes a no-op method
     * will check if step already exists and only add it if it doesn't find duplicate.
     * 
     * @param step the step to add as OdiSessionBlueprintStep 
     * @return the step if add was successful.
     */
    @Override
    public IExecutableStep addStep( IExecutableStep step )
    {
        if ( step instanceof OdiSessionBlueprintStep )
        {
            // Duplicates are detected by step name alone, and the step passed in is returned even
            // though nothing was added. A null step name here would throw.
            for (OdiSessionBlueprintStep st : getSessionBlueprintSteps( ))
            {
                if ( st.getName( ).equals( step.getName( ) ) )
                {
                    return step;
                }
            }
            addSessionBlueprintStep((OdiSessionBlueprintStep)step);
            return step;
        }
        // If step is not OdiSessionBlueprintStep we return null
        return null;
    }

    /**
     * @see IExecutable#createSequence(java.lang.String, int, java.lang.String, java.lang.String, int,
     *      java.lang.String, java.lang.String, java.lang.String,
     *      oracle.odi.domain.runtime.sequence.SequenceType)
     */
    @Override
    public IExecutableSequence createSequence( 
            String seqName,
            int incValue,
            String colName,
            String logicalSchemaName,
            int maxValue,
            String nativeName,
            String rowFilter,
            String tableName,
            SequenceType seqType)
    {
        OdiSessionBlueprintSequence seq =
            new OdiSessionBlueprintSequence( seqName );
        seq.setIncrementValue( incValue );
        seq.setColumnName( colName );
        seq.setLogicalSchemaName( logicalSchemaName );
        seq.setMaxValue( maxValue );
        seq.setNativeSequenceName( nativeName );
        seq.setRowFilter( rowFilter );
        seq.setTableName( tableName );
        seq.setType( seqType );
        this.addSessionBlueprintSequence( seq );
        return ( seq );
    }

    /**
     * @see IExecutable#createVariable(java.lang.String, oracle.odi.domain.runtime.variable.VariableType,
     * java.lang.Object, java.lang.String, boolean, oracle.odi.domain.runtime.variable.ValuePersistence,
     * java.lang.Number)
     */
    @Override
    public IExecutableVariable createVariable( 
            String varName,
            VariableType varType, 
            Object defaultVal,
            String desc,
            boolean isReadOnly,
            ValuePersistence valPersistence, 
            Number order)
    {
        OdiSessionBlueprintVariable var =
            new OdiSessionBlueprintVariable( varName, varType );
        var.setDefaultValue( defaultVal );
        var.setDescription( desc );
        var.setReadOnly( isReadOnly );
        var.setValuePersistence( valPersistence );
        var.setVariableOrder( order );
        this.addSessionBlueprintVariable( var );
        return ( var );
    }

    /**
     * @see oracle.odi.domain.runtime.common.IExecutable#getSteps()
     */
    @Override
    public List<IExecutableStep> getSteps( )
    {
        List<IExecutableStep> result = new ArrayList<IExecutableStep>( );
        // Returns steps in stored insertion order, unlike getSessionBlueprintSteps, which sorts by
        // step number. The list is a fresh, modifiable copy.
        for (OdiSessionBlueprintStep step : this.sessionBlueprintSteps )
        {
            result.add( step );
        }
        return result;
    }
    

    /**
     * If the blueprint has a package source id, return true otherwise false.
     */
    @Override
    public boolean wasGeneratedFromPackage( )
    {
        // True only for a package source. Since the source setters clear each other, it is false
        // once another source id has been set.
        return getSourcePackageId( ) != null;
    }

    public Number getMaxCecSess( )
    {
        return this.maxCecSess;
    }

  
    public void setMaxCecSess( Number maxCecSess )
    {
        this.maxCecSess = maxCecSess;
    }

 
    public CecBehavior getCecSessBehavior( )
    {
        return this.cecSessBehavior;
    }

 
    public void setCecSessBehavior( CecBehavior cecSessBehavior )
    {
        this.cecSessBehavior = cecSessBehavior;
    }

    public Number getCecSessPollIntv( )
    {
        return this.cecSessPollIntv;
    }

 
    public void setCecSessPollIntv( Number cecSessPollIntv )
    {
        this.cecSessPollIntv = cecSessPollIntv;
    }

    public String getScript( )
    {
        return script;
    }

    public void setScript( String script )
    {
        this.script = script;
    }

    public SessionRestartType getSessionRestartType( )
    {
        return this.restartType;
    }

    protected void setSessionRestartType( SessionRestartType sessionRestartType )
    {
        this.restartType = sessionRestartType;
    }

}
