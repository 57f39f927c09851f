/*
 * Manages saved connections to Git repositories. It checks that a repository URL fits the format
 * of its authentication type and asks the Git adapter to confirm a connection. Connection settings
 * are kept in an XML file through inherited file handling, wrapped in the nested list class.
 * Passwords, passphrases and proxy credentials go to a wallet under fixed key names chosen by
 * authentication type. Reading fills in the local clone directory before the wallet secrets, and
 * updating a connection may delete the local clone and, for an administrator, the VCS
 * configuration. Methods given a single generic repository info do nothing, or return false, when
 * it is not Git info.
 */
package oracle.odi.core.service.vcs.git.config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.service.vcs.connection.OdiVcsConnectionException;
import oracle.odi.core.service.vcs.generic.adapter.impl.OdiVcsRepositoryInfo;
import oracle.odi.core.service.vcs.generic.config.OdiVcsRepositoryConfiguration;
import oracle.odi.core.service.vcs.generic.config.OdiVcsRepositoryConnection;
import oracle.odi.core.service.vcs.generic.constants.OdiVcsConstants;
import oracle.odi.core.service.vcs.generic.exceptions.OdiVcsException;
import oracle.odi.core.service.vcs.generic.utils.OdiVcsUtils;
import oracle.odi.core.service.vcs.git.adapter.IOdiGitAdapter;
import oracle.odi.core.service.vcs.git.adapter.OdiGitAdapterException;
import oracle.odi.core.service.vcs.git.adapter.impl.OdiGitRepositoryInfo;
import oracle.odi.core.service.vcs.git.exceptions.OdiGitRepositoryConnectionException;
import oracle.odi.core.service.vcs.git.operations.OdiGitClone;
import oracle.odi.core.service.vcs.git.resources.Messages;
import oracle.odi.core.service.vcs.git.utils.OdiGitUtils;

/**
 * This class is responsible for establishing connection to GIT repository and
 * retrieving and storing the connection properties information.
 */
public class OdiGitRepositoryConnection extends OdiVcsRepositoryConnection
{
    /**
     * The connection file odi_git_connection.xml sits inside the shared VCS configuration
     * directory, joined with the platform's separator character.
     */
    private static final String CONNECTION_INFO_FILE_PATH =
                             OdiVcsConstants.ODI_VCS_CONFIG_FILE_PATH + File.separatorChar + "odi_git_connection.xml";
    
    public OdiGitRepositoryConnection(OdiInstance odiInstance)
    {
        super(odiInstance);
    }

    /**
     * To check if connection to repository has been established.
     * @throws OdiGitRepositoryConnectionException In case of any exceptions while connectionVerification.
     */
    public boolean isConnectionSuccessful(OdiVcsRepositoryInfo vcsRepoInfo) 
                                                    throws OdiGitRepositoryConnectionException
    {
        boolean bIsConnectionSucceeded = false;
        
        // Info of another VCS type is reported as not connected rather than failing, and no
        // adapter is contacted.
        if (!(vcsRepoInfo instanceof OdiGitRepositoryInfo))
        {
            return bIsConnectionSucceeded;
        }
        
        OdiGitRepositoryInfo repoInfo = (OdiGitRepositoryInfo) vcsRepoInfo;
        
        try
        {
            // Get the Git adapter implementation.
            IOdiGitAdapter gitAdapter = OdiGitUtils.getGitAdapter();
            
            // The adapter is obtained anew through OdiGitUtils on each call, and its answer is
            // returned as is.
            bIsConnectionSucceeded = gitAdapter.acknowledgeConnection(repoInfo);
        }
        catch (OdiGitAdapterException e)
        {
            // Adapter failures surface as a connection exception, so callers see one exception
            // type whether lookup or acknowledgement failed.
            throw new OdiGitRepositoryConnectionException(e);
        }
        
        return bIsConnectionSucceeded;
    }
    
