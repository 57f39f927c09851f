/*
 * Manages the ODI entry in the schema version registry through a DBA connection opened by the
 * constructor. The constructor connects, redirecting a MySQL URL to the registry database when one
 * is given. It then resolves the MRC namespace for the master schema, either the existing one or a
 * generated name. createRegistryTableAndEntryIfNeeded creates the registry table, grant and ODI
 * entry as needed, and the setComponent methods move the entry between states. All operations
 * share mConnection and mSchemaVersion and must precede close, after which checkNotClosed rejects
 * them.
 */
package oracle.odi.setup.support;

import com.torrorix.tools.core.SnpsStringTools;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Locale;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.ias.version.SchemaVersion;
import oracle.odi.domain.resources.Messages;
import oracle.odi.internal.util.ErrorMessageUtils;
import oracle.odi.jdbc.DriverUtils;
import oracle.odi.jdbc.datasource.DriverManagerDataSource;
import oracle.odi.setup.RepositorySetupException;

import org.springframework.util.Assert;

public class OdiSchemaVersionUtil {

    /**
     * Version written into a newly created registry entry and recorded by setComponentUpgraded.
     */
    private static final String UA_VERSION = "12.1.3.0.0";


    //Odi Id for Schema Version
    public static final String ODI_ID = "ODI";
    
    //Default Namespace for SCV
    public static final String NAMESPACE_ODI10 = "ODIRELEASE10";

    //Odi Name for Schema Version
    public static final String ODI_NAME = "Odi Master Repository";

    //Schema Version
    private SchemaVersion mSchemaVersion;

    /**
     * Set by close; every public operation checks it through checkNotClosed.
     */
    private boolean mIsClosed = false;

    private Connection mConnection;

    private String mOdiMasterRepositorySchema;

    private String mDbaUsername;

    private String mDriverName;

    /**
     * Set only for a MySQL driver with a registry name, otherwise null.
     */
    private String mMysqlRegistry;

    private static final String MRC_NAME_REPLACE_PATTERN = "[^A-Z0-9]";

    private static final String MRC_NAME_PATTERN = "[A-Z]+.*";

    /**
     * Builds an MRC namespace from the schema user: letters and digits of the upper-cased name
     * plus a hash suffix, kept to at most 30 characters.
     */
    public static String generateUniqueOdiMrcName(String odiMasterSchemaUser) {

        String mrcNameDefault = NAMESPACE_ODI10;

        String _odiMasterSchemaUser = odiMasterSchemaUser.trim().
            toUpperCase().
            replaceAll(MRC_NAME_REPLACE_PATTERN, "");

        // The hash is taken before stripping, so names like ODI_A and ODIA strip alike but hash
        // different inputs.
        int hash = odiMasterSchemaUser.trim().toUpperCase().hashCode();

        // For Integer.MIN_VALUE the negation overflows and the suffix keeps its minus sign.
        String sufix = String.valueOf(hash >= 0 ? hash : -hash);

        Pattern pattern = Pattern.compile(MRC_NAME_PATTERN);
        Matcher matcher = pattern.matcher(_odiMasterSchemaUser);

        // [A-Z]+.* requires a leading letter. An empty result, or one starting with a digit such
        // as 1REPO, falls back to ODIRELEASE10 plus the suffix.
        if (_odiMasterSchemaUser.length() == 0 || !matcher.matches())
            _odiMasterSchemaUser = mrcNameDefault + sufix;
        else
            _odiMasterSchemaUser = _odiMasterSchemaUser + sufix;

        // For example, a 25-character name with a 10-digit suffix gives 35 characters, so
        // substring(0, 19) plus the suffix yields 29.
        if (_odiMasterSchemaUser.length() > 30)
            _odiMasterSchemaUser =
                _odiMasterSchemaUser.substring(0, 29 - sufix.length()) +
                sufix;

        return _odiMasterSchemaUser;

    }

