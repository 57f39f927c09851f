package oracle.odi.runtime.agent.execution;

/**
 * The SerialSessionTask class is used to hold multiple tasks that should be
 * executed in series.
 */
public class SerialSessionTask extends CompositeSessionTask
{

    /**
     * Passes every argument straight to CompositeSessionTask. Adds no state or behaviour of its
     * own.
     */
    public SerialSessionTask(SessionExecutor.SerialTrain serTrain, SessionStep sessStep, 
            IExecInfo parentExecInfo, TaskNode taskNode)
    {
        super(serTrain, sessStep, parentExecInfo, taskNode);
    }
    
}