    /**
     * To delete the connection properties from the wallet based on the authentication type.
     * @param wrl The wallet location path.
     * @param walletPwd The wallet password.
     * @param connectionKey The connection key.
     * @param vcsRepoInfo The Git Repository information.
     * @throws OdiVcsException Exception indicator.
     */
    @Override
    protected void deleteConnectionInfoFromWallet(String            wrl,
                                                  char[]            walletPwd,
                                                  String            connectionKey,
                                                  OdiVcsRepositoryInfo vcsRepoInfo)
                                                           throws OdiVcsException
    {
        // Non-Git info leaves the wallet untouched.
        if (!(vcsRepoInfo instanceof OdiGitRepositoryInfo))
        {
            return;
        }
        
        OdiGitRepositoryInfo repoInfo = (OdiGitRepositoryInfo) vcsRepoInfo;
        
        // Deletion follows the same per-type key names used when persisting. HTTP and HTTPS have a
        // password entry plus optional ones, while SSH has only its password entry.
        switch (repoInfo.getAuthenticationType())
        {
            case HTTP_BASIC :
            {
                deleteConnInfoFromWallet(wrl,
                                         walletPwd,
                                         "VCS_CONNECT_STR_GIT_HTTP_PWD");
                // The proxy entry is deleted only when a proxy user name is set and the proxy
                // password is non-empty, so a connection without proxy credentials leaves that key
                // alone.
                if ((null != repoInfo.getProxyUserName()) && (repoInfo.getProxyUserPassword().length > 0 ))
                {    
                    deleteConnInfoFromWallet(wrl,
                                             walletPwd,
                                             "VCS_CONNECT_STR_PROXY_INFO");
                }
                break;
            }
            case HTTPS_SSL :
            {
                deleteConnInfoFromWallet(wrl,
                                         walletPwd,
                                         "VCS_CONNECT_STR_GIT_HTTPS_PWD");
                // The certificate passphrase entry is removed only when a passphrase is present
                // and non-empty; an empty array counts as none.
                if ((null != repoInfo.getCertPassPhrase()) && (repoInfo.getCertPassPhrase().length > 0 ))
                {    
                    deleteConnInfoFromWallet(wrl,
                                             walletPwd,
                                             "VCS_CONNECT_STR_GIT_HTTPS_CERT_PASS_PWD");
                }
                
                if ((null != repoInfo.getProxyUserName()) && (repoInfo.getProxyUserPassword().length > 0 ))
                {    
                    deleteConnInfoFromWallet(wrl,
                                             walletPwd,
                                             "VCS_CONNECT_STR_PROXY_INFO");
                }
                break;
            }
            case GIT_SSH : 
            {
                // For SSH only the password entry is deleted; no proxy entry is removed for this
                // type.
                deleteConnInfoFromWallet(wrl,
                                         walletPwd,
                                         "VCS_CONNECT_STR_GIT_SSH_PWD");
                break;
            }
            
            // Any other authentication type, GIT_BASIC among them, has no wallet entries removed
            // here, so it is only logged.
            default:
            {
                logger.debug("WARNING: OdiGitRepositoryConnection.deleteConnectionInfoFromWallet(): Reached default/UNKNOWN/GIT_BASIC/FILE.");
                break;    
            }
        }
    }

