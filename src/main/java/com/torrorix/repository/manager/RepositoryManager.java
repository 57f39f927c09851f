package com.torrorix.repository.manager;

import com.torrorix.dwg.ICheckImportRepCoherenceCallback;
import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.ImportFileSupport;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpConnect;
import com.torrorix.dwg.dbobj.SnpLocRepw;
import com.torrorix.dwg.dbobj.SnpProfile;
import com.torrorix.dwg.dbobj.SnpTechno;
import com.torrorix.dwg.dbobj.SnpUser;
import com.torrorix.repository.RepositorySequenceUtils;
import com.torrorix.repository.manager.upgrade.IUpgradeValidationObject;
import com.torrorix.repository.manager.upgrade.RepositoryVersionUtils;
import com.torrorix.repository.manager.upgrade.UpgradeValidationObject;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsConnection;
import com.torrorix.tools.core.SnpsStringTools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.UUID;
import java.util.Vector;

import javax.sql.DataSource;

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
 * and the name of the technology creation file in the same folder.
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

    private static final String TECHNO_LIST_SEPARATOR = ";";

    /** Sub-folder of the creation files holding the upgrade scripts. */
    public static final String UPGRADE_FOLDER = "upgrade/";

    /** Name of the user created with a master repository. */
    private static final String SUPERVISOR_USER = "SUPERVISOR";

    /** Prefix of the edition names; the latest edition is this prefix followed by the version. */
    private static final String EDITION_PREFIX = "ODI_";

    private static String mDefaultDDLScriptsBaseDirectory;

    private static String mCurrentState;

    private static String mCurrentEdition;

    private DwgConnectConnection mRepositoryConnection;

    private DwgConnectConnection mMasterConnection;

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
        mRepositoryConnection = pRepositoryConnection;
        mMasterConnection = pMasterConnection;
        mSecurityToken = pSecurityToken;
    }

    /**
     * Opens a connection to the repository described by a connection definition.
     */
    public RepositoryManager(SnpConnect pConnect, DwgConnectConnection pMasterConnection,
            DwgSecurityManager pSecurityToken) {
        this(pConnect, null, pMasterConnection, pSecurityToken);
    }

    /**
     * Opens a connection to the repository described by a connection definition, in an edition.
     */
    public RepositoryManager(SnpConnect pConnect, String pEdition, DwgConnectConnection pMasterConnection,
            DwgSecurityManager pSecurityToken) {
        this(createConnection(pConnect, pSecurityToken), pMasterConnection, pSecurityToken);
        mConnectionCreated = true;
        if (pEdition != null) {
            try {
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
        this(new DwgConnectConnection(RepositoryUtils.getPooledDataSource(pDriver, pUrl, pEdition, pProperties),
                pConnect, false), pConnect.getSecurityConnection(), pConnect.getSecurityToken());
        mConnectionCreated = true;
    }

    private RepositoryManager(DataSource pDataSource) {
        this(DwgConnectConnection.createMasterDwgConnectConnection(pDataSource, false), null, null);
        mMasterConnection = mRepositoryConnection;
        mConnectionCreated = true;
    }

    private static DwgConnectConnection createConnection(SnpConnect pConnect, DwgSecurityManager pSecurityToken) {
        try {
            return new DwgConnectConnectionCreatorImpl(pSecurityToken.getOdiInstance())
                    .createDwgConnectConnection(pConnect);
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
        executeUpdate(pConnection.getConnectConnection().testConnection(),
                "UPDATE SNP_LOC_REPW SET IND_LEGACY_ID_COMP = ?", pCompatible ? "1" : "0");
    }

    /**
     * Sets the install status of the master repository ("1" OK, "U" upgrading, "0" failed).
     * @param pCommit true to commit at once.
     */
    public void setMasterInstallStatus(String pStatus, boolean pCommit) throws SQLException {
        Connection connection = mRepositoryConnection.getConnectConnection().testConnection();
        executeUpdate(connection, "UPDATE SNP_LOC_REP SET IND_INSTALL_OK = ?", pStatus);
        if (pCommit && !connection.getAutoCommit()) {
            connection.commit();
        }
    }

    private static void executeUpdate(Connection pConnection, String pSql, String pValue) throws SQLException {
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
        return DwgConnectConnection.createMasterDwgConnectConnection(
                RepositoryUtils.getPooledDataSource(pDriver, pUrl, null, pProperties), false);
    }

    // ********************************************************************************************
    // State of the creation or upgrade in progress
    // ********************************************************************************************

    public static String getCurrentState() {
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
        return EDITION_PREFIX + RepositoryVersions.CURRENT.replace('.', '_');
    }

    /**
     * @return the edition of the session of the connection (Oracle).
     */
    public static String getSessionEdition(SnpsConnection pConnection) throws SQLException {
        Statement statement = pConnection.testConnection().createStatement();
        try {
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
        if (mDefaultDDLScriptsBaseDirectory != null) {
            File directory = new File(mDefaultDDLScriptsBaseDirectory);
            if (!directory.isDirectory()) {
                throw new FileNotFoundException(directory.getAbsolutePath());
            }
            try {
                url = directory.toURI().toURL();
            } catch (MalformedURLException e) {
                throw new FileNotFoundException(e.getMessage());
            }
        } else {
            url = RepositoryManager.class.getClassLoader().getResource(CREATION_FILES_RESOURCE);
            if (url == null) {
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
            URL list = new URL(getRepositoryCreationXMLFilesDirectory(), TECHNO_LIST_FILE);
            BufferedReader reader = new BufferedReader(new InputStreamReader(list.openStream(), "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.trim().length() > 0) {
                        String[] fields = line.split(TECHNO_LIST_SEPARATOR, -1);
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
            lst = SnpLocRepw.getObjectLst(null, mRepositoryConnection, mMasterConnection, mSecurityToken, null);
        } catch (SQLException e) {
            // no SNP_LOC_REPW table: the schema holds no work repository
            return null;
        } catch (Exception e) {
            throw new SQLException(e);
        }
        return lst.isEmpty() ? null : (SnpLocRepw) lst.firstElement();
    }

    /**
     * @return the encoded password of the work repository.
     */
    public static String getWorkRepositoryPassword(DwgConnectConnection pConnection) throws SQLException {
        Statement statement = pConnection.getConnectConnection().testConnection().createStatement();
        try {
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
     * @param pDirectory the folder of the creation files.
     * @param pTechnoFileName the creation file of the technology.
     * @param pMasterId the short id of the master repository.
     * @param pZipFile the zip file to import the repository from, or null.
     * @param pMasterImport true to import the repository instead of creating it.
     * @param pEncAlgo the algorithm of the master key.
     * @return true once the repository is created.
     */
    public boolean masterRepositoryCreation(URL pDirectory, String pTechnoFileName, int pMasterId, String pZipFile,
            AuthenticationConfiguration pAuthenticationConfiguration, ICheckImportRepCoherenceCallback pCallback,
            boolean pMasterImport, CryptoAlgo pEncAlgo, char[] pExportKey, boolean pImportWithoutCipherData,
            char[] pSupervisorPassword) throws Exception {
        if (pMasterImport) {
            throw new UnsupportedOperationException("The creation of a master repository by import is not available");
        }
        Connection connection = mRepositoryConnection.getConnectConnection().testConnection();
        runScript(connection, new URL(pDirectory, pTechnoFileName));
        PreparedStatement insert = connection.prepareStatement("INSERT INTO SNP_LOC_REP (REP_SHORT_ID, "
                + "REP_TYPE, REP_TIMESTAMP, REP_VERSION, IND_INSTALL_OK, GLOBAL_ID, IND_LEGACY_ID_COMP, "
                + "IND_EXTERNAL_AUTH) VALUES (?, 'M', ?, ?, '0', ?, '0', ?)");
        try {
            insert.setInt(1, pMasterId);
            insert.setString(2, String.valueOf(System.currentTimeMillis()));
            insert.setString(3, RepositoryVersions.CURRENT);
            insert.setString(4, UUID.randomUUID().toString());
            insert.setString(5, getExternalAuthenticationFlag());
            insert.executeUpdate();
        } finally {
            insert.close();
        }
        IOdiCipher cipher = writeNewMasterKey(connection, pEncAlgo);
        if (mPasswordStorageConfiguration != null) {
            new PasswordStorageConfigurationDao(mRepositoryConnection.getDataSource())
                    .setPasswordStorageConfiguration(mPasswordStorageConfiguration);
        }
        PreparedStatement user = connection.prepareStatement("INSERT INTO SNP_USER (I_WUSER, WUSER_NAME, PASS, "
                + "AUT_SUPERVISOR, GLOBAL_ID) VALUES (1, ?, ?, '1', ?)");
        try {
            user.setString(1, SUPERVISOR_USER);
            user.setString(2, new String(CryptoUtil.hashPassword(pAuthenticationConfiguration.getSupervisorPassword(),
                    cipher)));
            user.setString(3, UUID.randomUUID().toString());
            user.executeUpdate();
        } finally {
            user.close();
        }
        RepositorySequenceUtils.setIdValue("SNP_ENT_ID", "SNP_USER", mRepositoryConnection, 1);
        setMasterInstallStatus("1", true);
        return true;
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
        setMasterInstallStatus("U", true);
        runScript(connection, new URL(pDirectory, UPGRADE_FOLDER + pTechnoFileName));
        Statement statement = connection.createStatement();
        boolean hasKey;
        try {
            ResultSet rs = statement.executeQuery("SELECT ENC_KEY FROM SNP_LOC_REP");
            hasKey = rs.next() && rs.getString(1) != null;
        } finally {
            statement.close();
        }
        if (!hasKey) {
            writeNewMasterKey(connection, pAlgo);
        }
        setRepositoryVersion(connection, "SNP_LOC_REP");
        setMasterInstallStatus("1", true);
    }

    /**
     * Upgrades a work repository: runs the upgrade script of the technology and sets the version
     * of the repository to the current one.
     */
    public void workRepositoryPatch(URL pDirectory, String pTechnoFileName) throws Exception {
        Connection connection = mRepositoryConnection.getConnectConnection().testConnection();
        runScript(connection, new URL(pDirectory, UPGRADE_FOLDER + pTechnoFileName));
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
     * repository, with the master key of the master repository.
     * @param pType "W" for a development repository, "E" for an execution repository.
     */
    private void workRepositoryCreation(DbInt pId, String pName, String pEncodedPassword, boolean pOverwrite,
            SnpTechno pTechno, String pType) throws Exception {
        if (!pOverwrite && getWorkRepositoryVersion(mRepositoryConnection) != null) {
            throw new ExistantRepositoryException(pName);
        }
        Connection connection = mRepositoryConnection.getConnectConnection().testConnection();
        runScript(connection, new URL(getRepositoryCreationXMLFilesDirectory(), getTechnoFileName(pTechno.getTechIntName())));
        PreparedStatement insert = connection.prepareStatement("INSERT INTO SNP_LOC_REPW (REP_SHORT_ID, REP_NAME, "
                + "REP_TYPE, REP_TIMESTAMP, REP_VERSION, IND_INSTALL_OK, GLOBAL_ID, IND_LEGACY_ID_COMP, REP_PWD, "
                + "ENC_ALG, ENC_KEY_LEN, ENC_KEY, ENC_IV) VALUES (?, ?, ?, ?, ?, '1', ?, '0', ?, ?, ?, ?, ?)");
        Statement master = mMasterConnection.getConnectConnection().testConnection().createStatement();
        try {
            ResultSet rs = master.executeQuery("SELECT ENC_ALG, ENC_KEY_LEN, ENC_KEY, ENC_IV FROM SNP_LOC_REP");
            if (!rs.next()) {
                throw new SQLException("No master repository identity row");
            }
            insert.setLong(1, pId.getLongValue());
            insert.setString(2, pName);
            insert.setString(3, pType);
            insert.setString(4, String.valueOf(System.currentTimeMillis()));
            insert.setString(5, RepositoryVersions.CURRENT);
            insert.setString(6, UUID.randomUUID().toString());
            insert.setString(7, pEncodedPassword);
            insert.setString(8, rs.getString(1));
            insert.setInt(9, rs.getInt(2));
            insert.setString(10, rs.getString(3));
            insert.setString(11, rs.getString(4));
            insert.executeUpdate();
        } finally {
            master.close();
            insert.close();
        }
        commit(connection);
    }

    /**
     * @return the creation file of a technology, from {@value #TECHNO_LIST_FILE}.
     * @throws FileNotFoundException if no creation file is listed for the technology.
     */
    private static String getTechnoFileName(String pTechIntName) throws FileNotFoundException {
        for (Object o : getCompatibleTechnoLst()) {
            Object[] triplet = (Object[]) o;
            if ("*".equals(triplet[0]) && pTechIntName.equals(triplet[1])) {
                return (String) triplet[2];
            }
        }
        throw new FileNotFoundException(TECHNO_LIST_FILE + ": " + pTechIntName);
    }

    private static void setRepositoryVersion(Connection pConnection, String pIdentityTable) throws SQLException {
        executeUpdate(pConnection, "UPDATE " + pIdentityTable + " SET REP_VERSION = ?", RepositoryVersions.CURRENT);
    }

    /**
     * Writes a new master key of the algorithm into SNP_LOC_REP.
     * @return the cipher of the new key.
     */
    private static IOdiCipher writeNewMasterKey(Connection pConnection, CryptoAlgo pAlgo) throws Exception {
        char[] key = (pAlgo == CryptoAlgo.AES256 ? new AES256Cipher() : new AES128Cipher()).getNewVendorKey();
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
            return "0";
        }
    }

    private static void commit(Connection pConnection) throws SQLException {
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
                if (trimmed.startsWith("--") || (trimmed.length() == 0 && sql.length() == 0)) {
                    continue;
                }
                if (trimmed.endsWith(";")) {
                    sql.append(trimmed, 0, trimmed.length() - 1);
                    statement.execute(sql.toString());
                    sql.setLength(0);
                } else {
                    sql.append(line).append('\n');
                }
            }
            if (sql.toString().trim().length() > 0) {
                statement.execute(sql.toString());
            }
        } finally {
            statement.close();
            reader.close();
        }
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
                    exists.setString(1, pEdition.toUpperCase());
                    ResultSet rs = exists.executeQuery();
                    rs.next();
                    if (rs.getInt(1) == 0) {
                        statement.execute("CREATE EDITION " + pEdition);
                    }
                } finally {
                    exists.close();
                }
                statement.execute("CREATE OR REPLACE TRIGGER " + pUser + ".ODI_EDITION_TRIGGER AFTER LOGON ON "
                        + pUser + ".SCHEMA BEGIN EXECUTE IMMEDIATE 'ALTER SESSION SET EDITION = " + pEdition
                        + "'; END;");
            } finally {
                statement.close();
            }
        } finally {
            connection.close();
        }
    }

    /**
     * Compiles again the views of the schema left invalid by an upgrade (Oracle).
     */
    public void fixInvalidEBRViews(String pDriver, String pUrl, String pUser, char[] pPassword) throws SQLException {
        Connection connection = RepositoryUtils.getPooledDataSource(pDriver, pUrl, pUser, pPassword).getConnection();
        try {
            List<String> views = new ArrayList<String>();
            Statement statement = connection.createStatement();
            try {
                ResultSet rs = statement.executeQuery(
                        "SELECT OBJECT_NAME FROM USER_OBJECTS WHERE OBJECT_TYPE = 'VIEW' AND STATUS = 'INVALID'");
                while (rs.next()) {
                    views.add(rs.getString(1));
                }
                for (String view : views) {
                    statement.execute("ALTER VIEW \"" + view + "\" COMPILE");
                }
            } finally {
                statement.close();
            }
        } finally {
            connection.close();
        }
    }
}
