package oracle.odi.scripting;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpTechno;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.ConsoleHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.DataSource;
import oracle.odi.core.config.MasterRepositoryDbInfo;
import oracle.odi.core.config.OdiInstanceConfig;
import oracle.odi.core.config.WorkRepositoryDbInfo;
import oracle.odi.core.exception.OdiRuntimeException;
import oracle.odi.core.logging.RepositorySetupLogger;
import oracle.odi.core.persistence.IOdiEntityManager;
import oracle.odi.core.persistence.dwgobject.IWorkRepositoryDwgObjectCallback;
import oracle.odi.core.persistence.dwgobject.TransactionalDwgObjectTemplate;
import oracle.odi.core.persistence.transaction.ITransactionDefinition;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.support.DefaultTransactionDefinition;
import oracle.odi.core.persistence.transaction.support.ITransactionCallback;
import oracle.odi.core.repository.WorkRepository;
import oracle.odi.core.repository.support.RepositoryUtils;
import oracle.odi.core.security.PasswordStorageConfiguration;
import oracle.odi.domain.IOdiEntity;
import oracle.odi.domain.runtime.loadplan.OdiLoadPlan;
import oracle.odi.domain.topology.OdiLogicalAgent;
import oracle.odi.domain.topology.OdiLogicalSchema;
import oracle.odi.domain.topology.OdiTechnology;
import oracle.odi.domain.topology.language.OdiLanguage;
import oracle.odi.impexp.resource.IMassImportExportResource;
import oracle.odi.jdbc.datasource.DriverManagerDataSource;
import oracle.odi.setup.AuthenticationConfiguration;
import oracle.odi.setup.IMasterRepositorySetup;
import oracle.odi.setup.IWorkRepositorySetup;
import oracle.odi.setup.RepositorySetupException;
import oracle.odi.setup.TechnologyName;
import oracle.odi.setup.support.MasterRepositorySetupImpl;
import oracle.odi.setup.support.WorkRepositorySetupImpl;

/**
 * Helper that connects to, or creates, master and work repositories and finds or creates topology
 * and load plan objects.
 */
public class ETLHelper {
    /**
     * Public and static, so one logger is shared by all instances.
     */
    public static Logger JAVA_LOGGER = Logger.getLogger(ETLHelper.class.getName());

    // Master repository information
    protected ConnectionInfo masterConnectionInfo = new ConnectionInfo();
    protected int masterRepositoryId = 0;

    // Work repository information
    protected String workRepositoryName = null;
    /**
     * Both ids default to 0 until a connect or create method sets them.
     */
    protected int workRepositoryId = 0;
    protected ConnectionInfo workConnectionInfo = new ConnectionInfo();
    protected TechnologyName workTechnologyName = null;

    protected String odiUserName = null;
    protected String odiPassword = null;

    /**
     * JDBC driver, URL, user and password for one repository schema.
     */
    public static class ConnectionInfo {
        public String mJdbcDriver = null;
        public String mUrl = null;
        public String mUser = null;
        public String mPassword = null;

        public ConnectionInfo() {
        }

        public ConnectionInfo(String jdbcdriver, String url, String user, String password) {
            mJdbcDriver = jdbcdriver;
            mUrl = url;
            mUser = user;
            mPassword = password;
        }

        /**
         * True only when all four fields are non-null and non-empty.
         */
        public boolean isComplete() {
            return mJdbcDriver != null && mJdbcDriver.length() > 0 && mUrl != null && mUrl.length() > 0
                    && mUser != null && mUser.length() > 0 && mPassword != null && mPassword.length() > 0;
        }

        @Override
        public String toString() {
            // The password is masked so this can be logged. A null user or URL prints as "null".
            return mUser + "/******@" + mUrl;
        }
    }

    /**
     * Connection info for an administrative account, plus the SQL lines it runs.
     */
    public static class AdminConnectionInfo extends ConnectionInfo {
        public List<SqlLineInfo> m_sqlLineList = null;
        public boolean m_isReposUserCreation = false;

