package oracle.odi.scripting;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.DataSource;

import oracle.odi.adapter.OdiAdapter;
import oracle.odi.core.OdiInstance;
import oracle.odi.core.config.MasterRepositoryDbInfo;
import oracle.odi.core.config.OdiInstanceConfig;
import oracle.odi.core.config.PoolingAttributes;
import oracle.odi.core.config.WorkRepositoryDbInfo;
import oracle.odi.core.exception.OdiRuntimeException;
import oracle.odi.core.persistence.IOdiEntityManager;
import oracle.odi.core.repository.MasterRepository;
import oracle.odi.core.security.Authentication;
import oracle.odi.setup.TechnologyName;

public class ETLHelper {

    public static class ConnectionInfo {
        public String mJdbcDriver = null;

        public String mUrl = null;

        public String mUser = null;

        public String mPassword = null;

        public ConnectionInfo() {
            // init to nulls
        }

        public ConnectionInfo(String jdbcdriver, String url, String user, String password) {
            mJdbcDriver = jdbcdriver;
            mUrl = url;
            mUser = user;
            mPassword = password;
        }

        /**
         * All four fields must be non-null and non-empty.
         */
        public boolean isComplete() {
            return mJdbcDriver != null && mJdbcDriver.length() > 0 && mUrl != null && mUrl.length() > 0 && mUser != null
                    && mUser.length() > 0 && mPassword != null && mPassword.length() > 0;
        }

        @Override
        public String toString() {
            return mUser + "/******@" + mUrl;
        }

    }

    public static class SqlLineInfo {
        public String m_sqlLine;

        public boolean m_ignoreError = false;

        public boolean m_exitOnError = false;

        public boolean m_onSuccess = false; // If true, exec only when the previous statement succeeded.

        public boolean m_loggingEnabled = true;

        public SqlLineInfo(String sqlLine, boolean ignoreError, boolean exitOnError, boolean onSuccess,
                boolean loggingEnabled) {
            m_sqlLine = sqlLine;
            m_ignoreError = ignoreError;
            m_exitOnError = exitOnError;
            m_onSuccess = onSuccess;
            m_loggingEnabled = loggingEnabled;
        }
    }

    public static class AdminConnectionInfo extends ConnectionInfo {

        public List<SqlLineInfo> m_sqlLineList = null;

        public boolean m_isReposUserCreation = false;

        public AdminConnectionInfo() {}

        /**
         * Only the four connection fields are copied. The SQL list starts null and
         * m_isReposUserCreation starts false.
         */
        public AdminConnectionInfo(ConnectionInfo info) {
            mJdbcDriver = info.mJdbcDriver;
            mUrl = info.mUrl;
            mUser = info.mUser;
            mPassword = info.mPassword;
        }

        public void addSqlLine(String line, boolean ignoreError) {
            if (m_sqlLineList == null) {
                m_sqlLineList = new ArrayList<SqlLineInfo>();
            }
            // Lines added this way either ignore errors or stop the batch. They never depend on
            // the previous line, and logging is on.
            SqlLineInfo info = new SqlLineInfo(line, ignoreError, !ignoreError, false, true);
            m_sqlLineList.add(info);
        }
    }

    public static Logger JAVA_LOGGER = Logger.getLogger(ETLHelper.class.getName());

    protected ETLHelper() {
        // make constructor non-public
    }

    private OdiAdapter mAdapter = null;

    /**
     * @return the mAdapter
     */
    public OdiAdapter getOdiAdapter() {
        return mAdapter;
    }

    /**
     * @param adapter the mAdapter to set
     */
    public void setOdiAdapter(OdiAdapter adapter) {
        mAdapter = adapter;
    }

