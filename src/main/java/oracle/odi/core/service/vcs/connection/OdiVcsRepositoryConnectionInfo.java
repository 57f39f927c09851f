package oracle.odi.core.service.vcs.connection;

import java.io.File;

import oracle.odi.core.service.vcs.generic.OdiVcsType;
import oracle.odi.core.service.vcs.git.adapter.impl.OdiGitRepositoryInfo;
import oracle.odi.core.service.vcs.git.adapter.impl.OdiGitRepositoryInfo.GIT_AUTH_TYPE;
import oracle.odi.core.service.vcs.svn.adapter.impl.OdiSvnRepositoryInfo;
import oracle.odi.core.service.vcs.svn.adapter.impl.OdiSvnRepositoryInfo.SVN_AUTH_TYPE;

/**
 * This class contains the VCS connection details
 * supported by ODI
 */

public class OdiVcsRepositoryConnectionInfo
{
    //VCS type like svn etc.
    private static String vcsName;    
    
    //VCS type of this instance, taken from its repository info
    private final String instanceVcsName;
    
    //object of OdiVcsRepositoryConnectionInfo like OdiSvnRepositoryInfo etc
    private Object vcsRepositoryInfo;
    
    /**
     * Private Constructor. This class wil be instantiated via 
     * one of the factory methods like createSvnConnectionUsingSvnBasicAuthentication etc.
     * @param vcsRepositoryInfo
     */
    private OdiVcsRepositoryConnectionInfo(Object vcsRepositoryInfo)
    {
        this.vcsRepositoryInfo = vcsRepositoryInfo; 
        this.instanceVcsName = (vcsRepositoryInfo instanceof OdiGitRepositoryInfo) ? OdiVcsType.Git.getVcsName() : OdiVcsType.Subversion.getVcsName();
    }
    
    /**
     * Get VCS Name
     * @return String - VCS type, one of OdiVcsType 
     */
    public String getVcsName()
    {
        // This returns the value stored when this instance was built.
        return instanceVcsName;
    }
    
    /**
     * Get VCS Connection Information
     * @return Object - Object of OdiVcsRepositoryConnectionInfo type like OdiSvnRepositoryInfo etc
     */
    public Object getVcsRepositoryInfo()
    {
        return vcsRepositoryInfo;
    }    
    
    
     /**
     * Create a connection object using the provided url, username and password.
     * Uses SVN_BASIC as the authentication type
     * @param repoURL
     * @param userName
     * @param passWord
     * 
     * @return OdiVcsRepositoryConnectionInfo
     */    
    public static OdiVcsRepositoryConnectionInfo createSvnConnectionUsingSvnBasicAuthentication(String repoURL, String userName, char[] passWord) throws OdiVcsConnectionException
    {
        OdiSvnRepositoryInfo svnRepoInfo = createSvnRepositoryInfo(repoURL, userName, passWord);
        svnRepoInfo.setAuthenticationType(SVN_AUTH_TYPE.SVN_BASIC);        
        // The SVN_BASIC type is set after the helper because the helper leaves the type unset for
        // every caller.
        return new OdiVcsRepositoryConnectionInfo(svnRepoInfo);
    }    

     /**
     * Create a connection object using the provided url, username and password.
     * Uses Java HTTP Basic as the authentication type
     * @param repoURL
     * @param userName
     * @param passWord
     * 
     * @return OdiVcsRepositoryConnectionInfo
     */    
    public static OdiVcsRepositoryConnectionInfo createSvnConnectionUsingHttpBasicAuthentication(String repoURL, String userName, char[] passWord) throws OdiVcsConnectionException
    {
        OdiSvnRepositoryInfo svnRepoInfo = createSvnRepositoryInfo(repoURL, userName, passWord);
        svnRepoInfo.setAuthenticationType(SVN_AUTH_TYPE.HTTP_BASIC);        
        return new OdiVcsRepositoryConnectionInfo(svnRepoInfo);
    }

