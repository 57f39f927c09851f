package oracle.odi.core.config;

import oracle.odi.core.resources.Messages;

/**
 * Class used to hold ODI instance-specific configuration information such as information pertaining to master and
 * work repositories.
 */
public class OdiInstanceConfig
{
    /** Contains connection information for the master repository */
    private MasterRepositoryDbInfo mMasterRepositoryDbInfo;

    /** Contains connection information for the work repository */
    private WorkRepositoryDbInfo mWorkRepositoryDbInfo;

    /** The default timeout for data sources created via data source selectors for this instance */
    private int mDataSourceTimeout;

    /**
     * Used to indicate that connection to master and work repositories is established for the cases where persistence of
     * session log updates is not necessary.
     */
    private boolean mLimitedPersistenceSupport;

    /** Used to indicate whether optimistic locking is enabled for mapped entities. */
    private boolean mOptimisticLockingEnabled;

    /** The data source selector for this instance. */
    private String mDataSourceSelector;

    /**
     * Constructor.
     * 
     * @param pMasterRepositoryDbInfo configuration for master repository.
     * @param pWorkRepositoryDbInfo configuration for work repository
     * @param pDataSourceTimeout default timeout for data sources created from this instance's data source
     *     selector
     * @param pDataSouceSelector  the data source selector for the instance.
     * @param pLimitedPersistenceSupport Used to indicate that connection to master and work
     *                                   repositories is established for the cases where persistence of session log
     *                                   updates is not necessary.
     * @param  pEnableOptimisticLocking Used to indicate whether optimistic locking is enabled for mapped entities.
     */
    public OdiInstanceConfig(MasterRepositoryDbInfo pMasterRepositoryDbInfo, 
                             WorkRepositoryDbInfo pWorkRepositoryDbInfo, int pDataSourceTimeout,
                             String pDataSouceSelector, boolean pLimitedPersistenceSupport,
                             boolean pEnableOptimisticLocking) {
        // The work repository info may be null, but the master repository info is required.
        if (pMasterRepositoryDbInfo == null) {
            throw new IllegalConfigurationArgumentException(Messages.ERR_CONFIGURATION_NAME_MUST_BE_NON_NULL, 
                                                            "Master repository info");
        }

        // Zero is accepted even though the message says the timeout must be positive; only
        // negative values are rejected.
        if (pDataSourceTimeout < 0) {
            throw new IllegalConfigurationArgumentException(Messages.ERR_CONFIGURATION_PARAMETER_MUST_BE_POSITIVE, 
                                                            "DataSource timeout");
        }

        mMasterRepositoryDbInfo = pMasterRepositoryDbInfo;
        mWorkRepositoryDbInfo = pWorkRepositoryDbInfo;
        mDataSourceSelector = pDataSouceSelector;
        mDataSourceTimeout = pDataSourceTimeout;
        mLimitedPersistenceSupport = pLimitedPersistenceSupport;
        mOptimisticLockingEnabled = pEnableOptimisticLocking;
    }

    /**
     * Constructor. Optimistic locking is enabled.
     * 
     * @param pMasterRepositoryDbInfo configuration for master repository.
     * @param pWorkRepositoryDbInfo configuration for work repository
     * @param pDataSourceTimeout default timeout for data sources created from this instance's data source
     *     selector
     * @param pDataSouceSelector  the data source selector for the instance.
     * @param pLimitedPersistenceSupport Used to indicate that connection to master and work
     *                                   repositories is established for the cases where persistence of session log
     *                                   updates is not necessary.
     */
    public OdiInstanceConfig(MasterRepositoryDbInfo pMasterRepositoryDbInfo,
                             WorkRepositoryDbInfo pWorkRepositoryDbInfo, int pDataSourceTimeout,
                             String pDataSouceSelector, boolean pLimitedPersistenceSupport) { 
        // Optimistic locking defaults to enabled.
        this(pMasterRepositoryDbInfo, pWorkRepositoryDbInfo, pDataSourceTimeout, pDataSouceSelector,
             pLimitedPersistenceSupport, true);
    }

    /**
     * Constructor.
     * 
     * @param pMasterRepositoryDbInfo configuration for master repository.
     * @param pWorkRepositoryDbInfo configuration for work repository
     * @param pDataSourceTimeout default timeout for data sources created from this instance's data source
     *     selector
     */
    public OdiInstanceConfig(MasterRepositoryDbInfo pMasterRepositoryDbInfo, WorkRepositoryDbInfo pWorkRepositoryDbInfo,
                             int pDataSourceTimeout) { 
        // Defaults to no data source selector and full persistence support.
        this(pMasterRepositoryDbInfo, pWorkRepositoryDbInfo, pDataSourceTimeout, null, false);
    }

    /**
     * Constructor.
     * 
     * @param pMasterRepositoryDbInfo configuration for master repository.
     * @param pWorkRepositoryDbInfo configuration for work repository
     */
    public OdiInstanceConfig(MasterRepositoryDbInfo pMasterRepositoryDbInfo, WorkRepositoryDbInfo pWorkRepositoryDbInfo) {
        // The data source timeout defaults to 0.
        this(pMasterRepositoryDbInfo, pWorkRepositoryDbInfo, 0);
    }

    /**
     * Gets the information required to identify the master repository database to which a connection is requested.
     * 
     * @return the master repository db info
     */
    public MasterRepositoryDbInfo getMasterRepositoryDbInfo() {
        return mMasterRepositoryDbInfo;
    }

    /**
     * Gets the information required to identify the work repository database to which a connection is requested.
     * May be null.
     * 
     * @return the work repository db info, or null
     */
    public WorkRepositoryDbInfo getWorkRepositoryDbInfo() {
        return mWorkRepositoryDbInfo;
    }

    /**
     * See field.
     * 
     * @return a data source type name.
     */
    public String getDataSourceSelector() {
        return mDataSourceSelector;
    }

    /**
     * The default timeout for data sources created via data source selectors for this instance.
     *
     * @return default data source timeout
     *
     * @see #getDataSourceSelector()
     */
    public int getDefaultDataSourceTimeout()
    {
        return mDataSourceTimeout;
    }
    
    /**
     * Used to indicate that connection to master and work repositories is established
     * for the cases where persistence of session log updates is not necessary.
     * 
     * @return boolean value of mLimitedPersistenceSupport
     */
    public boolean isLimitedPersistenceSupport() 
    {
    	return mLimitedPersistenceSupport;
    }
    
    /**
     * Used to indicate whether optimistic locking is enabled for mapped entities.
     * 
     * @return boolean value of mOptimisticLockingEnabled
     */
    public boolean isOptimisticLockingEnabled() 
    {
    	return mOptimisticLockingEnabled;
    }
}
