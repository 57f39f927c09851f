/*
 * Extends OdiInstanceConfig with two abstract hooks through which a concrete subclass supplies
 * DataSource objects for the master and work repositories. The three constructors add no state or
 * checks of their own; each passes its arguments straight to the matching superclass constructor.
 */
package oracle.odi.runtime.agent.utils;

import javax.sql.DataSource;

import oracle.odi.core.config.MasterRepositoryDbInfo;
import oracle.odi.core.config.OdiInstanceConfig;
import oracle.odi.core.config.WorkRepositoryDbInfo;

public abstract class OdiInstanceProxyConfig extends OdiInstanceConfig
{
  public OdiInstanceProxyConfig(
          MasterRepositoryDbInfo pMasterRepositoryDbInfo,
          WorkRepositoryDbInfo pWorkRepositoryDbInfo,
          int pDataSourceTimeout,
          String pDataSouceSelector,
          boolean pLimitedPersistenceSupport)
  {
    super(pMasterRepositoryDbInfo, pWorkRepositoryDbInfo, pDataSourceTimeout, pDataSouceSelector, pLimitedPersistenceSupport);
  }

  public OdiInstanceProxyConfig(
          MasterRepositoryDbInfo pMasterRepositoryDbInfo,
          WorkRepositoryDbInfo pWorkRepositoryDbInfo,
          int pDataSourceTimeout)
  {
    super(pMasterRepositoryDbInfo, pWorkRepositoryDbInfo, pDataSourceTimeout);
  }

  public OdiInstanceProxyConfig(
          MasterRepositoryDbInfo pMasterRepositoryDbInfo,
          WorkRepositoryDbInfo pWorkRepositoryDbInfo)
  {
    super(pMasterRepositoryDbInfo, pWorkRepositoryDbInfo);
  }

  /**
   * Each concrete subclass decides how the returned master data source relates to the one passed
   * in.
   */
  public abstract DataSource newMasterDataSourceProxy(DataSource pDataSource);

  /**
   * The master data source is passed alongside the work one, so a subclass can use both when
   * building the work result.
   */
  public abstract DataSource newWorkDataSourceProxy(DataSource pMasterDataSource, DataSource pWorkDataSource);

}