     /**
     * Create a connection object using the provided url, username and password.
     * Uses Java HTTP Basic Proxy as the authentication type
     * @param proxyHost
     * @param proxyUserName
     * @param proxyPassword
     * @param proxyPort
     * @param repoURL
     * @param svnUserName
     * @param svnPassword
     * 
     * @return OdiVcsRepositoryConnectionInfo
     */    
    public static OdiVcsRepositoryConnectionInfo createSvnConnectionUsingHttpProxyAuthentication(String proxyHost, String proxyUserName, char[] proxyPassword, int proxyPort, String repoURL, String svnUserName, char[] svnPassword) throws OdiVcsConnectionException
    {
        // The proxy host is checked before the shared helper, so a missing host fails before the
        // url and credentials are checked. Proxy user, password and port are stored without
        // checks.
        if (isStringNullOrEmpty(proxyHost))
        {
            throw new OdiVcsConnectionException(oracle.odi.core.service.vcs.resources.Messages.VCS_ERROR_CONFIG_INFO_CANNOT_BE_NULL_OR_EMPTY);
        }        
        OdiSvnRepositoryInfo svnRepoInfo = createSvnRepositoryInfo(repoURL, svnUserName, svnPassword);
        svnRepoInfo.setProxyUrl(proxyHost);
        svnRepoInfo.setAuthenticationType(SVN_AUTH_TYPE.HTTP_BASIC_PROXY);        
        svnRepoInfo.setProxyUserName(proxyUserName);
        svnRepoInfo.setProxyUserPassword(proxyPassword);
        svnRepoInfo.setProxyPort(proxyPort);        
        return new OdiVcsRepositoryConnectionInfo(svnRepoInfo);
    }    
    
     /**
     * Create a connection object using the provided file url.
     * Uses File as the authentication type.
     * @param repoURL
     * 
     * @return OdiVcsRepositoryConnectionInfo
     */
    public static OdiVcsRepositoryConnectionInfo createSvnConnectionUsingFileAuthentication(String repoURL) throws OdiVcsConnectionException
    {
        if (isStringNullOrEmpty(repoURL))
        {
            throw new OdiVcsConnectionException(oracle.odi.core.service.vcs.resources.Messages.VCS_ERROR_CONFIG_INFO_CANNOT_BE_NULL_OR_EMPTY);
        }        
        // The static vcs name holds the type set by the most recent factory call of any kind;
        // each instance keeps its own type from its repository info.
        vcsName = OdiVcsType.Subversion.getVcsName();        
        
        OdiSvnRepositoryInfo svnRepoInfo = new OdiSvnRepositoryInfo();
        // A file url needs no credentials, so the shared helper, which would demand a user name
        // and password, is bypassed.
        svnRepoInfo.setRepositoryURL(repoURL);        
        svnRepoInfo.setAuthenticationType(SVN_AUTH_TYPE.FILE);       
        return new OdiVcsRepositoryConnectionInfo(svnRepoInfo);
    }    
    
     /**
     * Create a connection object using the provided url, username and password, ssh details.
     * Uses SVN_SSH as the authentication type.
     * @param repoURL
     * @param userName
     * @param password
     * @param privateKeyFilePath 
     * @param passPhrase
     * @param sshPort
     * 
     * @return OdiVcsRepositoryConnectionInfo
     */

    public static OdiVcsRepositoryConnectionInfo createSvnConnectionUsingSshAuthentication(String repoURL, String userName, char[] password, String privateKeyFilePath, String passPhrase, int sshPort) throws OdiVcsConnectionException
    {
        // A non-empty key path selects key-based login. Otherwise the password path runs, and it
        // requires a user name and a non-empty password.
        boolean isUsingPrivateKey = isStringNullOrEmpty(privateKeyFilePath) ? false : true;
        OdiSvnRepositoryInfo svnRepoInfo = null;
                    
        if (isUsingPrivateKey)
        {
            // Only the url and user name are checked on this branch. The password argument is
            // ignored, and an empty pass phrase is skipped.
            if (isStringNullOrEmpty(repoURL) || isStringNullOrEmpty(userName))
            {
                throw new OdiVcsConnectionException(oracle.odi.core.service.vcs.resources.Messages.VCS_ERROR_CONFIG_INFO_CANNOT_BE_NULL_OR_EMPTY);
            }      
            
            vcsName = OdiVcsType.Subversion.getVcsName();        
            
            svnRepoInfo = new OdiSvnRepositoryInfo();
            svnRepoInfo.setRepositoryURL(repoURL);        
            svnRepoInfo.setUserName(userName);        
            svnRepoInfo.setPrivateKeyFile(new File(privateKeyFilePath));        

            if (!isStringNullOrEmpty(passPhrase))
            {
                svnRepoInfo.setPassphrase(passPhrase);
            }           
        }
        else
        {
            svnRepoInfo = createSvnRepositoryInfo(repoURL,userName, password);
        }
        
        // Both branches end with the SSH type and port, so these are set after the branch rather
        // than inside it.
        svnRepoInfo.setAuthenticationType(SVN_AUTH_TYPE.SVN_SSH);        
        svnRepoInfo.setSshPort(sshPort);
        
        return new OdiVcsRepositoryConnectionInfo(svnRepoInfo);
    }
    
