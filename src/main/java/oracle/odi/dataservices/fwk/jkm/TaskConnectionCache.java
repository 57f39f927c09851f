package oracle.odi.dataservices.fwk.jkm;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import oracle.odi.dataservices.fwk.DataServiceException;

/**
 * JKM Task connection cache.
 *  
 * One connection is allocated per connection identifier. 
 */
public abstract class TaskConnectionCache{
    
    /**
     * Negative values are sentinels handled in setIsolationLevel; non-negative values match the
     * java.sql.Connection TRANSACTION_* constants.
     */
    public final static int TRANSACTION_KEEP_CURRENT_VALUE = -2;
        
    public final static int TRANSACTION_USE_DEFAULT =  -1;
        
    public final static int TRANSACTION_NONE = 0;
    
    public final static int TRANSACTION_READ_COMMITTED = 2;
    
    public final static int TRANSACTION_READ_UNCOMMITTED = 1;
    
    public final static int TRANSACTION_REPEATABLE_READ = 4;

    public final static int TRANSACTION_SERIALIZABLE = 8;
        
    /**
     * Special Connection Identifier used to configure 
     * an auto commit connection.
     */
    public final static int CONNECTION_ID_AUTOCOMMIT = -1;

    
    private int mDefaultTransactionIsolationevel;
    
    /**
     * JKM Task Connection Cache Constructor.
     * 
     * @param pDefaultTransactionIsolationLevel default transaction isolation level.
     */
    public TaskConnectionCache(int pDefaultTransactionIsolationLevel) {
        super();
        mDefaultTransactionIsolationevel = pDefaultTransactionIsolationLevel;
    }
    
    
    /**
     * Keyed by connection id plus one; insertion order is kept so connections close in creation
     * order.
     */
    private Map mConnections = new LinkedHashMap();

    /**
     * Retrieves an auto commit connection.
     * 
     * @return connection.
     * 
     * @throws oracle.odi.dataservices.fwk.DataServiceException Data Service Exception.
     */
    public Connection getAutoCommitConnection() throws DataServiceException {
        return getConnection(CONNECTION_ID_AUTOCOMMIT, TRANSACTION_USE_DEFAULT);
    }

    /**
     * Retrieves an connection from the specified connection id.
     * 
     * @param pConnectionId connection identifier.
     * @param pTransactionIsolationLevel connection transaction isolation level.
     * @return connection
     * 
     * @throws oracle.odi.dataservices.fwk.DataServiceException Data Service Exception.
     */
    public Connection getConnection(int pConnectionId, int pTransactionIsolationLevel) throws DataServiceException {
        // Shifting by one maps the auto-commit id -1 to key 0.
        Integer id = new Integer(pConnectionId+1);
        // A connection is created lazily once per id; only id -1 is auto-commit.
        if (mConnections.get(id) == null) {
            boolean autoCommit = pConnectionId == CONNECTION_ID_AUTOCOMMIT;
            mConnections.put(id, createConnection(autoCommit));
        }
        Connection c = (Connection) mConnections.get(id);
        // The isolation level is applied on every lookup, so a later task can change it on a
        // shared connection.
        setIsolationLevel(c,pTransactionIsolationLevel);
        return c;
    }

    private void setIsolationLevel(Connection pC,  int pTransactionIsolationLevel) throws DataServiceException{
        if(TRANSACTION_KEEP_CURRENT_VALUE != pTransactionIsolationLevel){
            if(TRANSACTION_USE_DEFAULT == pTransactionIsolationLevel){
                // USE_DEFAULT is replaced by the level given to the constructor before comparing.
                pTransactionIsolationLevel = mDefaultTransactionIsolationevel;               
            }       
            try {
                // The level is only set when it differs, avoiding driver calls that may fail
                // mid-transaction.
                if(pC.getTransactionIsolation()!=pTransactionIsolationLevel){        
                    DatabaseMetaData dbmeta = pC.getMetaData();
                    // Missing metadata is treated as unsupported, so the level is never set
                    // blindly.
                    if(dbmeta == null ||
                       !dbmeta.supportsTransactionIsolationLevel(
                          pTransactionIsolationLevel
                       )){
                        String message = new MessageFormat("Transaction Isolation Level not supported by connection : {0}").format(new Integer(pTransactionIsolationLevel));
                        throw new SQLException(message);
                    }

                    pC.setTransactionIsolation(pTransactionIsolationLevel);      
                }  
            } catch (SQLException e) {
                throw new DataServiceException(e);
            }
        }        
    }       

    /**
     * Create a connection.
     * 
     * @param pAutoCommit Auto-commit Flag
     * @return connection
     * 
     * @throws oracle.odi.dataservices.fwk.DataServiceException Data Service Exception.
     */
    protected abstract Connection createConnection(boolean pAutoCommit) throws DataServiceException;

    
    /**
     * Close failures are swallowed so one bad connection doesn't stop the others from closing.
     */
    private void closeQuietly(Connection pConnection) {
        try {
            if (pConnection != null && !pConnection.isClosed()) {
                pConnection.close();
            }
        } catch (SQLException e) {
            //$$IGNORE
        }
    }

    /**
     * Close all connections.
     */
    public void closeConnections() {
        Iterator iter = mConnections.values().iterator();
        while (iter.hasNext()) {
                closeQuietly((Connection)iter.next());
        }
        // Clearing lets later getConnection calls create fresh connections.
        mConnections.clear();
    }    
}
