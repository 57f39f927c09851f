// Stand-in for the connection pool API: the JVM-wide registry of named pools.
package oracle.ucp.admin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import oracle.ucp.UniversalConnectionPoolException;
import oracle.ucp.jdbc.PoolDataSource;

public final class UniversalConnectionPoolManagerImpl implements UniversalConnectionPoolManager {
  private static final UniversalConnectionPoolManagerImpl INSTANCE = new UniversalConnectionPoolManagerImpl();

  private final Map<String, PoolDataSource> mPools = new ConcurrentHashMap<String, PoolDataSource>();

  private UniversalConnectionPoolManagerImpl() {
  }

  public static UniversalConnectionPoolManagerImpl getUniversalConnectionPoolManager() {
    return INSTANCE;
  }

  public void register(PoolDataSource pPool) {
    mPools.put(pPool.getConnectionPoolName(), pPool);
  }

  @Override
  public PoolDataSource getConnectionPool(String pName) throws UniversalConnectionPoolException {
    PoolDataSource pool = mPools.get(pName);
    if (pool == null) {
      throw new UniversalConnectionPoolException("No connection pool named " + pName, 0);
    }
    return pool;
  }

  @Override
  public void destroyConnectionPool(String pName) throws UniversalConnectionPoolException {
    if (mPools.remove(pName) == null) {
      throw new UniversalConnectionPoolException("No connection pool named " + pName, 0);
    }
  }

  @Override
  public void setJmxEnabled(boolean pEnabled) {
  }
}
