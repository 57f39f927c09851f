package oracle.odi.setup;

import oracle.odi.core.security.CryptoAlgo;
import oracle.odi.core.security.PasswordStorageConfiguration;
import oracle.odi.impexp.resource.IMassImportExportResource;

/**
 * This interface allows to setup a Master repository.
 */

public interface IMasterRepositorySetup
{
	/**
	 * Authentication types of a repository.
	 */
	public static enum ReposAuthenticationType
	{
		/**
		 * INTERNAL, LDAP and IDCS are the authentication types a repository can use.
		 */
		INTERNAL,
		LDAP,
		IDCS,
	}

	/**
	 * Upper lid for Master repository Id
	 */
    public static final int MASTER_REPOSITORY_MAX_ID = 899;

    /**
     * Records what the repository is used for; it is set through setReposUsage.
     */
    public static enum ReposUsage {
        ODI,
        OGG
    }

    /**
     * Creates a Master repository. Driver is any Java class able to
     * create the connection with the JDBC driver. It must implement the
     * <code>Driver</code> interface.
     *
     * @param pJdbcUrl JDBC URL
     * @param pDriverName JDBC Driver Name. If empty or null, the default driver
     *            is used.
     * @param pUsername Username to connect the master repository database
     * @param pPassword Password to connect the master repository database
     * @param pMasterRepositoryId The master repository ID
     * @param pTechnology Technology Name
     * @param pCreateSchema false if schema should be created else external schema
     *            would be imported.
     * @return true if repository is created succesfully else false
     * @throws RepositorySetupException Any problem during repository setup
     * @deprecated ID is no longer required parameter so use the higher-level API
     */
	@Deprecated
	public boolean createMasterRepository(String pJdbcUrl, String pDriverName,
			String pUsername, String pPassword, int pMasterRepositoryId,
			TechnologyName pTechnology, boolean pCreateSchema,
			AuthenticationConfiguration pAuthenticationConfiguration,
			PasswordStorageConfiguration pPasswordStorageConfiguration,
			IMassImportExportResource pExternalSchemaImportExport)
			throws RepositorySetupException;

	/**
	 * Creates a Master repository. Driver is any Java class able to
	 * create the connection with the JDBC driver. It must implement the
	 * <code>JdbcDriver</code> interface.
	 * 
	 * This method will force upgrade other repositories in the same database if the same global ID exists.
	 *
	 * @param pJdbcUrl JDBC URL
	 * @param pJdbcDriverClassName JDBC Driver Name. If empty or null, the default driver
	 *            is used.
	 * @param pJdbcUsername Username to connect the master repository database
	 * @param pJdbcPassword Password to connect the master repository database
	 * @param pMasterRepositoryId The master repository ID
	 * @param pAuthenticationProvider Technology Name. Use ODI (Other Technologies) to use local security provided by the SDK
	 * @param pCreateDb false if schema should be created else external schema
	 *            would be imported.
	 * @param pAuthenticationConfiguration
	 * @param pPasswordStorageConfiguration
	 * @param pImportResource
	 * @return
	 * @throws RepositorySetupException Any problem during repository setup 
     * @deprecated ID is no longer required parameter so use the higher-level API
	 */
	@Deprecated
	public boolean createMasterRepository(String pJdbcUrl, String pJdbcDriverClassName,
			String pJdbcUsername, char[] pJdbcPassword, int pMasterRepositoryId,
			TechnologyName pAuthenticationProvider, boolean pCreateDb,
			AuthenticationConfiguration pAuthenticationConfiguration,
			PasswordStorageConfiguration pPasswordStorageConfiguration,
			IMassImportExportResource pImportResource)
			throws RepositorySetupException;

    /**
     * Creates a Master repository. Driver is any Java class able to
     * create the connection with the JDBC driver. It must implement the
     * <code>Driver</code> interface.
     *
     * @param pJdbcUrl JDBC URL
     * @param pDriverName JDBC Driver Name. If empty or null, the default driver
     *            is used.
     * @param pUsername Username to connect the master repository database
     * @param pPassword Password to connect the master repository database
     * @param pTechnologyName Technology Name
     * @param pCreateSchema false if schema should be created else external schema
     *            would be imported.
     * @param authenticationConfiguration
     * @param passwordStorageConfiguration
     * @param externalSchemaImportExport

     * @return true if repository is created succesfully else false
     * @throws RepositorySetupException Any problem during repository setup
     */
	@Deprecated
	boolean createMasterRepository(String pJdbcUrl, String pDriverName,
			String pUsername, String pPassword, TechnologyName pTechnologyName,
			boolean pCreateSchema, AuthenticationConfiguration authenticationConfiguration, 
			PasswordStorageConfiguration passwordStorageConfiguration, IMassImportExportResource externalSchemaImportExport)
			throws RepositorySetupException;

