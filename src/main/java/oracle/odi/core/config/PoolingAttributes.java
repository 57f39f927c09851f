package oracle.odi.core.config;

import oracle.odi.core.resources.Messages;

/**
 * This class contains values for pooling attributes which is used in 
 * MasterRepositoryDbInfo and WorkRepositoryDbInfo.
 * 
 * @see MasterRepositoryDbInfo
 * @see WorkRepositoryDbInfo
 */
public class PoolingAttributes {

  /** Default initial pool size. */
  public static final int DEFAULT_INITIAL_POOL_SIZE = 0;
  /** Default maximum pool size. */
  public static final int DEFAULT_MAX_POOL_SIZE = Integer.MAX_VALUE;
  /** Default minimum pool size. */
  public static final int DEFAULT_MIN_POOL_SIZE = 0;
  /** Default statement cache size. */
  public static final int DEFAULT_STATEMENT_CACHE_SIZE = 0;
  /** Default inactive connection timeout.*/
  public static final int DEFAULT_INACTIVE_CONNECTION_TIMEOUT = 120;

  /** initial pool size. */
  private int mInitialPoolSize = DEFAULT_INITIAL_POOL_SIZE;
  /** maximum pool size. */
  private int mMaxPoolSize = DEFAULT_MAX_POOL_SIZE;
  /** minimum pool size. */
  private int mMinPoolSize = DEFAULT_MIN_POOL_SIZE;
  /** inactive Connection Timeout . */
  private int mInactiveConnectionTimeout = DEFAULT_INACTIVE_CONNECTION_TIMEOUT;
  /** statement Cache Size . */
  private int mStatementCacheSize = DEFAULT_STATEMENT_CACHE_SIZE;
  /** Specifies whether query validation on a connection needs to be performed or not**/
  private boolean mUseQueryValidation = false;

  // --------- PUBLIC --------- 

  /**
   * The default constructor for PoolingAttributes.
   * 
   */
  public PoolingAttributes() {
    // empty
  }

  /**
   * The constructor for PoolingAttributes.
   * 
   * The maximum value for mInactiveConnectionTimeout is 2147483647.
   * @param pInitialPoolSize
   * @param pMaxPoolSize
   * @param pMinPoolSize
   * @param pInactiveConnectionTimeout
   * 
   * @exception IllegalConfigurationArgumentException is thrown if a value is negative.
   */
  public PoolingAttributes(int pInitialPoolSize, int pMaxPoolSize, int pMinPoolSize,
          int pInactiveConnectionTimeout) {
    // Each check rejects only negative values; zero passes for every parameter.
    if (pInitialPoolSize < 0) {
      throw new IllegalConfigurationArgumentException(Messages.ERR_CONFIGURATION_PARAMETER_MUST_BE_POSITIVE,
              "Initial pool size");
    }
    if (pMaxPoolSize < 0) {
      throw new IllegalConfigurationArgumentException(Messages.ERR_CONFIGURATION_PARAMETER_MUST_BE_POSITIVE,
              "Max pool size");
    }
    if (pMinPoolSize < 0) {
      throw new IllegalConfigurationArgumentException(Messages.ERR_CONFIGURATION_PARAMETER_MUST_BE_POSITIVE,
              "Min pool size");
    }
    // The checks are independent, so no ordering between initial, min and max size is enforced
    // here. Integer.MAX_VALUE is the upper bound only because the field is an int.
    if (pInactiveConnectionTimeout < 0) {
      throw new IllegalConfigurationArgumentException(Messages.ERR_CONFIGURATION_PARAMETER_MUST_BE_POSITIVE,
              "Inactive connection timeout");
    }

    mInitialPoolSize = pInitialPoolSize;
    mMaxPoolSize = pMaxPoolSize;
    mMinPoolSize = pMinPoolSize;
    // On this path the statement cache size and the query validation flag keep their defaults (0
    // and false).
    mInactiveConnectionTimeout = pInactiveConnectionTimeout;
  }

	/**
	 * The constructor for PoolingAttributes.
	 * 
	 * The maximum value for mInactiveConnectionTimeout is 2147483647.
	 * 
	 * @param pInitialPoolSize
	 * @param pMaxPoolSize
	 * @param pMinPoolSize
	 * @param pInactiveConnectionTimeout
	 * @param pStatementCacheSize
	 * 
	 * @exception IllegalConfigurationArgumentException
	 *                is thrown if a value is negative.
	 */
  public PoolingAttributes(int pInitialPoolSize, int pMaxPoolSize, int pMinPoolSize,
          int pInactiveConnectionTimeout, int pStatementCacheSize) {
    // Delegating first means the four shared values are checked before the cache size, so a bad
    // pool value is reported ahead of a bad cache size.
    this(pInitialPoolSize,
         pMaxPoolSize,
         pMinPoolSize,
         pInactiveConnectionTimeout);
    if (pStatementCacheSize < 0) {
      throw new IllegalConfigurationArgumentException(Messages.ERR_CONFIGURATION_PARAMETER_MUST_BE_POSITIVE,
              "Statement cache size");
    }
    // Only this constructor can set a non-default statement cache size.
    mStatementCacheSize = pStatementCacheSize;
  }


  /**
   * This function returns the initial pool size.
   * @return int
   */
  public int getInitialPoolSize() {
    return mInitialPoolSize;
  }

  /**
   * This function returns the maximum pool size.
   * @return int
   */
  public int getMaxPoolSize() {
    // Integer.MAX_VALUE unless a max size was passed to a constructor.
    return mMaxPoolSize;
  }

  /**
   * This function returns the minimum pool size.
   * @return int
   */
  public int getMinPoolSize() {
    return mMinPoolSize;
  }

  /**
   * This function returns the inactive connection timeout.
   * @return int
   */
  public int getInactiveConnectionTimeout() {
    return mInactiveConnectionTimeout;
  }
  
  /**
   * This function returns the statement cache size.
   * @return int
   */
  public int getStatementCacheSize() {
    return mStatementCacheSize;
  }

  /**
   * This function returns the Query Validation flag. 
   * This flag indicates whether the connection needs to be
   * validated using a JDBC query.
   *
   * @return QueryValidationFlag boolean
   */
  public boolean getUseQueryValidation() {
    return mUseQueryValidation;
  }

  /**
   * This function sets the Query Validation by overwriting the default value "false".
   * 
   * @param useQueryValidation boolean
   */
  public void setUseQueryValidation(boolean useQueryValidation) {
    // This is the only setter; every other attribute is fixed once the object is constructed.
    this.mUseQueryValidation = useQueryValidation;
  }
}