        public AdminConnectionInfo() {
        }

        /**
         * Copies only the four connection fields. The SQL line list starts as null and the
         * user-creation flag as false.
         */
        public AdminConnectionInfo(ConnectionInfo info) {
            this.mJdbcDriver = info.mJdbcDriver;
            this.mUrl = info.mUrl;
            this.mUser = info.mUser;
            this.mPassword = info.mPassword;
        }

        public void addSqlLine(String line, boolean ignoreError) {
            // The list is created lazily on the first added line.
            if (m_sqlLineList == null)
                m_sqlLineList = new ArrayList<>();

            // ignoreError is passed as is and then negated as the next argument.
            SqlLineInfo info = new SqlLineInfo(line, ignoreError, !ignoreError, false, true);
            m_sqlLineList.add(info);
        }
    }

    /**
     * Find or create a work repository on an existing master repository
     * 
     * @param reposId
     *            - id of the work repository to create
     * @param create
     *            - true if you want to create work repository if not present in
     *            master
     * @param adminConnectionInfo
     *            - connection info for creating the database schema for the work
     *            repository if needed
     */
    private void findOrCreateWorkRepository(int reposId, boolean create, AdminConnectionInfo adminConnectionInfo) {
        try {
            if (getOdiInstance() != null && !getOdiInstance().isClosed())
            // The OM already exists, check if it refers to the same
            // work repository as provided by the caller through the
            // work repository connection information
            {
                OdiInstanceConfig config = getOdiInstance().getConfig();
                MasterRepositoryDbInfo masterDbInfo = config.getMasterRepositoryDbInfo();
                WorkRepositoryDbInfo dbInfo = config.getWorkRepositoryDbInfo();
                WorkRepository workRepos = getOdiInstance().getWorkRepository();
                if (workRepos != null) {
                    workRepos.getLegacyConnectionDef();
                    // Url, user, driver and work repository name must match
                    // the ones already set in the OdiInstanceConfig
                    if (masterConnectionInfo != null
                        && masterConnectionInfo.mUser != null
                        && workConnectionInfo.mJdbcDriver != null
                        && masterConnectionInfo.mUrl != null
                        && workRepositoryName != null
                        && workRepositoryName.equals(dbInfo.getWorkName())
                        && masterConnectionInfo.mUser.equals(masterDbInfo.getJdbcUsername())
                        && masterConnectionInfo.mJdbcDriver.equals(masterDbInfo.getJdbcDriver())
                        && masterConnectionInfo.mUrl.equals(masterDbInfo.getJdbcUrl())) {
                        // Returning here keeps the open instance and skips every validation below.
                        return;
                    }
                }
            }

            // We need to (re)connect
            release(); // Close OM

            workRepositoryId = reposId;
            // A null or empty name becomes "WORKREP". That value stays in the field for later
            // calls.
            if (workRepositoryName == null || workRepositoryName.length() == 0)
                workRepositoryName = "WORKREP";

            // Check work repository connection information
            if (workConnectionInfo.mJdbcDriver == null || workConnectionInfo.mJdbcDriver.length() == 0
                || workConnectionInfo.mUrl == null || workConnectionInfo.mUrl.length() == 0
                || workConnectionInfo.mUser == null || workConnectionInfo.mUser.length() == 0
                || workConnectionInfo.mPassword == null || workConnectionInfo.mPassword.length() == 0
                || workTechnologyName == null || workTechnologyName.toString().length() == 0) {
                // Throwing this means nothing has been connected yet. The outer catch wraps it in
                // an OdiRuntimeException.
                String errorString = "Missing or incomplete work repository connection information.";
                JAVA_LOGGER.log(Level.SEVERE, errorString);
                throw new RuntimeException(errorString);
            }

            JAVA_LOGGER.info("Attempt to connect to master repository using: " + masterConnectionInfo.toString());
            DataSource ds = createDataSource(workConnectionInfo);
            // The repository user is created only when admin info is supplied and the first
            // connection attempt fails. The attempt is repeated right below, so failing to create
            // the user still throws.
            if (adminConnectionInfo != null && !isValidDataSource(ds)) {
                // Repository user doesn't exist, attempt to create it
                JAVA_LOGGER.log(Level.WARNING, "Attempting to create repository user: "
                                               + workConnectionInfo.mUser
                                               + "/******");
                // The last argument is true, and the work user and password are passed in.
                executeAdmin(adminConnectionInfo, workConnectionInfo.mUser, workConnectionInfo.mPassword, true);
            }
            // Check database schema for work repository exists and is accessible
            assertValidDataSource(ds);

            if (create) {
                // Create work repository database schema and import descriptor if needed
                if (getOdiInstance() == null) {
                    // createWorkRepository needs an instance to build its setup object, so one
                    // without a work repository connection is opened first when none exists.
                    createOdiInstance(false);
                }

                createWorkRepository();
            }

            // Connect to work repository
            try {
                createOdiInstance(true); // connect to the work repo and store
                                         // connection details in OdiInstanceConfig
            } catch (RuntimeException e) {
                // This logs at INFO and rethrows. The outer catch then logs the same error at
                // SEVERE and wraps it.
                JAVA_LOGGER.log(Level.INFO, "Error while initializing OdiInstance", e);
                throw e;
            }
        } catch (Exception e) {
            JAVA_LOGGER.log(Level.SEVERE, "Error while connecting to or creating work repository", e);
            throw new OdiRuntimeException(e);
        }
    }