	/**
	 * Creates a Master repository. Driver is any Java class able to
	 * create the connection with the JDBC driver. It must implement the
	 * <code>JdbcDriver</code> interface.
	 * 
	 * This method will force upgrade other repositories in the same database if the same global ID exists.
	 *
	 * @param pJdbcUrl JDBC URL
	 * @param pJdbcDriverClassName JDBC Driver Name. If empty or null, the default driver
	 *            is used.
	 * @param pJdbcUsername Username to connect the master repository database
	 * @param pJdbcPassword Password to connect the master repository database
	 * @param pAuthenticationProvider Technology Name. Use ODI (Other Technologies) to use local security provided by the SDK
	 * @param pCreateDb false if schema should be created else external schema
	 *            would be imported.
	 * @param pAuthenticationConfiguration
	 * @param pPasswordStorageConfiguration
	 * @param pExternalSchemaImportExport
	 * @return
	 * @throws RepositorySetupException Any problem during repository setup 
	 */
	public boolean createMasterRepository(String pJdbcUrl, String pJdbcDriverClassName,
			String pJdbcUsername, char[] pJdbcPassword, TechnologyName pAuthenticationProvider,
			boolean pCreateDb, AuthenticationConfiguration pAuthenticationConfiguration,
			PasswordStorageConfiguration pPasswordStorageConfiguration,
			IMassImportExportResource pExternalSchemaImportExport)
			throws RepositorySetupException;
    
  /**
   * Creates a Master repository. Driver is any Java class able to
   * create the connection with the JDBC driver. It must implement the
   * <code>JdbcDriver</code> interface.
   * 
   * This method will force upgrade other repositories in the same database if the same global ID exists.
   *
   * @param pJdbcUrl JDBC URL
   * @param pJdbcDriverClassName JDBC Driver Name. If empty or null, the default driver
   *            is used.
   * @param pJdbcUsername Username to connect the master repository database
   * @param pJdbcPassword Password to connect the master repository database
   * @param pAuthenticationProvider Technology Name. Use ODI (Other Technologies) to use local security provided by the SDK
   * @param pCreateDb false if schema should be created else external schema
   *            would be imported.
   * @param pAuthenticationConfiguration
   * @param pPasswordStorageConfiguration
   * @param pExternalSchemaImportExport
   * @param pCryptoAlgo
   * @return
   * @throws RepositorySetupException Any problem during repository setup
   */
	boolean createMasterRepository(String pJdbcUrl, String pJdbcDriverClassName,
      String pJdbcUsername, char[] pJdbcPassword, TechnologyName pAuthenticationProvider,
      boolean pCreateDb, AuthenticationConfiguration pAuthenticationConfiguration,
      PasswordStorageConfiguration pPasswordStorageConfiguration,
      IMassImportExportResource pExternalSchemaImportExport, CryptoAlgo pCryptoAlgo)
    throws RepositorySetupException;

    /**
     * Upgrade the Master Repository Schema. The schema of an existing Master Repository
     * will be upgraded to the latest schema.
     *
     * @param pJdbcUrl JDBC URL
     * @param pDriverName JDBC Driver Name. If empty or null, the default driver
     *            is used.
     * @param pUsername Username to connect the master repository database
     * @param pPassword Password to connect the master repository database
     * @param pTechnologyName Technology Name
     * @throws RepositorySetupException Any problem during repository upgrade.
     */
    @Deprecated 
    void upgradeMasterRepository(String pJdbcUrl, String pDriverName,
                                 String pUsername, String pPassword,
                                 TechnologyName pTechnologyName) throws RepositorySetupException;

