package oracle.odi.core.security;

import java.sql.Timestamp;

/**
 * UserConnectedRecord is a simple object for fetching a record from snp_user_connected.
 */
public class UserConnectedRecord
{
    // ~ Instance fields
    // --------------------------------------------------------

    private Timestamp loginTime;

    /**
     * Null when a logout time was not supplied to the constructor.
     */
    private Timestamp logoutTime;

    private String username;

    private String workRepos;

    private String applicationName;

    /**
     * Typed as Number so any numeric column type from the query can be kept.
     */
    private Number userConnectedId;

    private String hostname;

    // ~ Constructors
    // -----------------------------------------------------------

    /**
     * Constructor: UserConnectedRecord
     * 
     * @param pUserConnectedId The user connected identifier.
     * @param pUsername the username.
     * @param pHostname the hostname.
     * @param pApplicationName the application name.
     * @param pWorkRepos the work repository name.
     * @param pLoginTime the timestamp of the login.
     * @param pLogoutTime the timestamp of the logout.
     */
    public UserConnectedRecord(Number pUserConnectedId, String pUsername, String pHostname, String pApplicationName,
        String pWorkRepos, Timestamp pLoginTime, Timestamp pLogoutTime)
    {
        // Values are stored as given; nothing is validated or copied.
        this.userConnectedId = pUserConnectedId;
        this.username = pUsername;
        this.hostname = pHostname;
        this.applicationName = pApplicationName;
        this.workRepos = pWorkRepos;
        this.loginTime = pLoginTime;
        this.logoutTime = pLogoutTime;
    }

    // ~ Methods
    // ----------------------------------------------------------------

    /**
     * Method getUserConnectedId returns the userConnectedId
     * 
     * @return the userConnectedId
     */
    public Number getUserConnectedId()
    {
        return userConnectedId;
    }

    /**
     * Method getUsername returns the username.
     * 
     * @return the username.
     */
    public String getUsername()
    {
        return username;
    }

    /**
     * Method getApplicationName returns the application name.
     * 
     * @return the application name.
     */
    public String getApplicationName()
    {
        return applicationName;
    }

    /**
     * Method returns the login timestamp.
     * 
     * @return the loginTime.
     */
    public Timestamp getLoginTime()
    {
        return loginTime;
    }

    /**
     * Method getLogoutTime returns the logout timestamp.
     * 
     * @return the logoutTime.
     */
    public Timestamp getLogoutTime()
    {
        return logoutTime;
    }

    /**
     * Method getHostname returns the hostname.
     * 
     * @return the hostname.
     */
    public String getHostname()
    {
        return hostname;
    }

    /**
     * Method getWorkRepositoryName returns the work repository name.
     * 
     * @return the workRepos.
     */
    public String getWorkRepositoryName()
    {
        return workRepos;
    }
}