    private DataSource createMasterDataSource() {
        DriverManagerDataSource ds = new DriverManagerDataSource();
        ds.setDriverClassName(masterConnectionInfo.mJdbcDriver);
        ds.setUrl(masterConnectionInfo.mUrl);
        ds.setUsername(masterConnectionInfo.mUser);

        // A null password is passed on as a null char array.
        ds.setPasswordAsCharArray(masterConnectionInfo.mPassword != null ? masterConnectionInfo.mPassword.toCharArray()
                                                                        : null);

        return ds;
    }

    public DataSource createDataSource(ConnectionInfo connInfo) {
        DriverManagerDataSource ds = new DriverManagerDataSource();
        ds.setDriverClassName(connInfo.mJdbcDriver);
        ds.setUrl(connInfo.mUrl);
        ds.setUsername(connInfo.mUser);

        // A null password is passed on as a null char array.
        ds.setPasswordAsCharArray(connInfo.mPassword != null ? connInfo.mPassword.toCharArray() : null);

        return ds;
    }

    /**
     * @param pDataSource
     * @throws RuntimeException
     *             in case a connection to the given database cannot be opened
     */
    public void assertValidDataSource(DataSource pDataSource) {
        // Connect to the database to verify its existence and accessibility
        try {
            // This only opens and closes a connection to prove the database is reachable.
            Connection conn = pDataSource.getConnection();
            try {
                conn.close();
            } catch (SQLException e2) {
                // A failure to close is only logged, and the data source still counts as
                // reachable.
                JAVA_LOGGER.log(Level.SEVERE, "Cannot close connection", e2);
            }
        } catch (SQLException e) {
            String errMsg = "Cannot connect to " + pDataSource.toString();
            JAVA_LOGGER.log(Level.SEVERE, errMsg, e);
            throw new RuntimeException(errMsg, e);
        }
    }

    /**
     * @param pDataSource
     * @return true if a connection to the given database can be opened, false
     *         otherwise
     */
    public boolean isValidDataSource(DataSource pDataSource) {
        // Connect to the database to verify its existence and accessibility
        try {
            // Same probe as assertValidDataSource, but failure is logged at INFO and reported as
            // false.
            Connection conn = pDataSource.getConnection();
            try {
                conn.close();
            } catch (SQLException e2) {
                JAVA_LOGGER.log(Level.SEVERE, "Cannot close connection", e2);
            }
            // Reachable means a connection could be opened. Closing it may still have failed.
            return true;
        } catch (SQLException e) {
            String errMsg = "Cannot connect to " + pDataSource.toString() + ": " + e.getMessage();
            JAVA_LOGGER.log(Level.INFO, errMsg);
            return false;
        }
    }

