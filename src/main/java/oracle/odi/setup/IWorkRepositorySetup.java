package oracle.odi.setup;

import oracle.odi.core.repository.WorkRepository;

/**
 * This interface is specialized in setting up work repositories.
 *
 */
public interface IWorkRepositorySetup
{
    /**
     * Work repository passwords are limited to 10 characters.
     */
    public static final int WORK_REPOSITORY_PASSWORD_MAX_LENGTH = 10;
    /**
     * Work repository ids have an upper bound of 999, while master ids stop at 899.
     */
    public static final int WORK_REPOSITORY_MAX_ID = 999;

    /**
     * Create a development repository.
     *
     * A development repository serves as a development environment : it can
     * contain models, interfaces, packages, procedures, folders, variables,
     * sequences, user functions
     *
     * The same object can't be shared between different development
     * repositories.
     *
     * @param pJdbcConnectionUrl JDBC URL
     * @param pJdbcDriverName JDBC Driver Name. If empty or null, the default
     *            driver is used.
     * @param pJdbcUserName Username to connect the master repository database
     * @param pJdbcPassword Password to connect the master repository database
     * @param pWorkRepositoryId The work repository ID
     * @param pWorkRepositoryName Work repository name
     * @param pTechnology Technology Name
     * @param pReplace set to true to replace the work repository if it exists,
     *            false otherwise
     * @return <code>true</code> if the repository has been created
     * successfully, <code>false</code> otherwise
     * @throws RepositorySetupException Any problem during repository setup
     */
    @Deprecated
	boolean createWorkDevRepository(String pJdbcConnectionUrl, String pJdbcDriverName,
			String pJdbcUserName, String pJdbcPassword, int pWorkRepositoryId,
			String pWorkRepositoryName, TechnologyName pTechnology, boolean pReplace)
			throws RepositorySetupException;
    /**
     * Same as the String-password overload, but the password is passed as a char array.
     */
    @Deprecated
	boolean createWorkDevRepository(String pJdbcConnectionUrl,
			String pJdbcDriverName, String pJdbcUserName,
			char[] pJdbcPassword, int pWorkRepositoryId,
			String pWorkRepositoryName, TechnologyName pTechnology, boolean pReplace)
			throws RepositorySetupException;

    /**
     * Same as the other overloads, but with no repository id, so the id is not given by the
     * caller.
     */
    @Deprecated
    boolean createWorkDevRepository(String pJdbcConnectionUrl, String pJdbcDriverName,
                                    String pJdbcUserName, String pJdbcPassword,
                                    String pWorkRepositoryName,
                                    TechnologyName pTechnology, boolean pReplace)
            throws RepositorySetupException;
	/**
	 * This is the non-deprecated form: the password is a char array and no repository id is given.
	 */
	boolean createWorkDevRepository(String pJdbcConnectionUrl,
			String pJdbcDriverName, String pJdbcUserName,
			char[] pJdbcPassword,
			String pWorkRepositoryName, TechnologyName pTechnology, boolean pReplace)
			throws RepositorySetupException;

    /**
	 * Create a development repository.
	 *
	 * A development repository serves as a development environment : it can
	 * contain models, interfaces, packages, procedures, folders, variables,
	 * sequences, user functions
	 *
	 * The same object can't be shared between different development
	 * repositories.
	 *
	 * @param pJdbcConnectionUrl JDBC URL
	 * @param pJdbcDriverName JDBC Driver Name. If empty or null, the default
	 *            driver is used.
	 * @param pJdbcUserName Username to connect the master repository database
	 * @param pJdbcPassword Password to connect the master repository database
	 * @param pWorkRepositoryId The work repository ID
	 * @param pWorkRepositoryName Work repository name
	 * @param pWorkRepositorySupervisorPassword password for supervisor
	 * @param pTechnology Technology Name
	 * @param pReplace set to true to replace the work repository if it exists,
	 *            false otherwise
	 * @return <code>true</code> if the repository has been created
	 * successfully, <code>false</code> otherwise
	 * @throws RepositorySetupException Any problem during repository setup
	 */
    @Deprecated
	boolean createWorkDevRepository(String pJdbcConnectionUrl, String pJdbcDriverName,
			String pJdbcUserName, String pJdbcPassword, int pWorkRepositoryId,
			String pWorkRepositoryName, String pWorkRepositorySupervisorPassword,
			TechnologyName pTechnology, boolean pReplace)
			throws RepositorySetupException;