    /**
     * Upgrade the Master Repository Schema. The schema of an existing Master Repository
     * will be upgraded to the latest schema.
     *
     * @param pJdbcUrl JDBC URL
     * @param pDriverName JDBC Driver Name. If empty or null, the default driver
     *            is used.
     * @param pUsername Username to connect the master repository database
     * @param pPassword Password to connect the master repository database
     * @param pTechnologyName Technology Name
     * @param globalIdUpgradeKey Global ID upgrade key
     * @throws RepositorySetupException Any problem during repository upgrade.
     */
    void upgradeMasterRepository(String pJdbcUrl, String pDriverName,
                                 String pUsername, String pPassword,
                                 TechnologyName pTechnologyName, String globalIdUpgradeKey) throws RepositorySetupException;
    /**
     * Upgrade an existing master repository schema (update DDL and content)
     * @param jdbcProperties
     * @throws RepositorySetupException Any problem during repository upgrade.
     */
    @Deprecated
    void upgradeMasterRepository(final JdbcProperties jdbcProperties) throws RepositorySetupException;

    /**
     * Upgrade an existing master repository schema (update DDL and content)
     * @param jdbcProperties
     * @param pCryptoAlgo
     * @throws RepositorySetupException Any problem during repository upgrade.
     */
	void upgradeMasterRepository(final JdbcProperties jdbcProperties,
                               final CryptoAlgo pCryptoAlgo) throws RepositorySetupException;
	
	/**
	 * Upgrade an existing master repository schema (update DDL and content)
	 * @param jdbcProperties
	 * @param globalIdUpgradeKey Global ID upgrade key
	 * @throws RepositorySetupException Any problem during repository upgrade.
	 */
	void upgradeMasterRepository(final JdbcProperties jdbcProperties, String globalIdUpgradeKey) throws RepositorySetupException;

    /**
     * Creates a master repository.
     * @param jdbcProperties jdbc url, driver and credentials to attach/create the master repository
     * @param supervisorUsername ODI supervisor username
     * @param supervisorPassword ODI supervisor password (char array). File passwords are not supported.
     * @param repositoryId 899 is the max number of master repositories that can be in a database.
     * @param creationTechnology SNP_LOCATION to set in the replicated datas.
     * @param createSchema If true, then it will create or re-create an empty schema. Otherwise, it will try reusing the existing schema.
     * @param authenticationConfiguration
     * @param passwordStorageConfiguration
     * @return true if the existing sched
     * @throws RepositorySetupException Any problem during repository setup
     * @deprecated Use the method similar in signature except that it ignores the
     * repositoryId parameter
     */
    @Deprecated
    boolean createMasterRepository(JdbcProperties jdbcProperties, String supervisorUsername, char[] supervisorPassword, int repositoryId,
                                   TechnologyName creationTechnology, boolean createSchema,
                                   AuthenticationConfiguration authenticationConfiguration,
                                   PasswordStorageConfiguration passwordStorageConfiguration)
            throws RepositorySetupException;

    /**
     * Creates a master repository.
     * @param jdbcProperties jdbc url, driver and credentials to attach/create the master repository
     * @param supervisorUsername ODI supervisor username
     * @param supervisorPassword ODI supervisor password (char array). File passwords are not supported.
     * @param creationTechnology SNP_LOCATION to set in the replicated datas.
     * @param createSchema If true, then it will create or re-create an empty schema. Otherwise, it will try reusing the existing schema.
     * @param authenticationConfiguration
     * @param passwordStorageConfiguration
     * @return
     */
	boolean createMasterRepository(JdbcProperties jdbcProperties, String supervisorUsername, char[] supervisorPassword,
	        TechnologyName creationTechnology, boolean createSchema, AuthenticationConfiguration authenticationConfiguration,
	        PasswordStorageConfiguration passwordStorageConfiguration)
	        throws RepositorySetupException;

    /**
     * Creates a master repository.
     * @param jdbcProperties jdbc url, driver and credentials to attach/create the master repository
     * @param supervisorUsername ODI supervisor username
     * @param supervisorPassword ODI supervisor password (char array). File passwords are not supported.
     * @param creationTechnology SNP_LOCATION to set in the replicated datas.
     * @param createSchema If true, then it will create or re-create an empty schema. Otherwise, it will try reusing the existing schema.
     * @param authenticationConfiguration
     * @param passwordStorageConfiguration
     * @param cryptoAlgo
     * @return
     */
	boolean createMasterRepository(JdbcProperties jdbcProperties, String supervisorUsername, char[] supervisorPassword,
	        TechnologyName creationTechnology, boolean createSchema, AuthenticationConfiguration authenticationConfiguration,
	        PasswordStorageConfiguration passwordStorageConfiguration, CryptoAlgo cryptoAlgo)
	        throws RepositorySetupException;

