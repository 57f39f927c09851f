package oracle.odi.core.repository.support;

import com.torrorix.core.SecurityAccessException;
import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpConnect;
import com.torrorix.dwg.dbobj.SnpLocRep;
import com.torrorix.dwg.dbobj.SnpLocRepw;
import com.torrorix.dwg.dbobj.SnpRemRep;
import com.torrorix.dwg.dbobj.SnpTechno;
import com.torrorix.repository.manager.RepositoryManager;
import com.torrorix.repository.manager.RepositoryVersions;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsConnection;
import com.torrorix.sql.SnpsParam;
import com.torrorix.sql.SnpsQuery;
import com.torrorix.sql.SnpsQueryException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Vector;

import javax.sql.DataSource;

import oracle.odi.core.DataSourceManager;
import oracle.odi.core.OdiInstance;
import oracle.odi.core.config.PoolingAttributes;
import oracle.odi.core.config.RepositoriesNotBoundException;
import oracle.odi.core.config.UncategorizedConfigurationException;
import oracle.odi.core.config.WorkRepositoryAlreadyAttachedException;
import oracle.odi.core.datasource.DataSourceDefinition;
import oracle.odi.core.datasource.DataSourceDefinitionUtils;
import oracle.odi.core.datasource.config.UcpDataSourceDefinitionCustomizer;
import oracle.odi.core.datasource.dwgobject.IDwgConnectConnectionCreator;
import oracle.odi.core.datasource.dwgobject.support.DwgConnectConnectionCreatorImpl;
import oracle.odi.core.exception.OdiRuntimeException;
import oracle.odi.core.logging.CoreLogger;
import oracle.odi.core.persistence.dwgobject.DwgObjectTemplate;
import oracle.odi.core.persistence.dwgobject.IMasterRepositoryDwgObjectCallback;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.support.DefaultTransactionDefinition;
import oracle.odi.core.persistence.transaction.support.TransactionCallbackWithoutResult;
import oracle.odi.core.persistence.transaction.support.TransactionTemplate;
import oracle.odi.core.repository.InvalidRepositoryAccessApiUsageException;
import oracle.odi.core.repository.UncategorizedRepositoryAccessException;
import oracle.odi.core.resources.Messages;
import oracle.odi.core.security.cryptography.CipherFactory;
import oracle.odi.core.security.cryptography.CipherTextMigrationUtility;
import oracle.odi.core.security.cryptography.IOdiCipher;
import oracle.odi.logging.OdiLevels;
import oracle.odi.setup.TechnologyName;
import oracle.odi.setup.support.TechnologyNameUtils;

import org.apache.commons.lang.NotImplementedException;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.CannotGetJdbcConnectionException;
import org.springframework.jdbc.object.MappingSqlQuery;

public abstract class RepositoryUtils {
    /**
     * The resource bundle name which contains the binding
     */
    public static final String BINDING_PROPERTY_FILE = "odi"; //$NON-NLS-1$

    /**
     * The binding property named in the bundle
     */
    public static final String BINDING_PROPERTY = "oracle.odi.core.repository.binding"; //$NON-NLS-1$

    /**
     * Timestamp binding
     */
    public static final String TIMESTAMP_BINDING = "TIMESTAMP"; //$NON-NLS-1$

    /**
     * no Timestamp binding
     */
    public static final String NO_TIMESTAMP_BINDING = "NO_TIMESTAMP"; //$NON-NLS-1$

    /**
     * Maps to the latest version for a repository supported by the current version of ODI
     */
    public static final String CURRENT = RepositoryVersions.CURRENT;

    public static class RepositoryInfo {
        protected int mRepositoryShortId;

        protected String mRepositoryName;

        public String getRepositoryName() {
            return mRepositoryName;
        }

        public String getRepositoryVersion() {
            return mRepositoryVersion;
        }

        public String getRuntimeRequiredVersion() {
            return mRuntimeRequiredVersion;
        }

        public boolean isStatusOK() {
            // An install status of "1" means installed correctly. A null status, from a null
            // column, reads as not OK.
            return "1".equals(mInstallStatus); //$NON-NLS-1$
        }

        public String getRepositoryTimestamp() {
            return mRepositoryTimestamp;
        }

        public int getRepositoryShortId() {
            return mRepositoryShortId;
        }

        public String getVersionTimestamp() {
            return mVersionTimestamp;
        }

        protected String mRepositoryTimestamp;

        protected String mRepositoryVersion = ""; //$NON-NLS-1$

        protected String mRuntimeRequiredVersion = ""; //$NON-NLS-1$

        protected String mRepositoryType;

        protected String mInstallStatus = ""; //$NON-NLS-1$

        protected String mGlobalId = ""; //$NON-NLS-1$

        protected String mLegacyCompatibleMode;

        protected String mUpgradeKey;

        protected String mVersionTimestamp;

        /**
         * VCS enabled flag ("1" when enabled)
         */
        protected String mVcsEnabled;

        protected String mVcsName;

        protected String mVcsRepoName;

        protected String mVcsProjectName;

        protected String mVcsBranchName;

        protected String mVcsAutoVersioning;

        protected String mVcsConfigured;

        protected String mVcsSharedBranch;

        protected String mVcsRootPath;

        /**
         * @return the mVcsName
         */
        public String getVcsName() {
            return mVcsName;
        }

        /**
         * @return the VCS Repo name
         */
        public String getVcsRepositoryName() {
            return mVcsRepoName;
        }

        /**
         * @return the VCS Project Name
         */
        public String getVcsProjectName() {
            return mVcsProjectName;
        }

        /**
         * @return the VCS Branch Name
         */
        public String getVcsBranchName() {
            return mVcsBranchName;
        }

        public boolean isLegacyCompatibleMode() {
            return "1".equals(mLegacyCompatibleMode);
        }

        public boolean isVcsEnabled() {
            return "1".equals(mVcsEnabled);
        }

        /**
         * @return whether VCS auto-versioning is enabled, default is false
         */
        public boolean isVcsAutoVersioningEnabled() {
            return "1".equals(mVcsAutoVersioning);
        }

        /**
         * @return whether VCS was configured
         */
        public boolean isVcsConfigured() {
            return "1".equals(mVcsConfigured);
        }

        /**
         * @return whether VCS uses shared branch
         */
        public boolean isVcsSharedBranch() {
            return "1".equals(mVcsSharedBranch);
        }

        /**
         * @return the VCS Root Path
         */
        public String getVcsRootPath() {
            return mVcsRootPath;
        }

        /**
         * global work repository identifier
         * 
         * @return the mGlobalId
         */
        public String getGlobalId() {
            return mGlobalId;
        }

        /**
         * Upgrade key, to ensure the Work Repository matches with the Master Repository
         * 
         * @return the mUpgradeKey
         */
        public String getUpgradeKey() {
            return mUpgradeKey;
        }

        /**
         * Type codes: M is master, W is development work, R is runtime work. Any other value makes
         * all three false.
         */
        public boolean isMasterRepository() {
            return "M".equals(mRepositoryType); //$NON-NLS-1$
        }

        public boolean isWorkDevelopmentRepository() {
            return "W".equals(mRepositoryType); //$NON-NLS-1$
        }

        public boolean isWorkRuntimeRepository() {
            return "R".equals(mRepositoryType); //$NON-NLS-1$
        }

        public boolean isWorkRepository() {
            return isWorkDevelopmentRepository() || isWorkRuntimeRepository();
        }
    }

