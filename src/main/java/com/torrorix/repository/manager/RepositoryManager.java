package com.torrorix.repository.manager;

import com.torrorix.dwg.ICheckImportRepCoherenceCallback;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpConnect;
import com.torrorix.dwg.dbobj.SnpLocRepw;
import com.torrorix.dwg.dbobj.SnpTechno;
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
 */
public class RepositoryManager {

    /** Class path folder of the repository creation files. */
    public static final String CREATION_FILES_RESOURCE = "com/torrorix/repository/manager/scripts/";

    /** File of the creation folder listing the repository technologies. */
    public static final String TECHNO_LIST_FILE = "techno_list.txt";

    private static final String TECHNO_LIST_SEPARATOR = ";";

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
            try {
                mRepositoryConnection.getConnectConnection().disconnect();
            } catch (SQLException e) {
                throw new OdiRuntimeException(e);
            }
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
        executeUpdate(pConnection.getConnectConnection().getdBConnection(),
                "UPDATE SNP_LOC_REPW SET IND_LEGACY_ID_COMP = ?", pCompatible ? "1" : "0");
    }

    /**
     * Sets the install status of the master repository ("1" OK, "U" upgrading, "0" failed).
     * @param pCommit true to commit at once.
     */
    public void setMasterInstallStatus(String pStatus, boolean pCommit) throws SQLException {
        Connection connection = mRepositoryConnection.getConnectConnection().getdBConnection();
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
        Statement statement = pConnection.getdBConnection().createStatement();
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
        Statement statement = pConnection.getdBConnection().createStatement();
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
}