    /**
     * Creates a master repository.
     * @param jdbcProperties jdbc url, driver and credentials to attach/create the master repository
     * @param supervisorUsername ODI supervisor username
     * @param supervisorPassword ODI supervisor password (char array). File passwords are not supported.
     * @param masterRepositoryId 899 is the max number of master repositories that can be in a database.
     * @param creationTechnology SNP_LOCATION to set in the replicated datas.
     * @param createSchema If true, then it will create or re-create an empty schema. Otherwise, it will try reusing the existing schema.
     * @param authenticationConfiguration
     * @param passwordStorageConfiguration
     * @param globalIdUpgradeKey Global ID upgrade key
     * @return true if the existing sched
     * @throws RepositorySetupException Any problem during repository setup
     * @deprecated Use the method similar in signature except that it ignores the
     * repositoryId parameter
     */
    @Deprecated
    boolean createMasterRepository(JdbcProperties jdbcProperties, String supervisorUsername, char[] supervisorPassword, int masterRepositoryId,
                                   TechnologyName creationTechnology, boolean createSchema,
                                   AuthenticationConfiguration authenticationConfiguration,
                                   PasswordStorageConfiguration passwordStorageConfiguration,
                                   String globalIdUpgradeKey)
            throws RepositorySetupException;
    
    /**
     * Creates a master repository.
     * @param jdbcProperties jdbc url, driver and credentials to attach/create the master repository
     * @param supervisorUsername ODI supervisor username
     * @param supervisorPassword ODI supervisor password (char array). File passwords are not supported.
     * @param masterRepositoryId 899 is the max number of master repositories that can be in a database.
     * @param creationTechnology SNP_LOCATION to set in the replicated datas.
     * @param createSchema If true, then it will create or re-create an empty schema. Otherwise, it will try reusing the existing schema.
     * @param authenticationConfiguration
     * @param passwordStorageConfiguration
     * @param globalIdUpgradeKey Global ID upgrade key
     * @param cryptoAlgo
     * @return true if the existing sched
     * @throws RepositorySetupException Any problem during repository setup
     */
    @Deprecated
    boolean createMasterRepository(JdbcProperties jdbcProperties, String supervisorUsername, char[] supervisorPassword, int masterRepositoryId,
                                   TechnologyName creationTechnology, boolean createSchema,
                                   AuthenticationConfiguration authenticationConfiguration,
                                   PasswordStorageConfiguration passwordStorageConfiguration,
                                   String globalIdUpgradeKey, CryptoAlgo cryptoAlgo)
        throws RepositorySetupException;

    /**
     * Creates a master repository.
     * @param jdbcProperties jdbc url, driver and credentials to attach/create the master repository
     * @param supervisorUsername ODI supervisor username
     * @param supervisorPassword ODI supervisor password (char array). File passwords are not supported.
     * @param creationTechnology SNP_LOCATION to set in the replicated datas.
     * @param createSchema If true, then it will create or re-create an empty schema. Otherwise, it will try reusing the existing schema.
     * @param authenticationConfiguration
     * @param passwordStorageConfiguration
     * @param globalIdUpgradeKey Global ID upgrade key
     * @return true if the existing sched
     * @throws RepositorySetupException Any problem during repository setup
     */
    boolean createMasterRepository(JdbcProperties jdbcProperties, String supervisorUsername, char[] supervisorPassword,
                                   TechnologyName creationTechnology, boolean createSchema,
                                   AuthenticationConfiguration authenticationConfiguration,
                                   PasswordStorageConfiguration passwordStorageConfiguration,
                                   String globalIdUpgradeKey)
            throws RepositorySetupException;

    /**
     * Creates a master repository.
     * @param jdbcProperties jdbc url, driver and credentials to attach/create the master repository
     * @param supervisorUsername ODI supervisor username
     * @param supervisorPassword ODI supervisor password (char array). File passwords are not supported.
     * @param creationTechnology SNP_LOCATION to set in the replicated datas.
     * @param createSchema If true, then it will create or re-create an empty schema. Otherwise, it will try reusing the existing schema.
     * @param authenticationConfiguration
     * @param passwordStorageConfiguration
     * @param globalIdUpgradeKey Global ID upgrade key
     * @param cryptoAlgo
     * @return true if the existing sched
     * @throws RepositorySetupException Any problem during repository setup
     */
	boolean createMasterRepository(JdbcProperties jdbcProperties, String supervisorUsername, char[] supervisorPassword,
	        TechnologyName creationTechnology, boolean createSchema, AuthenticationConfiguration authenticationConfiguration,
	        PasswordStorageConfiguration passwordStorageConfiguration, String globalIdUpgradeKey, CryptoAlgo cryptoAlgo)
	        throws RepositorySetupException;
    
