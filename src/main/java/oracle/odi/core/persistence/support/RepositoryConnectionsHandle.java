/*
 * Pairs the master repository JDBC connection handle with an optional work repository handle. The
 * raw Connection constructors wrap each connection in a SimpleConnectionHandle and delegate to the
 * handle constructors. Those constructors require a non-null master handle and, in the
 * two-argument form, a non-null work handle as well.
 */
package oracle.odi.core.persistence.support;

import java.sql.Connection;

import org.springframework.jdbc.datasource.ConnectionHandle;
import org.springframework.jdbc.datasource.SimpleConnectionHandle;
import org.springframework.util.Assert;

/**
 * Holds the master and work repository connection handles.
 *
 */
public class RepositoryConnectionsHandle
{
    private ConnectionHandle mMasterJdbcConnection;
    /**
     * Null when built with either single-argument constructor; callers of getWorkJdbcConnection
     * must handle that master-only case.
     */
    private ConnectionHandle mWorkJdbcConnection;

    public RepositoryConnectionsHandle(Connection pMasterJdbcConnection)
    {
        this(new SimpleConnectionHandle(pMasterJdbcConnection));
    }

    public RepositoryConnectionsHandle(Connection pMasterJdbcConnection,
                                       Connection pWorkJdbcConnection)
    {
        this(new SimpleConnectionHandle(pMasterJdbcConnection),
            new SimpleConnectionHandle(pWorkJdbcConnection));
    }

    public RepositoryConnectionsHandle(ConnectionHandle pMasterJdbcConnection)
    {
        Assert.notNull(pMasterJdbcConnection, "pMasterJdbcConnection is required");
        // The work handle is left null here, which is how a master-only setup is represented.
        this.mMasterJdbcConnection = pMasterJdbcConnection;
    }

    public RepositoryConnectionsHandle(ConnectionHandle pMasterJdbcConnection,
                                       ConnectionHandle pWorkJdbcConnection)
    {
        Assert.notNull(pMasterJdbcConnection, "pMasterJdbcConnection is required");
        Assert.notNull(pWorkJdbcConnection, "pWorkJdbcConnection is required");
        this.mMasterJdbcConnection = pMasterJdbcConnection;
        this.mWorkJdbcConnection = pWorkJdbcConnection;
    }

    public ConnectionHandle getMasterJdbcConnection()
    {
        return mMasterJdbcConnection;
    }

    public ConnectionHandle getWorkJdbcConnection()
    {
        return mWorkJdbcConnection;
    }
}
