/*
 * Runs a data-movement task by handing its data provider and the handler context to the executor.
 * Before that, it copies the session's current authentication into the task context.
 */
package oracle.odi.runtime.agent.execution;

import com.torrorix.dwg.dbobj.SnpSession;

import oracle.odi.core.security.Authentication;
import oracle.odi.runtime.agent.exception.ExecutionEngineException;

public class DataMovementTaskExecutionHandler extends TaskExecutionHandler {

    public static final String SOURCE_TASK_CODE_PARAMETER = "SourceCode";

    private DataProvider<ICommand> mDataProvider;

    public DataMovementTaskExecutionHandler(DataProvider pProvider, Executor pExecutor) {
        super(pExecutor);
        // Unchecked cast of the raw provider; its command type is not verified here.
        mDataProvider = (DataProvider<ICommand>)pProvider;
    }

    @Override
    public void handleTask() throws ExecutionEngineException {
        updateTaskContext();
        try {
            mExecutor.handleDataMovementTask(mDataProvider, mContext);
        } catch (Exception ex) {
            // Any exception from the executor is wrapped, so callers see only
            // ExecutionEngineException.
            throw new ExecutionEngineException(ex);
        }
    }

    private void updateTaskContext() {
        // Requires the session context to hold an SnpSession; otherwise get returns null and the
        // next line fails.
        final SnpSession session =  mExecutor.getOdiTaskContext().getSessionContext().getAttribute(SnpSession.class);
        final Authentication theAuth = session.getOdiInstance().getSecurityManager().getCurrentAuthentication();
        mExecutor.getOdiTaskContext().setAttribute(Authentication.class, theAuth);
    }
}