    private abstract static class RepositoryInfoQuery extends MappingSqlQuery {

        public RepositoryInfoQuery(DataSource pDs, String pSql) {
            super(pDs, pSql);
        }

        @Override
        protected Object mapRow(ResultSet pRs, int pRowNum) throws SQLException {
            RepositoryInfo rep = new RepositoryInfo();
            mapRepositoryInfo(rep, pRs, pRowNum);
            return rep;
        }

        protected void mapRepositoryInfo(RepositoryInfo rep, ResultSet pRs, int pRowNum) throws SQLException {
            // Base columns shared by SNP_LOC_REP and SNP_LOC_REPW. A missing base column
            // propagates as an SQLException.
            rep.mRepositoryShortId = pRs.getInt("REP_SHORT_ID"); //$NON-NLS-1$
            rep.mRepositoryName = pRs.getString("REP_NAME"); //$NON-NLS-1$
            rep.mRepositoryTimestamp = pRs.getString("REP_TIMESTAMP"); //$NON-NLS-1$
            rep.mRepositoryType = pRs.getString("REP_TYPE"); //$NON-NLS-1$
            rep.mRepositoryVersion = pRs.getString("REP_VERSION"); //$NON-NLS-1$
            rep.mRuntimeRequiredVersion = pRs.getString("MIN_EXE_VERSION"); //$NON-NLS-1$
            rep.mInstallStatus = pRs.getString("IND_INSTALL_OK"); //$NON-NLS-1$
            // These two columns are read together, so if GLOBAL_ID is absent, IND_LEGACY_ID_COMP
            // is also left unset (null, so not legacy mode). If GLOBAL_ID succeeds and the second
            // read fails, mGlobalId is kept.
            try {
                rep.mGlobalId = pRs.getString("GLOBAL_ID"); //$NON-NLS-1$
                rep.mLegacyCompatibleMode = pRs.getString("IND_LEGACY_ID_COMP"); //$NON-NLS-1$
            } catch (Exception e) {
                // the GLOBAL_ID column does not exist in older repositories
            }
        }
    }

    private static class MasterRepositoryInfoQuery extends RepositoryInfoQuery {

        public MasterRepositoryInfoQuery(DataSource pDs) {
            super(pDs, "select * from SNP_LOC_REP"); //$NON-NLS-1$
        }

        @Override
        protected void mapRepositoryInfo(RepositoryInfo rep, ResultSet pRs, int pRowNum) throws SQLException {
            super.mapRepositoryInfo(rep, pRs, pRowNum);
            // One missing VCS column leaves all later VCS fields null, and their is* flags then
            // read as false.
            try {
                rep.mUpgradeKey = pRs.getString("GUID_UPGRADE_KEY"); //$NON-NLS-1$
                rep.mVcsEnabled = pRs.getString("IND_VCS_ENABLE"); //$NON-NLS-1$
                rep.mVcsName = pRs.getString("VCS_NAME"); //$NON-NLS-1$
                rep.mVcsRepoName = pRs.getString("VCS_REP_NAME"); //$NON-NLS-1$
                rep.mVcsProjectName = pRs.getString("VCS_PROJECT_NAME"); //$NON-NLS-1$
                rep.mVcsBranchName = pRs.getString("VCS_BRANCH_NAME"); //$NON-NLS-1$
                rep.mVcsAutoVersioning = pRs.getString("VCS_AUTO_VERSIONING"); //$NON-NLS-1$
                rep.mVcsConfigured = pRs.getString("IND_VCS_CONFIGURED"); //$NON-NLS-1$
                rep.mVcsSharedBranch = pRs.getString("IND_VCS_SHARED_BRANCH"); //$NON-NLS-1$
                rep.mVcsRootPath = pRs.getString("VCS_ROOT_PATH"); //$NON-NLS-1$
            } catch (Exception e) {
                // the VCS_* columns do not exist in older repositories
            }
        }
    }

    private static class WorkRepositoryInfoQuery extends RepositoryInfoQuery {

        public WorkRepositoryInfoQuery(DataSource pDs) {
            super(pDs, "select * from SNP_LOC_REPW"); //$NON-NLS-1$
        }

        @Override
        protected void mapRepositoryInfo(RepositoryInfo rep, ResultSet pRs, int pRowNum) throws SQLException {
            super.mapRepositoryInfo(rep, pRs, pRowNum);
            try {
                rep.mVersionTimestamp = pRs.getString("VERSION_TIMESTAMP"); //$NON-NLS-1$
            } catch (Exception e) {
                // the VERSION_TIMESTAMP column does not exist in older repositories
            }
        }
    }

    private static class RepositoryInfoSource {
        private RepositoryInfoQuery mQuery;

        public RepositoryInfoSource(RepositoryInfoQuery pQuery) {
            mQuery = pQuery;
        }

        /**
         * Only the first row is used. An empty local repository table is a configuration error
         * rather than a null result.
         */
        public RepositoryInfo loadRepositoryInfo() {
            List<?> lst = mQuery.execute();
            if (lst.isEmpty()) {
                throw new UncategorizedConfigurationException(Messages.ERR_CONFIGURATION_LOCAL_REPOSITORY_TABLE_IS_EMPTY);
            }
            return (RepositoryInfo) lst.get(0);
        }
    }

    /**
     * A failed connection is rethrown. Any other data access failure, such as a missing table,
     * means the data source is not a master repository and returns false.
     */
    public static boolean isMasterRepository(DataSource pDataSource) {
        try {
            RepositoryInfo rep = new RepositoryInfoSource(new MasterRepositoryInfoQuery(pDataSource)).loadRepositoryInfo();
            return rep.isMasterRepository();
        } catch (CannotGetJdbcConnectionException e) {
            CoreLogger.LOGGER.log(OdiLevels.ERROR, "Master Repository JDBC Connect Failure", e); //$NON-NLS-1$
            throw e;
        } catch (DataAccessException e) {
            CoreLogger.LOGGER.log(OdiLevels.ERROR, "Master Repository Data Access Failure", e); //$NON-NLS-1$
            return false;
        }
    }

    /**
     * Unlike the master check, other data access failures return false without being logged.
     */
    public static boolean isWorkDevelopmentRepository(DataSource pDataSource) {
        try {
            RepositoryInfo rep = new RepositoryInfoSource(new WorkRepositoryInfoQuery(pDataSource)).loadRepositoryInfo();
            return rep.isWorkDevelopmentRepository();
        } catch (CannotGetJdbcConnectionException e) {
            CoreLogger.LOGGER.log(OdiLevels.ERROR, "Work Repository JDBC Connect Failure", e); //$NON-NLS-1$
            throw e;
        } catch (DataAccessException e) {
            return false;
        }
    }

    /**
     * <p>
     * The purpose of this method is to differentiate the Runtime Work Repository from the Development Work Repository.
     * </p>
     * 
     * @param pDataSource
     * @return true if the repository is a runtime work repository, otherwise false
     */
    public static boolean isWorkRuntimeRepository(DataSource pDataSource) {
        try {
            RepositoryInfo rep = new RepositoryInfoSource(new WorkRepositoryInfoQuery(pDataSource)).loadRepositoryInfo();
            return rep.isWorkRuntimeRepository();
        } catch (CannotGetJdbcConnectionException e) {
            CoreLogger.LOGGER.log(OdiLevels.ERROR, "Work Runtime Repository JDBC Connect Failure", e); //$NON-NLS-1$
            throw e;
        } catch (DataAccessException e) {
            return false;
        }
    }