    /**
     * Creates a Master repository importing the <code>IMassImportExportResource</code>
     *
     * @param resource IMassImportExportResource containing all Master Repository entities excluding IDE Connections.
     * @param supervisorUser Supervisor username of the repository to be
     *                       created
     * @param supervisorPwd Supervisor password (char array) of the
     *                      repository to be imported
     * @param pMasterRepositoryId The master repository ID
     * @param pTechnology Technology Name
     * @param pCreateSchema false if schema should be created else external schema
     *            would be imported.
     * @return true if repository is created succesfully else false
     * @throws RepositorySetupException if repository setup fails
     * @deprecated ID is no longer required parameter so use the higher-level API
     */
    @Deprecated
    boolean createMasterRepositoryFromExport(final JdbcProperties jdbcProperties, String supervisorUser,
                                             char[] supervisorPwd, final int pMasterRepositoryId,
                                             final TechnologyName pTechnology, boolean pCreateSchema,
                                             IMassImportExportResource resource)
            throws RepositorySetupException;

    /**
     * Creates a master repository importing the <code>IMassImportExportResource</code>
     *
     * @param resource IMassImportExportResource containing all Master Repository entities excluding IDE Connections.
     * @param supervisorUser Supervisor username of the repository to be
     *                       created
     * @param supervisorPwd Supervisor password (char array) of the
     *                      repository to be imported
     * @param pTechnology Technology Name
     * @param pCreateSchema false if schema should be created else external schema
     *            would be imported.
     * @return true if repository is created succesfully else false
     * @throws RepositorySetupException if repository setup fails
     */
	boolean createMasterRepositoryFromExport(final JdbcProperties jdbcProperties, String supervisorUser,
	        char[] supervisorPwd, final TechnologyName pTechnology, boolean pCreateSchema,
	        IMassImportExportResource resource) throws RepositorySetupException;
    
    /**
     * Creates a master repository importing the <code>IMassImportExportResource</code>
     *
     * @param resource IMassImportExportResource containing all Master Repository entities excluding IDE Connections.
     * @param supervisorUser Supervisor username of the repository to be
     *                       created
     * @param supervisorPwd Supervisor password (char array) of the
     *                      repository to be imported
     * @param pTechnology Technology Name
     * @param pCreateSchema false if schema should be created else external schema
     *            would be imported.
     * @param pCryptoAlgo
     * @param pCryptoKey
     * @param pKeepCryptoKey
     * @param pCryptoKeyConfirmation
     * @return true if repository is created succesfully else false
     * @throws RepositorySetupException if repository setup fails
     */
	boolean createMasterRepositoryFromExport(final JdbcProperties jdbcProperties, String supervisorUser,
	        char[] supervisorPwd, final TechnologyName pTechnology, boolean pCreateSchema,
	        IMassImportExportResource resource, CryptoAlgo pCryptoAlgo, char[] pCryptoKey,
	        boolean pKeepCryptoKey, char [] pCryptoKeyConfirmation)
			throws RepositorySetupException;

    /**
     * Creates a master repository importing the <code>IMassImportExportResource</code>
     *
     * @param resource IMassImportExportResource containing all Master Repository entities excluding IDE Connections.
     * @param supervisorUser Supervisor username of the repository to be
     *                       created
     * @param supervisorPassword Supervisor password (char array) of the
     *                      repository to be imported
     * @param pMasterRepositoryId The master repository ID
     * @param pTechnology Technology Name
     * @param pCreateSchema false if schema should be created else external schema
     *            would be imported.
     * @param pGlobalIdUpgradeKey Global ID upgrade key
     * @return true if repository is created succesfully else false
     * @throws RepositorySetupException if repository setup fails
     * @deprecated ID is no longer required parameter so use the higher-level API
     */
    @Deprecated
    boolean createMasterRepositoryFromExport(final JdbcProperties jdbcProperties, String supervisorUser,
                                             char[] supervisorPassword, final int pMasterRepositoryId,
                                             final TechnologyName pTechnology, boolean pCreateSchema,
                                             IMassImportExportResource resource, String pGlobalIdUpgradeKey)
            throws RepositorySetupException;
    
