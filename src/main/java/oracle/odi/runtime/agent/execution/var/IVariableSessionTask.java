package oracle.odi.runtime.agent.execution.var;

import java.sql.SQLException;

import com.torrorix.dwg.dbobj.SnpVarSess;

import oracle.odi.runtime.agent.execution.ISessionTask;

/**
 * A session task that refreshes, sets, increments or evaluates a variable.
 */
public interface IVariableSessionTask extends ISessionTask
{
    /**
     * Gets the session variable the task works on.
     */
    SnpVarSess getCurrentVar();

    /**
     * Writes the values of the session variables to the repository.
     */
    void persistVariableValues() throws SQLException, Exception;

    /**
     * Records the failure of the task.
     */
    void processException(Exception pE);
}
