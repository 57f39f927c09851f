package com.torrorix.repository.manager;

import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.DwgUpdateObjectDb;
import com.torrorix.dwg.ExportEventManager;
import com.torrorix.dwg.ICheckImportRepCoherenceCallback;
import com.torrorix.dwg.IExportCoherenceCallback;
import com.torrorix.dwg.ImportEventManager;
import com.torrorix.dwg.ImportFileSupport;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpConnect;
import com.torrorix.dwg.dbobj.SnpLocRepw;
import com.torrorix.dwg.dbobj.SnpProfile;
import com.torrorix.dwg.dbobj.SnpRemRep;
import com.torrorix.dwg.dbobj.SnpTechno;
import com.torrorix.dwg.dbobj.SnpUser;
import com.torrorix.dwg.xml.DwgXmlObjectParser;
import com.torrorix.repository.ITableModel;
import com.torrorix.repository.RepositorySequenceUtils;
import com.torrorix.repository.TableModel;
import com.torrorix.repository.manager.upgrade.IUpgradeValidationObject;
import com.torrorix.repository.manager.upgrade.RepositoryVersionUtils;
import com.torrorix.repository.manager.upgrade.UpgradeValidationObject;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsConnection;
import com.torrorix.sql.SnpsParam;
import com.torrorix.tools.core.SnpsStringTools;
import com.torrorix.tools.xml.SnpsXmlObjectParser.OdiXsdSchema;
import com.torrorix.tools.xml.SnpsXmlObjectParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.UUID;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.sql.DataSource;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.datasource.dwgobject.support.DwgConnectConnectionCreatorImpl;
import oracle.odi.core.exception.OdiRuntimeException;
import oracle.odi.core.repository.support.RepositoryUtils;
import oracle.odi.core.security.CryptoAlgo;
import oracle.odi.core.security.PasswordStorageConfiguration;
import oracle.odi.core.security.cryptography.CryptoUtil;
import oracle.odi.core.security.cryptography.IOdiCipher;
import oracle.odi.core.security.cryptography.aes.AES128Cipher;
import oracle.odi.core.security.cryptography.aes.AES256Cipher;
import oracle.odi.core.security.support.PasswordStorageConfigurationDao;
import oracle.odi.impexp.IImportService;
import oracle.odi.impexp.IExportService.ExportLogType;
import oracle.odi.setup.AuthenticationConfiguration;
import oracle.odi.setup.IMasterRepositorySetup.ReposAuthenticationType;
import oracle.odi.setup.IMasterRepositorySetup.ReposUsage;

import org.apache.commons.codec.binary.Base64;
import org.springframework.dao.DataAccessException;

/**
 * Manages a master or work repository schema: opens the connection to it, reads its version and
 * identity, and keeps the global state (edition, current operation) of a creation or upgrade.
 * <p>
 * The creation files are read from the DDL scripts base directory when one is set, else from the
 * class path folder {@value #CREATION_FILES_RESOURCE}. That folder holds
 * {@value #TECHNO_LIST_FILE}: one line per technology a repository can be created on, with three
 * fields separated by ';': the compatibility ('*' for every version), the technology internal name
 * and the base name of the technology creation files in the same folder: the master repository
 * script is that name followed by {@value #MASTER_SCRIPT_SUFFIX}, the work repository script by
 * {@value #WORK_SCRIPT_SUFFIX}.
 * <p>
 * A creation file is a SQL script that builds the tables of a repository; the upgrade script of
 * a technology has the same name in the sub-folder {@value #UPGRADE_FOLDER}. A script holds SQL
 * statements each ended by a ';' at the end of a line; lines starting with "--" are comments.
 * Once the tables are built, the manager writes the identity row of the repository (SNP_LOC_REP or
 * SNP_LOC_REPW). The work repository password is kept encoded in SNP_LOC_REPW.REP_PWD.
 */
public class RepositoryManager {

    /** Class path folder of the repository creation files. */
    public static final String CREATION_FILES_RESOURCE = "com/torrorix/repository/manager/scripts/";

    /** File of the creation folder listing the repository technologies. */
    public static final String TECHNO_LIST_FILE = "techno_list.txt";

    /**
     * Used with split and a limit of -1, which keeps trailing empty fields.
     */
    private static final String TECHNO_LIST_SEPARATOR = ";";

    /** Suffix of the master repository script after the technology's base name. */
    public static final String MASTER_SCRIPT_SUFFIX = "_master.sql";

    /** Suffix of the work repository script after the technology's base name. */
    public static final String WORK_SCRIPT_SUFFIX = "_work.sql";

    /** Sub-folder of the creation files holding the upgrade scripts. */
    public static final String UPGRADE_FOLDER = "upgrade/";

    /** Name of the user created with a master repository. */
    private static final String SUPERVISOR_USER = "SUPERVISOR";

    /** Prefix of the edition names; the latest edition is this prefix followed by the version. */
    private static final String EDITION_PREFIX = "ODI_";

    /**
     * Static: the directory set applies to every manager in the JVM.
     */
    private static String mDefaultDDLScriptsBaseDirectory;

    /**
     * Static and shared by every manager, with no locking: one creation or upgrade at a time per
     * JVM.
     */
    private static String mCurrentState;

    /**
     * Static and shared like mCurrentState.
     */
    private static String mCurrentEdition;

    private DwgConnectConnection mRepositoryConnection;

    private DwgConnectConnection mMasterConnection;

    /**
     * Null when the manager is built on a data source by the private constructor.
     */
    private DwgSecurityManager mSecurityToken;

    /** True when this manager opened mRepositoryConnection and must close it. */
    private boolean mConnectionCreated;

    private Object mProgressMonitor;

    private PasswordStorageConfiguration mPasswordStorageConfiguration;

    /** What the repository to create is used for; the identity row has no column for it. */
    private ReposUsage mRepositoryUsage = ReposUsage.ODI;

    private ReposAuthenticationType mReposAuthenticationType = ReposAuthenticationType.INTERNAL;

    /**
     * Works on an open repository connection.
     * @param pRepositoryConnection the repository (master or work) to manage.
     * @param pMasterConnection the master repository.
     * @param pSecurityToken the security manager.
     */
    public RepositoryManager(DwgConnectConnection pRepositoryConnection, DwgConnectConnection pMasterConnection,
            DwgSecurityManager pSecurityToken) {
        // The connections are used as given. mConnectionCreated stays false, so
        // disconnectCreatedConnection leaves them open.
        mRepositoryConnection = pRepositoryConnection;
        mMasterConnection = pMasterConnection;
        mSecurityToken = pSecurityToken;
    }

    /**
     * Opens a connection to the repository described by a connection definition.
     */
    public RepositoryManager(SnpConnect pConnect, DwgConnectConnection pMasterConnection,
            DwgSecurityManager pSecurityToken) {
        // No edition: the session keeps the edition it opens in.
        this(pConnect, null, pMasterConnection, pSecurityToken);
    }

    /**
     * Opens a connection to the repository described by a connection definition, in an edition.
     */
    public RepositoryManager(SnpConnect pConnect, String pEdition, DwgConnectConnection pMasterConnection,
            DwgSecurityManager pSecurityToken) {
        // The connection is opened by createConnection before this constructor's body runs. Any
        // failure there surfaces as an OdiRuntimeException.
        this(createConnection(pConnect, pSecurityToken), pMasterConnection, pSecurityToken);
        // This manager opened the connection, so disconnectCreatedConnection closes it.
        mConnectionCreated = true;
        if (pEdition != null) {
            try {
                // The edition is set right after the connection opens, so every later statement of
                // this session runs in it.
                setEdition(mRepositoryConnection.getConnectConnection(), pEdition);
            } catch (SQLException e) {
                throw new OdiRuntimeException(e);
            }
        }
    }

    /**
     * Opens a connection to a master repository schema.
     */
    public RepositoryManager(String pDriver, String pUrl, String pEdition, String pUser, String pPassword) {
        // A null pPassword throws NullPointerException here.
        this(pDriver, pUrl, pEdition, pUser, pPassword.toCharArray());
    }

    /**
     * Opens a connection to a master repository schema.
     */
    public RepositoryManager(String pDriver, String pUrl, String pEdition, String pUser, char[] pPassword) {
        this(RepositoryUtils.getPooledDataSource(pDriver, pUrl, pEdition, pUser, pPassword));
    }

    /**
     * Opens a connection to a master repository schema; the user and password are in the
     * properties.
     */
    public RepositoryManager(String pDriver, String pUrl, String pEdition, Properties pProperties) {
        this(RepositoryUtils.getPooledDataSource(pDriver, pUrl, pEdition, pProperties));
    }

    /**
     * Opens a connection to a repository schema described by a connection definition; the user
     * and password are in the properties.
     */
    public RepositoryManager(String pDriver, String pUrl, String pEdition, Properties pProperties,
            SnpConnect pConnect) {
        // The security connection and token come from the connection definition, not from the
        // caller.
        this(new DwgConnectConnection(RepositoryUtils.getPooledDataSource(pDriver, pUrl, pEdition, pProperties),
                pConnect, false), pConnect.getSecurityConnection(), pConnect.getSecurityToken());
        mConnectionCreated = true;
    }

    private RepositoryManager(DataSource pDataSource) {
        // A master repository: no separate master connection and no security token.
        this(DwgConnectConnection.createMasterDwgConnectConnection(pDataSource, false), null, null);
        // The same object, so importFiles finds mRepositoryConnection == mMasterConnection and
        // moves the master counters.
        mMasterConnection = mRepositoryConnection;
        mConnectionCreated = true;
    }