    /**
     * Verify the master repository version
     * 
     * @param pDs
     * @return true if the given database has a consistent Data Integrator master
     *         repository version, false otherwise
     */
    private boolean isExpectedMasterRepository(DataSource pDs) {
        // This returns false for a database that is not a master repository at all. It is
        // therefore not the opposite of isIncorrectMasterRepositoryVersion, which also returns
        // false in that case.
        if (RepositoryUtils.isMasterRepository(pDs)) {
            if (RepositoryUtils.isMasterRepositoryVersionConsistent(pDs))
                return true;
        }
        return false;
    }

    /**
     * Check for an inconsistent master repository version
     * 
     * @param pDs
     * @return true if the given database is a Data Integrator master repository
     *         with an inconsistent version, false otherwise
     */
    private boolean isIncorrectMasterRepositoryVersion(DataSource pDs) {
        if (RepositoryUtils.isMasterRepository(pDs)) {
            if (!RepositoryUtils.isMasterRepositoryVersionConsistent(pDs))
                return true;
        }
        return false;
    }

    /**
     * Creates a master repository on an existing database and create/import the
     * work repository to it
     * 
     * @param masterConnInfo
     *            connection information about the master repository to create
     * @param workConnInfo
     *            connection information about the work repository to create
     * @param odiUserName
     * @param odiPassword
     *            the super user and super user password
     * @param workReposName
     *            the name of the work repository to create
     */
    public void createMasterAndWorkRepository(ConnectionInfo masterConnInfo, ConnectionInfo workConnInfo,
            String odiUserName, String odiPassword, String workReposName) throws RepositorySetupException {

        // Setup connectivity info
        masterConnectionInfo = masterConnInfo;
        workConnectionInfo = workConnInfo;
        masterRepositoryId = 0;
        // Master id 0 and work id 1 are fixed here. The work technology is guessed from the master
        // URL, not from workConnInfo.
        workRepositoryId = 1;
        workTechnologyName = TechnologyName.guessTechnologyByUrl(masterConnectionInfo.mUrl);
        workRepositoryName = workReposName;
        this.odiUserName = odiUserName;
        this.odiPassword = odiPassword;

        // First create the master repository
        createMasterRepository();

        // Create OM
        createOdiInstance(false);

        // Then create the work repository
        createWorkRepository();
    }

    /**
     * Creates/imports the master repository on an empty database.
     * <p>
     * Note that the repository user in the database should already have been created
     * and granted proper privileges.
     * 
     * @throws RepositorySetupException
     */
    private void createMasterRepository() throws RepositorySetupException {
        IMasterRepositorySetup masterRepositorySetup = new MasterRepositorySetupImpl();
        TechnologyName masterTechName = TechnologyName.guessTechnologyByUrl(masterConnectionInfo.mUrl);
        // odiPassword must be non-null here, otherwise toCharArray throws.
        AuthenticationConfiguration authenticationConfig = AuthenticationConfiguration.createStandaloneAuthenticationConfiguration(odiPassword.toCharArray());
        PasswordStorageConfiguration passwordStorageConfig = new PasswordStorageConfiguration.InternalPasswordStorageConfiguration();
        IMassImportExportResource massImportExportResource = null;

        // Set the java logger of repository setup logger to Level.FINE i.e VERBOSE
        RepositorySetupLogger.LOGGER.getJavaLogger().setLevel(Level.FINE);
        // Create and register a ConsoleHandler to show statements on the console
        ConsoleHandler consoleHandler = new ConsoleHandler();

        consoleHandler.setLevel(Level.FINE);
        RepositorySetupLogger.LOGGER.getJavaLogger().addHandler(consoleHandler);

        // The true argument overwrites an existing master repository in the target schema.
        masterRepositorySetup.createMasterRepository(masterConnectionInfo.mUrl, masterConnectionInfo.mJdbcDriver,
                masterConnectionInfo.mUser, masterConnectionInfo.mPassword, masterRepositoryId, masterTechName,
                // overwrite existing
                true, authenticationConfig,
                passwordStorageConfig, massImportExportResource);

        // The handler is removed but the logger level stays at FINE after this method.
        RepositorySetupLogger.LOGGER.getJavaLogger().removeHandler(consoleHandler);
    }

