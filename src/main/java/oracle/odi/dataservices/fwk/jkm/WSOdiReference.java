/*
 * Wraps one connection for scripts; getJDBCConnection ignores its connection type argument and
 * always returns that same connection.
 */
package oracle.odi.dataservices.fwk.jkm;

import java.sql.Connection;

/**
 * Simple reference providing a SnpRef like getJdbcConnection
 */

public class WSOdiReference {

    private Connection mAccessibleConnection;
    
   public WSOdiReference(Connection pAccessibleConnection) {
      super();
     mAccessibleConnection = pAccessibleConnection;
   }

    public Connection getJDBCConnection(String pConnectionType) {
        return mAccessibleConnection;
    }
    
}
