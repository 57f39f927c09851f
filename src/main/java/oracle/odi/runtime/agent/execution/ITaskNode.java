package oracle.odi.runtime.agent.execution;

import com.torrorix.sql.DbInt;

/**
 * Task-level counterpart of IStepNode. Several getters mirror ISessionTaskContext, whose comments
 * describe the matching Col/Def pairs.
 */
public interface ITaskNode extends IExecNode
{

    /**
     * Get the task number (NNO) for this node.
     * @return The task number
     */
    public abstract DbInt getNNo();

    /**
     * Get the task type for this node.
     * @return The task type
     */
    public abstract String getTaskType();

    /**
     * Get the first name of this task.
     * @return The task name 1
     */
    public abstract String getTaskName1();
    
    /**
     * Get the second name of this task.
     * @return The task name 2
     */
    public abstract String getTaskName2();
    
    /**
     * Get the third name of this task.
     * @return The task name 3
     */
    public abstract String getTaskName3();

    /**
     * Get the execution channel for this task.
     * @return The execution channel for this task
     */
    public abstract String getExeChannel();
    
    /**
     * The Col/Def pairs follow the same convention as the like-named getters on
     * ISessionTaskContext.
     */
    public abstract String getColTechIntName();
    public abstract String getDefTechIntName();
    
    public abstract String getDefContextCode();
    
    public abstract String getColContextCode();
    
    /**
     * Unlike the other pairs, this one has no counterpart on ISessionTaskContext.
     */
    public abstract String getColConName();
    public abstract String getDefConName();
    
    public abstract String getColLschemaName();
    public abstract String getDefLschemaName();
    
    public abstract String getColIndCommit();
    
    public abstract String getDefIndCommit();
    
    public abstract String getColConnectId();
    public abstract String getDefConnectId();
    
    public abstract String getColIsolLevel();
    public abstract String getDefIsolLevel();

    public abstract String getIndErr();
     
    public abstract String getIndLogFinalCmd();
    
    public abstract String getIndLogNb();
     
    
    public abstract String getColTxt();
    public abstract String getDefTxt();

    /**
     * The only boolean getter here; every other task attribute is returned as a String or DbInt.
     */
    public abstract boolean isCleanUp();
    
    
    public abstract String getVarOp();
}