    /**
     * AgentETLHelper is loaded reflectively when present. Any failure falls back to a plain
     * ETLHelper, whether the class is absent, has no usable no-arg constructor, or is not an
     * ETLHelper, since the ClassCastException is caught too.
     */
    private static ETLHelper createInstance(OdiInstance odiInstance, OdiAdapter adapter) {
        ETLHelper theInstance = null;
        try {
            @SuppressWarnings("unchecked")
            Class<ETLHelper> agentETLHelperClass =
                (Class<ETLHelper>)Class.forName("oracle.odi.scripting.AgentETLHelper");
            ETLHelper agentETLHelperInstance = agentETLHelperClass.newInstance();
            theInstance = agentETLHelperInstance;
        } catch (Exception ex) {
            JAVA_LOGGER.log(Level.INFO, "Cannot find AgentETLHelper.");
        }
        if (theInstance == null) {
            theInstance = new ETLHelper();
        }
        theInstance.mOdiInstance = odiInstance;
        theInstance.mAdapter = adapter;
        return theInstance;
    }

    public static ETLHelper getInstance(OdiInstance odiInstance, IOdiEntityManager em) {
        ETLHelper theInstance = createInstance(odiInstance, OdiAdapter.getInstance(em));
        return theInstance;
    }

    public static ETLHelper getInstance(OdiInstance odiInstance) {
        if (odiInstance == null) {
            // With no instance, the helper gets an adapter built from a null entity manager.
            return getInstance(null, null);
        }
        ETLHelper theInstance =
            createInstance(odiInstance, OdiAdapter.getInstance(odiInstance.getTransactionalEntityManager()));
        return theInstance;
    }


    private OdiInstance mOdiInstance = null;

    public void setOdiInstance(OdiInstance instance) {
        mOdiInstance = instance;
    }

    /**
     * Clears the thread's authentication and closes it. The finally block closes the instance even
     * when that step throws, for example when there is no current authentication, and it runs
     * despite the return in the catch.
     */
    public void releaseRepositoryConnection() {
        try {
            if (mOdiInstance == null)
                return;
            if (mOdiInstance.isClosed())
                return;
            Authentication auth = mOdiInstance.getSecurityManager().getCurrentAuthentication();
            mOdiInstance.getSecurityManager().clearCurrentThreadAuthentication();
            auth.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        } finally {
            if (mOdiInstance != null && !mOdiInstance.isClosed()) {
                mOdiInstance.close();
                // Nulling the field makes later calls return at the first check.
                mOdiInstance = null;
            }
        }
    }

    public OdiInstance getOdiInstance() {
        return mOdiInstance;
    }

