/*
 * Reads and stores Subversion connection settings for an ODI instance. Settings are kept in a
 * connection file of XML repository-info entries and, when a wallet location is given, passwords
 * are kept in a wallet under keys chosen by authentication type. The public getConnection and
 * createConnection methods delegate to the inherited getConnectionInfo and createConnection and
 * rewrap their OdiVcsException as OdiSvnConnectionException. The protected methods supply the
 * Subversion parts: URL validation, per-type wallet keys for reading, writing and deleting, and
 * the JAXB list type of the file.
 */
package oracle.odi.core.service.vcs.svn.config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.service.vcs.generic.adapter.impl.OdiVcsRepositoryInfo;
import oracle.odi.core.service.vcs.generic.config.OdiVcsRepositoryConnection;
import oracle.odi.core.service.vcs.generic.constants.OdiVcsConstants;
import oracle.odi.core.service.vcs.generic.exceptions.OdiVcsException;
import oracle.odi.core.service.vcs.svn.adapter.impl.OdiSvnRepositoryInfo;
import oracle.odi.core.service.vcs.svn.constants.OdiSvnConstants;
import oracle.odi.core.service.vcs.svn.exceptions.OdiSvnConnectionException;
import oracle.odi.core.service.vcs.svn.resources.Messages;
import oracle.odi.core.service.vcs.svn.utils.OdiSvnUtils;

/**
 * This class is responsible for establishing connection to the Subversion repository and
 * retrieving and storing the connection properties information.
 */
public class OdiSvnRepositoryConnection extends OdiVcsRepositoryConnection
{
    /**
     * The connection file sits in the common VCS config directory under the Subversion connection
     * file name, joined with the platform separator character.
     */
    private static final String CONNECTION_INFO_FILE_PATH =
        OdiVcsConstants.ODI_VCS_CONFIG_FILE_PATH + File.separatorChar + OdiSvnConstants.ODI_VCS_CONNECTION_FILE_NAME;

    public OdiSvnRepositoryConnection(OdiInstance odiInstance)
    {
        super(odiInstance);
    }

    /**
     * Returns the connection info of the current location, without a wallet.
     */
    public OdiSvnRepositoryInfo getConnection() throws OdiSvnConnectionException
    {
        // No wallet location and no wallet password are passed, so no credentials are read from a
        // wallet.
        return getConnection(null, null);
    }

    /**
     * Returns the connection info of the current location; with a wallet location the
     * credentials are read from the wallet too.
     */
    public OdiSvnRepositoryInfo getConnection(String wrl, char[] walletPwd) throws OdiSvnConnectionException
    {
        try
        {
            // The cast holds only when the returned info is Subversion info; any other type throws
            // ClassCastException, which is not wrapped.
            return (OdiSvnRepositoryInfo) getConnectionInfo(wrl, walletPwd);
        }
        catch (OdiVcsException e)
        {
            // Wrapping keeps the base exception as cause while callers only see
            // OdiSvnConnectionException.
            throw new OdiSvnConnectionException(e);
        }
    }

    /**
     * Creates the connection by storing the connection information in the connection file.
     */
    public void createConnection(OdiSvnRepositoryInfo info) throws OdiSvnConnectionException
    {
        createConnection(null, null, info);
    }

    /**
     * Creates the connection by storing the connection information in the connection file and,
     * when a wallet location is given, the credentials in the wallet.
     */
    public void createConnection(String wrl, char[] walletPwd, OdiSvnRepositoryInfo info)
                                                                    throws OdiSvnConnectionException
    {
        try
        {
            createConnection(wrl, walletPwd, info, false);
        }
        catch (OdiVcsException e)
        {
            throw new OdiSvnConnectionException(e);
        }
    }