    /**
     * Connects as DBA user and prepares the Schema Version Registry access
     * for the given ODI master repository schema.
     *
     * @throws RepositorySetupException
     */
    public OdiSchemaVersionUtil(String pUrl, String pDriverName,
                                String pDbaUsername, char[] pDbaPassword,
                                String pOdiMasterRepositorySchema,
                                String pRegistry) throws
        RepositorySetupException {
        // For MySQL, registry tables live in a separate registry database, so the URL is
        // redirected there.
        if (DriverUtils.isMySqlDriver(pDriverName) && pRegistry != null) {
            if (SnpsStringTools.isEmptyOrBlank(pRegistry)) {
                throw new RepositorySetupException(ErrorMessageUtils.buildErrorMessage(Locale.getDefault(),
                                                                                       Messages.REGISTRY_DATABASE_NOT_PROVIDED));
            }

            // The URL needs a '/' and a '?' past position zero, and the '?' must follow the last
            // '/' or the substring below fails.
            if ((pUrl.lastIndexOf('/') <= 0) || (pUrl.lastIndexOf('?') <= 0)) {
                throw new RepositorySetupException(ErrorMessageUtils.buildErrorMessage(Locale.getDefault(),
                                                                                       Messages.INVALID_MYSQL_JDBC_URL,
                                                                                       pUrl));
            }
            String mRepoDb =
                pUrl.substring(pUrl.lastIndexOf('/') + 1, pUrl.indexOf('?'));
            if (mRepoDb.isEmpty()) {
                throw new RepositorySetupException(ErrorMessageUtils.buildErrorMessage(Locale.getDefault(),
                                                                                       Messages.REPOSITORY_DATABASE_NOT_PROVIDED,
                                                                                       pUrl));
            }
            String firstPart =
                pUrl.substring(0, (pUrl.lastIndexOf('/') + 1));
            String lastPart = pUrl.substring(pUrl.indexOf('?'));
            pUrl = firstPart + pRegistry + lastPart;
            mMysqlRegistry = pRegistry;
        }

        mOdiMasterRepositorySchema = pOdiMasterRepositorySchema;
        mDriverName = pDriverName;
        //Create Data Source
        DriverManagerDataSource ds = null;
        // SYS AS SYSDBA, matched without regard to case but with exact spacing, becomes user SYS
        // with the internal_logon=sysdba connection property.
        if (DriverUtils.isOracleDriver(pDriverName) &&
            pDbaUsername.toUpperCase().equals("SYS AS SYSDBA")) {
            ds =
                    new DriverManagerDataSource(pDriverName, pUrl, "SYS", pDbaPassword);
            Properties props = new Properties();
            props.setProperty("internal_logon", "sysdba");
            ds.setConnectionProperties(props);
        } else {
            ds =
                    new DriverManagerDataSource(pDriverName, pUrl, pDbaUsername, pDbaPassword);
        }
       
        // Create Connection
        mConnection = null;
        try {
            mConnection = ds.getConnection();
        } catch (SQLException e) {
            throw new RepositorySetupException("Error while attempting to connect as DBA user to manage Schema Version Registry. "
                                        +
                e.getMessage(), e);
        }
        
        try {
            //Create Schema Version manager
            mSchemaVersion = new SchemaVersion(mConnection);

            String mrcName = null;

            try {
                // Any failure of the lookup, not only a missing entry, falls back to a generated
                // name.
                mrcName =
                        mSchemaVersion.getMrcNameForSchema(pOdiMasterRepositorySchema);
            } catch (Exception e) {
                mrcName = generateUniqueOdiMrcName(pOdiMasterRepositorySchema);
            }

            mSchemaVersion.setMRCNamespace(mrcName);
            mSchemaVersion.setMRNamespace("", "");
            
        } catch (SQLException e) {
            throw new RepositorySetupException("Error while creating the SchemaVersion",
                                     e);
        }
        // Used only to name the DBA account in later error messages.
        mDbaUsername = pDbaUsername;
    }

    private void checkNotClosed() {
        // Assert.state throws IllegalStateException once close has run.
        Assert.state(!mIsClosed);
    }