    /**
     * Same as the overload above, but both passwords are passed as char arrays.
     */
    @Deprecated
	boolean createWorkDevRepository(String pJdbcConnectionUrl,
			String pJdbcDriverName, String pJdbcUserName,
			char[] pJdbcPassword, int pWorkRepositoryId,
			String pWorkRepositoryName, char[]pWorkRepositorySupervisorPassword,
			TechnologyName pTechnology, boolean pReplace)
			throws RepositorySetupException;

    /**
     * This overload takes no repository id and passes both passwords as Strings.
     */
    @Deprecated
    boolean createWorkDevRepository(String pJdbcConnectionUrl,
                                    String pJdbcDriverName,
                                    String pJdbcUserName,
                                    String pJdbcPassword,
                                    String pWorkRepositoryName,
                                    String pWorkRepositorySupervisorPassword,
                                    TechnologyName pTechnology,
                                    boolean pReplace)
            throws RepositorySetupException;

	/**
	 * This is the non-deprecated form with a supervisor password: no id, and both passwords as
	 * char arrays.
	 */
	boolean createWorkDevRepository(String pJdbcConnectionUrl,
			String pJdbcDriverName, String pJdbcUserName,
			char[] pJdbcPassword,
			String pWorkRepositoryName, char[]pWorkRepositorySupervisorPassword,
			TechnologyName pTechnology, boolean pReplace)
			throws RepositorySetupException;

    /**
     * Create a runtime repository.
     *
     * A runtime repository stores objects that are copied from a development
     * repository.
     *
     * @param pJdbcConnectionUrl JDBC URL
     * @param pJdbcDriverName JDBC Driver Name. If empty or null, the default
     *            driver is used.
     * @param pJdbcUserName Username to connect the master repository database
     * @param pJdbcPassword Password to connect the master repository database
     * @param pWorkRepositoryId The work repository ID
     * @param pWorkRepositoryName Work repository name
     * @param pTechnology Technology Name
     *
     * @return <code>true</code> if the repository has been created
     * successfully, <code>false</code> otherwise
     * @throws RepositorySetupException Any problem during repository setup
     */
    @Deprecated
	boolean createWorkRuntimeRepository(String pJdbcConnectionUrl,
			String pJdbcDriverName, String pJdbcUserName,
			String pJdbcPassword, int pWorkRepositoryId,
			String pWorkRepositoryName, TechnologyName pTechnology, boolean pReplace)
			throws RepositorySetupException;
    /**
     * Same as the String-password overload, but the password is passed as a char array.
     */
    @Deprecated
	boolean createWorkRuntimeRepository(String pJdbcConnectionUrl,
			String pJdbcDriverName, String pJdbcUserName,
			char[] pJdbcPassword, int pWorkRepositoryId,
			String pWorkRepositoryName, TechnologyName pTechnology, boolean pReplace)
			throws RepositorySetupException;

	/**
     * Create a runtime repository.
     *
     * A runtime repository stores objects that are copied from a development
     * repository.
     *
     * @param pJdbcConnectionUrl JDBC URL
     * @param pJdbcDriverName JDBC Driver Name. If empty or null, the default
     *            driver is used.
     * @param pJdbcUserName Username to connect the master repository database
     * @param pJdbcPassword Password to connect the master repository database
     * @param pWorkRepositoryName Work repository name
     * @param pTechnology Technology Name
     * @param pReplace replace the existing work repository or not
     *
     * @return <code>true</code> if the repository has been created
     * successfully, <code>false</code> otherwise
     * @throws RepositorySetupException Any problem during repository setup
     */
    @Deprecated
	boolean createWorkRuntimeRepository(String pJdbcConnectionUrl,
			String pJdbcDriverName, String pJdbcUserName,
			String pJdbcPassword,
			String pWorkRepositoryName, TechnologyName pTechnology, boolean pReplace)
			throws RepositorySetupException;

	/**
	 * This is the non-deprecated runtime form: the password is a char array and no repository id
	 * is given.
	 */
	boolean createWorkRuntimeRepository(String pJdbcConnectionUrl,
			String pJdbcDriverName, String pJdbcUserName,
			char[] pJdbcPassword,
			String pWorkRepositoryName, TechnologyName pTechnology, boolean pReplace)
			throws RepositorySetupException;

