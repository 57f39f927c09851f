package oracle.odi.runtime.agent.execution.sql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

import oracle.odi.query.JDBCTemplate;
import oracle.odi.query.OdiSQLTranslator;
import oracle.odi.runtime.agent.execution.TaskContext;

/**
 * Subclass of SQLCommand that takes care of managing pending updates for batch execution.
 * This class is used to prepare and execute batch SQL operations.
 * 
 **/
public class BatchSQLCommand extends SQLCommand {

    // Use to detect if batch mode is in used
    private int mPendingSQLForBatchExecution = 0;

    /**
     * Constructor for prepared statement
     */
    BatchSQLCommand(String pCommandText, Connection pConnection,
            JDBCTemplate pTemplate, int pBatchSize, Statement pStatement,
            TaskContext pContext, OdiSQLTranslator pSQLTranslator) {

        // The false flag is passed to the superclass constructor; its meaning is defined there.
        super(pCommandText, pConnection, pTemplate, pBatchSize, false);

        // The statement is shared and owned by the caller, which is why close() and end() here do
        // nothing.
        mStatement = pStatement;
        mContext = pContext;
        mOdiQuery = pSQLTranslator;
    }

    /**
     * Overriding super classes method to prevent any processing  
     */
    @Override
    public void close() {
        // do nothing for batch
    }

    /**
     * Add the statement (case of Prepared Statement) or SQL string (other case) to the batch.
     * If the current row number is a multiple of the batch size execute the batch.
     */
    @Override
    public int execute(int pRowCount) throws SQLException {
        int rowsAffected = 0;

        // A batch size of 0 or 1 falls back to executing each row immediately.
        if (mBatchSize > 1) {
            if (mStatement != null) {
                // Bind variables are verified once, on the first row only, before anything is
                // added to the batch.
                if (processingFirstRecord()) {
                    checkAllBindVariablesAreBound();
                    setProcessingFirstRecord(false);
                }

                if (mStatement instanceof PreparedStatement) {
                    ((PreparedStatement) mStatement).addBatch();
                } else {
                    // For non prepared statement we retrieve the SQL text
                    // previously computed and register it into the batch.
                    mStatement.addBatch(getSQLText());
                }
                // remember that we have SQL in the batch that is not executed
                mPendingSQLForBatchExecution++;
                // pRowCount is the caller's running row number; with a batch size of 100, rows
                // 100, 200 and so on trigger execution. A trailing partial batch remains pending
                // until the caller calls executeBatch.
                if ((pRowCount % mBatchSize) == 0) {
                    rowsAffected = executeBatch();
                }
            }
        } else {
            return super.execute(pRowCount);
        }
        return rowsAffected;

    }
    
    /**
     * Overriding super classes method to prevent any processing  
     */
    @Override
    public int end() {
        // do nothing for batch
        return 0;
    }

    /**
     * This method returns true if there are some SQL statements or string
     * that is pending for execution in the batch. Return false otherwise.
     * 
     * @return true if previous SQL statements in the batch were not executed
     *         yet.
     */
    public boolean isPendingSQLForBatchExecution() {
        if (mPendingSQLForBatchExecution > 0) {
            return true;
        } else {
            return false;
        }
    }

    public void resetPendingSQLForBatchExecution() {
        mPendingSQLForBatchExecution = 0;
    }

    /**
     * This method executes a Batch and retrieves the update count.
     * 
     * @return the update(s) count
     * @throws SQLException
     *             for any exceptions retrieved from the JDBC driver.
     */
    protected int executeBatch() throws SQLException {
        int rowsAffected = 0;
        try {
            if (mStatement != null) {
                // Entries equal to EXECUTE_FAILED or 0 add nothing to the total.
                int nbs[] = mStatement.executeBatch();
                // Walk through all rows affected returned
                // -2 means that the statement is well processed without
                // giving a rowNb.
                // We count it as 1 rows affected.
                for (int i = 0; i < nbs.length; i++) {
                    if (nbs[i] > 0) {
                        rowsAffected += nbs[i];
                    } else if (nbs[i] == Statement.SUCCESS_NO_INFO) {
                        // If successful, yet unknown number of rows affected
                        // count 1 row
                        rowsAffected++;
                    }
                }
                // Skipped if executeBatch throws, but the pending counter is still reset in the
                // finally block.
                mStatement.clearBatch();
            }
        } finally {
            // reset the number of rows for additional batches
            resetPendingSQLForBatchExecution();
        }
        return rowsAffected;
    }

}
