package oracle.odi.domain.runtime.session.blueprint;

import java.io.Serializable;

import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.support.AbstractRepositoryEntity;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Breakpoints can be set on blueprint steps, i.e. on the source of a session. This breakpoint is,
 * thus, used for all sessions that will be generated from this blueprint. Session monitoring has to
 * take care to generate actual breakpoints in the sessions.
 * 
 */
public class OdiSessionBlueprintBreakpoint extends AbstractRepositoryEntity
{
    //            Begin Oracle Property Section
    private Number                     breakpointId;
    
    /**
     * A new breakpoint starts enabled, stops before execution, and has a hit count of 0.
     */
    private boolean                    enabled = true;
    private int                        hitCount;
    private boolean                    stopAfter;
    //            End Oracle Property Section

    private ValueHolderInterface       sessionBlueprintStep = new ValueHolder( );
    /**
     * Exactly one of the step and task holders receives a value, depending on which constructor
     * ran; the other stays empty.
     */
    private ValueHolderInterface       sessionBlueprintTask = new ValueHolder( );

    /**
     * @see oracle.odi.domain.IOdiEntity#getInternalId()
     */
    @Override
    public Serializable getInternalId( )
    {
        return this.breakpointId;
    }

    /**
     * @see oracle.odi.domain.IRepositoryEntity#getSecurityContainer()
     */
    @Override
    public IRepositoryEntity getSecurityContainer( )
    {
        return null;
    }

    /**
     * Creates a new default {@code OdiSessionBlueprintBreakpoint} instance. The instance is used by
     * the runtime persistence layer to facilitate the session blueprint breakpoint marshaling.
     * 
     * Note: for internal use only
     */
    private OdiSessionBlueprintBreakpoint()
    {
        // Intentionally blank
    }

    /**
     * Creates a new {@code OdiSessionBlueprintBreakpoint} instance. Note: for internal use only
     * 
     * @param pSessionBlueprintStep -
     *            the associated session blueprint step
     */
    OdiSessionBlueprintBreakpoint( 
        OdiSessionBlueprintStep pSessionBlueprintStep 
    )
    {
        // Links both ways: stores the step here, then registers this breakpoint on the step.
        // Callers must first remove any earlier breakpoint, as setBreakpointOn does.
        this.sessionBlueprintStep.setValue( pSessionBlueprintStep );
        pSessionBlueprintStep.setBreakpoint( this );
    }

    /**
     * Creates a new {@code OdiSessionBlueprintBreakpoint} instance. Note: for internal use only
     * 
     * @param pSessionBlueprintTask -
     *            the associated session blueprint task
     */
    OdiSessionBlueprintBreakpoint(
        OdiSessionBlueprintTask pSessionBlueprintTask 
        )
    {
        // Same two-way link as the step constructor, for a task.
        this.sessionBlueprintTask.setValue( pSessionBlueprintTask );
        pSessionBlueprintTask.setBreakpoint( this );
    }

    /**
     * Determines if the breakpoint is enabled.
     * 
     * @return true if the breakpoint is enabled, false otherwise
     */
    public boolean isEnabled( )
    {
        return this.enabled;
    }

    /**
     * Sets the enabled flag on this instance.
     * 
     * @param pEnabled -
     *            to set the breakpoint enabled, false to disable
     */
    public void setEnabled( boolean pEnabled )
    {
        this.enabled = pEnabled;
    }

    /**
     * The number of times that the step has to be executed for a breakpoint hit.
     * 
     * @return the number of times that the step has to be executed for a breakpoint hit
     */
    public int getHitCount( )
    {
        return this.hitCount;
    }

    /**
     * Sets the hit count on this instance.
     * 
     * @param pHitCount -
     *            the hit count to set
     */
    public void setHitCount( int pHitCount )
    {
        this.hitCount = pHitCount;
    }

    /**
     * A stop after is done after the execution of the step. A stop before (the default) is done
     * before the execution of the step.
     * 
     * @return true for a stop after, false for a stop before
     */
    public boolean isStopAfter( )
    {
        return this.stopAfter;
    }

    /**
     * Sets the stop after flag on this instance.
     * 
     * @param pStopAfter -
     *            to set the stop after
     */
    public void setStopAfter( boolean pStopAfter )
    {
        this.stopAfter = pStopAfter;
    }

    /**
     * Determines whether this breakpoint applies to a session blueprint step.
     * 
     * @return true if this instance applies to a session blueprint step, false if it applies to a
     *         session blueprint task.
     */
    public boolean isFromSessionBlueprintStep( )
    {
        // Reports false for both targets on an instance made by the private no-argument
        // constructor, before any target has been loaded.
        return this.sessionBlueprintStep.getValue( ) != null;
    }

    /**
     * Determines whether this breakpoint applies to a session blueprint task.
     * 
     * @return true if this instance applies to a session blueprint task, false if it applies to a
     *         session blueprint step.
     */
    public boolean isFromSessionBlueprintTask( )
    {
        return this.sessionBlueprintTask.getValue( ) != null;
    }

    /**
     * Returns the session blueprint step that this breakpoint applies to. Returns null if the
     * breakpoint applies to a session blueprint task.
     * 
     * @return the applicable session blueprint step
     */
    public OdiSessionBlueprintStep getSessionBlueprintStep( )
    {
        // Returns null when the breakpoint targets a task.
        return (OdiSessionBlueprintStep) this.sessionBlueprintStep.getValue( );
    }

    /**
     * Returns the session blueprint task that this breakpoint applies to. Returns null if the
     * breakpoint applies to a session blueprint step.
     * 
     * @return the applicable session blueprint task
     */
    public OdiSessionBlueprintTask getSessionBlueprintTask( )
    {
        // Returns null when the breakpoint targets a step.
        return (OdiSessionBlueprintTask) this.sessionBlueprintTask.getValue( );
    }

}
