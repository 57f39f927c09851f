package oracle.odi.setup.support;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.ias.version.SchemaVersion;
import oracle.odi.jdbc.DriverUtils;
import oracle.odi.jdbc.datasource.DriverManagerDataSource;
import oracle.odi.setup.RepositorySetupException;

import org.springframework.util.Assert;

/**
 * Utility methods for handling the SchemaVersion registry. It is capable to manage the repositories of ODI by
 * using the ODI Master Repository user name. A registry entry for ODI will be added to the SCHEMA_VERSION_REGISTRY
 * table.
 */
public class SchemaVersionUtil
{

    /** The Repository ID under which ODI is registered */
    public static final String ODI_ID = "ODI";

    private SchemaVersion mSchemaVersion;
    private boolean mIsClosed = false;
    private Connection mConnection;
    //Master Repository User
    private String mOdiMasterRepositorySchema;
    // Dba User
    private String mDbaUsername; 
    private String mDriverName;

    private final static String MRC_NAME_REPLACE_PATTERN = "[^A-Z0-9]";
    private final static String MRC_NAME_PATTERN = "[A-Z]+.*";
    private static String mrcNameDefault = "ODIRELEASE10";
    
    /**
     * Builds an MRC name from the master schema user: uppercase letters and digits of the trimmed
     * name, followed by the absolute hash of the trimmed, uppercased name. Names that reduce to
     * nothing or do not start with a letter fall back to the default prefix. The result is cut to
     * at most 29 characters so that the hash suffix is always kept.
     */
    public static String generateUniqueOdiMrcName(String odiMasterSchemaUser)
    {
        String _odiMasterSchemaUser = odiMasterSchemaUser.trim().toUpperCase().replaceAll(MRC_NAME_REPLACE_PATTERN, "");
        // The hash is taken before non-alphanumerics are stripped, so "odi_rep" and "odirep" get
        // different suffixes. Integer.MIN_VALUE stays negative when negated, so the suffix can
        // start with '-'.
        int hash = odiMasterSchemaUser.trim().toUpperCase().hashCode();
        String sufix = String.valueOf(hash >= 0 ? hash : -hash);
       
        Pattern pattern = Pattern.compile(MRC_NAME_PATTERN);
        Matcher matcher = pattern.matcher(_odiMasterSchemaUser);
        // The pattern needs a leading letter, because a name that is only digits or starts with a
        // digit is replaced by the default prefix.
        if (_odiMasterSchemaUser.length() == 0 || !matcher.matches())
        {
            _odiMasterSchemaUser = mrcNameDefault + sufix;
        }
        else
        {
            _odiMasterSchemaUser += sufix;
        }

        //Try to keep MRC name under 30 characters 
        if (_odiMasterSchemaUser.length() > 30)
            _odiMasterSchemaUser = (_odiMasterSchemaUser.substring(0,(29-sufix.length())))+ sufix;

        return (_odiMasterSchemaUser);

    }
    /**
     * Creates a SchemaVersion for a Schema.
     *
     * @param pUrl The JDBC URL of the schema.
     * @param pDriverName The Driver Class Name of the Schema.
     * @param pDbaUsername Required for connecting to the database in order to create the Master Repository information table SCHEMA_VERSION_REGISTRY.
     * @param pDbaPassword Password of the DBA user.
     * @param pOdiMasterRepositorySchema Schema belonging to ODI Master Repository.
     * @param pRegistry Name of the registry database replacing the one in the URL (MySQL only), or null.
     * @throws RepositorySetupException if the connection or the SchemaVersion cannot be created.
     */
    public SchemaVersionUtil (
        String pUrl,
        String pDriverName,
        String pDbaUsername,
        char[] pDbaPassword,
        String pOdiMasterRepositorySchema,
        String pRegistry) throws RepositorySetupException
    {
        DriverManagerDataSource ds = null;

        // If this is a mysql installation, and the registry database is specifically requested, replace the specified
        // database in the URL with the registry database.
        if(DriverUtils.isMySqlDriver(pDriverName) && pRegistry != null) 
        {
            // Only the database segment between the last '/' and the query string is taken, so the
            // host, port and parameters of the URL stay as they are.
            int queryStart = pUrl.indexOf ('?');
            int dbEnd = queryStart >= 0 ? queryStart : pUrl.length ();
            String mRepoDb = pUrl.substring (pUrl.lastIndexOf ('/', dbEnd) + 1, dbEnd);
            
            if (mRepoDb.isEmpty ())
                throw new RepositorySetupException ("No repository database in URL: " + pUrl );
            
            // The segment itself is replaced, whatever text the host part holds.
            pUrl = pUrl.substring (0, dbEnd - mRepoDb.length ()) + pRegistry + pUrl.substring (dbEnd);
        }

        mOdiMasterRepositorySchema = pOdiMasterRepositorySchema;
        //To be used by the method to check if registry table is already created.
        mDriverName = pDriverName;
        // "SYS AS SYSDBA" cannot be passed as a user name, so the Oracle driver is given user SYS
        // plus the internal_logon=sysdba property.
        if( (DriverUtils.isOracleDriver(pDriverName) &&
            pDbaUsername.toUpperCase().equals("SYS AS SYSDBA")) )
        {
            ds = new DriverManagerDataSource( pDriverName, pUrl, "SYS", pDbaPassword);

            // Set SYSDBA connection property:
            Properties props = new Properties();
            props.setProperty("internal_logon","sysdba");
            ds.setConnectionProperties(props);
        }
        else
        {
            // A connection failure surfaces when the connection is attempted below;
            // its message is appended to our own exception.
            ds = new DriverManagerDataSource( pDriverName, pUrl, pDbaUsername, pDbaPassword);
        }

        mConnection = null;
        try
        {
            mConnection = ds.getConnection();
        } catch(SQLException e)
        {
            throw new RepositorySetupException (
                "Error while attempting to connect as DBA user to manage Schema Version Registry. "
                    + e.getMessage(), e);
        }

        //
        // Create the SchemaVersion object.
        //
        try
        {
            mSchemaVersion =
                new SchemaVersion (mConnection);

            //Set the MRC name to existing one retrieved from the Registry, or new unique name for the first installation
            String mrcName = null;
            // An MRC name already registered for this schema is reused. Any failure to read it,
            // including a missing registry table, is treated as a first installation and a new
            // name is generated.
            try
            {
              mrcName = mSchemaVersion.getMrcNameForSchema(pOdiMasterRepositorySchema);
            }
            catch (Exception e)
            {
              mrcName = generateUniqueOdiMrcName(pOdiMasterRepositorySchema);
            }      
           
            mSchemaVersion.setMRCNamespace (mrcName);
            // The MR namespace is set to empty strings, and this value is written into the entry
            // created by createRegistryTableAndEntryIfNeeded.
            mSchemaVersion.setMRNamespace("", "");

        } catch (SQLException e)
        {
            throw new RepositorySetupException ("Error while creating the SchemaVersion", e);
        }

        mDbaUsername = pDbaUsername;
    }