    /**
     * Creates/imports the work repository on an existing database
     * 
     * @return false if the repository id or name is not available, otherwise the
     *         result of the work repository creation
     */
    private boolean createWorkRepository() throws RepositorySetupException {
        IWorkRepositorySetup workRepositorySetup = new WorkRepositorySetupImpl(getOdiInstance());

        // When the id or name is already taken, nothing is created and false is returned.
        if (workRepositorySetup.isRepIdAndRepNameAvailable(workRepositoryId, workRepositoryName)) {
            // Set the java logger of repository setup logger to Level.FINE i.e
            // VERBOSE
            RepositorySetupLogger.LOGGER.getJavaLogger().setLevel(Level.FINE);
            // Create and register a ConsoleHandler to show statements on the
            // console
            ConsoleHandler consoleHandler = new ConsoleHandler();
            consoleHandler.setLevel(Level.FINE);
            RepositorySetupLogger.LOGGER.getJavaLogger().addHandler(consoleHandler);

            // workConnectionInfo.mPassword is passed twice: once as the JDBC password and again
            // further on in the argument list.
            boolean result = workRepositorySetup.createWorkDevRepository(workConnectionInfo.mUrl,
                    workConnectionInfo.mJdbcDriver, workConnectionInfo.mUser, workConnectionInfo.mPassword,
                    workRepositoryId, workRepositoryName, workConnectionInfo.mPassword, workTechnologyName, true);

            RepositorySetupLogger.LOGGER.getJavaLogger().removeHandler(consoleHandler);
            return result;
        }
        return false;
    }

    // Within transaction
    protected ITransactionCallback deleteEntities(final Collection<IOdiEntity> entities) {
        // Nothing is removed when this method returns. The removal happens only when the callback
        // runs inside a transaction.
        ITransactionCallback result = new ITransactionCallback() {
            @Override
            public Object doInTransaction(ITransactionStatus pStatus) {
                for (IOdiEntity entity : entities) {
                    // Null entries are skipped. A null collection throws.
                    if (entity != null) {
                        getAdapter().getEntityManager().remove(entity);
                    }
                }
                return null;
            }
        };
        return result;
    }

    public void removeEntities(Collection<IOdiEntity> entities) {
        // The entity manager is fetched once and used for every entity. Null entries are skipped.
        IOdiEntityManager em = getAdapter().getEntityManager();
        for (IOdiEntity entity : entities) {
            if (entity != null) {
                em.remove(entity);
            }
        }
    }

    /***
     * Retrieve {@link OdiTechnology} based on its technology code.
     * 
     * @return The OdiTechnology or null if no corresponding technology is found
     */
    public OdiTechnology findTechnology(String code) {
        if (code == null || code.length() == 0) {
            return null;
        }

        // Lookup order: the transaction cache, then the finder by exact code, then the fallbacks
        // below.
        OdiTechnology lTechno = (OdiTechnology) getFromTxnCache(OdiTechnology.class.getName(), code, null);
        if (lTechno == null)
            lTechno = getTechnologyFinder().findByCode(code);

        // Any code containing GENERIC in any case, such as "my_generic_db", falls back to
        // GENERIC_SQL.
        if (lTechno == null && code.toUpperCase().indexOf("GENERIC") >= 0)
            lTechno = getTechnologyFinder().findByCode("GENERIC_SQL");

        // Only an exact, case-insensitive match of ODITOOLS maps to TORRORIX_API.
        if (lTechno == null && code.toUpperCase().equals("ODITOOLS"))
            lTechno = getTechnologyFinder().findByCode("TORRORIX_API");

        return lTechno;
    }

