package oracle.odi.dataservices.fwk.jkm;

import java.sql.Connection;

/**
 * Implements a JKM JDBC Task that can be executed from a Service Event.
 */
public class JKMTaskJDBC extends JKMTask {

    /**
     * JKM Task JDBC Constructor
     *
     * @param  pConnectionId connection identifier
     *                       (-1 automatic commit, else deferred connection)
     * @param  pTransactionLevel Connection transaction level.
     * @param  pCommitType task commit type
     * @param  pTaskText task text
     * @param  pIgnoreError Ignores Exception if set to True
     */
    public JKMTaskJDBC(int pConnectionId, int pTransactionLevel, int pCommitType, String pTaskText, boolean pIgnoreError) {
        super(pConnectionId, pTransactionLevel, pCommitType, pTaskText, pIgnoreError);
    }


    /**
     * Execute the task implementation
     *
     * @param pTaskContext Task Context.
     *
     * @throws java.lang.Throwable Task Exception.
     */
    public void doExecuteTask(TaskContext pTaskContext) throws Throwable {
        // Null or blank text is skipped rather than sent to the driver.
        if (notEmptyJDBC()) {
            Connection c = getConnection(pTaskContext);
            // The statement is not closed here; it lives as long as the cached connection.
            c.prepareStatement(getTaskText()).execute();
        }
    }

    /**
     * JDBC Command is not empty, trim string is not empty
     *
     * @return is JDBC Command not empty
     */
    private boolean notEmptyJDBC() {
        return getTaskText() != null && !getTaskText().trim().equals(""); //NOI18N
    }
}