    /**
     * To check if connection to repository can be established.
     */
    public boolean isConnectionSuccessful(OdiVcsRepositoryInfo vcsRepoInfo) throws OdiSvnConnectionException
    {
        // Info of another VCS type cannot be tested by the Subversion adapter, so it counts as a
        // failed connection rather than an error.
        if (!(vcsRepoInfo instanceof OdiSvnRepositoryInfo))
        {
            return false;
        }
        try
        {
            // The adapter's answer decides the result; a failure it reports as OdiVcsException
            // becomes a connection exception instead of false.
            return OdiSvnUtils.getSvnAdapter().acknowledgeAuthentication((OdiSvnRepositoryInfo) vcsRepoInfo);
        }
        catch (OdiVcsException e)
        {
            throw new OdiSvnConnectionException(e);
        }
    }

    /**
     * The URL must be given and start with the protocol of the URL format of the authentication
     * type.
     */
    protected void validateConnectionInfo(OdiVcsRepositoryInfo vcsRepoInfo) throws OdiSvnConnectionException
    {
        // Info of other VCS types is not checked here.
        if (!(vcsRepoInfo instanceof OdiSvnRepositoryInfo))
        {
            return;
        }
        OdiSvnRepositoryInfo repoInfo = (OdiSvnRepositoryInfo) vcsRepoInfo;
        OdiSvnRepositoryInfo.SVN_AUTH_TYPE authType = repoInfo.getAuthenticationType();
        // The authentication type is checked first because it supplies the URL format the URL is
        // matched against.
        if (authType == null)
        {
            logger.error(Messages.CONN_ERR_NULL_VALUE_FOR_PARAM, "AuthenticationType");
            throw new OdiSvnConnectionException(Messages.CONN_ERR_NULL_VALUE_FOR_PARAM, "AuthenticationType");
        }
        String url = repoInfo.getRepositoryURL();
        String format = authType.getUrlFormat();
        if ((null == url) || (url.trim().equals(""))
                || (format != null && !url.startsWith(format.substring(0, format.indexOf("//") + 2))))
        {
            // The log entry and the exception carry the same arguments: the type's display name
            // and its expected format.
            logger.error(Messages.INVALID_SVN_REPO_URL, authType.getDisplayName(), format);
            throw new OdiSvnConnectionException(Messages.INVALID_SVN_REPO_URL, authType.getDisplayName(), format);
        }
    }

    /**
     * To retrieve the connection details of the repository: from the connection file, and the
     * credentials from the wallet when a wallet location is given.
     */
    protected OdiSvnRepositoryInfo retrieveConnectionInfo(String wrl, char[] walletPwd, String connectionKey)
                                                                    throws OdiSvnConnectionException
    {
        OdiSvnRepositoryInfo repoInfo = null;
        try
        {
            // With no stored entry for the key, null is returned; with no wallet location, the
            // file entry is returned as it stands, without the passwords held in the wallet.
            repoInfo = (OdiSvnRepositoryInfo) getVcsInfoFromConnectionFile(connectionKey);
            if ((null == repoInfo) || (null == wrl))
            {
                return repoInfo;
            }
            // Each authentication type reads its password from its own wallet key; the two basic
            // HTTP types share one key, HTTPS also reads the certificate passphrase key, and every
            // type with a case also reads the shared proxy key.
            switch (repoInfo.getAuthenticationType())
            {
                case HTTP_BASIC :
                case HTTP_BASIC_PROXY :
                {
                    retrieveVcsConnectionInfoFromWallet(wrl, walletPwd, repoInfo,
                                                        "VCS_CONNECT_STR_SVN_HTTP_PWD",
                                                        "VCS_CONNECT_STR_PROXY_INFO");
                    break;
                }
                case HTTPS_SSL :
                {
                    retrieveConnectionInfoFromWalletForHttps(wrl, walletPwd, repoInfo,
                                                             "VCS_CONNECT_STR_SVN_HTTPS_PWD",
                                                             "VCS_CONNECT_STR_SVN_HTTPS_CERT_PASS_PWD",
                                                             "VCS_CONNECT_STR_PROXY_INFO");
                    break;
                }
                case SVN_BASIC :
                {
                    retrieveVcsConnectionInfoFromWallet(wrl, walletPwd, repoInfo,
                                                        "VCS_CONNECT_STR_SVN_PWD",
                                                        "VCS_CONNECT_STR_PROXY_INFO");
                    break;
                }
                case SVN_SSH :
                {
                    retrieveVcsConnectionInfoFromWallet(wrl, walletPwd, repoInfo,
                                                        "VCS_CONNECT_STR_SVN_SSH_PWD",
                                                        "VCS_CONNECT_STR_PROXY_INFO");
                    break;
                }
                // FILE keeps no credentials in the wallet.
                default:
                {
                    break;
                }
            }
        }
        catch (OdiVcsException e)
        {
            throw new OdiSvnConnectionException(e);
        }
        return repoInfo;
    }

