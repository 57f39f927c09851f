/*
 * Creates and tears down Oracle Universal Connection Pool datasources. Creation points a pool
 * either at the Oracle driver directly or at DriverManagerDataSource for other drivers, names the
 * pool uniquely and applies the optional pool settings. It may then wrap the pool for an edition
 * and for a runtime class loader. Release removes those wrappers in reverse order to reach the
 * PoolDataSource, then destroys its pool through the pool manager by name, so the name set at
 * creation ties the two steps together.
 */
package oracle.odi.core.datasource.provider;

import java.util.Properties;

import javax.sql.DataSource;

import oracle.odi.core.datasource.DataSourceDefinition;
import oracle.odi.core.datasource.DataSourceDefinitionUtils;
import oracle.odi.core.datasource.DataSourceUtils;
import oracle.odi.core.datasource.EditioningDataSource;
import oracle.odi.core.datasource.support.RuntimeClassLoaderDataSourceCreator;
import oracle.odi.jdbc.DriverUtils;
import oracle.odi.jdbc.datasource.DriverManagerDataSource;
import oracle.ucp.admin.UniversalConnectionPoolManager;
import oracle.ucp.admin.UniversalConnectionPoolManagerImpl;
import oracle.ucp.jdbc.PoolDataSource;
import oracle.ucp.jdbc.PoolDataSourceFactory;

public class UcpDataSourceProvider extends AbstractDataSourceProvider
{

  public UcpDataSourceProvider()
  {
    super();
  }

  @Override
  protected void doReleaseDataSource(DataSource pDataSource) throws Exception
  {
    // Wrappers are removed in the reverse of creation order: first the class loader proxy, then
    // any number of nested editioning layers. The cast below expects what remains to be the pool.
    if (RuntimeClassLoaderDataSourceCreator
        .isRuntimeClassLoaderDataSource(pDataSource))
    {
        pDataSource = RuntimeClassLoaderDataSourceCreator
                .getActualDataSource(pDataSource);
    }

    while (pDataSource instanceof EditioningDataSource)
    {
      EditioningDataSource editioningDataSource = (EditioningDataSource) pDataSource;
      pDataSource = editioningDataSource.getActualDataSource();
    }
    PoolDataSource pds= (PoolDataSource) pDataSource;

    UniversalConnectionPoolManager mgr =   
        UniversalConnectionPoolManagerImpl.getUniversalConnectionPoolManager();
      boolean alreadyRegistered=false;
      // Looking the pool up by name is the only registration test. Any exception counts as not
      // registered, so releasing a pool that was already destroyed does nothing.
      try {
        mgr.getConnectionPool(pds.getConnectionPoolName());
        alreadyRegistered = true;        
      }
      catch (Exception e) {      
        alreadyRegistered = false;
      }
      if (alreadyRegistered)
        mgr.destroyConnectionPool(pds.getConnectionPoolName());
  }