    private static DwgConnectConnection createConnection(SnpConnect pConnect, DwgSecurityManager pSecurityToken) {
        try {
            // Any failure, checked or not, is wrapped in an OdiRuntimeException.
            DwgConnectConnection connection = new DwgConnectConnectionCreatorImpl(pSecurityToken.getOdiInstance())
                    .createDwgConnectConnection(pConnect);
            // The connection is opened before it is returned, so testConnection works at once.
            connection.getConnectConnection().connect();
            return connection;
        } catch (Exception e) {
            throw new OdiRuntimeException(e);
        }
    }

    /**
     * @return the connection to the managed repository.
     */
    public DwgConnectConnection getRepositoryConnection() {
        return mRepositoryConnection;
    }

    /**
     * Closes the connection if this manager opened it.
     */
    public void disconnectCreatedConnection() {
        if (mConnectionCreated) {
            // A connection passed in by the caller is left open.
            mRepositoryConnection.getConnectConnection().disconnect();
        }
    }

    /**
     * @param pProgressMonitor the object told of the progress of long operations.
     */
    public void setProgresMonitor(Object pProgressMonitor) {
        mProgressMonitor = pProgressMonitor;
    }

    /**
     * @return the version of the master repository in the schema, or null if the schema holds
     *         none.
     */
    public String getMasterRepositoryVersion() {
        try {
            // A DataAccessException, as when the schema lacks the repository tables, is taken as
            // no master repository.
            return RepositoryUtils.getMasterRepositoryVersion(mRepositoryConnection.getDataSource());
        } catch (DataAccessException e) {
            return null;
        }
    }

    /**
     * @return the version of the work repository in the schema, or null if the schema holds none.
     */
    public static String getWorkRepositoryVersion(DwgConnectConnection pConnection) {
        try {
            // A DataAccessException is taken as no work repository; workRepositoryCreation relies
            // on this null.
            return RepositoryUtils.loadWorkRepositoryInfo(pConnection.getDataSource()).getRepositoryVersion();
        } catch (DataAccessException e) {
            return null;
        }
    }

    /**
     * @return the name of the work repository.
     */
    public static String getWorkRepositoryName(DwgConnectConnection pConnection) throws SQLException {
        return RepositoryUtils.loadWorkRepositoryInfo(pConnection.getDataSource()).getRepositoryName();
    }

    /**
     * @return the short identifier of the work repository.
     */
    public static int getWorkRepositoryId(DwgConnectConnection pConnection) throws SQLException {
        return RepositoryUtils.loadWorkRepositoryInfo(pConnection.getDataSource()).getRepositoryShortId();
    }

    /**
     * Sets whether the work repository keeps the identifiers compatible with older versions.
     */
    public static void setWorkRepositoryLegacyIdMode(DwgConnectConnection pConnection, boolean pCompatible)
            throws SQLException {
        // No WHERE clause: every row of SNP_LOC_REPW is set. The change is not committed here.
        executeUpdate(pConnection.getConnectConnection().testConnection(),
                "UPDATE SNP_LOC_REPW SET IND_LEGACY_ID_COMP = ?", pCompatible ? "1" : "0");
    }

    /**
     * Sets the install status of the master repository ("1" OK, "U" upgrading, "0" failed).
     * @param pCommit true to commit at once.
     */
    public void setMasterInstallStatus(String pStatus, boolean pCommit) throws SQLException {
        Connection connection = mRepositoryConnection.getConnectConnection().testConnection();
        // No WHERE clause: every row of SNP_LOC_REP is set.
        executeUpdate(connection, "UPDATE SNP_LOC_REP SET IND_INSTALL_OK = ?", pStatus);
        // Under auto-commit the update is already committed, and commit() would throw.
        if (pCommit && !connection.getAutoCommit()) {
            connection.commit();
        }
    }

    private static void executeUpdate(Connection pConnection, String pSql, String pValue) throws SQLException {
        // The statement is closed even when the update fails.
        PreparedStatement statement = pConnection.prepareStatement(pSql);
        try {
            statement.setString(1, pValue);
            statement.executeUpdate();
        } finally {
            statement.close();
        }
    }

    /**
     * Opens a connection to a schema where a repository is to be created.
     */
    public static DwgConnectConnection getDwgConnectConnectionForRepositoryCreation(String pDriver, String pUrl,
            String pUser, char[] pPassword) {
        return DwgConnectConnection.createMasterDwgConnectConnection(
                RepositoryUtils.getPooledDataSource(pDriver, pUrl, pUser, pPassword), false);
    }

    /**
     * Opens a connection to a schema where a repository is to be created; the properties hold the
     * connection properties, the user and the password.
     */
    public static DwgConnectConnection getDwgConnectConnectionForRepositoryCreation(String pDriver, String pUrl,
            String pUser, char[] pPassword, Properties pProperties) {
        // The edition passed is null: the session keeps its default edition.
        return DwgConnectConnection.createMasterDwgConnectConnection(
                RepositoryUtils.getPooledDataSource(pDriver, pUrl, null, pProperties), false);
    }

    // ********************************************************************************************
    // State of the creation or upgrade in progress
    // ********************************************************************************************

    public static String getCurrentState() {
        // State shared by all threads and managers; the reset methods set it back to null.
        return mCurrentState;
    }

    public static void setCurrentState(String pState) {
        mCurrentState = pState;
    }

    public static void resetCurrentState() {
        mCurrentState = null;
    }

    public static String getCurrentEdition() {
        return mCurrentEdition;
    }

    public static void setCurrentEdition(String pEdition) {
        mCurrentEdition = pEdition;
    }

    public static void resetCurrentEdition() {
        mCurrentEdition = null;
    }

    /**
     * @return the edition matching the current repository version, for example ODI_12_02_01_01.
     */
    public static String getLatestEdition() {
        // Dots become underscores: a version 12.2.1 gives ODI_12_2_1.
        return EDITION_PREFIX + RepositoryVersions.CURRENT.replace('.', '_');
    }

    /**
     * @return the edition of the session of the connection (Oracle).
     */
    public static String getSessionEdition(SnpsConnection pConnection) throws SQLException {
        Statement statement = pConnection.testConnection().createStatement();
        try {
            // Null when the query returns no row.
            ResultSet rs = statement.executeQuery("SELECT SYS_CONTEXT('USERENV', 'CURRENT_EDITION_NAME') FROM DUAL");
            return rs.next() ? rs.getString(1) : null;
        } finally {
            statement.close();
        }
    }

    /**
     * Moves the session of the connection to an edition (Oracle).
     */
    public static void setEdition(SnpsConnection pConnection, String pEdition) throws SQLException {
        Statement statement = pConnection.testConnection().createStatement();
        try {
            // An edition name is an identifier and cannot be bound, so it is concatenated into the
            // statement.
            statement.execute("ALTER SESSION SET EDITION = " + pEdition);
        } finally {
            statement.close();
        }
    }

    // ********************************************************************************************
    // Creation files
    // ********************************************************************************************

    /**
     * @return the directory set for the repository creation scripts, or null.
     */
    public static String getDefaultDDLScriptsBaseDirectory() {
        return mDefaultDDLScriptsBaseDirectory;
    }

    public static void setDefaultDDLScriptsBaseDirectory(String pDirectory) {
        mDefaultDDLScriptsBaseDirectory = pDirectory;
    }

    /**
     * @return the folder of the repository creation files.
     * @throws FileNotFoundException if the folder cannot be found.
     */
    public static URL getRepositoryCreationXMLFilesDirectory() throws FileNotFoundException {
        URL url;
        // A directory that was set but is not a directory fails; there is no fallback to the class
        // path.
        if (mDefaultDDLScriptsBaseDirectory != null) {
            File directory = new File(mDefaultDDLScriptsBaseDirectory);
            if (!directory.isDirectory()) {
                throw new FileNotFoundException(directory.getAbsolutePath());
            }
            try {
                // For an existing directory, toURI ends in '/', so new URL(base, name) resolves
                // inside the directory and not beside it.
                url = directory.toURI().toURL();
            } catch (MalformedURLException e) {
                throw new FileNotFoundException(e.getMessage());
            }
        } else {
            // The trailing '/' of the resource name gives a folder URL, so relative names resolve
            // inside it.
            url = RepositoryManager.class.getClassLoader().getResource(CREATION_FILES_RESOURCE);
            if (url == null) {
                // The class path folder is missing: creation files cannot be found.
                throw new FileNotFoundException(CREATION_FILES_RESOURCE);
            }
        }
        return url;
    }