    /**
     * Only Subversion info reaches the inherited file persistence; info of any other type returns
     * without being written.
     */
    protected void persistConnectionInFile(OdiVcsRepositoryInfo info, boolean isSaveLoginCredPwd)
                                                        throws oracle.odi.core.service.vcs.connection.OdiVcsConnectionException
    {
        if (!(info instanceof OdiSvnRepositoryInfo))
        {
            return;
        }
        super.persistConnectionInFile(info, isSaveLoginCredPwd);
    }

    /**
     * To persist the passwords in the wallet based on the authentication type.
     */
    protected void persistConnectionInfoInWallet(String wrl, char[] walletPwd, OdiVcsRepositoryInfo vcsRepoInfo)
                                                                    throws OdiVcsException
    {
        if (!(vcsRepoInfo instanceof OdiSvnRepositoryInfo))
        {
            return;
        }
        OdiSvnRepositoryInfo repoInfo = (OdiSvnRepositoryInfo) vcsRepoInfo;
        // The keys here match retrieveConnectionInfo key for key, so a password stored for a type
        // is read back under the same key; a change to one switch must be made in the other and in
        // deleteConnectionInfoFromWallet.
        switch (repoInfo.getAuthenticationType())
        {
            case HTTP_BASIC :
            case HTTP_BASIC_PROXY :
            {
                persistVcsConnInfoInWallet(wrl, walletPwd, repoInfo,
                                           "VCS_CONNECT_STR_SVN_HTTP_PWD",
                                           "VCS_CONNECT_STR_PROXY_INFO");
                break;
            }
            case HTTPS_SSL :
            {
                persistConnInfoInWalletForHttps(wrl, walletPwd, repoInfo,
                                                "VCS_CONNECT_STR_SVN_HTTPS_PWD",
                                                "VCS_CONNECT_STR_SVN_HTTPS_CERT_PASS_PWD",
                                                "VCS_CONNECT_STR_PROXY_INFO");
                break;
            }
            case SVN_BASIC :
            {
                persistVcsConnInfoInWallet(wrl, walletPwd, repoInfo,
                                           "VCS_CONNECT_STR_SVN_PWD",
                                           "VCS_CONNECT_STR_PROXY_INFO");
                break;
            }
            case SVN_SSH :
            {
                persistVcsConnInfoInWallet(wrl, walletPwd, repoInfo,
                                           "VCS_CONNECT_STR_SVN_SSH_PWD",
                                           "VCS_CONNECT_STR_PROXY_INFO");
                break;
            }
            // Types without a case store nothing in the wallet.
            default:
            {
                break;
            }
        }
    }

