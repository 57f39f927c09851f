package oracle.odi.debugfwk.core.internal.state.impl;

import java.util.Collections;
import java.util.Map;

import oracle.odi.debugfwk.core.ILocation;
import oracle.odi.debugfwk.core.internal.state.IVariable;

/**
 * Implementation of the breakpoint/execution state for an ODI session step state.
 *
 */
public class SessionStepExecutionStage extends AbstractExecutionStage {

    public SessionStepExecutionStage() {
        this(null, null);
    }

    public SessionStepExecutionStage(String id, ILocation location) {
        super(location);
        this.id = id;
        type = Type.SESS_STEP;
    }

    /**
     * {@inheritDoc}
     *
     * This method always returns an empty map.
     */
    public Map<String, IVariable> getVariables() {
        // Step stages never expose variables; setVariables below ignores what it is given.
        return Collections.emptyMap();
    }

    void setVariables(Map<String, IVariable> v) {
        // noop
    }

    public int getType() {
        return type;
    }

    void setType(int pType) {
        // Only SESS_STEP is allowed for a step stage.
        assert pType == Type.SESS_STEP;
        type = pType;
    }

}
