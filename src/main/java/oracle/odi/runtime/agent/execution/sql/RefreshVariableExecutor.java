package oracle.odi.runtime.agent.execution.sql;

import com.torrorix.data.transform.impl.DataTransformerString2Object;
import com.torrorix.dwg.dbobj.SnpSessTaskSqlV;

import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Locale;

import oracle.odi.internal.util.ErrorMessageUtils;
import oracle.odi.runtime.agent.exception.ExecutionEngineException;
import oracle.odi.runtime.agent.execution.ISessionTask;
import oracle.odi.runtime.agent.execution.TaskContext;
import oracle.odi.runtime.agent.execution.var.IVariableSessionTask;
import oracle.odi.runtime.agent.processor.task.IBlockingCall;

/**
 * The refresh variable executor is in charge of executing "refresh variable"
 * SQL SELECT statement.  Unlike the rests of the SQL tasks, this task is 
 * producing a variable value as a result.  It won't produce any recordset.
 * The variable value is set and persisted.
 * 
 *
 */
public class RefreshVariableExecutor extends SQLExecutor {
    
    // the message bundle for the DOMAIN
    private final static String DOMAIN_MESSAGES_BUNDLE_NAME = "oracle/odi/domain/resources/messages";
    
    // current session task
    private IVariableSessionTask mSessTaskV;
    
    /**
     * Class constructor.
     * 
     * @param pTaskContext Task context object.
     * @throws SQLException
     * @throws Exception
     */
    public RefreshVariableExecutor(TaskContext pTaskContext)
            throws SQLException, Exception {
        super(pTaskContext);
        mSessTaskV = (IVariableSessionTask) 
            pTaskContext.getAttribute(ISessionTask.class);
    }
    
    /**
     * Executes the pCommand in the DBMS and retrieves the variable value.
     * This value is set in the current variable for that task and
     * finally persisted.
     * 
     * @param pCommand  SQL command
     */
    @SuppressWarnings({ "nls", "unchecked" })
    @Override
	public void execute(SQLCommand pCommand) {
        try {

            // Registered for the duration of the query so the statement can be reached by the
            // blocking-calls listener while the call is running; pop in the finally block restores
            // the previous call.
            IBlockingCall stmtBlockingCall = new StatementBlockingCall(pCommand, mOdiTaskContext);
            IBlockingCall savedBlockingCall = mBlockingCallsListener.push(stmtBlockingCall);
            ResultSet rs = null;
            try {
                Object value = null;

                rs = mTemplate.executeQuery(pCommand);

                // Get the first row. If no row this is an error.
                if (rs.next()) {
                    // Only the first column of the first row is used, and any further rows are
                    // ignored.
                    value = mTemplate.getValue(rs, 1, rs.getMetaData().getColumnType(1));

                    // wasNull is checked so that a template that maps SQL NULL to a default value
                    // still stores null.
                    if (rs.wasNull()) {
                        value = null;
                    } else if (value instanceof Clob) {
                        // Derefence CLOBS 
                        value = DataTransformerString2Object.stringValue(value);
                    }

                    // no errors of any sort
                    mSessTaskV.getCurrentVar().setValue(value);
                    // The variable is persisted before the return code is set, so a persistence
                    // failure leaves the return code unset.
                    mSessTaskV.persistVariableValues();

                    mSessTaskV.getCurrentVar().setValue(mSessTaskV.getCurrentVar().getValue());
                    mSessTaskV.setReturnCode(Integer.toString(0));
                } else {
                    // A value cannot be computed because of no row 
                    // Break with exception.
                    String errorMessage = 
                        ErrorMessageUtils
                            .buildErrorMessage(
                                DOMAIN_MESSAGES_BUNDLE_NAME,
                                Locale.getDefault(), 
                                SnpSessTaskSqlV.MSG_KEY_VAR_NOVALUE, 
                                mSessTaskV.getCurrentVar().getVarName());
                    throw new Exception(errorMessage);
                }
            } finally {
                mBlockingCallsListener.pop(stmtBlockingCall, savedBlockingCall);
                if (rs != null) {
                    try {
                        rs.close();
                    } catch (SQLException e) {
                        // ignored
                    }
                }
            }
        } catch (SQLException e) {
            // SQL errors are handed to the task rather than rethrown from here.
            mSessTaskV.treatTargetSQLException(e);
        } catch (ExecutionEngineException e) {
            // Rethrown as it is so that it is not wrapped a second time by the generic handler
            // below.
            throw e;
        } catch (Exception e) {
            mSessTaskV.processException(e);
            throw new ExecutionEngineException(e);
        }
    }
}