    /**
	 * Create a runtime repository.
	 *
	 * A runtime repository stores objects that are copied from a development
	 * repository.
	 *
	 * @param pJdbcConnectionUrl JDBC URL
	 * @param pJdbcDriverName JDBC Driver Name. If empty or null, the default
	 *            driver is used.
	 * @param pJdbcUserName Username to connect the master repository database
	 * @param pJdbcPassword Password to connect the master repository database
	 * @param pWorkRepositoryId The work repository ID
	 * @param pWorkRepositoryName Work repository name
	 * @param pWorkRepositorySupervisorPassword password for supervisor
	 * @param pTechnology Technology Name
	 * @param pReplace replace the existing work repository or not
	 * @return <code>true</code> if the repository has been created
	 * successfully, <code>false</code> otherwise
	 * @throws RepositorySetupException Any problem during repository setup
	 */
    @Deprecated
	boolean createWorkRuntimeRepository(String pJdbcConnectionUrl, String pJdbcDriverName,
			String pJdbcUserName, String pJdbcPassword, int pWorkRepositoryId,
			String pWorkRepositoryName, String pWorkRepositorySupervisorPassword,
			TechnologyName pTechnology, boolean pReplace)
			throws RepositorySetupException;

    /**
     * Same as the overload above, but both passwords are passed as char arrays.
     */
    @Deprecated
	boolean createWorkRuntimeRepository(String pJdbcConnectionUrl,
			String pJdbcDriverName, String pJdbcUserName,
			char[] pJdbcPassword, int pWorkRepositoryId,
			String pWorkRepositoryName, char[] pWorkRepositorySupervisorPassword,
			TechnologyName pTechnology, boolean pReplace)
			throws RepositorySetupException;

    /**
     * This overload takes no repository id and passes both passwords as Strings.
     */
    @Deprecated
	boolean createWorkRuntimeRepository(String pJdbcConnectionUrl,
			String pJdbcDriverName, String pJdbcUserName,
			String pJdbcPassword,
			String pWorkRepositoryName, String pWorkRepositorySupervisorPassword,
			TechnologyName pTechnology, boolean pReplace)
			throws RepositorySetupException;

	/**
	 * This is the non-deprecated runtime form with a supervisor password: no id, and both
	 * passwords as char arrays.
	 */
	boolean createWorkRuntimeRepository(String pJdbcConnectionUrl,
			String pJdbcDriverName, String pJdbcUserName,
			char[] pJdbcPassword,
			String pWorkRepositoryName, char[] pWorkRepositorySupervisorPassword,
			TechnologyName pTechnology, boolean pReplace)
			throws RepositorySetupException;

    /**
     * Upgrade the Work Repository Schema.
     * The schema of an existing Work Repository will be
     * upgraded to the latest schema. A new Master Repository must already exist.
     * @param pWorkRepositoryName Name of the Work Repository to be
     *                            upgraded. It does not have to be the default
     *                            work repository of the current ODI instance.
     * @throws RepositorySetupException Any problem during repository upgrade
     */
    @Deprecated
    void upgradeWorkRepository(String pWorkRepositoryName) throws RepositorySetupException;

    /**
     * Upgrade the Work Repository Schema. The schema of an existing Work Repository will be
     * upgraded to the latest schema. A new Master Repository must already exist. This API
     * does not take supervisor password used directly, instead,
     * {@link IWorkRepositorySetup#upgradeWorkRepository(String,String,boolean)} has to be used.
     * @param pWorkRepositoryName Name of the Work Repository to be
     *                            upgraded. It does not have to be the default
     *                            work repository of the current ODI instance.
     * @param pForce if true, will force upgrade the work repository, even if it is at the latest version
     *
     * @throws RepositorySetupException Any problem during repository upgrade.
     */
    @Deprecated
    void upgradeWorkRepository(String pWorkRepositoryName, boolean pForce)
            throws RepositorySetupException;

    /**
     * Upgrade the Work Repository Schema. The schema of an existing Work Repository will be
     * upgraded to the latest schema. A new Master Repository must already exist.
     * @param pWorkRepositoryName Name of the Work Repository to be
     *                            upgraded. It does not have to be the default
     *                            work repository of the current ODI instance.
     * @throws RepositorySetupException Any problem during repository upgrade
     */
    public void upgradeWorkRepository(String pWorkRepositoryName, String pSupervisorPassword)
            throws RepositorySetupException;
    /**
     * Upgrade the Work Repository Schema. The schema of an existing Work Repository will be
     * upgraded to the latest schema. A new Master Repository must already exist.
     * @param pWorkRepositoryName Name of the Work Repository to be
     *                            upgraded. It does not have to be the default
     *                            work repository of the current ODI instance.
     * @throws RepositorySetupException Any problem during repository upgrade
     */
    public void upgradeWorkRepository(String pWorkRepositoryName, String pSupervisorPassword, IRepositoryUpgradeCallback callback)
            throws RepositorySetupException;