    /**
     * Every public operation calls this first, so after close() they fail with an
     * IllegalStateException from the Spring Assert.
     */
    private void checkNotClosed()
    {
        Assert.state(  ! mIsClosed );
    }

    /**
     * Creates the Registration Table and Entry for ODI, only if they do not exist yet.
     *
     *
     * @throws RepositorySetupException if the registry table or entry cannot be created.
     */
    public void createRegistryTableAndEntryIfNeeded() throws RepositorySetupException
    {
        checkNotClosed();

        try
        {
            //Check isMySqlDriver
            if (DriverUtils.isMySqlDriver(mDriverName))
            {
                //For mysql, run count query to see whether registry table exist or not
                try
                {
                    // On MySQL the existence check is a count query on the registry view, and any
                    // SQLException from it is read as a missing table. The statement is neither
                    // closed nor read.
                    String query = "select count(*) from "+mSchemaVersion.getRegistryViewName();
                    PreparedStatement stmt =  mConnection.prepareStatement(query);
                    stmt.execute();
                }
                catch (SQLException e)
                {
                    mSchemaVersion.createRegistryTable();
                }
            }
            else
            {
                //Create the table if needed
                if( ! mSchemaVersion.registryTableExists())
                {
                    mSchemaVersion.createRegistryTable();
                }
            }
                // Grant access to Repository Schemas
                mSchemaVersion.grantRegistryAccess (mOdiMasterRepositorySchema);
        } catch (SQLException e)
        {
            throw new RepositorySetupException (
                "Error while creating the Schema Version Registry Table. "
                    + "Check if user " + mDbaUsername + " has DBA permissions.",
                e);
        }


        //
        // Register for current schema, if not contained yet.
        //
        try
        {
            if (! mSchemaVersion.hasRegistryEntry(ODI_ID))

            {
                // The registered version and the LOADED status are fixed here; later status
                // changes go through the setComponent methods.
                mSchemaVersion.createRegistryEntry(
                    ODI_ID,
                    "Odi Master Repository",
                    mSchemaVersion.getMRCNamespace(),
                    mSchemaVersion.getMRNamespace(),
                    mSchemaVersion.getMRType(),
                    mOdiMasterRepositorySchema,
                    "11.1.1.7.0",
                    "LOADED");

            }
        } catch (SQLException e)
        {
            throw new RepositorySetupException (
                "Error while creating the Schema Version Registry Entry for ODI. "
                + "Check if user " + mDbaUsername + " has DBA permissions.",
                e);
        }
    }

