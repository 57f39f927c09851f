package oracle.odi.runtime.agent.execution.sql;

import java.sql.SQLException;
import java.sql.SQLWarning;

/**
 * Interface defines file related operations that a driver supports.
 */
public interface IFileDriverSpecific {

    /**
     * This method retrieves the last SQLWarning that was captured for the result
     * set of the source statement.
     * However, the JDBC spec says that all SQL warnings will be chained to the top-level
     * associated connection.
     * @return the last SQLWarning object or null if there are no more warnings
     * @throws SQLException if an error occurs
     */
    public SQLWarning getLastSQLWarning() throws SQLException;
    
    /**
     * This method returns true for file technologies as
     * the File driver supports this capability, otherwise false.
     */
    public boolean isFileDriverUsed();

}
