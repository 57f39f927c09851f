package oracle.odi.jdbc.datasource;

import java.sql.SQLException;

import javax.sql.DataSource;

/**
 * No connection could be obtained from a data source within its login timeout.
 */
public class ConnectionTimeoutException extends SQLException {

    public ConnectionTimeoutException(DataSource pDataSource) {
        // The data source appears through its toString(), and a null one prints as null.
        super("Timeout while getting a connection from " + pDataSource);
    }
}