    public void createRegistryTableAndEntryIfNeeded() throws
        RepositorySetupException {
        checkNotClosed();
        try {
            if (DriverUtils.isMySqlDriver(mDriverName)) {
                // Looks for a registry table in any schema other than the registry database; such
                // a table makes setup fail, naming that schema.
                String query = "select TABLE_SCHEMA from INFORMATION_SCHEMA.TABLES where TABLE_NAME='schema_version_registry$' and  TABLE_SCHEMA!= ?";
                PreparedStatement stmt =
                    mConnection.prepareStatement(query);
                // When no registry was given this binds null. TABLE_SCHEMA != NULL is never true
                // in SQL, so the check finds no row.
                stmt.setString(1, mMysqlRegistry);
                ResultSet rs = stmt.executeQuery();
                String registrySchema = "";
                if (rs.next() &&
                    !(registrySchema = rs.getString(1)).isEmpty()) {
                    throw new RepositorySetupException(ErrorMessageUtils.buildErrorMessage(Locale.getDefault(),
                                                                                           Messages.REGISTRY_TABLE_EXISTS,
                                                                                           registrySchema));
                }
                rs.close();
                stmt.close();
                try {
                    // Probes the registry view; if the query fails, the table is assumed missing
                    // and created.
                    query =
                            "select count(*) from " + mSchemaVersion.getRegistryViewName();
                    stmt =
                            mConnection.prepareStatement(query);
                    stmt.execute();
                    stmt.close();
                } catch (SQLException sqle) {
                    mSchemaVersion.createRegistryTable();
                }
            } else {
                if (!mSchemaVersion.registryTableExists()) {
                    mSchemaVersion.createRegistryTable();
                }
            }
            // The grant to the master schema runs on every call, including when the table already
            // existed.
            mSchemaVersion.grantRegistryAccess(mOdiMasterRepositorySchema);
        } catch (SQLException e) {
            throw new RepositorySetupException("Error while creating the Schema Version Registry Table. Check if user "
                                        + mDbaUsername +
                " has DBA permissions.",
                e);
        }
        try {
            // The entry is created once, with status LOADED and UA_VERSION, using the namespaces
            // set in the constructor.
            if (!mSchemaVersion.hasRegistryEntry(OdiSchemaVersionUtil.ODI_ID)) {
                mSchemaVersion.createRegistryEntry(OdiSchemaVersionUtil.ODI_ID,
                                                   OdiSchemaVersionUtil.ODI_NAME,
                                                   mSchemaVersion.getMRCNamespace(),
                                                   mSchemaVersion.getMRNamespace(),
                                                   mSchemaVersion.getMRType(), mOdiMasterRepositorySchema, 
                        UA_VERSION,
                        "LOADED");
            }
        } catch (SQLException e) {
            throw new RepositorySetupException("Error while creating the Schema Version Registry Entry for ODI. Check if user "
                                        + mDbaUsername +
                " has DBA permissions.", e);
        }

    }

    public void close() {
        // A second close fails the state check. Errors while closing the connection are ignored,
        // and the flag is still set.
        checkNotClosed();
        try {
            mConnection.close();
        } catch (SQLException e) {
            //nothing to do...
        }
        mIsClosed = true;
    }


    public void setComponentUpgrading() throws RepositorySetupException {
        checkNotClosed();
        try {
            // Marks the ODI entry for this master schema as upgrading; setComponentUpgraded later
            // records UA_VERSION.
            mSchemaVersion.setComponentUpgrading(OdiSchemaVersionUtil.ODI_ID, 
            		mOdiMasterRepositorySchema);
        } catch (SQLException e) {
            throw new RepositorySetupException("Error while updating Schema Version Registry Entry for ODI. Check if user "
                                        + mDbaUsername +
                " has DBA permissions.", e);
        }
    }

    public void setComponentUpgraded() throws RepositorySetupException {
        checkNotClosed();
        try {
            mSchemaVersion.setComponentUpgraded(OdiSchemaVersionUtil.ODI_ID, 
            		UA_VERSION);
        } catch (SQLException e) {
            throw new RepositorySetupException("Error while updating Schema Version Registry Entry for ODI. Check if user "
                                        + mDbaUsername +
                " has DBA permissions.", e);
        }
    }

    public void setComponentValid() throws RepositorySetupException {
        checkNotClosed();
        try {
            // Each status setter targets the ODI entry and wraps SQL errors with the DBA user
            // name.
            mSchemaVersion.setComponentValid(OdiSchemaVersionUtil.ODI_ID);
        } catch (SQLException e) {
            throw new RepositorySetupException("Error while updating Schema Version Registry Entry for ODI. Check if user "
                                        + mDbaUsername +
                " has DBA permissions.", e);
        }
    }

    public void setComponentInvalid() throws RepositorySetupException {
        checkNotClosed();
        try {
            mSchemaVersion.setComponentInvalid(OdiSchemaVersionUtil.ODI_ID);
        } catch (SQLException e) {
            throw new RepositorySetupException("Error while updating Schema Version Registry Entry for ODI. Check if user "
                                        + mDbaUsername +
                " has DBA permissions.", e);
        }
    }  
    
    public void setComponentLoaded() throws RepositorySetupException {
        checkNotClosed();
        try {
            mSchemaVersion.setComponentLoaded(OdiSchemaVersionUtil.ODI_ID);
        } catch (SQLException e) {
            throw new RepositorySetupException("Error while updating Schema Version Registry Entry for ODI. Check if user "
                                        + mDbaUsername +
                " has DBA permissions.", e);
        }
    }      
}