    public OdiTechnology findOrCreateTechnology(final String name, final String internalName) {
        // An empty name returns null without looking anything up.
        if (name == null || name.length() == 0) {
            return null;
        }

        // The existing technology is looked up by internalName, but after an insert it is read
        // again by name.
        OdiTechnology lTechno = findTechnology(internalName);

        if (lTechno == null) {
            ITransactionDefinition defaultTransactionDefinition = new DefaultTransactionDefinition();
            TransactionalDwgObjectTemplate template = new TransactionalDwgObjectTemplate(getOdiInstance(),
                    defaultTransactionDefinition);
            template.execute(new IWorkRepositoryDwgObjectCallback() {
                @Override
                public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository,
                        DwgConnectConnection pWorkRepository) {
                    // using Torrorix API
                    try {
                        // Insert the technologie
                        SnpTechno newTechno = new SnpTechno(pSecurityToken);
                        newTechno.setTechnoName(name);
                        newTechno.setTechIntName(internalName);
                        // The numeric id is name.hashCode() widened to long, so the same name
                        // always yields the same id; for example "abc" gives 96354, and some names
                        // give negative values.
                        newTechno.setITechno(new DbInt((long) name.hashCode()));

                        // The new technology is written through the master repository connection.
                        newTechno.setRepositoryConnection(pMasterRepository);
                        newTechno.setSecurityConnection(pMasterRepository);
                        newTechno.setSecurityToken(pSecurityToken);
                        newTechno.insert(); // Save new Techno
                        return newTechno;

                    } catch (Exception ex) {
                        // The exception is printed and swallowed, so the template returns null.
                        ex.printStackTrace();
                    }
                    return null;
                }
            });

            // Whatever the callback returned is discarded and the technology is read again by its
            // name. If the insert threw, the exception was only printed, so this may still return
            // null.
            lTechno = getTechnologyFinder().findByCode(name);
        }
        return lTechno;
    }

    public OdiLanguage findLanguage(String name) {
        if (name == null || name.length() == 0) {
            return null;
        }

        OdiLanguage lang = (OdiLanguage) getFromTxnCache(OdiLanguage.class.getName(), name, null);
        if (lang == null)
            lang = getLanguageFinder().findByName(name);

        // This second lookup tries the upper-cased name. The cache is read only with the name as
        // given.
        if (lang == null)
            lang = getLanguageFinder().findByName(name.toUpperCase());

        return lang;
    }

    /**
     * Finds or create a load plan by name
     * 
     * @param name
     *            - the load plan name
     * @return the load plan
     */
    public OdiLoadPlan findOrCreateLoadPlan(String name) {
        // A null or empty name returns null. No load plan is created for it.
        if (name == null || name.length() == 0) {
            return null;
        }
        // The finder is queried directly. The cache entry below is written but not read in this
        // method.
        OdiLoadPlan loadPlan = getLoadPlanFinder().findByName(name);
        if (loadPlan == null) {
            loadPlan = new OdiLoadPlan(name);
            getAdapter().getEntityManager().persist(loadPlan);
            addToTxnCache(OdiLoadPlan.class.getName(), name, null, loadPlan);
        }
        return loadPlan;
    }

    public void setTechnologyJoinCapability(OdiTechnology pTechno, String joinCap) {
        // Matching ignores case. A null or unknown value falls through to the exception.
        if ("NONE".equalsIgnoreCase(joinCap))
            pTechno.setSqlJoinCapability(OdiTechnology.SqlJoinCapability.NONE);
        else if ("ORDERED".equalsIgnoreCase(joinCap))
            pTechno.setSqlJoinCapability(OdiTechnology.SqlJoinCapability.ORDERED);
        else if ("NOT_ORDERED".equalsIgnoreCase(joinCap))
            pTechno.setSqlJoinCapability(OdiTechnology.SqlJoinCapability.NOT_ORDERED);
        else if ("ORDERED_NOT_ORDERED".equalsIgnoreCase(joinCap))
            pTechno.setSqlJoinCapability(OdiTechnology.SqlJoinCapability.ORDERED_NOT_ORDERED);
        else if ("MIXED".equalsIgnoreCase(joinCap))
            pTechno.setSqlJoinCapability(OdiTechnology.SqlJoinCapability.MIXED);
        else if ("ORDERED_SUBSELECT".equalsIgnoreCase(joinCap))
            pTechno.setSqlJoinCapability(OdiTechnology.SqlJoinCapability.ORDERED_SUBSELECT);
        else if ("ORDERED_SUBSELECT_NOT_ORDERED".equalsIgnoreCase(joinCap))
            pTechno.setSqlJoinCapability(OdiTechnology.SqlJoinCapability.ORDERED_SUBSELECT_NOT_ORDERED);
        else
            throw new OdiRuntimeException("Illegal value for technology join capability: '" + joinCap + "'"
                                          + ", should be 'NONE', 'ORDERED', 'NOT_ORDERED', 'ORDERED_NOT_ORDERED', 'MIXED', 'ORDERED_SUBSELECT', 'ORDERED_SUBSELECT_NOT_ORDERED'");
    }

    public void setTechnologyOrderedJoin(OdiTechnology pTechno, boolean isOrderedJoin) {
        pTechno.setSupportsOrderedJoin(isOrderedJoin);
    }

    public void setTechnologyNonOrderedJoin(OdiTechnology pTechno, boolean isNonOrderedJoin) {
        pTechno.setSupportsNonOrderedJoin(isNonOrderedJoin);
    }

    public void setTechnologyMixedJoin(OdiTechnology pTechno, boolean isMixedJoin) {
        pTechno.setSupportsMixedJoin(isMixedJoin);
    }

    public void setTechnologyNestedJoinSubselect(OdiTechnology pTechno, boolean isNestedJoinSubselect) {
        pTechno.setSupportsNestedJoinSubselect(isNestedJoinSubselect);
    }

    public OdiLogicalSchema findOrCreateLogicalSchema(String technologyName, String name) {
        // The cache and the finder are keyed by name only. An existing schema is returned whatever
        // its technology, and technologyName is used only when a new schema is created.
        OdiLogicalSchema lSchemaSrc = (OdiLogicalSchema) getFromTxnCache(OdiLogicalSchema.class.getName(), name, null);
        if (lSchemaSrc == null)
            lSchemaSrc = getLogicalSchemaFinder().findByName(name);
        if (lSchemaSrc == null) {
            // findByCode may return null, and the schema is then built with that null technology.
            OdiTechnology techno = getTechnologyFinder().findByCode(technologyName);
            lSchemaSrc = new OdiLogicalSchema(techno, name);
            getAdapter().getEntityManager().persist(lSchemaSrc);
            addToTxnCache(OdiLogicalSchema.class.getName(), name, null, lSchemaSrc);
        }
        return lSchemaSrc;
    }

    public OdiLogicalSchema findLogicalSchema(String name) {
        OdiLogicalSchema lSchemaSrc = (OdiLogicalSchema) getFromTxnCache(OdiLogicalSchema.class.getName(), name, null);
        if (lSchemaSrc == null)
            lSchemaSrc = getLogicalSchemaFinder().findByName(name);
        return lSchemaSrc;
    }

    public OdiLogicalAgent findOrCreateLogicalAgent(String name) {
        // Looked up first in the transaction cache, then through the finder. A new agent is
        // persisted and cached under its name.
        OdiLogicalAgent lAgent = (OdiLogicalAgent) getFromTxnCache(OdiLogicalAgent.class.getName(), name, null);
        if (lAgent == null)
            lAgent = getLogicalAgentFinder().findByName(name);
        if (lAgent == null) {
            lAgent = new OdiLogicalAgent(name);
            getAdapter().getEntityManager().persist(lAgent);
            addToTxnCache(OdiLogicalAgent.class.getName(), name, null, lAgent);
        }
        return lAgent;
    }

}