    private OdiInstance createOdiInstance(boolean createWorkRepositoryConnection) {
        if (mOdiInstance != null) {
            // The previous instance is closed before the field is overwritten.
            release();
        }

        mOdiInstance = OdiInstance.createInstance(createOdiInstanceConfig(createWorkRepositoryConnection));
        try {
            // odiPassword must be non-null. The authentication is bound to the calling thread
            // only.
            Authentication auth = mOdiInstance.getSecurityManager().createAuthentication(odiUserName, odiPassword.toCharArray());
            mOdiInstance.getSecurityManager().setCurrentThreadAuthentication(auth);
        } catch (RuntimeException e) {
            JAVA_LOGGER.log(Level.SEVERE, "Error while creating authentication for ODI instance.");
            // A failed login closes the new instance and clears the field before rethrowing.
            // Checked exceptions are wrapped as RuntimeException.
            release();
            throw e;
        } catch (Exception ex) {
            JAVA_LOGGER.log(Level.SEVERE, "Error while creating authentication for ODI instance.");
            release();
            throw new RuntimeException(ex);
        }
        try {
            // An adapter failure is only printed, and mAdapter keeps its previous value.
            mAdapter = OdiAdapter.getInstance(mOdiInstance.getTransactionalEntityManager());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return mOdiInstance;
    }

    protected ConnectionInfo masterConnectionInfo = new ConnectionInfo();

    protected int masterRepositoryId = 0;

    protected String workRepositoryName = null;

    protected String workRepositoryPassword = null;

    protected TechnologyName masterTechnologyName = null;

    protected int workRepositoryId = 0;

    protected ConnectionInfo workConnectionInfo = new ConnectionInfo();

    protected TechnologyName workTechnologyName = null;

    protected String odiUserName = null;

    protected String odiPassword = null;

    private Map<String, Number> m_sessionIdMap = new LinkedHashMap<String, Number>();

    private Map<String, String> m_sessionDoneMap = new LinkedHashMap<String, String>();

    private Map<String, String> m_kmImportPathMap = new LinkedHashMap<String, String>();

    private Map<String, Set<String>> m_projectKMImportMap = new LinkedHashMap<String, Set<String>>();

    protected OdiInstanceConfig createOdiInstanceConfig() {
        return createOdiInstanceConfig(true);
    }

    /**
     * The master password must be non-null. With includeWorkRepos false the work info is null and
     * only the master repository is configured.
     */
    protected OdiInstanceConfig createOdiInstanceConfig(boolean includeWorkRepos) {
        MasterRepositoryDbInfo masterInfo =
            new MasterRepositoryDbInfo(masterConnectionInfo.mUrl, masterConnectionInfo.mJdbcDriver,
                                       masterConnectionInfo.mUser, masterConnectionInfo.mPassword.toCharArray(),
                                       new PoolingAttributes());
        WorkRepositoryDbInfo workInfo = null;
        if (includeWorkRepos) {
            workInfo = new WorkRepositoryDbInfo(workRepositoryName, new PoolingAttributes());
        }
        return new OdiInstanceConfig(masterInfo, workInfo);
    }

    public OdiAdapter getAdapter() {
        return mAdapter;
    }

    MultiCallTransactionTemplate m_currentTxn = null;

    public void setCurrentTxn(MultiCallTransactionTemplate txn) {
        m_currentTxn = txn;
    }

    public MultiCallTransactionTemplate getCurrentTxn() {
        return m_currentTxn;
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Common
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    protected ResourceBundle testCaseBundle = null;

    public final void init() throws Exception {
    }

    public final void release() {
        releaseRepositoryConnection();
    }

    public void getReposConnectInfoFromResourceBundle(String resourceBundleName, String type) {
        try {
            // This local bundle shadows the field, so testCaseBundle stays null.
            ResourceBundle testCaseBundle = ResourceBundle.getBundle(resourceBundleName);
            masterConnectionInfo.mJdbcDriver = testCaseBundle.getString("repository.master.driver");
            masterConnectionInfo.mUrl = testCaseBundle.getString("repository.master.url");
            masterConnectionInfo.mUser = testCaseBundle.getString("repository.master.username");
            masterConnectionInfo.mPassword = testCaseBundle.getString("repository.master.password");
            workRepositoryName = testCaseBundle.getString("repository.work.name");
            workRepositoryPassword =
                    getResourceBundleString(testCaseBundle, "repository.work.password", workRepositoryName);
            // The work repository password keeps at most its first 10 characters, so a
            // 12-character value "abcdefghijkl" becomes "abcdefghij". When the key is missing, the
            // repository name is used as the password and is truncated the same way.
            if (workRepositoryPassword.length() > 10) {
                workRepositoryPassword = workRepositoryPassword.substring(0, 10);
            }
            masterTechnologyName = TechnologyName.valueOf(testCaseBundle.getString("repository.master.technologyName"));
            // Only type "work" loads the work connection. Any other value loads just the master
            // settings, and a null type throws and is caught below.
            if (type.equals("work")) {
                workConnectionInfo.mJdbcDriver = testCaseBundle.getString("repository.work.driver");
                workConnectionInfo.mUrl = testCaseBundle.getString("repository.work.url");
                workConnectionInfo.mUser = testCaseBundle.getString("repository.work.username");
                // The work connection password is read again here without truncation, so it can
                // differ from workRepositoryPassword.
                workConnectionInfo.mPassword = testCaseBundle.getString("repository.work.password");
                workTechnologyName = TechnologyName.valueOf(testCaseBundle.getString("repository.work.technologyName"));
            }

            odiUserName = testCaseBundle.getString("odi.username");
            odiPassword = testCaseBundle.getString("odi.password");

        } catch (Exception ex) {
            // Fields read before the failing key keep their new values, and later ones keep their
            // old values. The exception is logged, not thrown.
            String errMsg = "Missing resource in: " + resourceBundleName;
            JAVA_LOGGER.log(Level.SEVERE, errMsg, ex);
        }
    }

    /**
     * Returns defaultValue only when the key is missing. Other exceptions propagate.
     */
    protected String getResourceBundleString(ResourceBundle bundle, String key, String defaultValue) {
        String value = defaultValue;
        try {
            value = bundle.getString(key);
        } catch (MissingResourceException ex) {
            JAVA_LOGGER.log(Level.INFO, "Resource bundle key " + key + " not found.");
        }
        return value;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Master repository creation
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////


    public void executeAdmin(AdminConnectionInfo adminConnectionInfo, boolean loggingEnabled) {
        executeAdmin(adminConnectionInfo, null, null, loggingEnabled);
    }

    public void executeAdmin(AdminConnectionInfo adminConnectionInfo, String user, String password, boolean loggingEnabled) {
        if (adminConnectionInfo == null) {
            return;
        }
        // A connection failure is logged and rethrown unchanged.
        DataSource ds = this.createDataSource(adminConnectionInfo);
        try {
            assertValidDataSource(ds);
        }
        catch (RuntimeException ex) {
            JAVA_LOGGER.log(Level.SEVERE,
                            "Cannot connect to admin user, when attempting to execute an admin statement.");
            throw ex;
        }

        List<SqlLineInfo> lineInfoList = adminConnectionInfo.m_sqlLineList;
        Connection conn = null;
        Statement stmt = null;
        boolean success = true;
        try {
            conn = ds.getConnection();
            stmt = conn.createStatement();
            // m_sqlLineList must be non-null. The copy constructor and the no-arg constructor
            // leave it null until addSqlLine is called.
            for (SqlLineInfo lineInfo : lineInfoList) {
                // A line flagged m_onSuccess runs only if the last line that actually ran
                // succeeded. success starts true, so a flagged first line still runs, and skipped
                // lines leave success unchanged, so a chain of flagged lines after a failure is
                // skipped as a whole.
                if (lineInfo.m_onSuccess && !success) {
                    continue;
                }
                String lineText = lineInfo.m_sqlLine;
                // Placeholders are replaced only when both user and password are non-empty.
                // Otherwise %user% and %password% reach the database literally.
                if (user != null && user.length() > 0 && password != null && password.length() > 0) {
                    // Replace the %user% and %password% placeholders with the given credentials
                    lineText = lineText.replace("%user%", user);
                    lineText = lineText.replace("%password%", password);
                }
                try {
                    // Only text whose first characters are SELECT, in any case, runs as a query
                    // and has its rows logged. Everything else, including a SELECT with leading
                    // whitespace, goes through execute.
                    if ( lineText.toUpperCase().startsWith("SELECT")) {
                        ResultSet rset = stmt.executeQuery(lineText);
                        ResultSetMetaData rsMeta = rset.getMetaData();
                        int colCount = rsMeta.getColumnCount();
    
                        StringBuffer rowBuff = new StringBuffer();
                        boolean hasRow = rset.next();
                        if (hasRow) {
                            // The header uses the unsubstituted line so credentials stay out of
                            // the log.
                            JAVA_LOGGER.info("Result set for " + lineInfo.m_sqlLine + ":");
                        }
                        while (hasRow) {
                            rowBuff.setLength(0);
                            for (int i = 1; i <= colCount; i++) {
                                // Columns are joined with ", " and a null column prints as "null",
                                // so a row (1, NULL) logs as "1, null".
                                rowBuff.append((i != 1 ? ", " : "") + rset.getString(i));
                            }
                            hasRow = rset.next();
                            JAVA_LOGGER.info(rowBuff.toString());
                        }
                    }
                    else {    
                        stmt.execute(lineText);
                    }
                    success = true;
                    if (loggingEnabled && lineInfo.m_loggingEnabled) {
                        // Log the statement before substitution so credentials are not written out
                        JAVA_LOGGER.log(Level.FINER, "Successful execution of statement: " + lineInfo.m_sqlLine);
                    }
                } catch (SQLException ex) {
                    success = false;
                    String errMsg = "Cannot execute sql statement: " + lineInfo.m_sqlLine + "\n" + ex.getMessage();
                    JAVA_LOGGER.log(Level.WARNING, errMsg);
                    // Exiting here stops the remaining lines without an exception. The finally
                    // block still closes the connection. addSqlLine sets exitOnError to the
                    // inverse of ignoreError, so the throw below is reached only for lines built
                    // with both flags false.
                    if (lineInfo.m_exitOnError) {
                        return;
                    }
                    if (!lineInfo.m_ignoreError) {
                        throw new OdiRuntimeException(errMsg, ex);
                    }
                }
            }
        } catch (SQLException ex) {
            String errMsg = "Cannot open connection or create statement for administrative sql execution.";
            JAVA_LOGGER.log(Level.SEVERE, errMsg);
            throw new OdiRuntimeException(errMsg);
        } finally {
            // Closing the connection also closes its statement and any open result set under JDBC.
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (SQLException ex) {
                String errMsg = "Cannot close admin connection.";
                JAVA_LOGGER.log(Level.SEVERE, errMsg, ex);
            }
        }

    }
    
    public void findOrCreateMasterRepository(
    		int reposId, 
    		boolean create, 
    		String resourceBundleName, 
    		AdminConnectionInfo adminConnectionInfo) {
        getReposConnectInfoFromResourceBundle(resourceBundleName, "master");
        findOrCreateMasterRepository(reposId, create, adminConnectionInfo);
    }


	public void findOrCreateMasterRepository(
    		int reposId, 
    		boolean create, 
    		String pMasterTechnologyName,
    		String pOdiUserName,
			String pOdiPassword,
    		ConnectionInfo pMasterConnectionInfo, 
    		AdminConnectionInfo adminConnectionInfo) {
		
		masterConnectionInfo.mJdbcDriver = pMasterConnectionInfo.mJdbcDriver;
        masterConnectionInfo.mUrl = pMasterConnectionInfo.mUrl;
        masterConnectionInfo.mUser = pMasterConnectionInfo.mUser;
        masterConnectionInfo.mPassword = pMasterConnectionInfo.mPassword;
        // valueOf throws for a null or unknown name after the connection fields are already
        // overwritten, so a failure leaves them changed.
        masterTechnologyName = TechnologyName.valueOf(pMasterTechnologyName);
        
        odiUserName = pOdiUserName;
        odiPassword = pOdiPassword;
	    findOrCreateMasterRepository(reposId, create, adminConnectionInfo);
	}
                
    public void findOrCreateMasterRepository(
    		int reposId, 
    		boolean create, 
    		AdminConnectionInfo adminConnectionInfo) {
        try {
            // An open instance is reused when only its driver and URL match. User and password are
            // not compared, so changing only the user keeps the old connection.
            if ((getOdiInstance() != null) && (! getOdiInstance().isClosed())) {
                OdiInstanceConfig config = getOdiInstance().getConfig();
                MasterRepositoryDbInfo dbInfo = config.getMasterRepositoryDbInfo();
                MasterRepository masterRepos = getOdiInstance().getMasterRepository();
                if ((masterRepos != null) &&
                    (masterConnectionInfo != null) &&
                    (masterConnectionInfo.mUser != null) && 
                    (masterConnectionInfo.mJdbcDriver != null) &&
                    (masterConnectionInfo.mUrl != null) &&
                    (masterConnectionInfo.mJdbcDriver.equals(dbInfo.getJdbcDriver())) &&
                    (masterConnectionInfo.mUrl.equals(dbInfo.getJdbcUrl()))) {
                    return;
                }
            }
            // The old instance is released before validation, so a failure below leaves no
            // instance behind.
            release();

            if (masterConnectionInfo.mJdbcDriver == null || masterConnectionInfo.mJdbcDriver.length() == 0 ||
                masterConnectionInfo.mUrl == null || masterConnectionInfo.mUrl.length() == 0 ||
                masterConnectionInfo.mUser == null || masterConnectionInfo.mUser.length() == 0 ||
                masterConnectionInfo.mPassword == null || masterConnectionInfo.mPassword.length() == 0 ||
                masterTechnologyName == null || masterTechnologyName.toString().length() == 0) {
                String errorString = "Missing or incomplete master repository connection information.";
                JAVA_LOGGER.log(Level.SEVERE, errorString);
                throw new RuntimeException(errorString);
            }

            JAVA_LOGGER.info("Attempt to connect to master repository using: " + masterConnectionInfo.toString());

            DataSource ds = createMasterDataSource();
            boolean isNewUser = false;
            // The admin lines run only when the master user cannot connect. The master user and
            // password fill the placeholders, and isNewUser then skips the existing-repository and
            // version checks.
            if (adminConnectionInfo != null && ! isValidDataSource(ds)) {
                JAVA_LOGGER.log(Level.WARNING, "Attempting to create repository user: " + masterConnectionInfo.mUser + "/******");
                executeAdmin(adminConnectionInfo, masterConnectionInfo.mUser, masterConnectionInfo.mPassword, true);
                isNewUser = true;
            }
            assertValidDataSource(ds);

            if (isNewUser || ! isExpectedMasterRepository(ds)) {
                if (! isNewUser && isIncorrectMasterRepositoryVersion(ds)) {
                    String errMsg =
                        "Master repository " + masterConnectionInfo.toString() +
                        " is not the correct version.  Run repository upgrade before connecting";
                    JAVA_LOGGER.log(Level.SEVERE, errMsg);
                    throw new OdiRuntimeException(errMsg);
                }
                // Creation needs the create flag even for a user that was just created.
                if (! create) {
                    String errMsg =
                        "User does not exist, or a master repository does not exist at the specified user name: " +
                        masterConnectionInfo.mUser + ". Create option is not specified, so processing will be halted.";
                    JAVA_LOGGER.log(Level.SEVERE, errMsg);
                    throw new OdiRuntimeException(errMsg);
                }

                // The repository id is stored only on the creation path.
                masterRepositoryId = reposId;

                //It looks like there is no master repository
                //Create a new one
                JAVA_LOGGER.log(Level.WARNING, "Master repository does not exist => Creating a new master repository...");
                createMasterRepository();
                JAVA_LOGGER.log(Level.WARNING, "Master repository creation done");
            }
            try {
                // The instance connects to the master repository only, with no work repository.
                createOdiInstance(false);
            } catch (RuntimeException e) {
                JAVA_LOGGER.log(Level.SEVERE, "Error while initializing OdiInstance with master repository connection.");
                throw e;
            }
        } catch (Exception e) {
            // Every failure, including OdiRuntimeException, leaves wrapped once more in
            // OdiRuntimeException.
            throw new OdiRuntimeException(e);
        }
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Work repository creation/validation
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public void findOrCreateWorkRepository(int reposId, boolean create, String resourceBundleName,
                                           AdminConnectionInfo adminConnectionInfo) {
        getReposConnectInfoFromResourceBundle(resourceBundleName, "work");
        findOrCreateWorkRepository(reposId, create, adminConnectionInfo);
    }

    public void findOrCreateWorkRepository(int reposId, boolean create, String pWorkReposName,
                                           String pWorkTechnologyName,
                                           String pOdiUserName,
                                           String pOdiPassword,
                                           ConnectionInfo pWorkConnectionInfo,
                                           AdminConnectionInfo adminConnectionInfo) {
        workRepositoryName = pWorkReposName;
        workConnectionInfo.mJdbcDriver = pWorkConnectionInfo.mJdbcDriver;
        workConnectionInfo.mUrl = pWorkConnectionInfo.mUrl;
        workConnectionInfo.mUser = pWorkConnectionInfo.mUser;
        workConnectionInfo.mPassword = pWorkConnectionInfo.mPassword;
        workTechnologyName = TechnologyName.valueOf(pWorkTechnologyName);
        // The work connection doubles as the master connection only while no master URL is set,
        // for example on a first call.
        if (masterConnectionInfo.mUrl == null) {
	        masterConnectionInfo.mJdbcDriver = pWorkConnectionInfo.mJdbcDriver;
	        masterConnectionInfo.mUrl = pWorkConnectionInfo.mUrl;
	        masterConnectionInfo.mUser = pWorkConnectionInfo.mUser;
	        masterConnectionInfo.mPassword = pWorkConnectionInfo.mPassword;
	        masterTechnologyName = TechnologyName.valueOf(pWorkTechnologyName);
        }
        odiUserName = pOdiUserName;
        odiPassword = pOdiPassword;
        findOrCreateWorkRepository(reposId, create, adminConnectionInfo);
    }

}