    /**
     * @return the technologies a repository can be created on, each as an Object[] holding the
     *         compatibility, the technology internal name and the creation file name.
     */
    public static List getCompatibleTechnoLst() {
        List result = new ArrayList();
        try {
            // Resolved relative to the creation folder, whether on disk or on the class path.
            URL list = new URL(getRepositoryCreationXMLFilesDirectory(), TECHNO_LIST_FILE);
            BufferedReader reader = new BufferedReader(new InputStreamReader(list.openStream(), "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Blank lines are skipped. There is no comment syntax, so every other line
                    // must hold three fields.
                    if (line.trim().length() > 0) {
                        // The -1 limit keeps empty fields: "*;ORACLE;" gives three fields, the
                        // last empty. A line with fewer than two ';' throws
                        // ArrayIndexOutOfBoundsException.
                        String[] fields = line.split(TECHNO_LIST_SEPARATOR, -1);
                        // Each field is trimmed, so spaces around ';' do not matter.
                        result.add(new Object[] { fields[0].trim(), fields[1].trim(), fields[2].trim() });
                    }
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            throw new OdiRuntimeException(e);
        }
        return result;
    }

    // ********************************************************************************************
    // Work repository identity
    // ********************************************************************************************

    /**
     * @return the identity of the work repository held by the schema of the managed connection,
     *         or null if the schema holds none.
     */
    public SnpLocRepw testWorkRepositoryExistence() throws SQLException {
        Vector lst;
        try {
            // Any SQLException is taken as no work repository, not only a missing table.
            lst = SnpLocRepw.getObjectLst(null, mRepositoryConnection, mMasterConnection, mSecurityToken, null);
        } catch (SQLException e) {
            // no SNP_LOC_REPW table: the schema holds no work repository
            return null;
        } catch (Exception e) {
            // Other failures are rethrown as an SQLException wrapping them.
            throw new SQLException(e);
        }
        // Only the first identity row is returned.
        return lst.isEmpty() ? null : (SnpLocRepw) lst.firstElement();
    }

    /**
     * @return the encoded password of the work repository.
     */
    public static String getWorkRepositoryPassword(DwgConnectConnection pConnection) throws SQLException {
        Statement statement = pConnection.getConnectConnection().testConnection().createStatement();
        try {
            // The password is returned as stored, still encoded. Null when there is no row.
            ResultSet rs = statement.executeQuery("SELECT REP_PWD FROM SNP_LOC_REPW");
            return rs.next() ? rs.getString(1) : null;
        } finally {
            statement.close();
        }
    }

    /**
     * @return the security objects of the master repository: the profiles, then the users.
     */
    public List<DwgObject> getSecurityObjectsList() throws Exception {
        List<DwgObject> res = new ArrayList<DwgObject>();
        // Profiles are listed before users, and both are read from the master repository.
        res.addAll(SnpProfile.getObjectLst(null, mMasterConnection, mMasterConnection, mSecurityToken, null));
        res.addAll(SnpUser.getObjectLst(null, mMasterConnection, mMasterConnection, mSecurityToken, null));
        return res;
    }

    // ********************************************************************************************
    // Settings of a master repository creation
    // ********************************************************************************************

    public void setPasswordStorageConfigurationForMasterCreation(PasswordStorageConfiguration pConfiguration) {
        mPasswordStorageConfiguration = pConfiguration;
    }

    public void setRepositoryUsage(ReposUsage pUsage) {
        mRepositoryUsage = pUsage;
    }

    public void setReposAuthenticationType(ReposAuthenticationType pType) {
        mReposAuthenticationType = pType;
    }

    // ********************************************************************************************
    // Creation and upgrade
    // ********************************************************************************************

    /**
     * Creates a master repository: runs the creation script of the technology, then writes the
     * identity row of the repository with a new master key, the password storage configuration
     * and the {@value #SUPERVISOR_USER} user.
     * @param pDirectory the folder of the creation files, or for an import the folder of the export.
     * @param pTechnoFileName the creation file of the technology.
     * @param pMasterId the short id of the master repository.
     * @param pZipFile the zip file to import the repository from, or null.
     * @param pMasterImport true to import the objects of the export in pZipFile (or in the folder
     *        pDirectory) into the new repository, whose tables are created from the creation files
     *        of the product; the supervisor's password is then pSupervisorPassword, or the one of
     *        the authentication configuration, when given.
     * @param pEncAlgo the algorithm of the master key.
     * @return true once the repository is created.
     */
    public boolean masterRepositoryCreation(URL pDirectory, String pTechnoFileName, int pMasterId, String pZipFile,
            AuthenticationConfiguration pAuthenticationConfiguration, ICheckImportRepCoherenceCallback pCallback,
            boolean pMasterImport, CryptoAlgo pEncAlgo, char[] pExportKey, boolean pImportWithoutCipherData,
            char[] pSupervisorPassword) throws Exception {
        Connection connection = mRepositoryConnection.getConnectConnection().testConnection();
        // For an import the tables come from the product's creation files, since pDirectory then
        // holds the export and not the scripts.
        runScript(connection, new URL(pMasterImport ? getRepositoryCreationXMLFilesDirectory() : pDirectory,
                pTechnoFileName + MASTER_SCRIPT_SUFFIX));
        // IND_INSTALL_OK starts at '0' and becomes '1' only at the end. A creation stopped midway
        // keeps '0', which masterRepositoryValidate reports.
        PreparedStatement insert = connection.prepareStatement("INSERT INTO SNP_LOC_REP (REP_SHORT_ID, "
                + "REP_TYPE, REP_TIMESTAMP, REP_VERSION, IND_INSTALL_OK, GLOBAL_ID, IND_LEGACY_ID_COMP, "
                + "IND_EXTERNAL_AUTH) VALUES (?, 'M', ?, ?, '0', ?, '0', ?)");
        try {
            insert.setInt(1, pMasterId);
            // REP_TIMESTAMP holds the creation time in milliseconds, as text.
            insert.setString(2, String.valueOf(System.currentTimeMillis()));
            insert.setString(3, RepositoryVersions.CURRENT);
            // Each repository gets a new random GLOBAL_ID.
            insert.setString(4, UUID.randomUUID().toString());
            insert.setString(5, getExternalAuthenticationFlag());
            insert.executeUpdate();
        } finally {
            insert.close();
        }
        // Written after the identity row: writeNewMasterKey updates SNP_LOC_REP and would change
        // no row before the insert.
        IOdiCipher cipher = writeNewMasterKey(connection, pEncAlgo);
        if (mPasswordStorageConfiguration != null) {
            // Under auto-commit there is nothing pending, and commit() would throw.
            if (!connection.getAutoCommit()) {
                connection.commit(); // the dao writes SNP_LOC_REP through another connection
            }
            new PasswordStorageConfigurationDao(mRepositoryConnection.getDataSource())
                    .setPasswordStorageConfiguration(mPasswordStorageConfiguration);
        }
        // Null when there is no authentication configuration or it holds no supervisor password.
        char[] supervisorPassword = pAuthenticationConfiguration == null ? null
                : pAuthenticationConfiguration.getSupervisorPassword();
        if (pMasterImport) {
            // Synonym insert-update keeps the exported ids; a zip is unzipped into a temporary
            // folder first.
            masterRepositoryImport(pZipFile != null ? unzip(pZipFile, null) : pDirectory,
                    IImportService.IMPORT_MODE_SYNONYM_INSERT_UPDATE, 2, false, null, pCallback, pExportKey,
                    pImportWithoutCipherData);
            // A password given explicitly wins over the one of the authentication configuration.
            if (pSupervisorPassword != null) {
                supervisorPassword = pSupervisorPassword;
            }
            // The imported users keep their passwords; the supervisor's, when one is given, is
            // stored with the new master key.
            if (supervisorPassword == null || setSupervisorPassword(connection, supervisorPassword, cipher)) {
                // Reached when no password is to be set, or the imported SUPERVISOR took it.
                setMasterInstallStatus("1", true);
                return true;
            }
        }
        // Reached when not importing, or when the imported users hold no SUPERVISOR to update. The
        // user gets id 1.
        PreparedStatement user = connection.prepareStatement("INSERT INTO SNP_USER (I_WUSER, WUSER_NAME, PASS, "
                + "AUT_SUPERVISOR, GLOBAL_ID, LAST_DATE) VALUES (1, ?, ?, '1', ?, CURRENT_TIMESTAMP)");
        try {
            user.setString(1, SUPERVISOR_USER);
            // Hashed with the cipher of the new master key written above.
            user.setString(2, new String(CryptoUtil.hashPassword(supervisorPassword, cipher)));
            user.setString(3, UUID.randomUUID().toString());
            user.executeUpdate();
        } finally {
            user.close();
        }
        // The SNP_USER counter is set to 1, the supervisor's id, so ID_NEXT is 2 and the next user
        // gets id 2.
        RepositorySequenceUtils.setIdValue("SNP_ENT_ID", "SNP_USER", mRepositoryConnection, 1);
        // The install status is set to '1' and committed last, once every step has passed.
        setMasterInstallStatus("1", true);
        return true;
    }

    /**
     * Stores the password of the {@value #SUPERVISOR_USER} user hashed with the cipher.
     * @return false when the repository has no such user.
     */
    private static boolean setSupervisorPassword(Connection pConnection, char[] pPassword, IOdiCipher pCipher)
            throws Exception {
        PreparedStatement update = pConnection.prepareStatement("UPDATE SNP_USER SET PASS = ? WHERE WUSER_NAME = ?");
        try {
            update.setString(1, new String(CryptoUtil.hashPassword(pPassword, pCipher)));
            update.setString(2, SUPERVISOR_USER);
            // True when at least one SUPERVISOR row was updated.
            return update.executeUpdate() > 0;
        } finally {
            update.close();
        }
    }

    /**
     * Tells whether the import of a master repository from a zip file or a folder needs the
     * password that decrypts its cipher text: the export files hold cipher text and the import
     * keeps it.
     * @param pZipFile the zip file, or null to read pDirectory.
     */
    public boolean isSupervisorPasswordRequired(String pZipFile, URL pDirectory, boolean pImportWithoutCipherData)
            throws Exception {
        String source = pZipFile != null ? pZipFile : new File(pDirectory.toURI()).getPath();
        // When the cipher data is left out, no export key is needed whatever the files hold.
        return !pImportWithoutCipherData && ImportFileSupport.getInstance().isExportKeyRequired(source);
    }

    /**
     * Upgrades a master repository: runs the upgrade script of the technology, gives the
     * repository a master key if it has none, and sets its version to the current one.
     * @param pAlgo the algorithm of the master key given to a repository that has none.
     */
    public void masterRepositoryPatch(URL pDirectory, String pTechnoFileName, ICheckImportRepCoherenceCallback pCallback,
            CryptoAlgo pAlgo) throws Exception {
        Connection connection = mRepositoryConnection.getConnectConnection().testConnection();
        // 'U' is committed before the script runs, so a stopped upgrade stays 'U'.
        // masterRepositoryValidate accepts 'U', so the upgrade can be run again.
        setMasterInstallStatus("U", true);
        // The upgrade script has the same name as the creation script, inside the upgrade
        // sub-folder of pDirectory.
        runScript(connection, new URL(pDirectory, UPGRADE_FOLDER + pTechnoFileName + MASTER_SCRIPT_SUFFIX));
        Statement statement = connection.createStatement();
        boolean hasKey;
        try {
            ResultSet rs = statement.executeQuery("SELECT ENC_KEY FROM SNP_LOC_REP");
            // A null ENC_KEY gets a new key. With no identity row, writeNewMasterKey updates
            // nothing.
            hasKey = rs.next() && rs.getString(1) != null;
        } finally {
            statement.close();
        }
        if (!hasKey) {
            writeNewMasterKey(connection, pAlgo);
        }
        // The version is set only after the script ran without failure.
        setRepositoryVersion(connection, "SNP_LOC_REP");
        setMasterInstallStatus("1", true);
    }

    /**
     * Upgrades a work repository: runs the upgrade script of the technology and sets the version
     * of the repository to the current one.
     */
    public void workRepositoryPatch(URL pDirectory, String pTechnoFileName) throws Exception {
        Connection connection = mRepositoryConnection.getConnectConnection().testConnection();
        // runScript commits after the script; the version update below is committed separately.
        runScript(connection, new URL(pDirectory, UPGRADE_FOLDER + pTechnoFileName + WORK_SCRIPT_SUFFIX));
        setRepositoryVersion(connection, "SNP_LOC_REPW");
        commit(connection);
    }

    /**
     * Creates a development work repository in the schema of the managed connection, on the
     * technology of its connection definition.
     * @throws ExistantRepositoryException if the schema holds a work repository and pOverwrite is
     *         false.
     */
    public void designerRepositoryCreation(DbInt pId, String pName, String pEncodedPassword, boolean pOverwrite)
            throws Exception {
        // "W" marks a development work repository, the only type workRepositoryValidate accepts.
        workRepositoryCreation(pId, pName, pEncodedPassword, pOverwrite, getConnectionTechno(), "W");
    }

    /**
     * Creates a development work repository on the given technology.
     */
    public void designerRepositoryCreation(DbInt pId, String pName, String pEncodedPassword, boolean pOverwrite,
            SnpTechno pTechno) throws Exception {
        workRepositoryCreation(pId, pName, pEncodedPassword, pOverwrite, pTechno, "W");
    }

    /**
     * Creates an execution work repository in the schema of the managed connection, on the
     * technology of its connection definition.
     * @throws ExistantRepositoryException if the schema holds a work repository and pOverwrite is
     *         false.
     */
    public void exploitationRepositoryCreation(DbInt pId, String pName, String pEncodedPassword, boolean pOverwrite)
            throws Exception {
        workRepositoryCreation(pId, pName, pEncodedPassword, pOverwrite, getConnectionTechno(), "E");
    }

    /**
     * Creates an execution work repository on the given technology.
     */
    public void exploitationRepositoryCreation(DbInt pId, String pName, String pEncodedPassword, boolean pOverwrite,
            SnpTechno pTechno) throws Exception {
        workRepositoryCreation(pId, pName, pEncodedPassword, pOverwrite, pTechno, "E");
    }

    private SnpTechno getConnectionTechno() throws Exception {
        return (SnpTechno) mRepositoryConnection.getDefaultConnectDefinition().getLinkConnectTechno().getInstance();
    }

    /**
     * Runs the creation script of the technology and writes the identity row of the work
     * repository, with the master key and timestamp of the master repository, then registers it in
     * the master.
     * @param pType "W" for a development repository, "E" for an execution repository.
     */
    private void workRepositoryCreation(DbInt pId, String pName, String pEncodedPassword, boolean pOverwrite,
            SnpTechno pTechno, String pType) throws Exception {
        // getWorkRepositoryVersion returns null when the schema holds no work repository; with
        // pOverwrite the check is skipped.
        if (!pOverwrite && getWorkRepositoryVersion(mRepositoryConnection) != null) {
            throw new ExistantRepositoryException(pName);
        }
        Connection connection = mRepositoryConnection.getConnectConnection().testConnection();
        // The creation script is always read from the product's creation folder, by the
        // technology's internal name.
        runScript(connection, new URL(getRepositoryCreationXMLFilesDirectory(), getTechnoFileName(pTechno.getTechIntName()) + WORK_SCRIPT_SUFFIX));
        PreparedStatement insert = connection.prepareStatement("INSERT INTO SNP_LOC_REPW (REP_SHORT_ID, REP_NAME, "
                + "REP_TYPE, REP_TIMESTAMP, REP_VERSION, IND_INSTALL_OK, GLOBAL_ID, IND_LEGACY_ID_COMP, REP_PWD, "
                + "ENC_ALG, ENC_KEY_LEN, ENC_KEY, ENC_IV, MIN_EXE_VERSION, VERSION_TIMESTAMP) VALUES (?, ?, ?, ?, ?, '1', ?, '0', ?, ?, ?, ?, ?, ?, ?)");
        // The work repository takes the master key of the master repository, read through the
        // master connection.
        Statement master = mMasterConnection.getConnectConnection().testConnection().createStatement();
        String timestamp = String.valueOf(System.currentTimeMillis());
        String guid = UUID.randomUUID().toString();
        try {
            ResultSet rs = master.executeQuery("SELECT ENC_ALG, ENC_KEY_LEN, ENC_KEY, ENC_IV, REP_TIMESTAMP FROM SNP_LOC_REP");
            // This fails after the creation script has already run and been committed.
            if (!rs.next()) {
                throw new SQLException("No master repository identity row");
            }
            insert.setLong(1, pId.getLongValue());
            insert.setString(2, pName);
            insert.setString(3, pType);
            insert.setString(4, timestamp);
            insert.setString(5, RepositoryVersions.CURRENT);
            insert.setString(6, guid);
            insert.setString(7, pEncodedPassword);
            insert.setString(8, rs.getString(1));
            insert.setInt(9, rs.getInt(2));
            insert.setString(10, rs.getString(3));
            insert.setString(11, rs.getString(4));
            insert.setString(12, RepositoryVersions.CURRENT);
            // VERSION_TIMESTAMP holds the master repository's REP_TIMESTAMP.
            insert.setString(13, rs.getString(5));
            insert.executeUpdate();
        } finally {
            // Closing the master statement also closes its result set.
            master.close();
            insert.close();
        }
        // The identity row is committed before the repository is registered in the master. A
        // failed registration leaves a work repository that the master does not list.
        commit(connection);
        SnpRemRep remRep = new SnpRemRep(mSecurityToken);
        remRep.setRepositoryConnection(mMasterConnection);
        remRep.setSecurityConnection(mMasterConnection);
        remRep.setIConnect(mRepositoryConnection.getDefaultConnectDefinition().getIConnect());
        remRep.setRepId(pId);
        remRep.setRepName(pName);
        // The registration holds the same timestamp, type and GLOBAL_ID as the identity row just
        // written.
        remRep.setRepTimestamp(timestamp);
        remRep.setRepType(pType);
        remRep.setRepGuid(guid);
        remRep.insert();
    }

    /**
     * @return the creation file of a technology, from {@value #TECHNO_LIST_FILE}.
     * @throws FileNotFoundException if no creation file is listed for the technology.
     */
    private static String getTechnoFileName(String pTechIntName) throws FileNotFoundException {
        for (Object o : getCompatibleTechnoLst()) {
            Object[] triplet = (Object[]) o;
            // Only lines with the compatibility "*" are matched. A line with any other
            // compatibility is never picked.
            if ("*".equals(triplet[0]) && pTechIntName.equals(triplet[1])) {
                return (String) triplet[2];
            }
        }
        throw new FileNotFoundException(TECHNO_LIST_FILE + ": " + pTechIntName);
    }

    private static void setRepositoryVersion(Connection pConnection, String pIdentityTable) throws SQLException {
        // No WHERE clause: every row of the identity table gets the version.
        executeUpdate(pConnection, "UPDATE " + pIdentityTable + " SET REP_VERSION = ?", RepositoryVersions.CURRENT);
    }

    /**
     * Writes a new master key of the algorithm into SNP_LOC_REP.
     * @return the cipher of the new key.
     */
    private static IOdiCipher writeNewMasterKey(Connection pConnection, CryptoAlgo pAlgo) throws Exception {
        // AES256 gets a 256-bit cipher; every other algorithm gets the 128-bit one.
        char[] key = (pAlgo == CryptoAlgo.AES256 ? new AES256Cipher() : new AES128Cipher()).getNewVendorKey();
        // A 16-byte IV, the AES block size, which Base64 turns into 24 characters.
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        String encodedIv = new String(Base64.encodeBase64(iv), "UTF-8");
        PreparedStatement update = pConnection.prepareStatement(
                "UPDATE SNP_LOC_REP SET ENC_ALG = ?, ENC_KEY_LEN = ?, ENC_KEY = ?, ENC_IV = ?");
        try {
            update.setString(1, pAlgo.getAlgo());
            update.setInt(2, pAlgo.getKeyLength());
            update.setString(3, SnpsStringTools.snpsEncode_backward_support(key, null));
            update.setString(4, encodedIv);
            update.executeUpdate();
        } finally {
            update.close();
        }
        // The cipher is built from the same key and IV that were written, so passwords hashed with
        // it match the stored key.
        return pAlgo == CryptoAlgo.AES256 ? new AES256Cipher(key, encodedIv) : new AES128Cipher(key, encodedIv);
    }

    /**
     * @return the IND_EXTERNAL_AUTH flag of the authentication type: "0" internal, "1" LDAP,
     *         "2" IDCS.
     */
    private String getExternalAuthenticationFlag() {
        switch (mReposAuthenticationType) {
        case LDAP:
            return "1";
        case IDCS:
            return "2";
        default:
            // INTERNAL, and any type not listed, gives "0".
            return "0";
        }
    }

    private static void commit(Connection pConnection) throws SQLException {
        // Under auto-commit each statement is already committed, and commit() would throw.
        if (!pConnection.getAutoCommit()) {
            pConnection.commit();
        }
    }

    /**
     * Runs the statements of a SQL script, each ended by a ';' at the end of a line.
     */
    static void runScript(Connection pConnection, URL pScript) throws IOException, SQLException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(pScript.openStream(), "UTF-8"));
        Statement statement = pConnection.createStatement();
        try {
            StringBuilder sql = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                String trimmed = line.trim();
                // Comment lines are skipped even inside a statement. Blank lines are skipped only
                // between statements; inside one they are kept.
                if (trimmed.startsWith("--") || (trimmed.length() == 0 && sql.length() == 0)) {
                    continue;
                }
                // ';' ends a statement only at the end of a trimmed line. "CREATE TABLE T (" then
                // "  A INT);" runs "CREATE TABLE T (\nA INT)".
                if (trimmed.endsWith(";")) {
                    sql.append(trimmed, 0, trimmed.length() - 1);
                    statement.execute(sql.toString());
                    sql.setLength(0);
                } else {
                    // A ';' in the middle of a line stays in the statement.
                    sql.append(line).append('\n');
                }
            }
            // A last statement without a closing ';' is run too.
            if (sql.toString().trim().length() > 0) {
                statement.execute(sql.toString());
            }
        } finally {
            statement.close();
            reader.close();
        }
        // Reached only when every statement succeeded.
        commit(pConnection);
    }

    // ********************************************************************************************
    // Validation before an upgrade
    // ********************************************************************************************

    /**
     * @return the problems that prevent the upgrade of the master repository: no identity row, an
     *         unfinished installation or a version newer than this program's.
     */
    public List<IUpgradeValidationObject> masterRepositoryValidate() throws SQLException {
        List<IUpgradeValidationObject> res = new ArrayList<IUpgradeValidationObject>();
        Statement statement = mRepositoryConnection.getConnectConnection().testConnection().createStatement();
        try {
            ResultSet rs = statement.executeQuery("SELECT REP_VERSION, IND_INSTALL_OK FROM SNP_LOC_REP");
            if (!rs.next()) {
                res.add(new UpgradeValidationObject("The master repository has no identity row (SNP_LOC_REP)"));
            } else {
                checkVersion(res, "The master repository", rs.getString(1));
                String status = rs.getString(2);
                // A null status passes; "1" and "U" pass; anything else, such as '0', is reported.
                if (status != null && !"1".equals(status) && !"U".equals(status)) {
                    res.add(new UpgradeValidationObject("The installation of the master repository did not end"));
                }
            }
        } finally {
            statement.close();
        }
        return res;
    }

    /**
     * @return the problems that prevent the upgrade of a development work repository: it must
     *         be one ("W").
     */
    public List<IUpgradeValidationObject> workRepositoryValidate(DwgConnectConnection pConnection, String pName)
            throws SQLException {
        List<IUpgradeValidationObject> res = new ArrayList<IUpgradeValidationObject>();
        Statement statement = pConnection.getConnectConnection().testConnection().createStatement();
        try {
            ResultSet rs = statement.executeQuery("SELECT REP_TYPE FROM SNP_LOC_REPW");
            // A repository with no identity row passes this check; runtimeRepositoryValidate
            // reports it.
            if (rs.next() && !"W".equals(rs.getString(1))) {
                res.add(new UpgradeValidationObject("The work repository " + pName + " is not a development repository"));
            }
        } finally {
            statement.close();
        }
        return res;
    }

    /**
     * @return the problems that prevent the upgrade of a work repository: no identity row or a
     *         version newer than this program's.
     */
    public List<IUpgradeValidationObject> runtimeRepositoryValidate(DwgConnectConnection pConnection, String pName)
            throws SQLException {
        List<IUpgradeValidationObject> res = new ArrayList<IUpgradeValidationObject>();
        Statement statement = pConnection.getConnectConnection().testConnection().createStatement();
        try {
            ResultSet rs = statement.executeQuery("SELECT REP_VERSION FROM SNP_LOC_REPW");
            if (!rs.next()) {
                res.add(new UpgradeValidationObject("The work repository " + pName + " has no identity row (SNP_LOC_REPW)"));
            } else {
                checkVersion(res, "The work repository " + pName, rs.getString(1));
            }
        } finally {
            statement.close();
        }
        return res;
    }

    private static void checkVersion(List<IUpgradeValidationObject> pRes, String pRepository, String pVersion) {
        // Old version formats are turned into the current one before the string comparison.
        String version = RepositoryVersionUtils.oldVersionToNewVersion(pVersion);
        if (version == null) {
            pRes.add(new UpgradeValidationObject(pRepository + " has no version"));
        } else if (version.compareTo(RepositoryVersions.CURRENT) > 0) {
            pRes.add(new UpgradeValidationObject(pRepository + " has the version " + version
                    + ", newer than " + RepositoryVersions.CURRENT));
        }
    }

    // ********************************************************************************************
    // Edition-based redefinition (Oracle) and Microsoft SQL Server
    // ********************************************************************************************

    /**
     * @return true if editions are enabled for the user of the master repository (Oracle).
     */
    public static boolean isMasterRepositoryEBR(SnpsConnection pConnection) throws SQLException {
        return isEditionsEnabled(pConnection);
    }

    /**
     * @return true if editions are enabled for the user of the work repository (Oracle).
     */
    public static boolean isWorkRepositoryEBR(SnpsConnection pConnection) throws SQLException {
        return isEditionsEnabled(pConnection);
    }

    private static boolean isEditionsEnabled(SnpsConnection pConnection) throws SQLException {
        Statement statement = pConnection.testConnection().createStatement();
        try {
            // USER_USERS gives the row of the connected user only.
            ResultSet rs = statement.executeQuery("SELECT EDITIONS_ENABLED FROM USER_USERS");
            return rs.next() && "Y".equals(rs.getString(1));
        } finally {
            statement.close();
        }
    }

    /**
     * The stored procedure an edition-based (Oracle EBR) repository needs is not available.
     */
    public void createEBRProc(String pDriver, String pUrl, String pUser, char[] pPassword) {
        throw new UnsupportedOperationException("Oracle (edition-based redefinition): the repository procedure is not available");
    }

    /**
     * The stored procedure a Microsoft SQL Server repository needs is not available.
     */
    public void createMSSQLProcedure(String pDriver, String pUrl, String pUser, char[] pPassword) {
        throw new UnsupportedOperationException("Microsoft SQL Server: the repository procedure is not available");
    }

    /**
     * Creates an edition as child of the current one, and a logon trigger of the schema that
     * moves each session of the user to it (Oracle).
     */
    public static void createEditionAndTrigger(String pDriver, String pUrl, String pUser, char[] pPassword,
            String pEdition) throws SQLException {
        Connection connection = RepositoryUtils.getPooledDataSource(pDriver, pUrl, pUser, pPassword).getConnection();
        try {
            Statement statement = connection.createStatement();
            try {
                PreparedStatement exists = connection.prepareStatement(
                        "SELECT COUNT(*) FROM ALL_EDITIONS WHERE EDITION_NAME = ?");
                try {
                    // Unquoted CREATE EDITION stores the name in upper case, so the lookup uses
                    // upper case too.
                    exists.setString(1, pEdition.toUpperCase());
                    ResultSet rs = exists.executeQuery();
                    rs.next();
                    // The edition is created only when missing, so the method can run again.
                    if (rs.getInt(1) == 0) {
                        statement.execute("CREATE EDITION " + pEdition);
                    }
                } finally {
                    exists.close();
                }
                // CREATE OR REPLACE lets a new run point the trigger at another edition.
                statement.execute("CREATE OR REPLACE TRIGGER " + pUser + ".ODI_EDITION_TRIGGER AFTER LOGON ON "
                        + pUser + ".SCHEMA BEGIN EXECUTE IMMEDIATE 'ALTER SESSION SET EDITION = " + pEdition
                        + "'; END;");
            } finally {
                statement.close();
            }
        } finally {
            // The connection comes from a pooled data source opened for this call.
            connection.close();
        }
    }

    /**
     * Compiles again the views of the schema left invalid by an upgrade (Oracle).
     */
    public void fixInvalidEBRViews(String pDriver, String pUrl, String pUser, char[] pPassword) throws SQLException {
        Connection connection = RepositoryUtils.getPooledDataSource(pDriver, pUrl, pUser, pPassword).getConnection();
        try {
            // The names are gathered first: running ALTER on the same Statement closes its open
            // result set.
            List<String> views = new ArrayList<String>();
            Statement statement = connection.createStatement();
            try {
                ResultSet rs = statement.executeQuery(
                        "SELECT OBJECT_NAME FROM USER_OBJECTS WHERE OBJECT_TYPE = 'VIEW' AND STATUS = 'INVALID'");
                while (rs.next()) {
                    views.add(rs.getString(1));
                }
                for (String view : views) {
                    // Quoting keeps the name exactly as USER_OBJECTS stores it.
                    statement.execute("ALTER VIEW \"" + view + "\" COMPILE");
                }
            } finally {
                statement.close();
            }
        } finally {
            connection.close();
        }
    }

    // ********************************************************************************************
    // Export and import of whole repositories
    // ********************************************************************************************

    /** Package of the classes of the repository tables, named after their table (SNP_MOD_FOLDER: SnpModFolder). */
    private static final String DBOBJ_PACKAGE = "com.torrorix.dwg.dbobj.";

    /** Tables of the users and their rights. */
    private static final List<String> SECURITY_TABLES = Arrays.asList("SNP_ENT_PRINCIPAL", "SNP_LOGIN",
            "SNP_PROFILE", "SNP_ROLE_ENT_PRP", "SNP_USER", "SNP_USER_METH", "SNP_USER_OBJ_METH", "SNP_USER_PROF");

    /** Tables of the physical topology: data servers, physical schemas and agents. */
    private static final List<String> PHYSICAL_TOPOLOGY_TABLES = Arrays.asList("SNP_AGENT", "SNP_CONNECT",
            "SNP_CONNECT_PROP", "SNP_DATASOURCE", "SNP_LB_AGENT", "SNP_PSCHEMA", "SNP_PSCHEMA_CONT");

    /** Tables of the versions of the objects. */
    private static final List<String> VERSION_TABLES = Arrays.asList("SNP_VCS_VERSION", "SNP_VCS_VERSION_W");

    /** Identity rows of the repositories, never exported. */
    private static final List<String> IDENTITY_TABLES = Arrays.asList("SNP_LOC_REP", "SNP_LOC_REPW");

    private static final String EXPORT_XML_VERSION = "1.0";

    /** System property telling that the knowledge module reference files follow the test configuration layout. */
    public static final String KM_XML_REF_PATH_FROM_TC_PROPERTY = "com.torrorix.repository.KMXMLRefPathFromTc";

    private boolean mIncludePhysicalTopologyData = true;

    private boolean mImportWithCipherDataWherePossible;

    private boolean mImportFailOnNameSpaceException;

    /**
     * @return true when the reference export files of the knowledge modules are found from the
     *         test configuration layout: the system property {@value #KM_XML_REF_PATH_FROM_TC_PROPERTY}
     *         is "true".
     */
    public static boolean getIsKMXMLRefPathFromTc() {
        return Boolean.getBoolean(KM_XML_REF_PATH_FROM_TC_PROPERTY);
    }

    /**
     * @param pInclude false to leave the physical topology out of the master repository objects.
     */
    public void setIncludePhysicalTopologyData(boolean pInclude) {
        mIncludePhysicalTopologyData = pInclude;
    }

    /**
     * @param pImport true to import the cipher data of the files where the key allows it.
     */
    public void setImportWithCipherDataWherePossible(boolean pImport) {
        mImportWithCipherDataWherePossible = pImport;
    }

    /**
     * @param pFail true to stop an import on a name space conflict.
     */
    public void setImportFailOnNameSpaceException(boolean pFail) {
        mImportFailOnNameSpaceException = pFail;
    }

    /**
     * @param pIncludeSecurity true to list the users and profiles too.
     * @return the objects of the master repository tables, without the physical topology when it
     *         is excluded.
     */
    public List<DwgObject> getMasterRepositoryObjectList(boolean pIncludeSecurity) throws Exception {
        List<String> tables = new ArrayList<String>();
        for (String table : TableModel.getTableModel(TableModel.getLatestVersion()).getTables(ITableModel.MASTER)) {
            if ((pIncludeSecurity || !SECURITY_TABLES.contains(table))
                    && (mIncludePhysicalTopologyData || !PHYSICAL_TOPOLOGY_TABLES.contains(table))) {
                tables.add(table);
            }
        }
        return getTableObjects(tables, mRepositoryConnection, null, null);
    }

    /**
     * @param pIncludeRuntime true to list the objects of the runtime tables (scenarios, load plans,
     *        sessions).
     * @param pIncludeDesign true to list the objects of the design tables.
     * @param pIncludeSeededObjects true to list the objects delivered with the repository too; they
     *        are not told apart in the tables, so every object is listed.
     * @return the objects of the work repository tables.
     */
    public List<DwgObject> getWorkRepositoryObjectList(boolean pIncludeRuntime, boolean pIncludeDesign,
            boolean pIncludeSeededObjects) throws Exception {
        ITableModel model = TableModel.getTableModel(TableModel.getLatestVersion());
        List<String> tables = new ArrayList<String>();
        if (pIncludeDesign) {
            tables.addAll(Arrays.asList(model.getTables(ITableModel.DESIGN)));
        }
        if (pIncludeRuntime) {
            tables.addAll(Arrays.asList(model.getTables(ITableModel.RUNTIME)));
        }
        return getTableObjects(tables, mRepositoryConnection, null, null);
    }

    /**
     * @return the class name of the objects of a table: SNP_MOD_FOLDER gives SnpModFolder.
     */
    private static String getTableClassName(String pTable) {
        StringBuilder res = new StringBuilder();
        for (String part : pTable.split("_")) {
            // The first letter is kept as is and the rest lowered: SNP_MOD_FOLDER gives Snp, Mod,
            // Folder.
            res.append(part.charAt(0)).append(part.substring(1).toLowerCase());
        }
        return res.toString();
    }

    /**
     * @return the objects of the tables, read with the getObjectLst finder of the class of each
     *         table; a table without class or finder (an identity or link table) is skipped.
     */
    private List<DwgObject> getTableObjects(List<String> pTables, DwgConnectConnection pConnection,
            SnpsParam[] pParameters, String pWhereClause) throws Exception {
        List<DwgObject> res = new ArrayList<DwgObject>();
        for (String table : pTables) {
            // Identity tables are never listed or exported.
            if (IDENTITY_TABLES.contains(table)) {
                continue;
            }
            Method finder;
            try {
                // The finder is static and invoked with a null target.
                finder = Class.forName(DBOBJ_PACKAGE + getTableClassName(table)).getMethod("getObjectLst",
                        SnpsParam[].class, DwgConnectConnection.class, DwgConnectConnection.class,
                        DwgSecurityManager.class, String.class);
            } catch (ClassNotFoundException e) {
                // A table without a class of that name is skipped, not reported.
                continue;
            } catch (NoSuchMethodException e) {
                continue;
            }
            try {
                res.addAll((Vector<DwgObject>) finder.invoke(null, pParameters, pConnection, mMasterConnection,
                        mSecurityToken, pWhereClause));
            } catch (InvocationTargetException e) {
                // The finder's own exception is thrown, not the reflection wrapper.
                throw (Exception) e.getCause();
            }
        }
        return res;
    }

    /**
     * Exports the master repository, each object in its own file.
     * @param pExportType 0 topology, 1 logical topology, 2 whole master repository, 3 execution
     *        environment (the topology), 4 security.
     * @param pZipFileName the zip file written in pFolderPath, or null to write the files there.
     * @param pExportVersions true to export the versions of the objects.
     * @param pExportSolutions true to export the solutions; the master repository holds none.
     */
    public void masterRepositoryExport(String pFolderPath, int pExportType, String pZipFileName, String pJavaCharset,
            String pXmlCharset, boolean pExportVersions, boolean pExportSolutions, ExportEventManager pEventManager,
            IExportCoherenceCallback pCallBack, char[] pExportKey, boolean pExportWithoutCipherData) throws Exception {
        List<String> tables = new ArrayList<String>();
        for (String table : TableModel.getTableModel(TableModel.getLatestVersion()).getTables(ITableModel.MASTER)) {
            boolean security = SECURITY_TABLES.contains(table);
            boolean keep;
            // Types 0, 3 and any other value keep all but the security tables. Type 1 also drops
            // the physical topology.
            switch (pExportType) {
            case 1:
                keep = !security && !PHYSICAL_TOPOLOGY_TABLES.contains(table);
                break;
            case 2:
                keep = true;
                break;
            case 4:
                keep = security;
                break;
            default:
                keep = !security;
            }
            // The version tables are exported only with pExportVersions, whatever the type.
            if (keep && (pExportVersions || !VERSION_TABLES.contains(table))) {
                tables.add(table);
            }
        }
        exportObjects(getTableObjects(tables, mRepositoryConnection, null, null), pFolderPath, pZipFileName,
                pJavaCharset, pXmlCharset, pEventManager, pCallBack, pExportKey, pExportWithoutCipherData);
    }

    /**
     * Exports the work repository, each object in its own file.
     * @param pZipFileName the zip file written in pFolderPath, or null to write the files there.
     */
    public void workRepositoryExport(String pFolderPath, String pZipFileName, String pJavaCharset,
            String pXmlCharset, ExportEventManager pEventManager, IExportCoherenceCallback pCallBack,
            char[] pExportKey, boolean pExportWithoutCipherData) throws Exception {
        exportObjects(getWorkRepositoryObjectList(true, true, true), pFolderPath, pZipFileName, pJavaCharset,
                pXmlCharset, pEventManager, pCallBack, pExportKey, pExportWithoutCipherData);
    }

    /**
     * Exports the sessions and/or load plan runs of the work repository; each null criterion
     * selects all.
     * @param pSessionStatus the status of the sessions and runs (D, E, M, Q, R, W, A).
     * @param pFromDate the earliest start date.
     * @param pToDate the latest start date.
     */
    public void logExport(String pFolderPath, String pZipFileName, String pJavaCharset, String pXmlCharset,
            String pAgentName, String pContextCode, String pSessionStatus, String pUserName, String pSessionName,
            Timestamp pFromDate, Timestamp pToDate, ExportLogType pLogType, ExportEventManager pEventManager,
            IExportCoherenceCallback pCallBack, char[] pExportKey, boolean pExportWithoutCipherData)
            throws Exception {
        List<DwgObject> objects = new ArrayList<DwgObject>();
        // LOAD_PLAN_RUN skips the sessions, SESSION skips the load plan runs, and any other type
        // exports both.
        if (pLogType != ExportLogType.LOAD_PLAN_RUN) {
            List<SnpsParam> params = new ArrayList<SnpsParam>();
            // "1=1" lets every criterion append " AND ..." whether or not one came before.
            StringBuilder where = new StringBuilder("1=1");
            addCriterion(params, where, "AGENT_NAME", pAgentName, Types.VARCHAR, "=");
            addCriterion(params, where, "CONTEXT_CODE", pContextCode, Types.VARCHAR, "=");
            addCriterion(params, where, "SESS_STATUS", pSessionStatus, Types.VARCHAR, "=");
            addCriterion(params, where, "USER_NAME", pUserName, Types.VARCHAR, "=");
            addCriterion(params, where, "SESS_NAME", pSessionName, Types.VARCHAR, "=");
            // Both dates bound SESS_BEG, inclusively.
            addCriterion(params, where, "SESS_BEG", pFromDate, Types.TIMESTAMP, ">=");
            addCriterion(params, where, "SESS_BEG", pToDate, Types.TIMESTAMP, "<=");
            objects.addAll(getTableObjects(Arrays.asList("SNP_SESSION"), mRepositoryConnection,
                    params.toArray(new SnpsParam[params.size()]), where.toString()));
        }
        if (pLogType != ExportLogType.SESSION) {
            List<SnpsParam> params = new ArrayList<SnpsParam>();
            StringBuilder where = new StringBuilder("1=1");
            // The columns are qualified with SNP_LPI_RUN. Load plan runs have no session name
            // criterion.
            addCriterion(params, where, "SNP_LPI_RUN.PAGENT_NAME", pAgentName, Types.VARCHAR, "=");
            addCriterion(params, where, "SNP_LPI_RUN.CONTEXT_CODE", pContextCode, Types.VARCHAR, "=");
            addCriterion(params, where, "SNP_LPI_RUN.STATUS", pSessionStatus, Types.VARCHAR, "=");
            addCriterion(params, where, "SNP_LPI_RUN.USER_NAME", pUserName, Types.VARCHAR, "=");
            addCriterion(params, where, "SNP_LPI_RUN.START_DATE", pFromDate, Types.TIMESTAMP, ">=");
            addCriterion(params, where, "SNP_LPI_RUN.START_DATE", pToDate, Types.TIMESTAMP, "<=");
            objects.addAll(getTableObjects(Arrays.asList("SNP_LPI_RUN"), mRepositoryConnection,
                    params.toArray(new SnpsParam[params.size()]), where.toString()));
        }
        exportObjects(objects, pFolderPath, pZipFileName, pJavaCharset, pXmlCharset, pEventManager, pCallBack,
                pExportKey, pExportWithoutCipherData);
    }

    /**
     * Adds "AND pColumn pOperator :Pn" and its bind to a where clause when the value is not null.
     */
    private static void addCriterion(List<SnpsParam> pParams, StringBuilder pWhere, String pColumn, Object pValue,
            int pType, String pOperator) {
        if (pValue != null) {
            // Binds are named P0, P1 in the order added. An agent and a status give " AND
            // AGENT_NAME = :P0 AND SESS_STATUS = :P1".
            String name = "P" + pParams.size();
            pParams.add(new SnpsParam(pValue, pType, name));
            pWhere.append(" AND ").append(pColumn).append(' ').append(pOperator).append(" :").append(name);
        }
    }

    /**
     * Writes each object in its own file (its export file name) in pFolderPath, or in a zip file
     * of pFolderPath.
     */
    private static void exportObjects(List<DwgObject> pObjects, String pFolderPath, String pZipFileName,
            String pJavaCharset, String pXmlCharset, ExportEventManager pEventManager,
            IExportCoherenceCallback pCallBack, char[] pExportKey, boolean pExportWithoutCipherData)
            throws Exception {
        File directory = new File(pFolderPath);
        if (pZipFileName != null) {
            // A temporary file is created and deleted to get a unique name, used as the folder
            // just below.
            directory = File.createTempFile("export", "");
            directory.delete();
        }
        directory.mkdirs();
        for (DwgObject object : pObjects) {
            object.exportToXmlFile(new File(directory, object.getExportRealFileNameSuffix(object.getExportFileName())).getPath(), true, false,
                    EXPORT_XML_VERSION, pJavaCharset, pXmlCharset, pEventManager, pCallBack, pExportKey,
                    pExportWithoutCipherData);
        }
        if (pZipFileName != null) {
            ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(pFolderPath, pZipFileName)));
            try {
                // Only the top-level files are zipped, each deleted once copied, so the folder is
                // empty when deleted.
                for (File file : directory.listFiles()) {
                    zip.putNextEntry(new ZipEntry(file.getName()));
                    // Files.copy leaves the zip stream open for the next entry.
                    Files.copy(file.toPath(), zip);
                    zip.closeEntry();
                    file.delete();
                }
            } finally {
                zip.close();
                directory.delete();
            }
        }
    }

    /**
     * @return the export files of a folder and its sub-folders, in name order.
     */
    private static List<File> getImportFiles(URL pDirectory) throws Exception {
        List<File> res = new ArrayList<File>();
        addImportFiles(new File(pDirectory.toURI()), res);
        return res;
    }

    private static void addImportFiles(File pDirectory, List<File> pFiles) {
        File[] files = pDirectory.listFiles();
        // Sorted by path, so the import order stays the same from run to run.
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                addImportFiles(file, pFiles);
            } else if (file.getName().toLowerCase().endsWith(".xml")) {
                pFiles.add(file);
            }
        }
    }

    /**
     * @param pMaxCount the number of objects read, or -1 for all.
     * @return the objects of an export file.
     */
    private List<DwgObject> readImportFile(File pFile, int pMaxCount) throws Exception {
        DwgXmlObjectParser<DwgObject> parser = new DwgXmlObjectParser<DwgObject>(mSecurityToken);
        parser.setSchema(OdiXsdSchema.ODI_TORRORIX_EXPORT);
        parser.setParseSourceLength(pFile.length());
        // -1 reads every object; 1 reads only the first, enough to find a file's type.
        parser.setMaxObjectParseCount(pMaxCount);
        parser.parseXmlFile(pFile.toURI().toURL());
        return parser.getObjectList();
    }

    /**
     * Imports the objects of the export files into the managed repository, keeping their
     * identifiers (synonym insert-update).
     */
    private void importFiles(List<File> pFiles) throws Exception {
        importFiles(pFiles, IImportService.IMPORT_MODE_SYNONYM_INSERT_UPDATE, false);
    }

    /**
     * Imports the objects of the export files into the managed repository in an import mode.
     * With pTakeChildren, an object that a synonym update changes takes the children of its
     * file: those it holds in the repository and its file doesn't are deleted.
     */
    private void importFiles(List<File> pFiles, int pImportMode, boolean pTakeChildren) throws Exception {
        for (File file : pFiles) {
            List<DwgObject> objects = readImportFile(file, -1);
            // Only the first object of a file takes its children, and only in the synonym update
            // modes.
            if (pTakeChildren && !objects.isEmpty() && objects.get(0) instanceof DwgUpdateObjectDb
                    && (pImportMode == IImportService.IMPORT_MODE_SYNONYM_INSERT_UPDATE
                        || pImportMode == IImportService.IMPORT_MODE_SYNONYM_UPDATE)) {
                objects.get(0).setConnectionProperties(mSecurityToken, mMasterConnection, mRepositoryConnection);
                // Children missing from the file are deleted before the file is imported.
                objects.get(0).deleteHeldObjectsNotIn(objects);
            }
            DwgObject.importObjectList(objects, true, null, pImportMode, false, false, false, mRepositoryConnection,
                    mMasterConnection, mSecurityToken, null, null, null, false, null, null, false, false);
        }
        // The counters move once, after every file, whatever pImportMode. The master counters move
        // when the repository connection is the master connection object itself.
        RepositorySequenceUtils.moveIdCounters(IImportService.IMPORT_MODE_SYNONYM_INSERT_UPDATE,
                mRepositoryConnection == mMasterConnection, mRepositoryConnection);
    }

    /**
     * @return the files of an exported folder whose objects belong to the master repository
     *         (pMaster) or to the work repository, by object type (the class of the first
     *         object of the file).
     */
    private Map<String, Vector<File>> getFilesByObjectType(URL pDirectory, boolean pMaster) throws Exception {
        List<String> masterTables = Arrays.asList(
                TableModel.getTableModel(TableModel.getLatestVersion()).getTables(ITableModel.MASTER));
        // A TreeMap orders the types by class name, and the files are imported in that order.
        Map<String, Vector<File>> res = new TreeMap<String, Vector<File>>();
        for (File file : getImportFiles(pDirectory)) {
            List<DwgObject> objects = readImportFile(file, 1);
            if (objects.isEmpty()) {
                continue;
            }
            String type = objects.get(0).getClass().getSimpleName();
            // SnpModFolder gives SNP_MOD_FOLDER. A type not among the master tables counts as a
            // work repository type.
            if (masterTables.contains(type.replaceAll("([a-z])([A-Z])", "$1_$2").toUpperCase()) == pMaster) {
                if (!res.containsKey(type)) {
                    res.put(type, new Vector<File>());
                }
                res.get(type).add(file);
            }
        }
        return res;
    }

    public Map<String, Vector<File>> getMasterReposFilesFromVCSDirectoryByObjectType(URL pDirectory)
            throws Exception {
        return getFilesByObjectType(pDirectory, true);
    }

    public Map<String, Vector<File>> getWorkReposFilesFromVCSDirectoryByObjectType(URL pDirectory)
            throws Exception {
        return getFilesByObjectType(pDirectory, false);
    }

    /**
     * Imports the master repository objects of a folder taken from version control.
     */
    public void masterRepositoryImportFromVCSDirectory(URL pDirectory, int pImportMode,
            ImportEventManager pEventManager, ICheckImportRepCoherenceCallback pCallback, char[] pExportKey,
            boolean pImportWithoutCipherData, boolean pImportFromVcs) throws Exception {
        importFiles(getObjectTypeFiles(getMasterReposFilesFromVCSDirectoryByObjectType(pDirectory)), pImportMode, true);
    }

    /**
     * Imports the work repository objects of a folder taken from version control.
     */
    public void workRepositoryImportFromVCSDirectory(URL pDirectory, int pImportMode,
            ImportEventManager pEventManager, ICheckImportRepCoherenceCallback pCallback, char[] pExportKey,
            boolean pImportWithoutCipherData, boolean pImportFromVcs) throws Exception {
        importFiles(getObjectTypeFiles(getWorkReposFilesFromVCSDirectoryByObjectType(pDirectory)), pImportMode, true);
    }

    private static List<File> getObjectTypeFiles(Map<String, Vector<File>> pFiles) {
        List<File> res = new ArrayList<File>();
        for (Vector<File> files : pFiles.values()) {
            res.addAll(files);
        }
        return res;
    }

    /**
     * Imports a work repository exported in a folder.
     */
    public void workRepositoryImport(URL pDirectory, int pImportMode, boolean pUpgrade,
            ImportEventManager pEventManager, ICheckImportRepCoherenceCallback pCallback, boolean pCreation,
            char[] pExportKey, boolean pImportWithoutCipherData, boolean pImportFromVcs) throws Exception {
        importFiles(getImportFiles(pDirectory), pImportMode, false);
    }

    /**
     * Imports a work repository exported in a zip file, unzipped in pUnzipDirName (a temporary
     * folder when null).
     */
    public void workRepositoryImportFromZipFile(String pZipFile, int pImportMode, boolean pUpgrade,
            ImportEventManager pEventManager, ICheckImportRepCoherenceCallback pCallback, boolean pCreation,
            String pUnzipDirName, char[] pExportKey, boolean pImportWithoutCipherData) throws Exception {
        workRepositoryImport(unzip(pZipFile, pUnzipDirName), pImportMode, pUpgrade, pEventManager, pCallback,
                pCreation, pExportKey, pImportWithoutCipherData, false);
    }

    /**
     * Imports a master repository exported in a folder.
     * @param pImportType the part of the master repository exported (see masterRepositoryExport).
     */
    public void masterRepositoryImport(URL pDirectory, int pImportMode, int pImportType, boolean pUpgrade,
            ImportEventManager pEventManager, ICheckImportRepCoherenceCallback pCallback, char[] pExportKey,
            boolean pImportWithoutCipherData) throws Exception {
        importFiles(getImportFiles(pDirectory), pImportMode, false);
    }

    /**
     * Imports a master repository exported in a zip file, unzipped in pUnzipDirName (a temporary
     * folder when null).
     */
    public void masterRepositoryImportFromZipFile(String pZipFile, int pImportMode, int pImportType,
            boolean pUpgrade, ImportEventManager pEventManager, ICheckImportRepCoherenceCallback pCallback,
            String pUnzipDirName, char[] pExportKey, boolean pImportWithoutCipherData) throws Exception {
        masterRepositoryImport(unzip(pZipFile, pUnzipDirName), pImportMode, pImportType, pUpgrade, pEventManager,
                pCallback, pExportKey, pImportWithoutCipherData);
    }

    /**
     * Imports an execution work repository exported in a folder.
     */
    public void exploitationRepositoryImport(URL pDirectory, int pImportMode, boolean pUpgrade,
            ImportEventManager pEventManager, char[] pExportKey, boolean pImportWithoutCipherData,
            ICheckImportRepCoherenceCallback pCallback) throws Exception {
        importFiles(getImportFiles(pDirectory), pImportMode, false);
    }

    /**
     * Imports an execution work repository exported in a zip file, unzipped in pUnzipDirName (a
     * temporary folder when null).
     */
    public void exploitationRepositoryImportFromZipFile(String pZipFile, int pImportMode, boolean pUpgrade,
            ImportEventManager pEventManager, String pUnzipDirName, char[] pExportKey,
            boolean pImportWithoutCipherData, ICheckImportRepCoherenceCallback pCallback) throws Exception {
        exploitationRepositoryImport(unzip(pZipFile, pUnzipDirName), pImportMode, pUpgrade, pEventManager,
                pExportKey, pImportWithoutCipherData, pCallback);
    }

    /**
     * Imports again the topology reference data: the export files of the creation files folder.
     */
    public void reimportTopologyReferenceData(boolean pUpgrade, ImportEventManager pEventManager,
            ICheckImportRepCoherenceCallback pCallback) throws Exception {
        importFiles(getImportFiles(getRepositoryCreationXMLFilesDirectory()));
    }

    /**
     * Updates the data server of the connection from its export file, in pUnzipDirName.
     */
    public void updateDataServerOnConnectViaImport(String pDataServerExportFileName, String pUnzipDirName)
            throws Exception {
        importFiles(Arrays.asList(new File(pUnzipDirName, pDataServerExportFileName)));
    }

    /**
     * Refreshes the storage technologies delivered with the repository from their export files
     * in the creation files folder.
     */
    public void refreshStorageTechnologiesSeedData(OdiInstance pOdiInstance) throws Exception {
        reimportTopologyReferenceData(true, null, null);
    }

    /**
     * Tells whether each field of each object of a master export file has a column in its table
     * of the master repository (a field ITechno matches the column I_TECHNO).
     */
    public boolean isMasterImportFileLegacyCompatible(String pPathFile) throws Exception {
        final List<String[]> fields = new ArrayList<String[]>();
        // Collects, for each field of each object, the class name without its package and the
        // field name.
        SnpsXmlObjectParser<String> parser = new SnpsXmlObjectParser<String>() {
            protected String createObject(String pClassName) {
                return pClassName.substring(pClassName.lastIndexOf('.') + 1);
            }

            protected void setField(String pObject, String pName, String pType, String pValue) {
                fields.add(new String[] { pObject, pName });
            }
        };
        parser.setSchema(OdiXsdSchema.ODI_TORRORIX_EXPORT);
        parser.parseXmlFile(new File(pPathFile).toURI().toURL());
        Connection connection = mRepositoryConnection.getConnectConnection().testConnection();
        Map<String, List<String>> columns = new HashMap<String, List<String>>();
        List<String> masterTables = Arrays.asList(
                TableModel.getTableModel(TableModel.getLatestVersion()).getTables(ITableModel.MASTER));
        for (String[] field : fields) {
            // SnpConnect gives SNP_CONNECT.
            String table = field[0].replaceAll("([a-z])([A-Z])", "$1_$2").toUpperCase();
            // An object whose table is not a master table makes the file incompatible.
            if (!masterTables.contains(table)) {
                return false;
            }
            if (!columns.containsKey(table)) {
                List<String> names = new ArrayList<String>();
                Statement statement = connection.createStatement();
                try {
                    // WHERE 1=0 returns no row, only the column metadata.
                    ResultSetMetaData meta = statement.executeQuery("SELECT * FROM " + table + " WHERE 1=0")
                            .getMetaData();
                    for (int i = 1; i <= meta.getColumnCount(); i++) {
                        // Underscores are removed: I_TECHNO gives ITECHNO, which matches the field
                        // ITechno in upper case.
                        names.add(meta.getColumnName(i).replace("_", "").toUpperCase());
                    }
                } finally {
                    statement.close();
                }
                // The columns of each table are read once and reused.
                columns.put(table, names);
            }
            if (!columns.get(table).contains(field[1].toUpperCase())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Gives each conversion data type (SNP_CONV_DT) a new global id.
     */
    public void upgradeSnpConvDtGlobalIds() throws Exception {
        Connection connection = mRepositoryConnection.getConnectConnection().testConnection();
        Statement select = connection.createStatement();
        PreparedStatement update = connection.prepareStatement("UPDATE SNP_CONV_DT SET GLOBAL_ID = ? "
                + "WHERE I_TARG_TECHNO = ? AND SRC_DT = ? AND TARG_DT = ?");
        try {
            // The select and the update use separate statements, so the select's result set stays
            // open through the updates.
            ResultSet rs = select.executeQuery("SELECT I_TARG_TECHNO, SRC_DT, TARG_DT FROM SNP_CONV_DT");
            while (rs.next()) {
                update.setString(1, UUID.randomUUID().toString());
                update.setObject(2, rs.getObject(1));
                update.setObject(3, rs.getObject(2));
                update.setObject(4, rs.getObject(3));
                update.executeUpdate();
            }
        } finally {
            select.close();
            update.close();
        }
        commit(connection);
    }

    /**
     * Unzips a zip file into pUnzipDirName, or a temporary folder when null.
     * @return the folder.
     */
    private static URL unzip(String pZipFile, String pUnzipDirName) throws IOException {
        File directory;
        if (pUnzipDirName != null) {
            directory = new File(pUnzipDirName);
        } else {
            // Created and deleted to get a unique temporary name, used as the folder.
            directory = File.createTempFile("import", "");
            directory.delete();
        }
        directory.mkdirs();
        ZipInputStream zip = new ZipInputStream(new FileInputStream(pZipFile));
        try {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                File file = new File(directory, entry.getName());
                String root = directory.getCanonicalPath();
                String path = file.getCanonicalPath();
                // An entry such as ../a.xml resolves outside the folder and is rejected before
                // anything is written.
                if (!path.equals(root) && !path.startsWith(root + File.separator)) {
                    throw new IOException("Zip entry outside of the target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    // The parent is created, as a file entry may come before the entry of its
                    // folder.
                    file.getParentFile().mkdirs();
                    // Files left in pUnzipDirName by an earlier run are overwritten.
                    Files.copy(zip, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        } finally {
            zip.close();
        }
        // The folder exists, so its URL ends in '/' and relative names resolve inside it.
        return directory.toURI().toURL();
    }
}