    /**
     * To delete the passwords from the wallet based on the authentication type.
     */
    protected void deleteConnectionInfoFromWallet(String wrl, char[] walletPwd, String connectionKey,
                                                  OdiVcsRepositoryInfo vcsRepoInfo) throws OdiVcsException
    {
        if (!(vcsRepoInfo instanceof OdiSvnRepositoryInfo))
        {
            return;
        }
        OdiSvnRepositoryInfo repoInfo = (OdiSvnRepositoryInfo) vcsRepoInfo;
        switch (repoInfo.getAuthenticationType())
        {
            case HTTP_BASIC :
            case HTTP_BASIC_PROXY :
            {
                deleteConnInfoFromWallet(wrl, walletPwd, "VCS_CONNECT_STR_SVN_HTTP_PWD");
                break;
            }
            case HTTPS_SSL :
            {
                deleteConnInfoFromWallet(wrl, walletPwd, "VCS_CONNECT_STR_SVN_HTTPS_PWD");
                // The certificate passphrase key is deleted only when the info in hand carries a
                // non-empty passphrase; a null or empty array skips that deletion.
                if ((null != repoInfo.getCertPassPhrase()) && (repoInfo.getCertPassPhrase().length > 0))
                {
                    deleteConnInfoFromWallet(wrl, walletPwd, "VCS_CONNECT_STR_SVN_HTTPS_CERT_PASS_PWD");
                }
                break;
            }
            case SVN_BASIC :
            {
                deleteConnInfoFromWallet(wrl, walletPwd, "VCS_CONNECT_STR_SVN_PWD");
                break;
            }
            case SVN_SSH :
            {
                deleteConnInfoFromWallet(wrl, walletPwd, "VCS_CONNECT_STR_SVN_SSH_PWD");
                break;
            }
            default:
            {
                // Returning instead of breaking also skips the proxy deletion below for types
                // without a case.
                return;
            }
        }
        // The proxy key is shared by all the types above and is deleted only when the info carries
        // a non-empty proxy password.
        if ((null != repoInfo.getProxyUserPassword()) && (repoInfo.getProxyUserPassword().length > 0))
        {
            deleteConnInfoFromWallet(wrl, walletPwd, "VCS_CONNECT_STR_PROXY_INFO");
        }
    }

    /**
     * The file path, the JAXB root class and the two conversions below together describe the
     * connection file and how a list of repository infos maps to its root element.
     */
    protected String getConnectionFile()
    {
        return CONNECTION_INFO_FILE_PATH;
    }

    protected Class getRepoListClassName()
    {
        return OdiSvnRepoInfoList.class;
    }

    protected Object getOdiVcsRepoInfoList(List<? extends OdiVcsRepositoryInfo> repoInfos)
    {
        // Unchecked cast: the list must hold only OdiSvnRepositoryInfo elements, and the wrapper
        // keeps the caller's list itself rather than a copy.
        return new OdiSvnRepoInfoList((List<OdiSvnRepositoryInfo>) repoInfos);
    }

    protected List<? extends OdiVcsRepositoryInfo> getVcsRepositoryInfoList(Object vcsConnInfoList)
    {
        // The object must be an instance of the root class returned by getRepoListClassName, or
        // the cast throws ClassCastException.
        return ((OdiSvnRepoInfoList) vcsConnInfoList).getSvnRepoInfoList();
    }

    /**
     * To contain the list of repository information.
     */
    @XmlRootElement(name = "OdiSvnRepositoryInfos")
    @XmlAccessorType(XmlAccessType.FIELD)
    static class OdiSvnRepoInfoList
    {
        /**
         * Each list item is written as one OdiSvnRepositoryInfo element under the
         * OdiSvnRepositoryInfos root; field access makes JAXB read and set this field directly,
         * not through the getter.
         */
        @XmlElement(name = "OdiSvnRepositoryInfo")
        private List<OdiSvnRepositoryInfo> repoInfoList = new ArrayList<OdiSvnRepositoryInfo>();

        /**
         * JAXB needs this no-argument constructor to create the root when reading; the list starts
         * empty and is filled from the file.
         */
        public OdiSvnRepoInfoList()
        {
            super();
        }

        public OdiSvnRepoInfoList(List<OdiSvnRepositoryInfo> repoInfoList)
        {
            super();
            // The given list replaces the default empty one, so a null argument leaves the wrapper
            // with a null list.
            this.repoInfoList = repoInfoList;
        }

        public List<OdiSvnRepositoryInfo> getSvnRepoInfoList()
        {
            return repoInfoList;
        }
    }
}
