package oracle.odi.core.security;

import com.torrorix.core.FileAlreadyExistException;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collection;

public interface IOdiUserConnectionActivityService
{
    /**
     * Lets a filter select only active, only inactive, or all connections.
     */
    static public enum UserConnectionType
    {
        ActiveConnection,
        InActiveConnection,
        AllConnection
    }
    
    /**
     * Every field is public and optional. The no-argument constructor leaves them all null, and
     * callers set only the criteria they need.
     */
    static public class UserActivitySearchFilter
    {
        public String mUserName;
        public String mApplicationName;
        public String mHostName;
        public Timestamp mLoginDateFrom;
        public Timestamp mLoginDateTo;
        public Timestamp mLogoutDateFrom;
        public Timestamp mLogoutDateTo;
        public UserConnectionType mConnType;
        public String mWorkReposName;
        
        public UserActivitySearchFilter()
        {
        }

        /**
         * The parameter order differs from the field declaration order. Username, host,
         * application and work repository come before the four timestamps, so watch positions when
         * calling.
         */
        public UserActivitySearchFilter(String pUsername, String pHostName, String pApplicationName, 
                String pWorkReposName, Timestamp pLoginDateFrom, Timestamp pLoginDateTo, 
                Timestamp pLogoutDateFrom, Timestamp pLogoutDateTo,
                UserConnectionType pConnType)
        {
            super();
            this.mUserName = pUsername;
            this.mHostName = pHostName;
            this.mApplicationName = pApplicationName;
            this.mWorkReposName = pWorkReposName;
            this.mLoginDateFrom = pLoginDateFrom;
            this.mLoginDateTo = pLoginDateTo;
            this.mLogoutDateFrom = pLogoutDateFrom;
            this.mLogoutDateTo = pLogoutDateTo;
            this.mConnType = pConnType;
        }
    }

	
    /**
     * The purge methods report failure through this object instead of throwing, so callers must
     * inspect both fields.
     */
    static public class PurgeUserActivityResult
    {
    	public String message; 
    	
    	/**
    	 * Set only when the purge needs to report a failure, alongside the message.
    	 */
    	public Exception exception;    	
    }
    
	/**
     * Get distinct host names.
     */
    Collection<String> getAllHostNames() throws SQLException;

    /**
     * Get distinct work repository names.
     */
    Collection<String> getAllWorkRepositories() throws SQLException;
    
    /**
     * Get distinct application names 
     */
    Collection<String> getAllApplicationNames() throws SQLException;

    /**
     * Get distinct user names.
     */
    Collection<String> getAllUserNames() throws SQLException;

    /**
     * Retrieve user connection info.
     */
    Collection<UserConnectedRecord> retrieveUserConnectedInfo(UserActivitySearchFilter filter)
        throws SQLException;

    /**
     * Purge user activity info.
     * 
     * Deletes based on filter criteria.
     * Returns a PurgeUserActivityResult with a message and, if necessary, an exception.
     */
    PurgeUserActivityResult purgeUserConnectedInfo(UserActivitySearchFilter filter);

    
    /**
     * Purge user activity info.
     * 
     * Deletes based on list of connection IDs.
     * Returns a PurgeUserActivityResult with a message and, if necessary, an exception.
     */
    PurgeUserActivityResult purgeUserConnectedInfo(Collection<Number> aConnIdsToDelete);
    
	
    /**
     * Write user activity to a delimited file.
     */
    void writeUserActivityToFile(Collection<UserConnectedRecord> dataSet, String fileName,
            String fileDirectory, String delimiter, boolean overwrite)
        throws FileAlreadyExistException;

    /**
     * Write user activity to a delimited file.
     */
    void writeUserActivityToFile(UserActivitySearchFilter filter, String fileName,
            String fileDirectory, String delimiter, boolean overwrite)
        throws SQLException, FileAlreadyExistException;

    /**
     * Record the login host name. This method returns the host id.
     */
    long recordLoginHost();

    /**
     * Record the user connected information. This method returns connection id.
     */
    long recordUserConnectionInfo(long hostId, String username);

    /**
     * Record the logout time on user connected information by connection id.
     */
    void recordLogoutTimeOnUserConnectionInfo(long connId);
}