     /**
     * Create a connection object using the provided url, username, password and ssl details.
     * Uses HTTPS_SSL as the authentication type.
     * @param repoURL
     * @param userName
     * @param password
     * @param certificateFilePath 
     * @param passPhrase
     * 
     * @return OdiVcsRepositoryConnectionInfo
     */
    public static OdiVcsRepositoryConnectionInfo createSvnConnectionUsingSslAuthentication(String repoURL, String userName, char[] password, String certificateFilePath, String passPhrase) throws OdiVcsConnectionException
    {
        OdiSvnRepositoryInfo svnRepoInfo = createSvnRepositoryInfo(repoURL, userName, password);
        svnRepoInfo.setAuthenticationType(SVN_AUTH_TYPE.HTTPS_SSL);        
        
        // The certificate pass phrase is stored only when a certificate path is given. A pass
        // phrase without a path is dropped.
        if (!isStringNullOrEmpty(certificateFilePath))
        {
            svnRepoInfo.setCertificatePath(certificateFilePath);               
            if (!isStringNullOrEmpty(passPhrase))
            {
                // The pass phrase string is turned into a char array here because the SVN
                // certificate setter takes chars, while the SSH setter above takes the string as
                // is.
                svnRepoInfo.setCertPassPhrase(passPhrase.toCharArray());
            }
        }
        return new OdiVcsRepositoryConnectionInfo(svnRepoInfo);
    }
    
    /**
     * Shared checks for the SVN password-based factories. The url, the user name and the password
     * must all be non-empty, or a connection exception is thrown. The vcs name is set only after
     * the checks pass.
     */
    private static OdiSvnRepositoryInfo createSvnRepositoryInfo(String repoURL, String userName, char[] passWord) throws OdiVcsConnectionException
    {
        if (isStringNullOrEmpty(repoURL) || isStringNullOrEmpty(userName) || (passWord == null || passWord.length == 0))
        {
            throw new OdiVcsConnectionException(oracle.odi.core.service.vcs.resources.Messages.VCS_ERROR_CONFIG_INFO_CANNOT_BE_NULL_OR_EMPTY);
        }        
        
        vcsName = OdiVcsType.Subversion.getVcsName();
        
        OdiSvnRepositoryInfo svnRepoInfo = new OdiSvnRepositoryInfo();
        svnRepoInfo.setRepositoryURL(repoURL);        
        svnRepoInfo.setUserName(userName);
        svnRepoInfo.setUserPassword(passWord);
        return svnRepoInfo;
    }
    