    /**
     * Upgrade the Work Repository Schema. The schema of an existing Work Repository will be
     * upgraded to the latest schema. A new Master Repository must already exist.
     *
     * @param pWorkRepositoryName Name of the Work Repository to be
     *                            upgraded. It does not have to be the default
     *                            work repository of the current ODI instance.
     * @param pSupervisorPassword Supervisor password
     *                            of the Work Repository to be upgraded
     * @param pForce if true, will force upgrade the work repository, even if it is at the latest version
     * @throws RepositorySetupException Any problem during repository upgrade.
     *
     */
    public void upgradeWorkRepository(String pWorkRepositoryName, String pSupervisorPassword, boolean pForce)
            throws RepositorySetupException;

    /**
     * Upgrade the Work Repository Schema. The schema of an existing Work Repository will be
     * upgraded to the latest schema. A new Master Repository must already exist.
     *
     * @param pWorkRepositoryName Name of the Work Repository to be
     *                            upgraded. It does not have to be the default
     *                            work repository of the current ODI instance.
     * @param pSupervisorPassword Supervisor password
     *                            of the Work Repository to be upgraded
     * @param pForce if true, will force upgrade the work repository, even if it is at the latest version
     * @throws RepositorySetupException Any problem during repository upgrade.
     *
     */
    public void upgradeWorkRepository(String pWorkRepositoryName, String pSupervisorPassword, boolean pForce,
                                      IRepositoryUpgradeCallback callback)
            throws RepositorySetupException;

	/**
     * Upgrade the Work Repository Schema. The schema of an existing Work Repository will be
     * upgraded to the latest schema. A new Master Repository must already exist.
     * @param pWorkRepositoryName Name of the Work Repository to be
     *                            upgraded. It does not have to be the default
     *                            work repository of the current ODI instance.
	 * @param jdbcProperties It has to be of the database containing the master repository.
	 * @throws RepositorySetupException Any problem during repository upgrade
	 */
	void upgradeWorkRepository(final String pWorkRepositoryName,
	                           final JdbcProperties jdbcProperties) throws RepositorySetupException;

    /**
     * Upgrade the Work Repository Schema. The schema of an existing Work Repository will be
     * upgraded to the latest schema. A new Master Repository must already exist.
     * @param pWorkRepositoryName Name of the Work Repository to be
     *                            upgraded. It does not have to be the default
     *                            work repository of the current ODI instance.
     * @param jdbcProperties It has to be of the database containing the master repository.
     * @param pForce if true, will force upgrade the work repository, even if it is at the latest version
     * @throws RepositorySetupException Any problem during repository upgrade.
     */
    public void upgradeWorkRepository(final String pWorkRepositoryName,
                                      final JdbcProperties jdbcProperties,
                                      final boolean pForce) throws RepositorySetupException;


    /**
     * Upgrade the Work Repository Schema. The schema of an existing Work Repository will be
     * upgraded to the latest schema. A new Master Repository must already exist.
     * @param pWorkRepositoryName Name of the Work Repository to be
     *                            upgraded. It does not have to be the default
     *                            work repository of the current ODI instance.
     * @param jdbcProperties It has to be of the database containing the master repository.
     * @param pForce if true, will force upgrade the work repository, even if it is at the latest version
     * @throws RepositorySetupException Any problem during repository upgrade.
     */
    public void upgradeWorkRepository(final String pWorkRepositoryName,
                                      final JdbcProperties jdbcProperties,
                                      final boolean pForce, IRepositoryUpgradeCallback callback) throws RepositorySetupException;

    /**
     * Upgrade the Work Repository Schema. The schema of an existing Work Repository will be
     * upgraded to the latest schema.
     *
     * A new Master Repository must already exist.
     *
     * @param supervisorPassword Password of the supervisor.
     * @param pWorkRepositoryName Name of the Work Repository to be upgraded.
     * It does not have to be the default work repository of the current ODI
     * instance.
     * @param jdbcProperties It has to be of the database containing the master repository.
     * @throws RepositorySetupException Any problem during repository upgrade
     */
	public void upgradeWorkRepository(String pWorkRepositoryName, String supervisorPassword,
	        JdbcProperties jdbcProperties) throws RepositorySetupException;

