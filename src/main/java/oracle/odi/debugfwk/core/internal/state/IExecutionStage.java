package oracle.odi.debugfwk.core.internal.state;

import java.util.Map;

import oracle.odi.debugfwk.core.ILocatable;
import oracle.odi.debugfwk.core.ILocation;

/**
 * This interface represents the state of an execution at a particular stage
 * of that execution. This can have a number of meanings depending on the sub interface.
 * 
 */
public interface IExecutionStage extends ILocatable {
    /**
     * Type codes shared by stages and threads; setType in the implementations accepts only these
     * three values.
     */
    public interface Type {
        static final int SESSION   = 0;
        static final int SESS_STEP = 1;
        static final int SESS_TASK = 2;
    }

    /**
     * Returns the ID of the execution state, depending on the type
     * @return
     */
    public String getId();

    public Map<String, String> getAttributes();
    public Map<String, IVariable> getVariables();
    public IVariable getVariable(String name);

    public IBreakpoint getDesignTimeBreakpoint();
    public void setDesignTimeBreakpoint(IBreakpoint breakpoint);
   
    
    
    //Records the runNo for this execution stage
    public long getRunNo();    
    public void setRunNo(long runNo);

    public int getType();

    @Override
    public ILocation getLocation();
}