    /**
     * When validateUserName is false, an empty user name is accepted. When isGitOffline is true, a
     * null or empty password is accepted. For example, SSH without a key passes false and a null
     * name, so only the url is required, plus a password when online.
     */
    private static OdiGitRepositoryInfo createGitRepositoryInfo(String repoURL, String userName, char[] passWord, String pVcsName, boolean validateUserName, boolean isGitOffline) throws OdiVcsConnectionException
    {
        if (isStringNullOrEmpty(repoURL) || (validateUserName && isStringNullOrEmpty(userName))   ||  
                (!isGitOffline && (passWord == null || passWord.length == 0)))
        {
            throw new OdiVcsConnectionException(oracle.odi.core.service.vcs.resources.Messages.VCS_ERROR_CONFIG_INFO_CANNOT_BE_NULL_OR_EMPTY);
        }        
        
        // Unlike the SVN helper, the name comes from the caller. Every caller in this class passes
        // the Git name.
        vcsName = pVcsName;
        
        OdiGitRepositoryInfo gitRepoInfo = new OdiGitRepositoryInfo();
        gitRepoInfo.setRepositoryUrl(repoURL);     
        gitRepoInfo.setUserName(userName); 
        gitRepoInfo.setUserPassword(passWord);   
        return gitRepoInfo;
    }

    
    /**
     * Only null and the zero-length string count as empty. A string of spaces passes.
     */
    private static boolean isStringNullOrEmpty(String passedInString)
    {
        if (passedInString == null || passedInString.isEmpty())
        {
            return true;
        }
        
        return false;
    }    
    
    // Git-related helper methods

     /**
     * Create a Git connection object using the provided url
     * Uses Git Basic as the authentication type
     * @param repoURL
     * 
     * @return OdiVcsRepositoryConnectionInfo
     */    
    public static OdiVcsRepositoryConnectionInfo createGitConnectionUsingGitBasicAuthentication(String repoURL) throws OdiVcsConnectionException
    {
        // Only the url is required. No user name or password is stored for this type.
        if (isStringNullOrEmpty(repoURL))
        {
            throw new OdiVcsConnectionException(oracle.odi.core.service.vcs.resources.Messages.VCS_ERROR_CONFIG_INFO_CANNOT_BE_NULL_OR_EMPTY);
        }

        vcsName = OdiVcsType.Git.getVcsName();

        OdiGitRepositoryInfo gitRepoInfo = new OdiGitRepositoryInfo();
        gitRepoInfo.setRepositoryUrl(repoURL);
        gitRepoInfo.setAuthenticationType(GIT_AUTH_TYPE.GIT_BASIC);
        
        return new OdiVcsRepositoryConnectionInfo(gitRepoInfo);
    }

     /**
     * Create a connection object using the provided url, username and password.
     * Uses Java HTTP Basic as the authentication type
     * @param repoURL
     * @param userName
     * @param passWord
     * 
     * @return OdiVcsRepositoryConnectionInfo
     */    
    public static OdiVcsRepositoryConnectionInfo createGitConnectionUsingHttpBasicAuthentication(String repoURL, String userName, char[] passWord) throws OdiVcsConnectionException
    {
    	// Defaults to online mode, so an empty password is rejected.
    	return createGitConnectionUsingHttpBasicAuthentication(repoURL, userName, passWord, false);
    }

     /**
     * Create a connection object using the provided url, username and password.
     * Uses Java HTTP Basic as the authentication type
     * @param repoURL
     * @param userName
     * @param passWord
     * @param isVcsOfflineMode
     * 
     * @return OdiVcsRepositoryConnectionInfo
     */    
    public static OdiVcsRepositoryConnectionInfo createGitConnectionUsingHttpBasicAuthentication(String repoURL, String userName, char[] passWord, boolean isVcsOfflineMode) throws OdiVcsConnectionException
    {
        // The user name is always required here. Offline mode only relaxes the password check.
        OdiGitRepositoryInfo gitRepoInfo = createGitRepositoryInfo(repoURL, userName, passWord, OdiVcsType.Git.getVcsName(), true, isVcsOfflineMode);        
        gitRepoInfo.setAuthenticationType(GIT_AUTH_TYPE.HTTP_BASIC);
        return new OdiVcsRepositoryConnectionInfo(gitRepoInfo);
    }

    /**
     * Create a Git connection object using the provided proxy details, username and password, url (repoUrl)
     * Uses http basic as the authentication type
     * @param proxyHost
     * @param proxyUserName
     * @param proxyPassword
     * @param proxyPort
     * @param repoURL
     * @param gitUserName
     * @param gitPassword
     * 
     * @return OdiVcsRepositoryConnectionInfo
     */    
    public static OdiVcsRepositoryConnectionInfo createGitConnectionUsingHttpProxyAuthentication(String proxyHost, String proxyUserName, char[] proxyPassword, int proxyPort, String repoURL, String gitUserName, char[] gitPassword) throws OdiVcsConnectionException
    {
    	// Defaults to online mode, so an empty Git password is rejected.
    	return createGitConnectionUsingHttpProxyAuthentication(proxyHost, proxyUserName, proxyPassword, proxyPort, repoURL, gitUserName, gitPassword, false);
    }
    
