// Stand-in for the connection pool API: the registry of named pools.
package oracle.ucp.admin;

import oracle.ucp.UniversalConnectionPoolException;
import oracle.ucp.jdbc.PoolDataSource;

public interface UniversalConnectionPoolManager {
  PoolDataSource getConnectionPool(String pName) throws UniversalConnectionPoolException;
  void destroyConnectionPool(String pName) throws UniversalConnectionPoolException;
  void setJmxEnabled(boolean pEnabled);
}