    /**
     * To retrieve connection details for repository.
     * @throws OdiGitRepositoryConnectionException In case of any exceptions while retrieving connection properties.
     */
    protected OdiGitRepositoryInfo retrieveConnectionInfo(String     wrl,
                                                          char[]     walletPwd,
                                                          String     connectionKey) 
                                                    throws OdiGitRepositoryConnectionException
    {
        OdiGitRepositoryInfo repoInfo = null;
        
        try
        {
            // Looks the entry up by key in the connection file and casts it to Git info. A null
            // result means no saved connection and flows through to the early return below.
            repoInfo = (OdiGitRepositoryInfo) getVcsInfoFromConnectionFile(connectionKey);
            
            logger.debug("Repository info retrieved from file: " + repoInfo);
            
            // Fetch and set the cloned/actual/null repository location.
            if (null != repoInfo)
            {
                OdiGitClone cloneOperation = new OdiGitClone(odiInstance, repoInfo);
                String      cloneLocation = cloneOperation.getClonedRepositoryLocation();
                // The clone location replaces the saved directory only when one is known;
                // otherwise the directory read from the file is kept.
                if (null != cloneLocation)
                {
                    repoInfo.setRepoDirectory(new File(cloneLocation)); 
                }
            }
            
            // Without a wallet location the file data is returned without any secrets filled in,
            // so callers get the URL and settings but no passwords.
            if ((null == repoInfo) || (null == wrl))
            {
                return repoInfo;
            }
            
            // Each type reads from the wallet under the same keys its branch in
            // persistConnectionInfoInWallet writes and deleteConnectionInfoFromWallet removes, so
            // the three switches must stay in step.
            switch (repoInfo.getAuthenticationType())
            {
                case HTTP_BASIC :
                {
                    retrieveVcsConnectionInfoFromWallet(wrl,
                                                          walletPwd,
                                                          repoInfo,
                                                          "VCS_CONNECT_STR_GIT_HTTP_PWD",
                                                          "VCS_CONNECT_STR_PROXY_INFO");
                    break;
                }
                case HTTPS_SSL :
                {
                    // HTTPS uses its own helper because it also restores the certificate
                    // passphrase key alongside the password and proxy entries.
                    retrieveConnectionInfoFromWalletForHttps(wrl,
                                                             walletPwd,
                                                             repoInfo,
                                                             "VCS_CONNECT_STR_GIT_HTTPS_PWD",
                                                             "VCS_CONNECT_STR_GIT_HTTPS_CERT_PASS_PWD",
                                                             "VCS_CONNECT_STR_PROXY_INFO");
                    break;
                }
                case GIT_SSH : 
                {
                    // SSH reuses the generic helper and differs from HTTP only in the password key
                    // name.
                    retrieveVcsConnectionInfoFromWallet(wrl,
                                                        walletPwd,
                                                        repoInfo,
                                                        "VCS_CONNECT_STR_GIT_SSH_PWD",
                                                        "VCS_CONNECT_STR_PROXY_INFO");
                    break;
                }
                
                // Other types keep only what the file holds.
                default:
                {
                    logger.debug("WARNING: OdiGitRepositoryConnection.retrieveConnection(): Reached default/UNKNOWN/FILE/GIT_BASIC.");
                    break;    
                }
            }
        }
        catch (OdiVcsException e)
        {
            throw new OdiGitRepositoryConnectionException(e);
        }
        
        return repoInfo;
    }

    /**
     * To persist the connection details of repository to restore back upon login (reload properties).
     * @param info The Git repository information.
     * @param isSaveLoginCredPwd The boolean value to indicate whether
     * login-ID/password should be saved for repeated VCS logins using cross-reference credential.
     * @throws OdiVcsConnectionException In case of any exceptions while persisting connection properties.
     */
    protected void persistConnectionInFile(OdiVcsRepositoryInfo info,
                                           boolean              isSaveLoginCredPwd)
                                                throws OdiVcsConnectionException
    {
        // Non-Git info is silently not written; Git info goes through the inherited file
        // persistence.
        if (!(info instanceof OdiGitRepositoryInfo))
        {
            return;
        }
        
        super.persistConnectionInFile(info, isSaveLoginCredPwd);
    }

    /**
     * Wraps the list in the JAXB root type OdiGitRepoInfoList. Every element must be Git info,
     * because the list is cast without any check.
     */
    protected Object getOdiVcsRepoInfoList(List<? extends OdiVcsRepositoryInfo> repoInfos)
    {
        return new OdiGitRepoInfoList((List<OdiGitRepositoryInfo>) repoInfos);
    }

    /**
     * Reverse of getOdiVcsRepoInfoList. The argument must be an OdiGitRepoInfoList or a
     * ClassCastException results, and the wrapped list itself is returned.
     */
    protected List<? extends OdiVcsRepositoryInfo> getVcsRepositoryInfoList(Object vcsConnInfoList)
    {
        OdiGitRepoInfoList repoInfoList = (OdiGitRepoInfoList) vcsConnInfoList;
        
        return repoInfoList.getGitRepoInfoList();
    }