    /**
     * This method verifies that the Work Development Repository is compliant with the current ODI Version.
     * 
     * @param pWorkRepository DataSource to the Work Development Repository
     * @return true if the repository if consistent, otherwise false
     * @throws DataAccessException
     */
    public static boolean isWorkDevelopmentRepositoryVersionConsistent(DataSource pWorkRepository) throws DataAccessException {
        // Compliance is checked on REP_VERSION for a development repository.
        if (!RepositoryVersions.isCompliantWithCurrentVersion(getWorkDevelopmentRepositoryVersion(pWorkRepository))) {
            return false;
        }
        return true;
    }

    /**
     * This method Returns the Work Development Repository version.
     * 
     * @param pWorkRepository DataSource to the Work Development Repository
     * @return Work Development Repository version
     * @throws DataAccessException
     */
    public static String getWorkDevelopmentRepositoryVersion(DataSource pWorkRepository) throws DataAccessException {
        RepositoryInfo rep = new RepositoryInfoSource(new WorkRepositoryInfoQuery(pWorkRepository)).loadRepositoryInfo();
        return rep.mRepositoryVersion;
    }

    /**
     * This method verifies that the runtime version required by the Runtime Work Repository is compliant with the
     * current version. Refer to {@link com.torrorix.repository.manager.RepositoryVersions} for more details on the
     * consistency check.
     * 
     * @param pWorkRepository DataSource to the Runtime Work Repository
     * @return true if the repository if consistent, otherwise false
     * @throws DataAccessException
     */
    public static boolean isWorkRuntimeRepositoryVersionConsistent(DataSource pWorkRepository) throws DataAccessException {
        // Compliance is checked on MIN_EXE_VERSION, the minimum runtime version, rather than
        // REP_VERSION.
        if (!RepositoryVersions.isCompliantWithCurrentVersion(getWorkRuntimeRepositoryVersion(pWorkRepository))) {
            return false;
        }
        return true;
    }

    /**
     * This method returns the minimum runtime version required by the Work Repository.
     * 
     * @param pWorkRepository DataSource to the Runtime Work Repository
     * @return Runtime Repository version level
     */
    public static String getWorkRuntimeRepositoryVersion(DataSource pWorkRepository) {
        RepositoryInfo rep = new RepositoryInfoSource(new WorkRepositoryInfoQuery(pWorkRepository)).loadRepositoryInfo();
        return rep.mRuntimeRequiredVersion;
    }

    /**
     * This method verifies that the Master Repository is compliant with the current ODI Version.
     * 
     * @param pMasterRepository DataSource to the Master Repository
     * @return true if the repository if consistent, otherwise false
     * @throws DataAccessException
     */
    public static boolean isMasterRepositoryVersionConsistent(DataSource pMasterRepository) throws DataAccessException {
        if (!RepositoryVersions.isCompliantWithCurrentVersion(getMasterRepositoryVersion(pMasterRepository))) {
            return false;
        }
        return true;
    }

    /**
     * This method provides the Master Repository's information.
     * 
     * @param pMasterRepository DataSource to the Master Repository
     * @return The Master Repository info as a RepositoryInfo
     */
    public static RepositoryInfo loadMasterRepositoryInfo(DataSource pMasterRepository) {
        return new RepositoryInfoSource(new MasterRepositoryInfoQuery(pMasterRepository)).loadRepositoryInfo();
    }

    /**
     * This method accesses the Work Repository information.
     * 
     * @param pWorkRepository DataSource to the Work Repository
     * @return The Work Repository info as a RepositoryInfo
     */
    public static RepositoryInfo loadWorkRepositoryInfo(DataSource pWorkRepository) {
        return new RepositoryInfoSource(new WorkRepositoryInfoQuery(pWorkRepository)).loadRepositoryInfo();
    }

    /**
     * This method returns the Master Repository version.
     * 
     * @param pMasterRepository DataSource to the Master Repository
     * @return Master Repository version
     */
    public static String getMasterRepositoryVersion(DataSource pMasterRepository) {
        RepositoryInfo rep = new RepositoryInfoSource(new MasterRepositoryInfoQuery(pMasterRepository)).loadRepositoryInfo();
        return rep.mRepositoryVersion;
    }

    /**
     * This method returns the Work Repository name.
     * 
     * @param pWorkRepository DataSource to the Work Repository
     * @return Work Repository name
     */
    public static String getWorkRepositoryName(DataSource pWorkRepository) {
        RepositoryInfo workRepInfo = new RepositoryInfoSource(new WorkRepositoryInfoQuery(pWorkRepository)).loadRepositoryInfo();

        return workRepInfo.mRepositoryName;
    }

    /**
     * This method returns the Binding Mode, TIMESTAMP when none is configured.
     * 
     * @return The binding mode
     */
    private static String getBindingMode() {

        String bindingMode = null;
        try {
            // First, retrieve the resource bundle
            ResourceBundle repositoriesBundle = ResourceBundle.getBundle(BINDING_PROPERTY_FILE);
            bindingMode = repositoriesBundle.getString(BINDING_PROPERTY);
        } catch (MissingResourceException e) {
            // If not, bind using timestamps
            bindingMode = TIMESTAMP_BINDING;
        }
        return bindingMode;
    }

    /**
     * <p>
     * Check if the binding is Ok or not.
     * </p>
     * 
     * <p>
     * Depending of the resource bundle property (oracle.odi.core.repository.binding), timestamps are used or not for
     * this comparison.
     * </p>
     * 
     * @param pWorkRemRep The (expected)Work Repository SnpRemRep
     * @param workRepositoryInfo The (real) information in the Work Repository
     * @throws RepositoriesNotBoundException if binding is not Ok.
     */
    public static void assertRepositoryBinding(SnpRemRep pWorkRemRep, RepositoryInfo workRepositoryInfo)
            throws RepositoriesNotBoundException {

        // Id and name must always match. The timestamp counts only when the binding mode is
        // TIMESTAMP, since && binds tighter than ||.
        boolean idMatch = pWorkRemRep.getRepId().getLongValue() == workRepositoryInfo.getRepositoryShortId();
        boolean nameMatch = pWorkRemRep.getRepName().equals(workRepositoryInfo.getRepositoryName());
        boolean timestampMatch = pWorkRemRep.getRepTimestamp().equals(workRepositoryInfo.getRepositoryTimestamp());

        if (!idMatch || !nameMatch || getBindingMode().equals(TIMESTAMP_BINDING) && !timestampMatch) {
            throw new RepositoriesNotBoundException(pWorkRemRep.getRepId().getLongValue(), pWorkRemRep.getRepName(),
                    pWorkRemRep.getRepTimestamp(), workRepositoryInfo.getRepositoryShortId(), workRepositoryInfo.getRepositoryName(),
                    workRepositoryInfo.getRepositoryTimestamp());
        }
    }

    /**
     * This is shared lazily created static state with no synchronization. Each caller releases its
     * definition in a finally block, so no data source outlives a single call.
     */
    private static DataSourceManager mDataSourceManager;

