/*
 * Wraps an execution stage bean from the agent together with the client thread it belongs to.
 * Location, id and type are read straight from the bean, so no further request is needed.
 * Attributes are always empty, and the stage always reports itself active.
 */
package oracle.odi.debugfwk.client.impl;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import oracle.odi.debugfwk.client.BaseDebuggerObject;
import oracle.odi.debugfwk.client.api.IExecutionStage;
import oracle.odi.debugfwk.client.api.IExecutionThread;
import oracle.odi.debugfwk.client.api.IVariable;
import oracle.odi.debugfwk.client.api.InvalidExecutionStageException;
import oracle.odi.debugfwk.core.ILocation;
import oracle.odi.debugfwk.core.api.bean.IExecutionStageBean;

public class ExecutionStage extends BaseDebuggerObject implements IExecutionStage {

    private IExecutionThread mThread;

    /**
     * Every location, id and type query reads through to this bean, so the stage reflects whatever
     * the bean currently holds.
     */
    private IExecutionStageBean mStage;

    public ExecutionStage(DebuggerInterface debugger, IExecutionStageBean stage, IExecutionThread thread) {
        super(debugger);
        mStage = stage;
        mThread = thread;
    }
    
    @Override
    public ILocation getLocation() {
        return mStage.getLocation();
    }

    @Override
    public IExecutionThread thread() {
        return mThread;
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public Map<String, String> attributes() {
        // Collections.emptyMap is immutable, so callers cannot add attributes to it.
        return Collections.emptyMap();
    }

    @Override
    public List<IVariable> variables() throws InvalidExecutionStageException {
        return null;
    }

    @Override
    public IVariable variable(String name) throws InvalidExecutionStageException {
        return null;
    }

    @Override
    public String getExecutionStageId() {
        return mStage.getExecutionStageId();
    }

    @Override
    public int getExecutionStageType() {
        return mStage.getExecutionStageType();
    }

    @Override
    public IExecutionStageBean getExecutionStageBean() {
        return mStage;
    }
}