    /**
     * Returns the fixed path held in CONNECTION_INFO_FILE_PATH, the same for every instance.
     */
    protected String getConnectionFile()
    {
        return CONNECTION_INFO_FILE_PATH;
    }
    
    /**
     * To persist the login-ID and password in wallet based on the authentication type.
     * @param wrl The wallet location path.
     * @param walletPwd The wallet password.
     * @param vcsRepoInfo The Git Repository information.
     * @throws OdiVcsException Exception indicator.
     */
    protected void persistConnectionInfoInWallet(String             wrl,
                                                 char[]             walletPwd,
                                                 OdiVcsRepositoryInfo vcsRepoInfo)
                                                          throws OdiVcsException
    {
        // Non-Git info writes nothing to the wallet.
        if (!(vcsRepoInfo instanceof OdiGitRepositoryInfo))
        {
            return;
        }
        
        OdiGitRepositoryInfo repoInfo = (OdiGitRepositoryInfo) vcsRepoInfo;
        
        // The key names per type match those read in retrieveConnectionInfo. HTTPS uses a separate
        // helper so the certificate passphrase is stored as well.
        switch (repoInfo.getAuthenticationType())
        {
            case HTTP_BASIC :
            {
                persistVcsConnInfoInWallet(wrl,
                                             walletPwd,
                                             repoInfo,
                                             "VCS_CONNECT_STR_GIT_HTTP_PWD",
                                             "VCS_CONNECT_STR_PROXY_INFO");
                break;
            }
            case HTTPS_SSL :
            {
                persistConnInfoInWalletForHttps(wrl,
                                                walletPwd,
                                                repoInfo,
                                                "VCS_CONNECT_STR_GIT_HTTPS_PWD",
                                                "VCS_CONNECT_STR_GIT_HTTPS_CERT_PASS_PWD",
                                                "VCS_CONNECT_STR_PROXY_INFO");
                break;
            }
            case GIT_SSH :
            {
                persistVcsConnInfoInWallet(wrl,
                                             walletPwd,
                                             repoInfo,
                                             "VCS_CONNECT_STR_GIT_SSH_PWD",
                                             "VCS_CONNECT_STR_PROXY_INFO");
                break;
            }
            
            // GIT_BASIC and any other type store nothing in the wallet; they only produce a debug
            // log.
            default:
            {
                logger.debug("WARNING: OdiGitRepositoryConnection.persistConnectionInfoInWallet(): Reached default/UNKNOWN/GIT_BASIC/FILE.");
                break;    
            }
        }
    }
    
    /**
     * To contain the list of repository information.
     */
    @XmlRootElement(name = "OdiGitRepositoryInfos")
    @XmlAccessorType(XmlAccessType.FIELD)
    static class OdiGitRepoInfoList
    {
        /**
         * Each entry maps to an OdiGitRepositoryInfo element under the OdiGitRepositoryInfos root.
         * The field starts as an empty list when the no-argument constructor is used.
         */
        @XmlElement(name = "OdiGitRepositoryInfo")
        private List<OdiGitRepositoryInfo> repoInfoList = new ArrayList<OdiGitRepositoryInfo>();

        /**
         * No-argument constructor that JAXB needs to create the wrapper while reading XML.
         */
        public OdiGitRepoInfoList()
        {
            super();
        }

        /**
         * Keeps the given list by reference; a null argument replaces the empty default with null.
         */
        public OdiGitRepoInfoList(List<OdiGitRepositoryInfo> repoInfoList)
        {
            super();
            this.repoInfoList = repoInfoList;
        }
        
        public List<OdiGitRepositoryInfo> getGitRepoInfoList()
        {
            return repoInfoList;
        }
    }
    