    /**
     * This method returns Work Repository version from the Work Development Repository.
     * 
     * @return The version of the Work Repository
     */
    public static String getWorkRepositoryVersion(String driverClass, String jdbcURL, String jdbcLogin, String jdbcPassword) {
        if (mDataSourceManager == null) {
            mDataSourceManager = new DataSourceManager();
        }
        DataSourceDefinition def = DataSourceDefinitionUtils.createDriverManagerDataSourceDefinition(jdbcURL, driverClass, jdbcLogin,
                jdbcPassword);
        try {
            DataSource ds = mDataSourceManager.getDataSource(def);
            return getWorkDevelopmentRepositoryVersion(ds);
        } finally {
            mDataSourceManager.release(def);
        }
    }

    /**
     * This method returns Master Repository version from the Master Repository.
     * 
     * @return The version of the Master Repository
     */
    public static String getMasterRepositoryVersion(String driverClass, String jdbcURL, String jdbcLogin, String jdbcPassword) {
        if (mDataSourceManager == null) {
            mDataSourceManager = new DataSourceManager();
        }
        DataSourceDefinition def = DataSourceDefinitionUtils.createDriverManagerDataSourceDefinition(jdbcURL, driverClass, jdbcLogin,
                jdbcPassword);
        try {
            DataSource ds = mDataSourceManager.getDataSource(def);
            return getMasterRepositoryVersion(ds);
        } finally {
            mDataSourceManager.release(def);
        }
    }

    /**
     * This method reads whether the work repository is in legacy id compatible mode.
     * 
     * @param driverClass is the Java Driver Class allowing connection to the RDBMS
     * @param jdbcURL is the Java URL allowing connection to the database
     * @param jdbcLogin is the user credential
     * @param jdbcPassword is the user credential
     * @return whether work repository is in legacy mode or not
     */
    public static boolean isWorkRepositoryLegacyMode(String driverClass, String jdbcURL, String jdbcLogin, String jdbcPassword) {
        if (mDataSourceManager == null) {
            mDataSourceManager = new DataSourceManager();
        }
        DataSourceDefinition def = DataSourceDefinitionUtils.createDriverManagerDataSourceDefinition(jdbcURL, driverClass, jdbcLogin,
                jdbcPassword);
        try {
            DataSource ds = mDataSourceManager.getDataSource(def);

            RepositoryInfo rep = new RepositoryInfoSource(new WorkRepositoryInfoQuery(ds)).loadRepositoryInfo();
            return rep.isLegacyCompatibleMode();

        } finally {
            mDataSourceManager.release(def);
        }
    }

    /**
     * This method reads whether the master repository is in legacy id compatible mode.
     * 
     * @param driverClass is the Java Driver Class allowing connection to the RDBMS
     * @param jdbcURL is the Java URL allowing connection to the database
     * @param jdbcLogin is the user credential
     * @param jdbcPassword is the user credential
     * @return whether master repository is in legacy mode or not
     */
    public static boolean isMasterRepositoryLegacyMode(String driverClass, String jdbcURL, String jdbcLogin, String jdbcPassword) {
        if (mDataSourceManager == null) {
            mDataSourceManager = new DataSourceManager();
        }
        DataSourceDefinition def = DataSourceDefinitionUtils.createDriverManagerDataSourceDefinition(jdbcURL, driverClass, jdbcLogin,
                jdbcPassword);
        try {
            DataSource ds = mDataSourceManager.getDataSource(def);
            RepositoryInfo rep = new RepositoryInfoSource(new MasterRepositoryInfoQuery(ds)).loadRepositoryInfo();
            return rep.isLegacyCompatibleMode();
        } finally {
            mDataSourceManager.release(def);
        }
    }

    /**
     * This method attaches a work repository (WorkRepo) to an existing target master repository (MasterRepo).
     * <p>
     * During attaching, this method updates the version_timestamp of the Work Repository, with the timestamp of the
     * Master Repository
     * </p>
     * 
     * @param pOdiInstance OdiInstance to use
     * @param pJavaDriver is the Java Driver Class allowing connection to the RDBMS
     * @param pJavaUrl is the Java URL allowing connection to the database
     * @param pUserName is the user credential
     * @param pPass is the user credential
     * @param pTechnologyName Technology name of the reference work repo technology
     */
    public static void attachWorkRepository(OdiInstance pOdiInstance, String pJavaDriver, String pJavaUrl, String pUserName,
            String pPass, TechnologyName pTechnologyName) throws InvalidRepositoryAccessApiUsageException,
            WorkRepositoryAlreadyAttachedException {
        // With no callback, attaching a work repository that is already bound to another master
        // throws WorkRepositoryAlreadyAttachedException(false).
        attachWorkRepository(pOdiInstance, pJavaDriver, pJavaUrl, pUserName, pPass, pTechnologyName, null);
    }

    public static interface YesOrNo {
        public boolean yes(Object[] context);
    }

    /**
     * @param pOdiInstance OdiInstance to use
     * @param pJavaDriver is the Java Driver Class allowing connection to the RDBMS
     * @param pJavaUrl is the Java URL allowing connection to the database
     * @param pUserName is the user credential
     * @param pPass is the user credential
     * @param yesOrNo is a callback in order to know if we have to continue if work repo is attached to another master
     *            repo
     */
    public static void attachWorkRepository(OdiInstance pOdiInstance, String pJavaDriver, String pJavaUrl, String pUserName,
            String pPass, TechnologyName pTechnologyName, YesOrNo yesOrNo) throws InvalidRepositoryAccessApiUsageException,
            WorkRepositoryAlreadyAttachedException {
        attachWorkRepository(pOdiInstance, pJavaDriver, pJavaUrl, pUserName, pPass, (String) null, pTechnologyName, yesOrNo);
    }

    /**
     * @param pOdiInstance OdiInstance to use
     * @param pJavaDriver is the Java Driver Class allowing connection to the RDBMS
     * @param pJavaUrl is the Java URL allowing connection to the database
     * @param pUserName is the user credential
     * @param pPass is the user credential
     * @param pRepName the name of the work repository
     * @param yesOrNo is a callback in order to know if we have to continue if work repo is attached to another master
     *            repo
     */
    public static void attachWorkRepository(OdiInstance pOdiInstance, String pJavaDriver, String pJavaUrl, String pUserName,
            String pPass, String pRepName, TechnologyName pTechnologyName, YesOrNo yesOrNo)
            throws InvalidRepositoryAccessApiUsageException, WorkRepositoryAlreadyAttachedException {
        if (mDataSourceManager == null) {
            mDataSourceManager = new DataSourceManager();
        }
        int repId;
        String repGUId;
        String repName;
        DataSourceDefinition def = DataSourceDefinitionUtils.createDriverManagerDataSourceDefinition(pJavaUrl, pJavaDriver, pUserName,
                pPass);

        try {
            DataSource ds = mDataSourceManager.getDataSource(def);
            RepositoryInfo rep = new RepositoryInfoSource(new WorkRepositoryInfoQuery(ds)).loadRepositoryInfo();

            repId = rep.getRepositoryShortId();
            repGUId = rep.getGlobalId();
            // A null name means the work repository's own stored name is used for the attachment.
            repName = pRepName == null ? rep.getRepositoryName() : pRepName;
        } finally {
            mDataSourceManager.release(def);
        }
        attachWorkRepository(pOdiInstance, pJavaDriver, pJavaUrl, pUserName, pPass, repId, repGUId, repName, pTechnologyName,
                yesOrNo);
    }

