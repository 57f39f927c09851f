package oracle.odi.core.repository;

import com.torrorix.dwg.dbobj.SnpConnect;
import com.torrorix.repository.ITableModel;
import com.torrorix.repository.TableModel;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.sql.DataSource;

import oracle.odi.core.repository.RepositoryResourceFailureException.RepositoryType;
import oracle.odi.core.resources.Messages;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.PreparedStatementCreator;

/**
 * The Master repository object.
 * 
 *
 */
public final class MasterRepository
    extends Repository
{
    /** Timestamp as string, for Repository Signature purpose. */
    private String mTimestamp;
    
    /**
     * Cheap query against a table every master has; any failure means the repository cannot be
     * reached.
     */
    private static final String PING_QUERY = "SELECT 'PING' FROM SNP_LOC_REP WHERE 1=1";

    /**
     * The UPDATE has no WHERE clause and changes every row of SNP_LOC_REP.
     */
    public static final String SWITCH_OFF_MODE = "UPDATE SNP_LOC_REP SET IND_LEGACY_ID_COMP='0'";
    public static final String SWITCH_ON_MODE  ="UPDATE SNP_LOC_REP SET IND_LEGACY_ID_COMP='1'";
    
    public static final String SET_UPGRADE_KEY  =
        "UPDATE SNP_LOC_REP SET GUID_UPGRADE_KEY= ?";
    
    /**
     * The WHERE clause makes the lock a compare-and-set: only one caller can move the status from
     * 0 to 1 and see one updated row.
     */
    private static final String LOCK_SYNC_STATUS  ="UPDATE SNP_LOC_REP SET SYNC_STATUS='1' WHERE SYNC_STATUS='0'";
    private static final String UNLOCK_SYNC_STATUS  ="UPDATE SNP_LOC_REP SET SYNC_STATUS='0'";
    /**
     * This is a no-op update that returns the number of unlocked rows; it can also take a row lock
     * on the database.
     */
    private static final String LOCK_STATUS_QUERY  ="UPDATE SNP_LOC_REP SET SYNC_STATUS='0' WHERE SYNC_STATUS='0'";
    private static final String LOCK_STATUS_QUERY_NOUPD  ="SELECT SYNC_STATUS FROM SNP_LOC_REP";
    private static final String GUID_QUERY  ="SELECT GLOBAL_ID FROM SNP_LOC_REP";
    
    protected String mUpgradeKey;
    
    protected boolean isVcsEnabled;
    
    protected String mVcsName;

    protected String mVcsRepoName;
    
    protected String mVcsProjectName;
    
    protected String mVcsBranchName;
    
    protected boolean mVcsAutoVersioning;
    
    protected boolean isVcsConfigured;
    
    protected boolean isVcsSharedBranch;
    
    protected String mVcsRootPath;
    

    /**
     * The timestamp is kept as given and becomes part of the repository signature.
     */
    public MasterRepository(DataSource pDataSource, String pTechnologyCode, SnpConnect pSnpConnect, int pShortId, String pTimestamp)
    {
        super(pDataSource, "Master Repository", pTechnologyCode, pSnpConnect, pShortId);
        mTimestamp = pTimestamp;
    }

    @Override
    protected void doPing()
    {
        try
        {
            new JdbcTemplate(getDataSource()).execute(PING_QUERY);
        }
        catch (DataAccessException ex)
        {
            RepositoryResourceFailureException failureException;
            // The cause of the DataAccessException is wrapped in preference to the Spring wrapper;
            // a generic message is used only when there is no cause.
            if (ex.getCause() != null)
            {
                failureException = new RepositoryResourceFailureException(ex.getCause(), RepositoryType.MASTER);
            }
            else
            {  
                failureException = new RepositoryResourceFailureException(RepositoryType.MASTER, Messages.ERR_REPOSITORY_ACCESS_GENERAL_ERROR_WHILE_ACCESSING);
            }
            throw failureException;
        }
    }

    /**
     * Get Repository Signature
     * 
     * @return Repository Signature. It is a combination of Timestamp and Short ID
     */
    public String getRepositorySignature()
    {
        // For example, a timestamp of T and short id 5 give "T|5".
        return mTimestamp + "|" + getShortId();
    }

    /**
     * Get Repository Timestamp
     * 
     * @return the timestamp as a string
     */
    public String getRepositoryTimestamp()
    {
        return mTimestamp;
    }

    /**
     * Get the Upgrade Key associated with the Master Repository
     * 
     * @return String based key
     */
    public String getUpgradeKey()
    {
        return mUpgradeKey;
    }

    /**
     * Set the Upgrade Key associated with the Master Repository
     * 
     * @param pUpgradeKey String for the key
     */
    public void setUpgradeKey(final String pUpgradeKey)
    {
        try
        {
            // The key is bound as a parameter rather than concatenated into the SQL.
            new JdbcTemplate(getDataSource()).update(new PreparedStatementCreator() {
                public PreparedStatement createPreparedStatement(Connection con) throws SQLException  {
                 PreparedStatement stmt = con.prepareStatement(SET_UPGRADE_KEY);
                 stmt.setString(1, pUpgradeKey);
                 return(stmt);
                }
            });
            // The cached key is only updated after the database update succeeds, so a failure
            // leaves the old value.
            mUpgradeKey= pUpgradeKey;
        }
        catch (DataAccessException ex)
        {
            RepositoryResourceFailureException failureException;
            if (ex.getCause() != null)
            {
                failureException = new RepositoryResourceFailureException(ex.getCause(), getRepositoryType());
            }
            else
            {  
                failureException = new RepositoryResourceFailureException(getRepositoryType(), Messages.ERR_REPOSITORY_ACCESS_GENERAL_ERROR_WHILE_ACCESSING);
            }
            throw failureException;
        } 
    }
    
    @Override
    protected String getSwitchModeSQL(boolean to11g)
    {
        // true maps to IND_LEGACY_ID_COMP '1', false to '0'.
        if (to11g)
        {
            return SWITCH_ON_MODE;
        }
        else
        {
            return SWITCH_OFF_MODE;
        }
    }
    
    @Override
    public RepositoryResourceFailureException.RepositoryType getRepositoryType()
    {
        return RepositoryType.MASTER;
    }
    

    /**
     * Get all the names of the master tables
     * @return String[] containing the table names of the master repository according to 
     * TableModel.getLatestVersion()
     */
    @Override
    protected String[] getDatabaseTables()
    {
        ITableModel tableModel = TableModel.getTableModel(TableModel.getLatestVersion());
        // The table list always follows the latest table model version, not the version installed
        // in the database.
        return tableModel.getTables(1);
    }

    /**
     * Check to see if Version Control is enabled on this repository
     * @return true if enabled, false if it isn't
     */
    public boolean isVcsEnabled()
    {
        return isVcsEnabled;
    }

    /**
     * Returns the name of the Version Control Adapter enabled
     * @return Name of the Version Control Adapter
     */
    public String getVcsName()
    {
        return mVcsName;
    }
    
    /**
     * Returns the name of the Product repository
     * @return Name of the Product repository
     */
    public String getVcsRepositoryName()
    {
        return mVcsRepoName;
    }
    
    /**
     * Returns the name of the Version Control project
     * @return Name of the Version Control project
     */
    public String getVcsProjectName()
    {
        return mVcsProjectName;
    }
    
    
    /**
     * Returns the name of the Version Control branch
     * @return Name of the Version Control branch
     */
    public String getVcsBranchName()
    {
        return mVcsBranchName;
    }
    
    /**
     * Returns true if auto versioning is enabled
     * else returns false.
     * @return true if auto versioning is enabled else false 
     */
    public boolean isVcsAutoVersioningEnabled ()
    {
        return mVcsAutoVersioning;
    }
    
    /**
     * Returns true if Version Control has been configured
     * else false
     * @return true if configured else false 
     */
    public boolean isVcsConfigured ()
    {
        return isVcsConfigured;
    }
    
    /**
     * Returns true if the product branch is shared
     * else false
     * @return true if shared else false 
     */
    public boolean isVcsSharedBranch ()
    {
        return isVcsSharedBranch;
    }
    
    /**
     * Returns the imported product root path
     * @return root path
     */
    public String getVcsRootPath ()
    {
        return mVcsRootPath;
    }
    
    
    /**
     * Locks master repository
     * @return true if lock status can be set to 1; false if fails
     */
    public boolean lockRepository (final Connection con)
    {
    	// Runs on the caller's connection, so commit and release of the lock belong to the
    	// caller's transaction.
    	try
    	{
    		//using connection
    		PreparedStatement stmt = con.prepareStatement(LOCK_SYNC_STATUS);
    		int rowsUpdated = stmt.executeUpdate();
    		// Zero updated rows means another session already holds the lock (status 1).
    		return 1 == rowsUpdated ? true : false;
        } 
    	catch (SQLException ex) 
    	{
            RepositoryResourceFailureException failureException;
            if (ex.getCause() != null)
            {
                failureException = new RepositoryResourceFailureException(ex.getCause(), getRepositoryType());
            }
            else
            {  
                failureException = new RepositoryResourceFailureException(getRepositoryType(), Messages.ERR_REPOSITORY_ACCESS_GENERAL_ERROR_WHILE_ACCESSING);
            }
            throw failureException;
        }
    }

    
    /**
     * Unlocks master repository
     */
    public void unlockRepository (final Connection con)
    {
        try
        {
        	//using connection
        	PreparedStatement stmt = con.prepareStatement(UNLOCK_SYNC_STATUS);
    		// Unconditional: this releases the lock whoever took it.
    		stmt.executeUpdate();
        } 
        catch (SQLException ex) 
        {
            RepositoryResourceFailureException failureException;
            if (ex.getCause() != null)
            {
                failureException = new RepositoryResourceFailureException(ex.getCause(), getRepositoryType());
            }
            else
            {  
                failureException = new RepositoryResourceFailureException(getRepositoryType(), Messages.ERR_REPOSITORY_ACCESS_GENERAL_ERROR_WHILE_ACCESSING);
            }
            throw failureException;
        } 
    }
    
    
    /**
     * Check master repository sync status
     * @return If the status entry in the master repository is already 1, return true; else return false
     */
    public boolean isRepositoryLocked (Connection conn)
    {   	
    	// Stays 0 if the update fails before executing, though the catch then throws.
    	int rowsUpdated = 0; 
    	PreparedStatement stmt = null; 
        try
        {    	
        	stmt = conn.prepareStatement(LOCK_STATUS_QUERY);
            // Updates only rows whose status is still 0 and changes nothing, so the count reveals
            // whether the repository is unlocked.
            rowsUpdated = stmt.executeUpdate();
       } 
    	catch (SQLException ex) 
    	{
            RepositoryResourceFailureException failureException;
            if (ex.getCause() != null)
            {
                failureException = new RepositoryResourceFailureException(ex.getCause(), getRepositoryType());
            }
            else
            {  
                failureException = new RepositoryResourceFailureException(getRepositoryType(), Messages.ERR_REPOSITORY_ACCESS_GENERAL_ERROR_WHILE_ACCESSING);
            }
            throw failureException;
        } finally {
        	try {
        		if(stmt != null)
        			stmt.close();
        	} catch(SQLException e) {
        		e.printStackTrace();
        	}
        }
        // No unlocked row found means the status is 1, i.e. locked.
        return 0 == rowsUpdated ? true : false;   
    }
    
    
    /**
     * Get repo GUID
     * @param	masterRepDataSource Master repo source
     * @return the global id of the master repository
     */
    public static String getRepoGUID (DataSource masterRepDataSource)
    {
    	String repGUID = "";
        try
        {	
        	// queryForObject throws if SNP_LOC_REP does not hold exactly one row.
        	repGUID = new JdbcTemplate(masterRepDataSource).queryForObject(GUID_QUERY, String.class);
        	return repGUID; 
        } 
        catch (DataAccessException ex)
        {
            RepositoryResourceFailureException failureException;
            if (ex.getCause() != null)
            {
                failureException = new RepositoryResourceFailureException(ex.getCause(), RepositoryType.MASTER);
            }
            else
            {  
                failureException = new RepositoryResourceFailureException(RepositoryType.MASTER, Messages.ERR_REPOSITORY_ACCESS_GENERAL_ERROR_WHILE_ACCESSING);
            }
            throw failureException;
        }
    }

    /**
     * Reads the lock status without an UPDATE, so no row lock is taken; returns true only when the
     * status is "1".
     */
    public static boolean getNoUpdLockStatus(DataSource masterRepDataSource)
    {
    	String lockStatus = "";
    	try {
    		lockStatus = new JdbcTemplate(masterRepDataSource).queryForObject(LOCK_STATUS_QUERY_NOUPD, String.class);
    	} catch (DataAccessException ex)
        {
            RepositoryResourceFailureException failureException;
            if (ex.getCause() != null)
            {
                failureException = new RepositoryResourceFailureException(ex.getCause(), RepositoryType.MASTER);
            }
            else
            {  
                failureException = new RepositoryResourceFailureException(RepositoryType.MASTER, Messages.ERR_REPOSITORY_ACCESS_GENERAL_ERROR_WHILE_ACCESSING);
            }
            throw failureException;
        }
    	// A null column value compares false, so it is reported as unlocked.
    	return "1".equals(lockStatus);
    }
}