    /**
     * Closing twice fails in checkNotClosed. A failure while closing the connection is swallowed,
     * and the object is still marked closed.
     */
    public void close()
    {
        checkNotClosed();
        try
        {
           mConnection.close();
        }
        catch(SQLException e)
        {
           // Ignored when closing the connection
        }
        mIsClosed = true;
    }

    /**
     * The setComponent methods all update only the ODI entry and wrap SQL errors with a hint about
     * DBA rights.
     */
    public void setComponentUpgrading () throws RepositorySetupException
    {
        checkNotClosed();
        try
        {
           mSchemaVersion.setComponentUpgrading (ODI_ID, mOdiMasterRepositorySchema);
        } catch (SQLException e)
        {
            throw new RepositorySetupException (
                "Error while updating Schema Version Registry Entry for ODI. "
                + "Check if user " + mDbaUsername + " has DBA permissions.",
                e);
        }
    }

    public void setComponentUpgraded () throws RepositorySetupException
    {
        checkNotClosed();
        try
        {
           mSchemaVersion.setComponentUpgraded (ODI_ID);
        } catch (SQLException e)
        {
            throw new RepositorySetupException (
                "Error while updating Schema Version Registry Entry for ODI. "
                + "Check if user " + mDbaUsername + " has DBA permissions.",
                e);
        }
    }

    public void setComponentValid () throws RepositorySetupException
    {
        checkNotClosed();
        try
        {
           mSchemaVersion.setComponentValid (ODI_ID);
        } catch (SQLException e)
        {
            throw new RepositorySetupException (
                "Error while updating Schema Version Registry Entry for ODI. "
                + "Check if user " + mDbaUsername + " has DBA permissions.",
                e);
        }
    }

    public void setComponentInvalid () throws RepositorySetupException
    {
        checkNotClosed();
        try
        {
           mSchemaVersion.setComponentInvalid (ODI_ID);
        } catch (SQLException e)
        {
            throw new RepositorySetupException (
                "Error while updating Schema Version Registry Entry for ODI. "
                + "Check if user " + mDbaUsername + " has DBA permissions.",
                e);
        }
    }

    public void setComponentLoaded () throws RepositorySetupException
    {
        checkNotClosed();
        try
        {
           mSchemaVersion.setComponentLoaded (ODI_ID);
        } catch (SQLException e)
        {
            throw new RepositorySetupException (
                "Error while updating Schema Version Registry Entry for ODI. "
                + "Check if user " + mDbaUsername + " has DBA permissions.",
                e);
        }

    }

}