    /**
     * This method attaches a work repository (WorkRepo) to an existing target master repository (MasterRepo).
     * <p>
     * During attaching, this method updates the version_timestamp of the Work Repository, with the timestamp of the
     * Master Repository
     * </p>
     * 
     * @param pOdiInstance OdiInstance to use
     * @param pJavaDriver is the Java Driver Class allowing connection to the RDBMS
     * @param pJavaUrl is the Java URL allowing connection to the database
     * @param pUserName is the user credential
     * @param pPass is the user credential
     * @param pRepShortId Short identifier of the Work Repository
     * @param pRepGUID Global unique Identifier of the Work Repository
     * @param pRepName Name of the Work Repository as it will be attached
     * @param pTechnologyName Technology name of the reference work repo technology
     * @param yesOrNo is a callback in order to know if we have to continue if work repo is attached to another master
     *            repo
     * @throws InvalidRepositoryAccessApiUsageException Repository is already attached or illegal definition
     */
    public static void attachWorkRepository(final OdiInstance pOdiInstance, final String pJavaDriver, final String pJavaUrl,
            final String pUserName, final String pPass, final int pRepShortId, final String pRepGUID, final String pRepName,
            final TechnologyName pTechnologyName, final YesOrNo yesOrNo) throws InvalidRepositoryAccessApiUsageException,
            WorkRepositoryAlreadyAttachedException {
        try {

            new TransactionTemplate(pOdiInstance.getTransactionManager(), new DefaultTransactionDefinition())
                    .execute(new TransactionCallbackWithoutResult() {
                        @Override
                        protected void doInTransactionWithoutResult(ITransactionStatus pStatus) {
                            new DwgObjectTemplate(pOdiInstance).execute(new IMasterRepositoryDwgObjectCallback() {
                                @SuppressWarnings("unchecked")
                                public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository) {
                                    try {
                                        Set<String> techIntNames = new HashSet<String>();
                                        techIntNames.add(TechnologyNameUtils.getTechIntName(pTechnologyName));
                                        // Only the first technology found for the name is used. No
                                        // match throws ArrayIndexOutOfBoundsException, which is
                                        // wrapped by the outer handler.
                                        @SuppressWarnings("rawtypes")
                                        SnpTechno creationTechno = (SnpTechno) SnpTechno.getAllTechnosFromTechIntNames(techIntNames,
                                                pMasterRepository, pMasterRepository, pSecurityToken).toArray()[0];
                                        // build and fill snpconnect objects
                                        SnpConnect connect = new SnpConnect(pSecurityToken);
                                        connect.setRepositoryConnection(pMasterRepository);
                                        connect.setSecurityConnection(pMasterRepository);
                                        // A new connection id is taken from the master sequence.
                                        // The connection itself is saved only if the attach
                                        // reaches connect.insert().
                                        connect.setIConnect(connect.computeNextId());
                                        connect.setITechno(creationTechno.getITechno());
                                        connect.setConnectType("R");
                                        connect.setJavaUrl(pJavaUrl);
                                        connect.setJavaDriver(pJavaDriver);
                                        connect.setUserName(pUserName);
                                        // The password is stored encoded in the master repository,
                                        // never as the raw value.
                                        connect.setPass(DwgObject.snpsEncode(pPass, pOdiInstance));
                                        connect.setConName(pRepName);
                                        connect.setBatchUpdateSize(new DbInt((long) 30));
                                        connect.setFetchArrayServ(new DbInt((long) 30));

                                        // Creation of the connection
                                        IDwgConnectConnectionCreator dwgConnectionCreator = new DwgConnectConnectionCreatorImpl(
                                                pOdiInstance);
                                        DwgConnectConnection remoteConnection = dwgConnectionCreator
                                                .createDwgConnectConnection(connect);
                                        try {
                                            // read SnpLocRepw.
                                            SnpLocRepw locRepW = SnpLocRepw.getWorkLocRep(remoteConnection, pMasterRepository,
                                                    pSecurityToken);
                                            // Check repository timestamp (?must be the saved one?)
                                            String repTime = locRepW.getRepTimestamp();

                                            SnpRemRep remRep = null;
                                            Vector<SnpRemRep> remRepList = null;

                                            // This opens a separate short-lived connection on the
                                            // same credentials, outside the work transaction, to
                                            // read IND_LEGACY_ID_COMP.
                                            boolean legacyMode = RepositoryUtils.isWorkRepositoryLegacyMode(pJavaDriver, pJavaUrl,
                                                    pUserName, pPass);

                                            // check number collision with the master repository

                                            remRepList = SnpRemRep.getObjectLst(new SnpsParam[] { new SnpsParam(pRepShortId,
                                                    Types.NUMERIC) }, pMasterRepository, pMasterRepository, pSecurityToken,
                                                    "REP_ID=:REP_ID");
                                            // This records whether the work repository's short id
                                            // already exists in the master. The later renumbering
                                            // decision depends on it, even when the GUID lookup
                                            // below replaces remRepList.
                                            boolean isIdMatchingWithMasterRepo = remRepList.size() > 0;

                                            // Outside legacy mode, collision is judged by GUID
                                            // rather than short id. A short id clash alone then
                                            // leads to renumbering instead of an error.
                                            if (!legacyMode) {
                                                remRepList = SnpRemRep.getObjectLst(new SnpsParam[] { new SnpsParam(pRepGUID,
                                                        Types.VARCHAR) }, pMasterRepository, pMasterRepository,
                                                        pSecurityToken, "REP_GUID=:REP_GUID");
                                            }
                                            if (remRepList.size() > 0) {
                                                remRep = remRepList.get(0);
                                                // A match whose stored timestamp equals the work
                                                // repository's own timestamp means the same
                                                // repository is already attached. Any other match is
                                                // a different repository using that id or name.
                                                if (repTime != null && repTime.equals(remRep.getRepTimestamp())) {
                                                    // the repository was already attached
                                                    throw new WorkRepositoryAlreadyAttachedException(true);
                                                } else {
                                                    // the repository id is used for another repository.
                                                    throw new InvalidRepositoryAccessApiUsageException(
                                                            Messages.ERR_REPOSITORY_ILLEGAL_ID_NAME, legacyMode ? pRepShortId : pRepGUID,
                                                            pRepName);
                                                }
                                            }

                                            // check name collision with the master repository
                                            remRepList = SnpRemRep.getObjectLst(new SnpsParam[] { new SnpsParam(pRepName,
                                                    Types.VARCHAR) }, pMasterRepository, pMasterRepository, pSecurityToken,
                                                    "REP_NAME=:REP_NAME");
                                            if (remRepList.size() > 0) {
                                                remRep = remRepList.get(0);
                                                if (repTime != null && repTime.equals(remRep.getRepTimestamp())) {
                                                    // the repository was already attached
                                                    throw new WorkRepositoryAlreadyAttachedException(true);
                                                } else {
                                                    // the repository name is used for another repository.
                                                    throw new InvalidRepositoryAccessApiUsageException(
                                                            Messages.ERR_REPOSITORY_ILLEGAL_ID_NAME, legacyMode ? pRepShortId : pRepGUID,
                                                            pRepName);
                                                }
                                            }

                                            // creating a new SnpRemRep object related to the repository
                                            remRep = new SnpRemRep(pSecurityToken);
                                            remRep.setRepositoryConnection(pMasterRepository);
                                            remRep.setSecurityConnection(pMasterRepository);
                                            remRep.setIConnect(connect.getIConnect());

                                            String masterRepositoryTimestamp = SnpLocRep.getMasterLocRep(pMasterRepository,
                                                    pMasterRepository, pSecurityToken).getRepTimestamp();

                                            // detect if the work repository has already been attached to another master repository
                                            if (locRepW.getVersionTimestamp() != null
                                                    && !locRepW.getVersionTimestamp().equals(masterRepositoryTimestamp)) {
                                                if (yesOrNo == null) {
                                                    throw new WorkRepositoryAlreadyAttachedException(false);
                                                } else {
                                                    if (!yesOrNo.yes(new Object[] { pRepName })) {
                                                        return null;
                                                    }
                                                }
                                            }
                                            // changing repository name and version_timestamp in the wkr repository.
                                            locRepW.setRepName(pRepName);
                                            locRepW.setVersionTimestamp(masterRepositoryTimestamp);
                                            boolean reNumbered = false;

                                            // If work repository number is colliding with a master repository number
                                            // Renumbering of the work repository unless it is
                                            // in legacy mode
                                            if (isIdMatchingWithMasterRepo && !legacyMode) {
                                                updateWorkRepositoryWithNewRepositoryId(remoteConnection, locRepW, remRep
                                                        .computeNextId().getLongValue());
                                                reNumbered = true;
                                            }
                                            // In legacy mode the work repository's short id must
                                            // equal the requested one, because no renumbering was
                                            // attempted.
                                            if (locRepW.getRepShortId().getLongValue() != pRepShortId && legacyMode) {
                                                // renumbering is not supported in legacy mode
                                                throw new NotImplementedException("Unable To Renumber Work Repository in Legacy mode");
                                            }

                                            // set repository characteristics for snpRemRep object
                                            remRep.setRepId(locRepW.getRepShortId());
                                            remRep.setRepName(locRepW.getRepName());
                                            remRep.setRepTimestamp(locRepW.getRepTimestamp());
                                            remRep.setRepType(locRepW.getRepType());
                                            remRep.setRepGuid(locRepW.getGlobalId());

                                            // update the version_timestamp of the work on the work repository
                                            // and save it on the master repository
                                            if (!reNumbered)
                                                locRepW.update();
                                            connect.insert();
                                            // snpRemRep saved to master repository
                                            remRep.insert();

                                            // Ciphered data re-encryption, check if encryption keys of snp_loc_repw and snp_loc_rep matching
                                            // if not, update all ciphered data in work development repository & run-time repository.
                                            if (!isEncryptionKeysMatching(pMasterRepository, remoteConnection, pSecurityToken)) {
                                                // configure decoder for source and target repository
                                                // source (m=w, d=r) repository have same encryption as master repository.
                                                IOdiCipher decoder = CipherFactory.getOdiCipherWithoutOdiInstance(
                                                        remoteConnection.getConnectConnection().getdBConnection(), false);
                                                // set snp_loc_repw encryption info to master (w=m)
                                                setWorkEncryptionInfo(pMasterRepository.getConnectConnection(), remoteConnection.getConnectConnection());
                                                // configure encoder for runtime repository. (r=w)
                                                IOdiCipher encoder = CipherFactory.getOdiCipherWithoutOdiInstance(
                                                        remoteConnection.getConnectConnection().getdBConnection(), false);
                                                // check repository type
                                                if (isWorkDevelopmentRepository(remoteConnection.getDataSource())) {
                                                    // dev (w->w) repository
                                                    CipherTextMigrationUtility.migrateWorkRepositoryCipherTextData(remoteConnection,
                                                            decoder, decoder, encoder, null);
                                                }
                                                // run-time repository ( m->r, d->r, r->r)
                                                CipherTextMigrationUtility.migrateRuntimeRepositoryCipherTextData(remoteConnection,
                                                        decoder, decoder, encoder, null);
                                            }

                                            // Every change to the work repository is made on one
                                            // work-side connection: the name, the version
                                            // timestamp, renumbering and the re-encrypted data.
                                            // That connection is committed here, once, and rolled
                                            // back on any failure. The inserts into the master go
                                            // through the surrounding transaction template
                                            // instead, so the two databases are not committed
                                            // atomically.
                                            remoteConnection.getConnectConnection().getdBConnection().commit();
                                        } catch (Throwable e) {
                                            remoteConnection.getConnectConnection().getdBConnection().rollback();
                                            throw e;
                                        } finally {
                                            remoteConnection.getConnectConnection().disconnect();
                                        }
                                    } catch (Throwable e) {
                                        if (e instanceof RuntimeException) {
                                            throw (RuntimeException) e;
                                        } else {
                                            throw new OdiRuntimeException(e);
                                        }
                                    }
                                    return null;
                                }
                            });
                        }
                    });
        } catch (RuntimeException re) {
            Throwable c = re.getCause();
            if (c == null) {
                throw re;
            }
            throw new UncategorizedRepositoryAccessException(c);
        }
    }

    /**
     * This method compares the encryption details in snp_loc_repw and snp_loc_rep.
     * Returns true if they are matching, otherwise false.
     *
     * @param masterRepoConnection is the DwgConnectConnection to Master Repository.
     * @param workRepoConnection is the DwgConnectConnection to Work Repository.
     * @return true if matching, otherwise false.
     * @throws Exception
     */
    private static boolean isEncryptionKeysMatching(DwgConnectConnection masterRepoConnection,
            DwgConnectConnection workRepoConnection, DwgSecurityManager pSecurityToken) throws Exception {
        SnpLocRepw locRepW = SnpLocRepw.getWorkLocRep(workRepoConnection, masterRepoConnection, pSecurityToken);
        SnpLocRep locRep = SnpLocRep.getMasterLocRep(masterRepoConnection, masterRepoConnection, pSecurityToken);

        // All four fields must match. A null ENC_ALG, ENC_IV, ENC_KEY or ENC_KEY_LEN on the work
        // side throws a NullPointerException rather than returning false.
        if (locRepW.getEncAlg().equals(locRep.getEncAlg()) && locRepW.getEncIv().equals(locRep.getEncIv()) && locRepW.getEncKey().equals(locRep.getEncKey()) && locRepW.getEncKeyLen().equals(locRep.getEncKeyLen()))
        {
            return true;
        }
        return false;
    }

    /**
     * This method copies the master repository encryption details into the work repository.
     *
     * @param masterRepositoryConneciton master repository connection object
     * @param workRepositoryConnection work repository connection object
     * @throws SQLException incase of any SQL issue
     * @throws SnpsQueryException
     */
    private static void setWorkEncryptionInfo(SnpsConnection masterRepositoryConneciton, SnpsConnection workRepositoryConnection) throws SQLException, SnpsQueryException {
        // Get the encryption info from master repository
        Hashtable encAlg = getEncAlgoInfoFromMasterRepos(masterRepositoryConneciton);
        // Set the encryption info into the work repository
        SnpsQuery updateStmt = new SnpsQuery();
        updateStmt.setDbConnection(workRepositoryConnection);

        // The master values are concatenated straight into the SQL text, so a null ENC_KEY or
        // ENC_IV (keys left out of the map) is written as the literal four-letter string null
        // inside quotes. The statement has no WHERE clause, so it rewrites every row of
        // SNP_LOC_REPW.
        String request = "UPDATE SNP_LOC_REPW SET ENC_ALG = '" + (String) encAlg.get("ENC_ALG") + "'  , ENC_KEY_LEN = " +
            ((Integer) encAlg.get("ENC_KEY_LEN")).intValue();
        request = request + ", ENC_KEY= '" + (String) encAlg.get("ENC_KEY") + "'";
        request = request + ", ENC_IV= '" + (String) encAlg.get("ENC_IV") + "'";

        updateStmt.setSqlTxt(request);
        updateStmt.executeUpdate();
        updateStmt.close();
    }

    /**
     * This method will retrieve the encryption details (alg, iv, key and key len) used by the master repository.
     *
     * @param masterRepositoryConnection is the Master Repo Connection
     * @return Hashtable containing the encryption details
     */
    private static Hashtable getEncAlgoInfoFromMasterRepos(SnpsConnection masterRepositoryConnection) throws SQLException, SnpsQueryException {
        Hashtable encAlgs = new Hashtable();
        SnpsQuery query = new SnpsQuery();
        String encAlg = null;
        String encKey = null;
        String encIV = null;

        query.setDbConnection(masterRepositoryConnection);
        try {
            query.setSqlTxt("select ENC_ALG, ENC_KEY_LEN, ENC_KEY, ENC_IV from SNP_LOC_REP");
            ResultSet rs = query.executeQuery();

            if (rs.next()) {
                encAlg = rs.getString(1);
                int encKeyLen = rs.getInt(2);
                encKey = rs.getString(3);
                encIV = rs.getString(4);

                encAlgs.put("ENC_ALG", encAlg);
                encAlgs.put("ENC_KEY_LEN", new Integer(encKeyLen));
                if (encKey != null) {
                    encAlgs.put("ENC_KEY", encKey);
                }
                if (encIV != null) {
                    encAlgs.put("ENC_IV", encIV);
                }
            }
        } finally {
            query.close();
        }
        return encAlgs;
    }

    /**
     * change repository ID to the new one in the repository database structre.
     * 
     * @param workRepositoryConnection opened connection : work repository.
     * @param locRepW the work repository local definition
     * @param newRepositoryId New repository ID
     * @throws Exception
     */
    @SuppressWarnings("unchecked")
    protected static void updateWorkRepositoryWithNewRepositoryId(DwgConnectConnection workRepositoryConnection, SnpLocRepw locRepW,
            long newRepositoryId) throws SecurityAccessException, Exception {
        DbInt oldRepositoryID = locRepW.getRepShortId();
        String oldGUID = locRepW.getGlobalId();
        // Prevents stupid Unique constraint exception.
        locRepW.setGlobalId("");
        locRepW.update();

        // set state to initial state for reinsertion
        locRepW.setInitialState(DwgObject.STATE_NEW);

        // Restore the old GUID
        locRepW.setGlobalId(oldGUID);
        locRepW.setRepShortId(new DbInt(newRepositoryId));

        // insert wkr repository with new work repository id
        locRepW.insert();

        // Import history rows pointing at the old id are moved to the new id before the old local
        // row is deleted.
        String sql = "UPDATE SNP_IMPORT_REP \t SET REP_SHORT_ID=:REP_NEW_SHORT_ID WHERE REP_SHORT_ID=:REP_OLD_SHORT_ID";
        SnpsQuery snpQuery = new SnpsQuery();

        try {
            snpQuery.setDbConnection(workRepositoryConnection.getConnectConnection());
            snpQuery.setSqlTxt(sql);
            snpQuery.addParam(newRepositoryId, 2, "REP_NEW_SHORT_ID"); //$NON-NLS-1$
            snpQuery.addParam(oldRepositoryID.getLongValue(), 2, "REP_OLD_SHORT_ID"); //$NON-NLS-1$
            snpQuery.executeUpdate();

        } finally {
            snpQuery.close();
        }
        // remove the entry for work repository with old work repository id
        Vector<SnpLocRepw> locRepwList = SnpLocRepw.getObjectLst(
                new SnpsParam[] { new SnpsParam(oldRepositoryID, Types.NUMERIC) },
                locRepW.getRepositoryConnection(), locRepW.getSecurityConnection(), locRepW.getSecurityToken(),
                "REP_SHORT_ID=:REP_SHORT_ID");
        // This expects the old row to still exist. An empty list throws IndexOutOfBoundsException.
        locRepwList.get(0).delete();

    }

    /**
     * Check if master repo used at attach time is the repo linked to this work repo
     * 
     * @param pOdiInstance OdiInstance to use
     * @param pJavaDriver is the Java Driver Class allowing connection to the RDBMS
     * @param pJavaUrl is the Java URL allowing connection to the database
     * @param pUserName is the user credential
     * @param pPass is the user credential
     * @param pTechnologyName Technology name of the reference work repo technology
     */
    public static boolean workReposAttachedToAnotherMaster(final OdiInstance pOdiInstance, final String pJavaDriver, final String pJavaUrl,
            final String pUserName, final String pPass, final TechnologyName pTechnologyName)
            throws InvalidRepositoryAccessApiUsageException {
        try {
            Boolean res = (Boolean) new DwgObjectTemplate(pOdiInstance).execute(new IMasterRepositoryDwgObjectCallback() {
                @SuppressWarnings("unchecked")
                public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository) {
                    try {
                        Set<String> techIntNames = new HashSet<String>();
                        techIntNames.add(TechnologyNameUtils.getTechIntName(pTechnologyName));
                        @SuppressWarnings("rawtypes")
                        SnpTechno creationTechno = (SnpTechno) SnpTechno.getAllTechnosFromTechIntNames(techIntNames,
                                pMasterRepository, pMasterRepository, pSecurityToken).toArray()[0];
                        // build and fill snpconnect objects
                        SnpConnect connect = new SnpConnect(pSecurityToken);
                        connect.setRepositoryConnection(pMasterRepository);
                        connect.setSecurityConnection(pMasterRepository);
                        connect.setIConnect(connect.computeNextId());
                        connect.setITechno(creationTechno.getITechno());
                        connect.setConnectType("R");
                        connect.setJavaUrl(pJavaUrl);
                        connect.setJavaDriver(pJavaDriver);
                        connect.setUserName(pUserName);
                        connect.setPass(DwgObject.snpsEncode(pPass, pOdiInstance));
                        // This connection definition is never inserted. It exists only to open the
                        // work repository for this check.
                        connect.setConName("TEST_REP_CONN"); //$NON-NLS-1$
                        connect.setBatchUpdateSize(new DbInt((long) 30));
                        connect.setFetchArrayServ(new DbInt((long) 30));

                        // Creation of the connection
                        IDwgConnectConnectionCreator dwgConnectionCreator = new DwgConnectConnectionCreatorImpl(pOdiInstance);
                        DwgConnectConnection remoteConnection = dwgConnectionCreator.createDwgConnectConnection(connect);
                        try {
                            // read SnpLocRepw.
                            SnpLocRepw locRepW = SnpLocRepw.getWorkLocRep(remoteConnection, pMasterRepository, pSecurityToken);
                            // Check repository timestamp (?mustn't be the saved one?)
                            locRepW.getRepTimestamp();
                            String masterRepositoryTimestamp = SnpLocRep.getMasterLocRep(pMasterRepository, pMasterRepository,
                                    pSecurityToken).getRepTimestamp();

                            // detect if the work repository has already been attached to another master repository
                            if (locRepW.getVersionTimestamp() != null
                                    && !locRepW.getVersionTimestamp().equals(masterRepositoryTimestamp)) {
                                return true;
                            } else {
                                return false;
                            }
                        } finally {
                            remoteConnection.getConnectConnection().disconnect();
                        }
                    } catch (Throwable e) {
                        if (e instanceof RuntimeException) {
                            throw (RuntimeException) e;
                        } else {
                            throw new OdiRuntimeException(e);
                        }
                    }
                }
            });
            return res;
        } catch (RuntimeException re) {
            Throwable c = re.getCause();
            if (c == null) {
                throw re;
            }
            throw new UncategorizedRepositoryAccessException(c);
        }
    }

    /**
     * The temporary connection's password is encoded the same way as the stored connections. The
     * connection the manager created is always released.
     */
    public SnpLocRepw checkRepositoryExistence(DwgSecurityManager securityToken, DwgConnectConnection mastConn, String javaDriver, String javaUrl,
            String userName, String password) throws SQLException {
        // build the temp snpconnect from wizard parameter
        SnpConnect tempConnect = new SnpConnect(securityToken);
        tempConnect.setSecurityConnection(mastConn);
        tempConnect.setRepositoryConnection(mastConn);
        tempConnect.setJavaDriver(javaDriver);
        tempConnect.setJavaUrl(javaUrl);
        tempConnect.setUserName(userName);
        tempConnect.setPass(DwgObject.snpsEncode(password, securityToken.getOdiInstance()));
        RepositoryManager repositoryManager = new RepositoryManager(tempConnect, mastConn, securityToken);
        try {
            SnpLocRepw snpLocRepw = repositoryManager.testWorkRepositoryExistence(); // This will verify for work repository existing in
                                                                                     // another top
            return snpLocRepw;
        } finally {
            repositoryManager.disconnectCreatedConnection();
        }
    }

    /**
     * This method will retrieve the work repository jdbc password from work repository database.
     * 
     * @param pDesignRepoConnection work repository connection
     * @return work repository password
     * @throws SQLException
     * @throws SnpsQueryException
     */
    public static String getWorkRepositoryPassword(DwgConnectConnection pDesignRepoConnection) throws SQLException, SnpsQueryException {
        return RepositoryManager.getWorkRepositoryPassword(pDesignRepoConnection);
    }

    /**
     * This method will retrieve the work repository name from work repository database.
     * 
     * @param pDesignRepoConnection work repository connection
     * @return work repository name
     * @throws SQLException
     * @throws SnpsQueryException
     */
    public static String getWorkRepositoryName(DwgConnectConnection pDesignRepoConnection) throws SQLException, SnpsQueryException {
        return RepositoryManager.getWorkRepositoryName(pDesignRepoConnection);
    }

    /**
     * This method will retrieve the work repository id from work repository database.
     * 
     * @param pDesignRepoConnection work repository connection
     * @return work repository (short)id
     * @throws SQLException
     * @throws SnpsQueryException
     */
    public static int getWorkRepositoryId(DwgConnectConnection pDesignRepoConnection) throws SQLException, SnpsQueryException {
        return RepositoryManager.getWorkRepositoryId(pDesignRepoConnection);
    }

    /**
     * Sets the Work repository legacy compatible mode.
     * 
     * @param pDesignRepoConnection work repository connection
     * @param comp
     * @throws SQLException
     * @throws SnpsQueryException
     */
    public static void setWorkRepositoryLegacyIdMode(DwgConnectConnection pDesignRepoConnection, boolean comp) throws SQLException,
            SnpsQueryException {
        RepositoryManager.setWorkRepositoryLegacyIdMode(pDesignRepoConnection, comp);
    }

    /**
     * Get a pooled DataSource for the provided connection information.
     * 
     * @param pDriver
     * @param pUrl
     * @param pUser
     * @param pPassword
     * @return A pooled DataSource.
     */
    public static DataSource getPooledDataSource(String pDriver, String pUrl, String pUser, String pPassword) {
        // A null password throws NullPointerException in toCharArray.
        return getPooledDataSource(pDriver, pUrl, null, pUser, pPassword.toCharArray());
    }

    /**
     * Get a pooled DataSource for the provided connection information.
     * 
     * @param pDriver
     * @param pUrl
     * @param pEdition
     * @param pUser
     * @param pPassword
     * @return A pooled DataSource.
     */
    public static DataSource getPooledDataSource(String pDriver, String pUrl, String pEdition, String pUser, String pPassword) {
        return getPooledDataSource(pDriver, pUrl, pEdition, pUser, pPassword.toCharArray());
    }

    /**
     * Get a pooled DataSource for the provided connection information.
     * 
     * @param pDriver
     * @param pUrl
     * @param pUser
     * @param pPassword
     * @return A pooled DataSource.
     */
    public static DataSource getPooledDataSource(String pDriver, String pUrl, String pUser, char[] pPassword) {
        return getPooledDataSource(pDriver, pUrl, null, pUser, pPassword);
    }

    /**
     * Get a pooled DataSource for the provided connection information.
     * 
     * @param pDriver
     * @param pUrl
     * @param pEdition
     * @param pUser
     * @param pPassword
     * @return A pooled DataSource.
     */
    public static DataSource getPooledDataSource(String pDriver, String pUrl, String pEdition, String pUser, char[] pPassword) {
        // Each call creates its own DataSourceManager and pool. The pool is not released here, so
        // ownership passes to the caller.
        DataSourceManager dsm = new DataSourceManager(30);
        DataSourceDefinition definition = DataSourceDefinitionUtils.createDriverManagerDataSourceDefinition(pUrl, pDriver, pUser,
                String.valueOf(pPassword));
        definition.setEdition(pEdition);
        new UcpDataSourceDefinitionCustomizer(new PoolingAttributes()).customize(definition);

        return dsm.getDataSource(definition);
    }

    /**
     * Get a pooled DataSource for the provided connection information.
     * 
     * @param pDriver
     * @param pUrl
     * @param pEdition
     * @param props : Properties object containing username and password
     * @return A pooled DataSource.
     */
    public static DataSource getPooledDataSource(String pDriver, String pUrl, String pEdition, Properties props) {
        DataSourceManager dsm = new DataSourceManager(30);
        DataSourceDefinition definition = DataSourceDefinitionUtils.createDriverManagerDataSourceDefinition(pUrl, pDriver, props, null);
        // A null edition is skipped, so the definition keeps its default. The char[] overload sets
        // it even when it is null.
        if (pEdition != null) {
            definition.setEdition(pEdition);
        }
        new UcpDataSourceDefinitionCustomizer(new PoolingAttributes()).customize(definition);

        return dsm.getDataSource(definition);
    }

    /**
     * <p>
     * Check if the work repository is attached to the master repository or not.
     * </p>
     * 
     * @param masterRepoConnection : DwgConnectConnection to the Master Repository
     * @param workRepoConnection : DwgConnectConnection to the Work Repository
     * @param pSecurityToken the security manager
     * @return true if the work repository version timestamp matches the master repository timestamp
     * @throws Exception
     */
    public static boolean isWorkRepositoryAttached(DwgConnectConnection masterRepoConnection, DwgConnectConnection workRepoConnection,
            DwgSecurityManager pSecurityToken) throws Exception {
        SnpLocRepw locRepW = SnpLocRepw.getWorkLocRep(workRepoConnection, masterRepoConnection, pSecurityToken);
        SnpLocRep locRep = SnpLocRep.getMasterLocRep(masterRepoConnection, masterRepoConnection, pSecurityToken);
        // A null version timestamp on the work side throws a NullPointerException instead of
        // returning false.
        return locRepW.getVersionTimestamp().equals(locRep.getRepTimestamp());
    }

}
