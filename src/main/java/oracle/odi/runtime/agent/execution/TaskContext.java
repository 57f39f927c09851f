/*
 * Holds per-task execution state on top of AbstractContext's attributes: the owning session
 * context, success flag, failure cause, and whether the command is only resolved. A static map
 * links the current thread to its task context, so getThreadTaskContext finds a context only
 * between registerTaskThread and unregisterTaskThread on that same thread. The status, failure and
 * resolved-command setters are package-private, so only classes in this package record outcomes.
 */
package oracle.odi.runtime.agent.execution;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Context of a task execution.
 * <p>
 * It is later accessed by the code which execute the task (e.g.
 * command-executor)
 * 
 */
public class TaskContext extends AbstractContext {

	private SessionContext mSessionContext;

	/**
	 * Attribute key for the command text; TaskExecutionHandler calls toString on it, so it must be
	 * set before handleTask.
	 */
	static public final String TASK_CODE = "DefaultCode";

	/**
	 * Starts false, so a task reports not OK until setTaskStatus(true) is called.
	 */
	private boolean mTaskStatus = false;

	private Throwable mTaskFailureException = null;
	/**
	 * Set to true when the task command is only resolved, not executed.
	 */
	private boolean mIsResolveTaskCommandOnly = false;
	private String mResolvedTaskCommand = null;

	/**
	 * Synchronized so tasks on different threads can register at the same time; an entry keeps its
	 * thread and context until unregisterTaskThread runs on that thread.
	 */
	private static Map<Thread, TaskContext> THREAD_TASK_CONTEXTS = Collections
			.synchronizedMap(new LinkedHashMap<Thread, TaskContext>());

	public TaskContext(SessionContext pSessionContext) {
		mSessionContext = pSessionContext;
	}

	public TaskContext(SessionContext pSessionContext,
			boolean isResolveTaskCommandOnly) {
		this(pSessionContext);
		mIsResolveTaskCommandOnly = isResolveTaskCommandOnly;
	}

	public SessionContext getSessionContext() {
		return mSessionContext;
	}

	public boolean isTaskStatusOk() {
		return mTaskStatus;
	}

	void setTaskStatus(boolean status) {
		mTaskStatus = status;
	}

	public Throwable getTaskFailureException() {
		return mTaskFailureException;
	}

	void setTaskFailureException(Throwable th) {
		mTaskFailureException = th;
	}
	
	public boolean isResolveTaskCommandOnly() {
		return mIsResolveTaskCommandOnly;
	}

	public String getResolvedTaskCommand() {
		return mResolvedTaskCommand;
	}

	void setResolvedTaskCommand(String cmd) {
		mResolvedTaskCommand = cmd;
	}
	
	public static TaskContext getThreadTaskContext() {
		return THREAD_TASK_CONTEXTS.get(Thread.currentThread());
	}
	
	public void registerTaskThread() {
		THREAD_TASK_CONTEXTS.put(Thread.currentThread(), this);
	}

	public void unregisterTaskThread() {
		THREAD_TASK_CONTEXTS.remove(Thread.currentThread());
	}
}