    /**
     * Create a Git connection object using the provided proxy details, username and password, url (repoUrl)
     * Uses http basic as the authentication type
     * @param proxyHost
     * @param proxyUserName
     * @param proxyPassword
     * @param proxyPort
     * @param repoURL
     * @param gitUserName
     * @param gitPassword
     * @param isVcsOfflineMode
     * 
     * @return OdiVcsRepositoryConnectionInfo
     */    
    public static OdiVcsRepositoryConnectionInfo createGitConnectionUsingHttpProxyAuthentication(String proxyHost, String proxyUserName, char[] proxyPassword, int proxyPort, String repoURL, String gitUserName, char[] gitPassword, boolean isVcsOfflineMode) throws OdiVcsConnectionException
    {
        // The host is checked before the Git credentials, as in the SVN proxy factory. Both proxy
        // and plain HTTP use the HTTP_BASIC type, and only the stored proxy fields tell them
        // apart.
        if (isStringNullOrEmpty(proxyHost))
        {
            throw new OdiVcsConnectionException(oracle.odi.core.service.vcs.resources.Messages.VCS_ERROR_CONFIG_INFO_CANNOT_BE_NULL_OR_EMPTY);
        }        
        
        OdiGitRepositoryInfo gitRepoInfo = createGitRepositoryInfo(repoURL, gitUserName, gitPassword, OdiVcsType.Git.getVcsName(), true, isVcsOfflineMode);
        gitRepoInfo.setProxyUrl(proxyHost);
        gitRepoInfo.setAuthenticationType(GIT_AUTH_TYPE.HTTP_BASIC);        
        gitRepoInfo.setProxyUserName(proxyUserName);
        gitRepoInfo.setProxyUserPassword(proxyPassword);
        gitRepoInfo.setProxyPort(proxyPort);        
        return new OdiVcsRepositoryConnectionInfo(gitRepoInfo);
    }

     /**
     * Create a Git connection object using the provided file url.
     * Uses File as the authentication type.
     * @param repoURL
     * 
     * @return OdiVcsRepositoryConnectionInfo
     */
    public static OdiVcsRepositoryConnectionInfo createGitConnectionUsingFileAuthentication(String repoURL) throws OdiVcsConnectionException
    {
        if (isStringNullOrEmpty(repoURL))
        {
            throw new OdiVcsConnectionException(oracle.odi.core.service.vcs.resources.Messages.VCS_ERROR_CONFIG_INFO_CANNOT_BE_NULL_OR_EMPTY);
        }        
        vcsName = OdiVcsType.Git.getVcsName();        
        
        OdiGitRepositoryInfo gitRepoInfo = new OdiGitRepositoryInfo();
        gitRepoInfo.setRepositoryUrl(repoURL);        
        gitRepoInfo.setAuthenticationType(GIT_AUTH_TYPE.FILE);        
        return new OdiVcsRepositoryConnectionInfo(gitRepoInfo);
    }

     /**
     * Create a Git connection object using the provided url, password and ssh details.
     * Uses GIT_SSH as the authentication type.
     * @param repoURL
     * @param password
     * @param privateKeyFilePath 
     * @param passPhrase
     * 
     * @return OdiVcsRepositoryConnectionInfo
     */

    public static OdiVcsRepositoryConnectionInfo createGitConnectionUsingSshAuthentication(String repoURL, char[] password, String privateKeyFilePath, char[] passPhrase) throws OdiVcsConnectionException
    {
    	// Defaults to online mode, so without a key file a password is required.
    	return createGitConnectionUsingSshAuthentication(repoURL, password, privateKeyFilePath, passPhrase, false);
    }

    /**
     * Create a Git connection object using the provided url, password and ssh details.
     * Uses GIT_SSH as the authentication type.
     * @param repoURL
     * @param password
     * @param privateKeyFilePath 
     * @param passPhrase
     * @param isVcsOfflineMode
     * 
     * @return OdiVcsRepositoryConnectionInfo
     */

