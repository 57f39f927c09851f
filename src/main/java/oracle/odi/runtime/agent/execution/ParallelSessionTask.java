package oracle.odi.runtime.agent.execution;

/**
 * The ParallelSessionTask class is used to hold multiple tasks that should be
 * executed in parallel.
 */
public class ParallelSessionTask extends CompositeSessionTask
{

    /**
     * Passes every argument straight to CompositeSessionTask. Adds no state or behaviour of its
     * own.
     */
    public ParallelSessionTask(SessionExecutor.SerialTrain serTrain, SessionStep sessStep, 
            IExecInfo parentExecInfo, TaskNode taskNode)
    {
        super(serTrain, sessStep, parentExecInfo, taskNode);
    }
    
}
