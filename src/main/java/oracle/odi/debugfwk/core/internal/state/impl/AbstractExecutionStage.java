/*
 * Holds the state shared by every execution stage: an id, a location fixed at construction, an
 * optional variable map, a type code, a design-time breakpoint, a variables container and a run
 * number. Subclass constructors fill id, type and variables directly through the protected fields,
 * and readers go through the null-tolerant getters below.
 */
package oracle.odi.debugfwk.core.internal.state.impl;

import java.util.Collections;
import java.util.Map;

import oracle.odi.debugfwk.core.ILocation;
import oracle.odi.debugfwk.core.internal.state.IBreakpoint;
import oracle.odi.debugfwk.core.internal.state.IExecutionStage;
import oracle.odi.debugfwk.core.internal.state.IFrameVariablesContainer;
import oracle.odi.debugfwk.core.internal.state.IVariable;

/**
 * Base implementation class for execution state
 *
 */
public abstract class AbstractExecutionStage implements IExecutionStage {
    protected String id;
    protected Map<String, IVariable> variables;
    private ILocation location;
    /**
     * Defaults to the session code; each subclass shown assigns its own code in its constructor.
     */
    protected int type = Type.SESSION;
    protected IBreakpoint breakpoint;
    protected IFrameVariablesContainer mVarContainer;
    protected long runNo;
    
    public AbstractExecutionStage(ILocation pLocation) {
        location = pLocation;
    }

    /**
     * {@inheritDoc}
     */
    public Map<String, String> getAttributes() {
        // The base stage has no attributes, so callers always get an empty map.
        return Collections.emptyMap();
    }

    /**
     * {@inheritDoc}
     */
    public String getId() {
        return id;
    }
    
    /**
     * {@inheritDoc}
     */
    public long getRunNo() {
        return runNo;
    }
    
    /**
     * {@inheritDoc}
     */
    public void setRunNo(long rNo) {
        runNo = rNo;
    }    
    
    /**
     * {@inheritDoc}
     */
    public int getType() {
        return type;
    }

    /**
     * {@inheritDoc}
     */
    public IVariable getVariable(String name) {
        return variables == null ? null : variables.get(name);
    }

    /**
     * {@inheritDoc}
     */
    public Map<String, IVariable> getVariables() {
        // A missing map reads as empty; otherwise callers get a read-only view, so changes must go
        // through subclass methods such as addOrSetVariable.
        return variables == null ? Collections.<String, IVariable>emptyMap() : Collections.unmodifiableMap(variables);
    }

    /**
     * {@inheritDoc}
     */
    public ILocation getLocation() {
        return location;
    }

    public IBreakpoint getDesignTimeBreakpoint() {
        return breakpoint;
    }

    public void setDesignTimeBreakpoint(IBreakpoint bp) {
        breakpoint = bp;
    }
}