    public static OdiVcsRepositoryConnectionInfo createGitConnectionUsingSshAuthentication(String repoURL, char[] password, String privateKeyFilePath, char[] passPhrase, boolean isVcsOfflineMode) throws OdiVcsConnectionException
    {
        // With a key file, only the url is checked. No user name or password is stored, and the
        // offline flag has no effect.
        boolean isUsingPrivateKey = isStringNullOrEmpty(privateKeyFilePath) ? false : true;
        OdiGitRepositoryInfo gitRepoInfo = null;
                    
        if (isUsingPrivateKey)
        {
            if (isStringNullOrEmpty(repoURL))
            {
                throw new OdiVcsConnectionException(oracle.odi.core.service.vcs.resources.Messages.VCS_ERROR_CONFIG_INFO_CANNOT_BE_NULL_OR_EMPTY);
            }      
            
            vcsName = OdiVcsType.Git.getVcsName();        
            
            gitRepoInfo = new OdiGitRepositoryInfo();
            gitRepoInfo.setRepositoryUrl(repoURL);        
            gitRepoInfo.setPrivateKeyFile(new File(privateKeyFilePath));        

            // An empty pass phrase array is left unset rather than stored as empty.
            if (passPhrase != null && passPhrase.length != 0)
            {
                gitRepoInfo.setPassPhrase(passPhrase);
            }           
        }
        else
        {
            // Passes a null user name with validation off, because Git SSH login by password takes
            // no user name here.
            gitRepoInfo = createGitRepositoryInfo(repoURL, null, password, OdiVcsType.Git.getVcsName(), false, isVcsOfflineMode);
        }
        
        // Unlike SVN SSH, no port is set, so any port must be part of the url.
        gitRepoInfo.setAuthenticationType(GIT_AUTH_TYPE.GIT_SSH);        
        
        return new OdiVcsRepositoryConnectionInfo(gitRepoInfo);
    }

     /**
     * Create a Git connection object using the provided url, username, password and ssl details.
     * Uses HTTPS_SSL as the authentication type.
     * @param repoURL
     * @param userName
     * @param password
     * @param certificateFilePath 
     * @param passPhrase
     * 
     * @return OdiVcsRepositoryConnectionInfo
     */
    public static OdiVcsRepositoryConnectionInfo createGitConnectionUsingSslAuthentication(String repoURL, String userName, char[] password, String certificateFilePath, char[] passPhrase) throws OdiVcsConnectionException
    {
    	// Defaults to online mode, so an empty password is rejected.
    	return createGitConnectionUsingSslAuthentication(repoURL, userName, password, certificateFilePath, passPhrase, false);
    }
    
    /**
     * Create a Git connection object using the provided url, username, password and ssl details.
     * Uses HTTPS_SSL as the authentication type.
     * @param repoURL
     * @param userName
     * @param password
     * @param certificateFilePath 
     * @param passPhrase
     * @param isVcsOfflineMode
     * 
     * @return OdiVcsRepositoryConnectionInfo
     */
    public static OdiVcsRepositoryConnectionInfo createGitConnectionUsingSslAuthentication(String repoURL, String userName, char[] password, String certificateFilePath, char[] passPhrase, boolean isVcsOfflineMode) throws OdiVcsConnectionException
    {
        OdiGitRepositoryInfo gitRepoInfo = createGitRepositoryInfo(repoURL, userName, password, OdiVcsType.Git.getVcsName(), true, isVcsOfflineMode);
        gitRepoInfo.setAuthenticationType(GIT_AUTH_TYPE.HTTPS_SSL);        
        
        // The pass phrase is kept only alongside a certificate path. The char array is passed on
        // as given, without conversion.
        if (!isStringNullOrEmpty(certificateFilePath))
        {
            gitRepoInfo.setCertificatePath(certificateFilePath);               
            if (passPhrase != null && passPhrase.length != 0)
            {
                gitRepoInfo.setCertPassPhrase(passPhrase);
            }
        }
        return new OdiVcsRepositoryConnectionInfo(gitRepoInfo);
    }

}