    public void validateConnectionInfo(OdiVcsRepositoryInfo vcsRepoInfo)
    throws OdiGitRepositoryConnectionException
    {
        if (!(vcsRepoInfo instanceof OdiGitRepositoryInfo))
        {
            return;
        }
        
        OdiGitRepositoryInfo repoInfo = (OdiGitRepositoryInfo) vcsRepoInfo;
        
        String                     url        = repoInfo.getRepositoryUrl();
        OdiGitRepositoryInfo.GIT_AUTH_TYPE gitAuthType = repoInfo.getAuthenticationType();

        if ((null == url) || (url.trim().equals("")) || (url.endsWith("/")))
        {
            // Invalid format of the URL entered for specified Git authentication type.
            logger.error(Messages.INVALID_GIT_REPO_URL, 
                         gitAuthType.getDisplayName(),
                         gitAuthType.getUrlFormat());
            throw new OdiGitRepositoryConnectionException(Messages.INVALID_GIT_REPO_URL, 
                                                          gitAuthType.getDisplayName(),
                                                          gitAuthType.getUrlFormat());
        }
        
        // StringTokenizer treats consecutive slashes as one delimiter, so the '//' after the
        // scheme yields no empty token and the second token is the server part.
        StringTokenizer st = new StringTokenizer(url, "/");
        
        // Counted before any token is consumed, so the count includes the scheme token.
        int actualTokenCount = st.countTokens();
        
        // Get past the protocol token.
        st.nextToken();
        
        // e.g. http://
        String expectedProtocol = new StringTokenizer(gitAuthType.getUrlFormat(),
                                                     "/").nextToken()
                                    + "//";
        
        // Stays 0 for types without a format rule, which makes the token-count check below always
        // pass.
        int expectedTokens = 0;
        
        // Starts as valid, so types with no pattern are judged only by the scheme check.
        boolean validUrl = true;
        String patternToMatch = null;
        
        // Let's validate the expected URL pattern for different authentication types.
        switch (repoInfo.getAuthenticationType())
        {
            // The three HTTP-style types share one rule: at least a scheme, a server and one path
            // token.
            case HTTP_BASIC :
            case HTTPS_SSL :
            case GIT_BASIC :
            {              
                expectedTokens = 3;
                // The token after the protocol holds the server, optionally with
                // user:pass@ before it and :<port> after it.
                // e.g. http://<server>:<port>/<repo-path>
                // Any non-empty server string is accepted.
                patternToMatch = ".+((:?)[0-9]+|)";   // Pattern for <server>:<port>/<repo-path>
                
                break;
            }
            case GIT_SSH :
            {
                // The token after the protocol must hold <user>@<server>, optionally with :<port>.
                // e.g. <user>@<server>:<port>/<repo-path>
                // Any non-empty server string is accepted.
                
                expectedTokens = 3;
                // Requires an '@' with characters on both sides, so git@host passes while a bare
                // host fails.
                patternToMatch = ".+[@].+((:?)[0-9]+|)";

                break;
            }    
            
            // Types with no URL rule leave both the token count and the pattern unset.
            default :
            // Do nothing if no match found! FILE/UNKNOWN.
            {
                break;
            }
        }
        
        if (expectedTokens <= actualTokenCount)
        {
            // Check for "<server>:<port>/<repo-path>"
            if (null != patternToMatch)
            {
                // Takes the server token, since the scheme token was already consumed above.
                String connectString = st.nextToken();
                
                // Pattern.matches requires the whole token to match, not just a prefix.
                validUrl = Pattern.matches(patternToMatch,connectString);
                
                logger.debug("Connect String: [" + connectString + "], Valid: " + validUrl);
            }
        }
        else
        {
            validUrl = false;
        }

        // The scheme check runs for every type, including those with no pattern. A URL whose start
        // differs from the scheme in the type's URL format is therefore rejected even when its
        // pattern matched.
        if (!validUrl || !url.startsWith(expectedProtocol))
        {
           // Invalid format of the URL entered for specified Git authentication type.
           logger.error(Messages.INVALID_GIT_REPO_URL, 
                        gitAuthType.getDisplayName(),
                        gitAuthType.getUrlFormat());
           throw new OdiGitRepositoryConnectionException(Messages.INVALID_GIT_REPO_URL, 
                                                         gitAuthType.getDisplayName(),
                                                         gitAuthType.getUrlFormat());
        }
    }

    /**
     * Returns the JAXB root class of the list wrapper, the same type that getOdiVcsRepoInfoList
     * builds and getVcsRepositoryInfoList expects.
     */
    protected Class getRepoListClassName()
    {
        return OdiGitRepoInfoList.class;
    }
    
