package oracle.odi.core.datasource.config;

import oracle.odi.core.config.PoolingAttributes;
import oracle.odi.core.datasource.DataSourceDefinition;
import oracle.odi.core.datasource.provider.UcpDataSourceProvider;

/**
 * Writes UCP pool settings into the definition. Any attribute left null is not written, so the
 * provider's own default applies.
 */
public class UcpDataSourceDefinitionCustomizer extends
                                               DriverManagerDataSourceDefinitionCustomizer
{
  // The maximum number of connections that can be allocated
  private Integer mMaxPoolSize;

  // The minimum number of connections kept in the pool
  private Integer mMinPoolSize;

  // The number of connections that will be created as soon as the pool is
  // created
  private Integer mInitialPoolSize;

  // The inactive connection timeout of the pool
  private Integer mInactiveConnectionTimeout;

  // The size of the statement cache per connection
  private Integer mStatementCacheSize;

  // The query that can be used to know whether a connection is still valid (and
  // not dropped) 
  private String mValidationQuery;

  public UcpDataSourceDefinitionCustomizer()
  {
    super();
  }

  /**
   * Copies the pool sizes, timeout and statement cache size from the attributes. The validation
   * query is not part of PoolingAttributes and has to be set on its own.
   */
  public UcpDataSourceDefinitionCustomizer(PoolingAttributes pAttributes)
  {
    super();

    setInactiveConnectionTimeout(pAttributes.getInactiveConnectionTimeout());
    setInitialPoolSize(pAttributes.getInitialPoolSize());
    setMaxPoolSize(pAttributes.getMaxPoolSize());
    setMinPoolSize(pAttributes.getMinPoolSize());
    setStatementCacheSize(pAttributes.getStatementCacheSize());
   
  }
 
  /**
   * Gets mMaxPoolSize
   */
  public Integer getMaxPoolSize()
  {
    return mMaxPoolSize;
  }

  public void setMaxPoolSize(Integer pMaxPoolSize)
  {
    mMaxPoolSize = pMaxPoolSize;
  }

  /**
   * Gets mMinPoolSize
   */
  public Integer getMinPoolSize()
  {
    return mMinPoolSize;
  }

  public void setMinPoolSize(Integer pMinPoolSize)
  {
    mMinPoolSize = pMinPoolSize;
  }

  /**
   * Gets mInitialPoolSize
   */
  public Integer getInitialPoolSize()
  {
    return mInitialPoolSize;
  }

  public void setInitialPoolSize(Integer pInitialPoolSize)
  {
    mInitialPoolSize = pInitialPoolSize;
  }

  public Integer getInactiveConnectionTimeout()
  {
    return mInactiveConnectionTimeout;
  }

  public void setInactiveConnectionTimeout(Integer pInactiveConnectionTimeout)
  {
    mInactiveConnectionTimeout = pInactiveConnectionTimeout;
  }

  public void setValidationQuery(String pValidationQuery)
  {
    mValidationQuery = pValidationQuery;
  }

  public String getValidationQuery()
  {
    return mValidationQuery;
  }

  /**
   *  Does the customization of the definition :
   *   - Add the properties for the UcpDataSourceProvider to get configured properly  
   */
  protected void doCustomize(DataSourceDefinition pDefinition)
  {
    // The provider class is set first and always, even when no pool attribute has been set.
    pDefinition.getSettings().put("odi.datasource.provider.class",
                                  UcpDataSourceProvider.class.getName());

    if (mInitialPoolSize != null)
    {
      pDefinition.getSettings().put("odi.datasource.provider.ucp.initialePoolSize",
                                    String.valueOf(mInitialPoolSize));
    }

    if (mInactiveConnectionTimeout != null)
    {
      pDefinition.getSettings().put("odi.datasource.provider.ucp.inactiveConnectionTimeout",
                                    String.valueOf(mInactiveConnectionTimeout));
    }

    if (mMaxPoolSize != null)
    {
      pDefinition.getSettings().put("odi.datasource.provider.ucp.maxPoolSize",
                                    String.valueOf(mMaxPoolSize));
    }

    if (mMinPoolSize != null)
    {
      pDefinition.getSettings().put("odi.datasource.provider.ucp.minPoolSize",
                                    String.valueOf(mMinPoolSize));
    }

    // Setting a validation query also turns on validation whenever a connection is borrowed.
    if (mValidationQuery != null)
    {
      pDefinition.getSettings().put("odi.datasource.provider.ucp.validateConnectionOnBorrow",
                                    String.valueOf(true));
      pDefinition.getSettings().put("odi.datasource.provider.ucp.sqlForValidateConnection",
                                    mValidationQuery);
    }

    if (mStatementCacheSize != null)
    {
      pDefinition.getSettings().put("odi.datasource.provider.ucp.statementCacheSize",
                                    String.valueOf(mStatementCacheSize));
    }

  }

  /**
   * Gets mStatementCacheSize
   */
  public Integer getStatementCacheSize()
  {
    return mStatementCacheSize;
  }

  public void setStatementCacheSize(Integer pStatementCacheSize)
  {
    mStatementCacheSize = pStatementCacheSize;
  }

}
