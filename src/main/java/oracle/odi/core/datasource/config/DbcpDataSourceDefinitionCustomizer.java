package oracle.odi.core.datasource.config;

import oracle.odi.core.datasource.DataSourceDefinition;
import oracle.odi.core.datasource.provider.DbcpDataSourceProvider;

/**
 * Customizer for Apache Commons DBCP using DriverManager
 */
public class DbcpDataSourceDefinitionCustomizer extends
                                                DriverManagerDataSourceDefinitionCustomizer
{

  // The query that can be used to know whether a connection is still valid (and
  // not dropped) 
  private String mValidationQuery = null;

  // The number of connections that will be created as soon as the pool is
  // created
  private int mInitialSize = 0;
  
  // The maximum number of active connections that can be allocated 
  // at the same time
  private int mMaxActive = 8;
  
  // The maximum number of connections that can sit idle in the pool
  private int mMaxIdle = 8;
  
  // The minimum number of idle connections kept by the connection pool
  private int mMinIdle = 0;

  // The maximum number of milliseconds that the pool will wait 
  // (when there are no available connections) for a connection to be returned
  // before throwing an exception
  private long mMaxWait = -1;

  // If the poolPreparedStatement option is true, this property sets the
  // maximum size of the cache per connection.
  private int mMaxOpenedPreparedStatement = 0;

  // Whether or not prepared statements are pooled
  private boolean mPoolPreparedStatements = false;
  
  
  // The minimum amount of time an object may sit idle in the pool before it is eligible for eviction by the idle object evictor
  private long mMinEvictableIdleTimeMillis = 1800000L;


  /**
   * Sets mMinEvictableIdleTimeMillis
   * @param pMinEvictableIdleTimeMillis
   */
  public void setMinEvictableIdleTimeMillis(long pMinEvictableIdleTimeMillis) {
    this.mMinEvictableIdleTimeMillis = pMinEvictableIdleTimeMillis;
  }
  /**
   * Sets mPoolPreparedStatements
   * @param pPoolPreparedStatements
   */
  public void setPoolPreparedStatements(boolean pPoolPreparedStatements) {
    this.mPoolPreparedStatements = pPoolPreparedStatements;
  }
  /**
   * Sets mMinIdle
   * @param pMinIdle
   */
  public void setMinIdle(int pMinIdle) {
    this.mMinIdle = pMinIdle;
  }
  /**
   * Sets mMaxWait
   * @param pMaxWaite
   */
  public void setMaxWait(int pMaxWaite) {
    this.mMaxWait = pMaxWaite;
  }
  /**
   * Sets mMaxOpenedPreparedStatement
   * @param pMaxOpenedPreparedStatement
   */
  public void setMaxOpenedPreparedStatement(int pMaxOpenedPreparedStatement) {
    this.mMaxOpenedPreparedStatement = pMaxOpenedPreparedStatement;
  }
  /**
   * Sets mMaxIdle
   * @param pMaxIdle
   */
  public void setMaxIdle(int pMaxIdle) {
    this.mMaxIdle = pMaxIdle;
  }
  /**
   * Sets mMaxActive
   * @param pMaxActive
   */
  public void setMaxActive(int pMaxActive) {
    this.mMaxActive = pMaxActive;
  }
  /**
   * Sets mInitialSize
   * @param pInitialSize
   */
  public void setInitialSize(int pInitialSize) {
    this.mInitialSize = pInitialSize;
  }
  
  public void setValidationQuery(String pTestQuery)
  {
    mValidationQuery = pTestQuery;
  }
  

  /** 
   *  Does the customization of the definition :
   *   - Add the properties for the DbcpDataSourceProvider to get configured properly  
   */
  protected void doCustomize(DataSourceDefinition pDefinition)
  {
    // Add DBCP specific attributes
    pDefinition.getSettings().put("odi.datasource.provider.dbcp.initialeSize",
                                  String.valueOf(mInitialSize));
    // Each value is stored as a string, and the defaults (8 active, 8 idle, -1 wait) are always
    // written, even if no setter was ever called.
    pDefinition.getSettings().put("odi.datasource.provider.dbcp.maxActive",
                                  String.valueOf(mMaxActive));
    pDefinition.getSettings().put("odi.datasource.provider.dbcp.maxIdle",
                                  String.valueOf(mMaxIdle));
    pDefinition.getSettings().put("odi.datasource.provider.dbcp.maxOpenedPreparedStatements",
                                  String.valueOf(mMaxOpenedPreparedStatement));
    pDefinition.getSettings().put("odi.datasource.provider.dbcp.maxWait",
                                  String.valueOf(mMaxWait));
    pDefinition.getSettings().put("odi.datasource.provider.dbcp.minIdle",
                                  String.valueOf(mMinIdle));
    pDefinition.getSettings().put("odi.datasource.provider.dbcp.poolPreparedStatements",
                                  String.valueOf(mPoolPreparedStatements));
    // This put runs even when no validation query was set, so the stored value can be null.
    pDefinition.getSettings().put("odi.datasource.provider.dbcp.validationQuery",
                                  mValidationQuery);
    
    // The default of 1800000 ms is 30 minutes.
    pDefinition.getSettings().put("odi.datasource.provider.dbcp.minEvictableIdleTimeMillis", String.valueOf(mMinEvictableIdleTimeMillis));

    
    // This overwrites the provider class, so anything that later reads the provider sees DBCP
    // rather than the plain driver-manager provider.
    pDefinition.getSettings().put("odi.datasource.provider.class", DbcpDataSourceProvider.class.getName());
  }



}