    /**
     * Creates a master repository
     * @param jdbcProperties
     * @param supervisorUser
     * @param supervisorPassword
     * @param pMasterRepositoryId
     * @param pTechnology
     * @param pCreateSchema
     * @param resource
     * @param pGlobalIdUpgradeKey
     * @param pCryptoAlgo
     * @param pCryptoKey
     * @param pKeepCryptoKey
     * @param pCryptoKeyConfirmation
     * @return
     * @throws RepositorySetupException
     * @see #createMasterRepositoryFromExport(JdbcProperties, String, char[], TechnologyName, boolean, IMassImportExportResource, CryptoAlgo, char[], boolean, char[])
     */
    boolean createMasterRepositoryFromExport(final JdbcProperties jdbcProperties, String supervisorUser,
            char[] supervisorPassword, final int pMasterRepositoryId,
            final TechnologyName pTechnology, boolean pCreateSchema,
            IMassImportExportResource resource, String pGlobalIdUpgradeKey,
            CryptoAlgo pCryptoAlgo, char[] pCryptoKey,
            boolean pKeepCryptoKey, char [] pCryptoKeyConfirmation)
    throws RepositorySetupException;

    /**
     * Creates a master repository importing the <code>IMassImportExportResource</code>
     *
     * @param resource IMassImportExportResource containing all Master Repository entities excluding IDE Connections.
     * @param supervisorUser Supervisor username of the repository to be
     *                       created
     * @param supervisorPassword Supervisor password (char array) of the
     *                           repository to be imported
     * @param pTechnology Technology Name
     * @param pCreateSchema false if schema should be created else external schema
     *            would be imported.
     * @param pGlobalIdUpgradeKey Global Id Upgrade Key to be used  when importing objects
     *                            from a master repository  that contains objects with the same global id.
     * @return true if repository is created succesfully else false
     * @throws RepositorySetupException if repository setup fails
     */
	boolean createMasterRepositoryFromExport(final JdbcProperties jdbcProperties, String supervisorUser,
	        char[] supervisorPassword, final TechnologyName pTechnology, boolean pCreateSchema,
	        IMassImportExportResource resource, String pGlobalIdUpgradeKey) throws RepositorySetupException;



	/**
     * Upgrade the Master Repository Schema.
     * The schema of an existing Master Repository will be upgraded to the latest schema.
     *
     * @param jdbcProperties JDBC URL, driver and username/password to attach the master repository
     * @param pSupervisorUser Supervisor username
     * @param pSupervisorPassword Supervisor password (char array)
     * @param globalIdUpgradeKey Global ID upgrade key 
     * @throws RepositorySetupException Any problem during repository upgrade.
     */
	void upgradeMasterRepository(final JdbcProperties jdbcProperties, String pSupervisorUser,
			char[] pSupervisorPassword, String globalIdUpgradeKey) throws RepositorySetupException;

	/**
     * Upgrade the Master Repository Schema.
     * The schema of an existing Master Repository will be upgraded to the latest schema.
     *
     * @param jdbcProperties JDBC URL, driver and username/password to attach the master repository
     * @param pSupervisorUser Supervisor username
     * @param pSupervisorPassword Supervisor password (char array)
     * @throws RepositorySetupException Any problem during repository upgrade.
     */
    void upgradeMasterRepository(final JdbcProperties jdbcProperties, String pSupervisorUser,
                                 char[] pSupervisorPassword) throws RepositorySetupException;
    
    /**
     * This method will set a progress monitor to monitor progress of the creation of new repository setup.
     * @param pProgressMonitor
     */
    public void setProgressMonitor( IOdiProgressMonitor pProgressMonitor);
    
    /**
     * This method returns the previously register odi progress monitor.
     * @return
     */
    public IOdiProgressMonitor getProgressMonitor();

    /**
     * Check whether supervisor password is required or not
     * over here.
     * @param jdbcProperties
     * @param odiImportXml
     * @param createSchema
     * @return
     */
    public boolean isSupervisorPasswordRequired(final JdbcProperties jdbcProperties,
													IMassImportExportResource odiImportXml, boolean createSchema) throws RepositorySetupException;

    /**
     * If using older transformation zip files, use this method to use older mode.
     * @param returnOlderStyle true if you are using the older transformation zip files
     */
    public void set11gcompatibleMode(boolean returnOlderStyle);

    /**
     * Sets the repository usage for later setup calls on this instance.
     */
    public void setReposUsage(ReposUsage pReposUsage);
}