    /**
     * Saves the connection through the inherited update, then reconciles the local clone with it.
     * If VCS is enabled and the repository name from the new URL differs from the one stored in
     * the master repository, the clone is removed, and for a VCS administrator the VCS
     * configuration is removed too. Otherwise only an invalid clone is removed. Any failure after
     * the save is wrapped in a connection exception.
     */
    public void updateConnection(String     wrl,
                                 char[]     walletPwd,
                                 OdiGitRepositoryInfo info,
                                 boolean    isSaveLoginCredPwd)
    throws OdiVcsException
    {
        // Runs first, so the new connection stays stored even if the clone checks below throw.
        super.updateConnection(wrl, walletPwd, info, isSaveLoginCredPwd);
        
        try
        {
            OdiGitClone gitClone     = new OdiGitClone(odiInstance, info);
            boolean     isCloned     = !gitClone.isCloneAllowed(); // true - cloned exists, false - allow clone.
            // Whether VCS is enabled decides if the stored repository name is compared at all.
            boolean     isConfigured = OdiVcsRepositoryConfiguration.isVcsEnabled(odiInstance);
            // Taken as valid when no clone exists, so the invalid-clone branches below then do
            // nothing.
            boolean     isValidClone = true;
            
            if (isCloned)
            {
                isValidClone = OdiGitUtils.isClonedRepositoryValid(info, odiInstance);
            }
            
            if (isConfigured)
            {
                // Check for VCS repository name equality.
                String oldRepoName = odiInstance.getMasterRepository().getVcsRepositoryName();
                // The new name is derived from the URL by the inherited helper, for comparison
                // with the name held by the master repository.
                String newRepoName = getVcsRepositoryName(info.getRepositoryUrl());
                
                // A null stored name counts as unchanged, so only the validity check below
                // applies.
                if ((null != oldRepoName) && (!oldRepoName.equals(newRepoName)))
                {
                    // isVcsAdmin is inherited state. Only administrators also clear the VCS
                    // configuration; other users lose just the local clone.
                    if (isVcsAdmin)
                    {
                        // Administrative jobs,
                        // 1. local mirror clean up
                        // 2. clean up of VCS configuration details.
                        cleanUpClonedDetails(info);
                        OdiVcsRepositoryConfiguration vcsRepoConfig = new OdiVcsRepositoryConfiguration(odiInstance);
                        vcsRepoConfig.cleanUpConfigurationDetails();
                    }
                    else
                    {                   
                        // Clean up only local mirror but not the VCS configuration details.
                        cleanUpClonedDetails(info);
                    }
                }
                else
                {
                    // Same repository name: a valid clone is kept and an invalid one deleted.
                    if (!isValidClone)
                    {
                        cleanUpClonedDetails(info);
                    }
                }

            }
            else
            {
                // If cloned but not configured, clean up an invalid local mirror.
                if (isCloned && !isConfigured)
                {
                    // VCS not enabled: an existing clone is kept only if it is valid.
                    if (!isValidClone)
                    {
                        cleanUpClonedDetails(info);
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Catches every exception, including directory deletion failures, and rethrows it as
            // one connection exception type.
            throw new OdiGitRepositoryConnectionException(e);
        }
    }
    
    /**
     * Removes the local clone only when one exists, meaning isCloneAllowed returns false as in
     * updateConnection. It deletes the directory through OdiVcsUtils, clears the directory on the
     * info, then has OdiGitClone update the VCS configuration.
     */
    private void cleanUpClonedDetails(OdiGitRepositoryInfo gitRepoInfo)
            throws Exception
    {
        OdiGitClone gitClone  = new OdiGitClone(odiInstance, gitRepoInfo);
                                
        if (!gitClone.isCloneAllowed())
        {
            OdiVcsUtils.deleteDirectory(gitRepoInfo.getRepoDirectory().getAbsolutePath(), true);
            // Cleared so the info no longer points at the deleted directory when the configuration
            // update runs.
            gitRepoInfo.setRepoDirectory(null);
            gitClone.updateVcsConfig();
        }
    }
}
