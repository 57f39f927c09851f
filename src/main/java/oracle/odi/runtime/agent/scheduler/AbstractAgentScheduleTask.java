package oracle.odi.runtime.agent.scheduler;

import com.torrorix.timer.ISnpsTask;
import com.torrorix.timer.SnpsTaskException;

import oracle.odi.agent.logging.AgentTracker;
import oracle.odi.agent.logging.logFramework.OdiAgentMessage;
import oracle.odi.agent.logging.resources.AgentEventKey;

/**
 * Abstract base class to allow for common functionality around all agent scheduled task.
 * 
 */
public abstract class AbstractAgentScheduleTask implements ISnpsTask {

    protected String mWorkRepName;
    protected String mAgentName;

    public AbstractAgentScheduleTask(String pWorkRepName, String pAgentName) {
        mWorkRepName = pWorkRepName;
        mAgentName = pAgentName;
    }

    /**
     * Wraps doStartTask so that every failure is reported once through the agent tracker with the
     * task id, repository and agent name before it reaches the scheduler.
     */
    @Override
    public void startTask() throws SnpsTaskException {
        try {
            doStartTask();
        } catch (Exception e) {
            // Log the failure
            AgentTracker.notify(new OdiAgentMessage(AgentEventKey.ODI_AGENT_SCHEDULED_TASK_FAILED, e, getID(),
                    mWorkRepName, mAgentName));
            // rethrow the correct exception
            if (e instanceof SnpsTaskException) {
                throw (SnpsTaskException) e;
            } else {
                throw new SnpsTaskException(e);
            }
        }
    }

    /**
     * The abstract method that should actually do the work of starting the task.
     * 
     * @throws SnpsTaskException
     */
    protected abstract void doStartTask();
}