  @Override
  protected DataSource doCreateDataSource(DataSourceDefinition pDefinition)
    throws Exception
  {
    UniversalConnectionPoolManager mgr =   
    UniversalConnectionPoolManagerImpl.getUniversalConnectionPoolManager();
    // The manager is a process-wide singleton, so disabling JMX here affects every pool it
    // manages.
    mgr.setJmxEnabled(false);
    
    PoolDataSource pds = PoolDataSourceFactory.getPoolDataSource();
    
      // Set the default classloader if the run-time one has 
      // been provided and is different than the one 
      // currently being used.
    ClassLoader previousClassLoader = null;
    if (DriverManagerDataSource.getDefaultClassLoader() != null) {
      // The thread loader is switched only when a default loader exists and differs from it. The
      // previous loader is saved so the finally block can restore it.
      if (Thread.currentThread().getContextClassLoader() != 
          DriverManagerDataSource.getDefaultClassLoader()) {
        previousClassLoader = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(DriverManagerDataSource.getDefaultClassLoader());
      }
    }
    try {
      Properties properties = DataSourceDefinitionUtils.getConnectionProperties(pDefinition);
      // Oracle drivers act as the connection factory themselves, and auto-commit spec compliance
      // is turned off on them.
      if (DriverUtils.isOracleDriver(mDriverClass)) 
      {
        pds.setConnectionFactoryClassName(mDriverClass);
        pds.setURL(mUrl);
        pds.setConnectionFactoryProperty("oracle.jdbc.autoCommitSpecCompliant", Boolean.FALSE.toString());      
      }
      else 
      {
        // Non-Oracle drivers are reached through DriverManagerDataSource
        pds.setConnectionFactoryClassName(DriverManagerDataSource.class.getName());
        // For other drivers, the URL and driver class are passed as factory properties for the
        // DriverManagerDataSource factory.
        pds.setConnectionFactoryProperty("url",mUrl);
        pds.setConnectionFactoryProperty("driverClassName",mDriverClass);
      }
      
      // User and password come from the connection properties built from the definition, not from
      // the inherited credential fields.
      pds.setUser(properties.getProperty("user"));
      pds.setPassword(properties.getProperty("password"));      
      // The pool name is the prefix setting ("ODI-" by default) followed by the identity hash of
      // this PoolDataSource, for example "ODI-12345678". doReleaseDataSource destroys the pool by
      // this name.
      pds.setConnectionPoolName(DataSourceDefinitionUtils.getSettingAsString(
          pDefinition.getSettings(),
          "odi.datasource.provider.ucp.connectionPoolNamePrefix",
          "ODI-") + System.identityHashCode(pds));
      // Each pool setting is applied only when its key is present, otherwise UCP keeps its own
      // default. The key spelling "initialePoolSize" must be used exactly as written.
      if ((pDefinition.getSettings().get(
          "odi.datasource.provider.ucp.initialePoolSize")) != null)
        pds.setInitialPoolSize(DataSourceDefinitionUtils.getSettingAsInt(
          pDefinition.getSettings(),
          "odi.datasource.provider.ucp.initialePoolSize", 0));
      if ((pDefinition.getSettings().get(
          "odi.datasource.provider.ucp.maxPoolSize")) != null)
        pds.setMaxPoolSize(DataSourceDefinitionUtils.getSettingAsInt(
          pDefinition.getSettings(),
          "odi.datasource.provider.ucp.maxPoolSize",Integer.MAX_VALUE));
      if ((pDefinition.getSettings().get(
          "odi.datasource.provider.ucp.minPoolSize")) != null)
        pds.setMinPoolSize(DataSourceDefinitionUtils.getSettingAsInt(
            pDefinition.getSettings(),
            "odi.datasource.provider.ucp.minPoolSize",0));
      if ((pDefinition.getSettings().get(
          "odi.datasource.provider.ucp.abandonedConnectionTimeout")) != null)
        pds.setAbandonedConnectionTimeout(DataSourceDefinitionUtils.getSettingAsInt(
          pDefinition.getSettings(),
          "odi.datasource.provider.ucp.abandonedConnectionTimeout",0));
      if ((pDefinition.getSettings().get(
          "odi.datasource.provider.ucp.connectionWaitTimeout")) != null)
        pds.setConnectionWaitTimeout(DataSourceDefinitionUtils.getSettingAsInt(
          pDefinition.getSettings(),
         "odi.datasource.provider.ucp.connectionWaitTimeout", 3));
      if ((pDefinition.getSettings().get(
           "odi.datasource.provider.ucp.inactiveConnectionTimeout")) != null)
        pds.setInactiveConnectionTimeout(DataSourceDefinitionUtils.getSettingAsInt(
           pDefinition.getSettings(),
           "odi.datasource.provider.ucp.inactiveConnectionTimeout", 0));
      if ((pDefinition.getSettings().get(
          "odi.datasource.provider.ucp.sqlForValidateConnection")) != null)
        pds.setSQLForValidateConnection(DataSourceDefinitionUtils.getSettingAsString(
          pDefinition.getSettings(),
          "odi.datasource.provider.ucp.sqlForValidateConnection", 
          null));
      if ((pDefinition.getSettings().get(
          "odi.datasource.provider.ucp.validateConnectionOnBorrow")) != null)
          pds.setValidateConnectionOnBorrow(DataSourceDefinitionUtils.getSettingAsBoolean(
              pDefinition.getSettings(),
              "odi.datasource.provider.ucp.validateConnectionOnBorrow", 
              false));
      // The statement cache size setting maps to UCP's maximum statements.
      if ((pDefinition.getSettings().get(
          "odi.datasource.provider.ucp.statementCacheSize")) != null)
         pds.setMaxStatements(DataSourceDefinitionUtils.getSettingAsInt(
            pDefinition.getSettings(),
            "odi.datasource.provider.ucp.statementCacheSize",0 ));
    }
    finally {
      // The loader is restored before wrapping, so the check below compares the default loader
      // with the caller's original loader again.
      if (previousClassLoader != null) {
        Thread.currentThread().setContextClassLoader(previousClassLoader);
      }    
    }
    DataSource ds = pds;
    String edition = pDefinition.getEdition();
    if (edition != null)
      ds = DataSourceUtils.getEditioningDataSource(pds, edition);

    // Wrap the datasource so that it runs with the run-time classloader
    if (DriverManagerDataSource.getDefaultClassLoader() != null) {
      if (Thread.currentThread().getContextClassLoader() != 
          DriverManagerDataSource.getDefaultClassLoader()) {
        // When the caller's loader differs from the default one, the returned datasource is a
        // proxy that runs with the default loader. The edition wrapper sits inside that proxy.
        ds = RuntimeClassLoaderDataSourceCreator.createSwitchCurrentContextClassLoaderProxy(ds, 
                                                                                            DriverManagerDataSource.getDefaultClassLoader());
      }
    }

    return ds;
  }  
}
