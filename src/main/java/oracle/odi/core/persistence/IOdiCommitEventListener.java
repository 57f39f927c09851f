package oracle.odi.core.persistence;

import java.sql.Connection;

/**
 * Interface for listener to be called before and after commit of the database connection.
 */
public interface IOdiCommitEventListener
{
    /**
     * This event indicates that the commit is about to be called (committed = false) or called (committed = true) on the JDBC connection
     * for the given connection.
     * 
     * @param commited indicates whether the commit has already been called
     * @param password of connection (the password is used as a proxy object for the connection)
     * @param connection the JDBC connection
     */
    void commitEvent(boolean commited, String password, Connection connection);
}