	/**
	 * Upgrade the Work Repository Schema. The schema of an existing Work Repository will be
	 * upgraded to the latest schema.
	 *
	 * A new Master Repository must already exist.
	 *
	 * @param supervisorPassword Password of the supervisor.
	 * @param pWorkRepositoryName Name of the Work Repository to be upgraded.
	 * It does not have to be the default work repository of the current ODI
	 * instance.
	 * @param jdbcProperties It has to be of the database containing the master repository.
     * @param pForce if true, will force upgrade the work repository, even if it is at the latest version
     * @throws RepositorySetupException Any problem during repository upgrade
	 */
	public void upgradeWorkRepository(String pWorkRepositoryName, String supervisorPassword,
	                               JdbcProperties jdbcProperties, final boolean pForce) throws RepositorySetupException;

    /**
     * Same as the forced upgrade above, with a callback that receives the upgrade events.
     */
    public void upgradeWorkRepository(String pWorkRepositoryName, String supervisorPassword,
                                      JdbcProperties jdbcProperties, final boolean pForce, IRepositoryUpgradeCallback callback) throws RepositorySetupException;


    /**
     * Upgrades using a separate work repository password. The PercentageAllocation decides how
     * much of the reported progress this repository's steps take up.
     */
    public void upgradeWorkRepository(final String pWorkRepositoryName,
                                      final String pSupervisorPassword,
                                      final String pWorkRepositoryPassword,
                                      final boolean pForce,
                                      IRepositoryUpgradeCallback callback,
                                      PercentageAllocation percentage) throws RepositorySetupException;

    /**
     * Configures the runtime repository to connect dynamically to its database.
     *
     * @param pJdbcUrl the url in which the work repository resides in
     * @param pJdbcDriver
     * @param pJdbcUsername
     * @param pJdbcPassword
     * @param pTechnologyName
     * @throws RepositorySetupException
     */
    @Deprecated
    public void configureWorkRuntimeRepository(String pJdbcUrl,
                                               String pJdbcDriver,
                                               String pJdbcUsername,
                                               String pJdbcPassword,
                                               int repId,
                                               String repName,
                                               TechnologyName pTechnologyName)
            throws RepositorySetupException;

    /**
   * Configures the runtime repository to connect dynamically to its database.
   *
   * @param pJdbcUrl the url in which the work repository resides in
   * @param pJdbcDriver
   * @param pJdbcUsername
   * @param pJdbcPassword
   * @param pTechnologyName
   * @throws RepositorySetupException
   */
    public void configureWorkRuntimeRepository(String pJdbcUrl,
                                               String pJdbcDriver,
                                               String pJdbcUsername,
                                               String pJdbcPassword,
                                               String repName,
                                               TechnologyName pTechnologyName)
            throws RepositorySetupException;

    /**
     * Checks whether the given work repository id and name are both still free.
     */
    @Deprecated
    public boolean isRepIdAndRepNameAvailable(int pWorkRepId,
                                              String pRepName)
    throws RepositorySetupException;

    /**
     * Creates a Work Repository.
     *
     * @param pWorkType WorkType of Repository to be created
     * @param jdbcProperties the url in which the work repository resides in
     * @param pWorkRepositoryId Id of the work repository
     * @param pGlobalId Name of the work repository
     * @param pTechnologyName Technology of the work repository
     * @param pReplace true indicates , even if the work repository exists, update it if it's value are different
     * @param pPassword Supervisor password (char array) for the Work Repository
     * @return true if the Work Repository has been created
     * @throws RepositorySetupException if repository setup fails
     * @deprecated ID is no longer required parameter so use the higher-level API
     */
    @Deprecated
    public boolean createWorkRepository(WorkRepository.WorkType pWorkType,
                                        final JdbcProperties jdbcProperties,
                                        int pWorkRepositoryId,
                                        final String pGlobalId,
                                        final TechnologyName pTechnologyName,
                                        boolean pReplace,
                                        char[] pPassword)
            throws RepositorySetupException;

    /**
    * Creates a Work Repository.
    *
    * @param pWorkType WorkType of Repository to be created
    * @param jdbcProperties the url in which the work repository resides in
    * @param pGlobalId Name of the work repository
    * @param pTechnologyName Technology of the work repository
    * @param pReplace true indicates , even if the work repository exists, update it if it's value are different
    * @param pPassword Supervisor password (char array) for the Work Repository
    * @return true if the Work Repository has been created
    * @throws RepositorySetupException if repository setup fails
    */
    public boolean createWorkRepository(WorkRepository.WorkType pWorkType,
                                        final JdbcProperties jdbcProperties,
                                        final String pGlobalId,
                                        final TechnologyName pTechnologyName,
                                        boolean pReplace,
                                        char[] pPassword)
            throws RepositorySetupException;
}
