/*
 * Manages one saved connection to a version-control repository: it validates repository details,
 * stores them in an XML connection file and optionally a password wallet, and reads them back
 * through a static in-memory cache. Subclasses supply the file location, the XML list type, the
 * conversion between that list object and a List of repository infos, and the validation rules.
 * Create and update both validate first, then rewrite the whole connection file, then write the
 * wallet, then refresh the cache. Lookups go cache first, then retrieveConnectionInfo. A separate
 * path opens a TLS connection to fetch the server certificate and formats its details, host match
 * and SHA-256 fingerprint as text.
 */
package oracle.odi.core.service.vcs.generic.config;

import com.torrorix.dwg.DwgObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.Proxy;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.security.internal.InvalidWalletPasswordException;
import oracle.odi.core.security.internal.WalletAlreadyExistsException;
import oracle.odi.core.service.vcs.connection.OdiVcsConnectionException;
import oracle.odi.core.service.vcs.generic.OdiVcsType;
import oracle.odi.core.service.vcs.generic.adapter.impl.OdiVcsRepositoryInfo;
import oracle.odi.core.service.vcs.generic.constants.OdiVcsConstants;
import oracle.odi.core.service.vcs.generic.exceptions.OdiVcsException;
import oracle.odi.core.service.vcs.generic.exceptions.OdiVcsXMLConfigException;
import oracle.odi.core.service.vcs.generic.utils.OdiVcsUtils;
import oracle.odi.core.service.vcs.git.adapter.impl.OdiGitRepositoryInfo;
import oracle.odi.core.service.vcs.resources.Messages;
import oracle.odi.core.service.vcs.resources.VcsRes;
import oracle.odi.core.service.vcs.svn.adapter.impl.OdiSvnRepositoryInfo;
import oracle.odi.internal.util.OdiLogger;
import oracle.security.pki.OracleSecretStoreException;

public abstract class OdiVcsRepositoryConnection
{

    protected static OdiLogger logger =
        OdiLogger.getLogger("oracle.odi.core.service.vcs");
    /**
     * Digest named to MessageDigest in getFingerprint, so the fingerprint shown for a server
     * certificate is a SHA-256 hash of the certificate's encoded form.
     */
    protected static final String ALGO_DIGEST = "SHA-256";
    /**
     * Static, so setUseCache switches cache reads for every connection object in the process at
     * once. getConnectionInfo still stores fetched entries while it is off, and updateConnection
     * writes to the cache whatever its value.
     */
    protected static boolean useCache = true;
    /**
     * Process-wide cache keyed by the value of OdiVcsUtils.getConnectionKey. Create, update and
     * getConnectionInfo add to it and deleteConnection removes from it. Being a Hashtable, it
     * throws NullPointerException on a null key or value.
     */
    protected static Hashtable<String, OdiVcsRepositoryInfo> repoInfoInCache =
        new Hashtable<String, OdiVcsRepositoryInfo>();
    //Constant Connection Info File
    protected static final String CONNECTION_INFO_FILE_PATH =
        OdiVcsConstants.ODI_VCS_CONFIG_FILE_PATH + File.separatorChar +
        "odivcsconnection.xml";

    /**
     * Supplies the connection key, the repository id, the master repository settings, and the
     * argument passed to the DwgObject encode and decode calls.
     */
    protected OdiInstance odiInstance;

    /**
     * Computed once in the constructor, so a later change in the instance's admin status is not
     * reflected here.
     */
    protected boolean isVcsAdmin = false;

    public OdiVcsRepositoryConnection(OdiInstance odiInst)
    {
        this.odiInstance = odiInst;
        this.isVcsAdmin = OdiVcsUtils.isVcsAdmin(this.odiInstance);
    }

    /**
     * Find whether a connection is successful.
     * 
     * @param repoInfo
     * 
     * @return boolean.
     * 
     * @throws OdiVcsException
     */
    public boolean isConnectionSuccessful(OdiVcsRepositoryInfo repoInfo)
                                                                        throws OdiVcsException
    {
        // Returns false in this class, so validateConnection raises ERR_CONN_TEST_FAILED unless an
        // override reports success.
        return false;
    }


    /**
     * Helps validate a connection. This method validates the repository
     * information and then tests the repository setting by making a
     * connection to the repository.
     * 
     * 
     * @param repoInfo The repository info which needs to be validated.
     * @throws OdiVcsConnectionException
     * 
     */
    public void validateConnection(OdiVcsRepositoryInfo repoInfo)
                                                                 throws OdiVcsConnectionException
    {
        // Field validation runs before the connection test, so invalid input is rejected before
        // any test connection is attempted.
        try
        {
            // First validate the connection information. Please note the null
            // value and URL validation should be done in this method itself.
            validateConnectionInfo(repoInfo);

            // Second try to make a test connection with the VCS repository.
            // If it fails then raise a connection failure error.
            if (!isConnectionSuccessful(repoInfo))
            {
                // The failure is logged before it is thrown, so the log records it even if a
                // caller swallows the exception.
                logger.error(Messages.ERR_CONN_TEST_FAILED);
                throw new OdiVcsConnectionException(Messages.ERR_CONN_TEST_FAILED);
            }
        }
        catch (OdiVcsException e)
        {
            // Any OdiVcsException from either step reaches callers as an OdiVcsConnectionException
            // that wraps it.
            throw new OdiVcsConnectionException(e);
        }
    }

    /**
     * Helps validate a connection. This method validates the connection info
     * that is passed as the input. The connection info is validated for the 
     * correctness (i.e. the null and empty values are not allowed for the 
     * fields marked as mandatory).
     * 
     * @param repoInfo
     * @throws OdiVcsException
     */
    protected abstract void validateConnectionInfo(OdiVcsRepositoryInfo repoInfo)
                                                                                 throws OdiVcsException;

    /**
     * Updates a connection which has been previously created. This method 
     * updates the connection in the connection info file and, when a wallet
     * location is given, in the wallet.
     * 
     * @param wrl The wallet resource locator.
     * @param walletPwd The wallet password.
     * @param info The repository info which needs to be saved.
     * @param isSaveLoginCredPwd If the Login Credentials should be persisted.
     * @throws OdiVcsConnectionException
     * 
     */
    public void updateConnection(String wrl, char[] walletPwd,
                                 OdiVcsRepositoryInfo info,
                                 boolean isSaveLoginCredPwd) throws OdiVcsConnectionException
    {

        // Validate Connection
        validateConnection(info);

        // validateConnection runs before this try, so its OdiVcsConnectionException propagates
        // unwrapped and nothing is written when validation fails.
        try
        {
            // Same key that persistConnectionInFile writes into info's connection name, so the
            // file entry and the cache entry share one key.
            String connectionKey =
                OdiVcsUtils.getConnectionKey(this.odiInstance);

            // Save Connection information in File.
            persistConnectionInFile(info, isSaveLoginCredPwd);

            // With no wallet locator only the file is written. This calls the
            // persistConnectionInfoInWallet hook directly and does not create a missing wallet,
            // unlike the create path.
            if (wrl != null)

            {
                // Save Connection information in Wallet File.
                persistConnectionInfoInWallet(wrl, walletPwd, info);

            }

            // Runs only after the file and wallet writes succeed, so a failure leaves the cached
            // entry unchanged. It also runs when useCache is false.
            repoInfoInCache.put(connectionKey, info);
        }
        catch (OdiVcsException e)
        {
            throw new OdiVcsConnectionException(e);
        }
    }

    /**
     * Persists connection information in the File. 
     * @param info
     * @param isSaveLoginCredPwd
     */
    protected void persistConnectionInFile(OdiVcsRepositoryInfo info,
                                           boolean isSaveLoginCredPwd) throws OdiVcsConnectionException
    {
        // Declared outside the try so the finally block can put the caller's plain password back
        // on info.
        char[] userPwd = null;
        try
        {
            // Keeps the caller's original password before it is encoded or cleared for writing.
            userPwd = info.getUserPassword();
            //Make sure we are using the correct key.
            info.setConnectionName(OdiVcsUtils.getConnectionKey(this.odiInstance));

            // The password goes to the file only when saving is requested and a password exists;
            // otherwise the entry is written with none. For example, with isSaveLoginCredPwd false
            // and a password set, the file entry gets null and the finally block restores the
            // password on the caller's object.
            if (isSaveLoginCredPwd && userPwd != null)
            {
                info.setUserPassword(DwgObject.snpsEncode(userPwd,
                                                          this.odiInstance).toCharArray());
            }
            else
            {
                info.setUserPassword(null);
            }

            // Parent directories are created when missing so that writing the connection file
            // below can open its output stream.
            File configDir =
                new File(OdiVcsConstants.ODI_VCS_CONFIG_FILE_PATH);

            if (!configDir.exists())
            {
                configDir.mkdirs();
            }

            File file = new File(getConnectionFile());

            List<OdiVcsRepositoryInfo> repoInfos =
                new ArrayList<OdiVcsRepositoryInfo>();
            String connectionKey = info.getConnectionName();

            // if we already have something in the file then we get it.
            if (!file.exists() || file.length() == 0)
            {
                //do nothing
            }
            else
            {
                // Existing entries are unmarshalled and converted by the subclass into the list
                // that will be rewritten.
                Object repoInfoList = getVcsInfosFromConnectionFile();
                repoInfos = (List<OdiVcsRepositoryInfo>) getVcsRepositoryInfoList(repoInfoList);

                // An entry with the same key is removed from the in-memory list without writing
                // (persistInFile false), so the single write below replaces it. Example: the file
                // holds keys A and B and B is saved; the list goes from [A, B] to [A], then to [A,
                // new B], then is written.
                if (!repoInfos.isEmpty())
                {
                    //we update our repository info to persists.
                    updateConnectionInfo(connectionKey,
                                         repoInfos,
                                         false);

                }
            }

            // The new or updated entry is always appended last, after any entry with its key was
            // dropped.
            repoInfos.add(info);

            // The whole file is rewritten from the list, not patched.
            persistConnectionsInFile(repoInfos);
        }
        catch (OdiVcsException e)
        {
            throw new OdiVcsConnectionException(e);
        }
        finally
        {
            // Runs even on failure, so the caller's object never keeps the encoded or cleared
            // password.
            info.setUserPassword(userPwd);
        }
    }


    /**
     * Returns the connection info for the current location, without a wallet.
     */
    public OdiVcsRepositoryInfo getConnectionInfo() throws OdiVcsConnectionException
    {
        // Passes null locator and password, so retrieveConnectionInfo must cope with the no-wallet
        // case.
        return getConnectionInfo(null, null);
    }

    /**
     * Returns null in this class; getConnectionInfo then returns null and caches nothing for a
     * miss.
     */
    protected OdiVcsRepositoryInfo retrieveConnectionInfo(String wrl,
                                                          char[] walletPwd,
                                                          String connectionkey) throws OdiVcsException
    {
        return null;
    }

    /**
     * 
     * @param wrl
     * @param walletPwd
     * @throws OdiVcsException
     */
    public void deleteConnection(String wrl, char[] walletPwd) throws OdiVcsException
    {
        // Key of the current instance; the same key selects the file entry, the wallet entry and
        // the cache entry.
        String connectionKey =
            OdiVcsUtils.getConnectionKey(this.odiInstance);

        // delete Connection information in File.
        OdiVcsRepositoryInfo repoInfo =
            deleteConnectionInfoFromFile(connectionKey);


        // The wallet step receives the entry removed from the file, which is null if no entry
        // matched the key.
        if (wrl != null)
        {
            deleteConnectionInfoFromWallet(wrl,
                                           walletPwd,
                                           connectionKey,
                                           repoInfo);

        }

        // Cache removal comes last, after the file and wallet steps have succeeded; an exception
        // from those steps leaves the cached entry in place.
        if (repoInfoInCache.containsKey(connectionKey))
        {
            repoInfoInCache.remove(connectionKey);
        }
    }

    /**
     * Removes connection information from the File. 
     * @param connectionKey
     * @throws OdiVcsConnectionException
     */
    protected OdiVcsRepositoryInfo deleteConnectionInfoFromFile(String connectionKey) throws OdiVcsConnectionException
    {
        // Any exception, checked or not, is logged and rethrown with the delete-failure message.
        try
        {

            logger.debug("deleteConnectionInfoFromFile() invoked.. with key: " +
                         connectionKey + "");

            // get Connection info List
            Object repoInfoObj = getVcsInfosFromConnectionFile();
            List<? extends OdiVcsRepositoryInfo> repoInfos = getVcsRepositoryInfoList(repoInfoObj);
            // Passing true makes the file rewrite happen only when a matching entry exists; with
            // no match the file is left untouched.
            OdiVcsRepositoryInfo repoInfoToRemove =
                updateConnectionInfo(connectionKey,
                                     repoInfos,
                                     true);
            return repoInfoToRemove;
        }
        catch (Exception e)
        {
            logger.error(Messages.CONN_ERR_FAILED_TO_DELETE_IN_CONN_FILE);
            throw new OdiVcsConnectionException(e,
                                                Messages.CONN_ERR_FAILED_TO_DELETE_IN_CONN_FILE);
        }

    }

    /**
     * Finds an entry with getVcsRepositoryInfo's matching rules and removes it from the given
     * list, mutating the caller's list. Returns the removed entry, whose password has been decoded
     * by the lookup, or null when nothing matched.
     */
    private OdiVcsRepositoryInfo updateConnectionInfo(String connectionKey,
                                                      List<? extends 
                                                      OdiVcsRepositoryInfo> repoInfos,
                                                      boolean persistInFile) throws OdiVcsException
    {
        OdiVcsRepositoryInfo repoInfoToRemove =
            getVcsRepositoryInfo(connectionKey, repoInfos);

        // remove from the connection List
        if (repoInfoToRemove != null)
        {
            // List.remove(Object) drops the first element equal to the found entry.
            repoInfos.remove(repoInfoToRemove);
            if (persistInFile)
            {
                // Only the delete path asks for an immediate write; persistConnectionInFile writes
                // once itself after appending.
                persistConnectionsInFile(repoInfos);
            }
            logger.debug("VCS Repository info available in the conn file (with key: " +
                         connectionKey + ")");

        }
        else
        {
            logger.debug("VCS Repository info *NOT* available in the conn file (with key: " +
                         connectionKey + ")");
        }
        return repoInfoToRemove;
    }


    /**
     * Removes the passed connection info from the wallet.
     * @param wrl
     * @param walletPwd
     * @param connectionKey
     * @param repoInfo
     */
    protected void deleteConnectionInfoFromWallet(String wrl,
                                                  char[] walletPwd,
                                                  String connectionKey, OdiVcsRepositoryInfo repoInfo) throws OdiVcsException
    {
    }


    /**
     * Saves Connection information in the Wallet
     * @param wrl
     * @param walletPwd
     * @param repoInfo
     */
    protected void persistVcsConnectionInfoInWallet(String wrl,
                                                    char[] walletPwd,
                                                    OdiVcsRepositoryInfo repoInfo) throws OdiVcsException
    {
        // Creates the wallet only when none exists at wrl, then writes the credentials into it, so
        // the create path works both with a new wallet and with an existing one.
        try
        {
            if (VcsPasswordProtectedWalletUtils.doesWalletExist(wrl))
            {
                logger.debug("Not creating Wallet, as already exist at location: " +
                             wrl);
            }
            else
            {
                logger.debug("Creating Wallet at location: " + wrl);
                VcsPasswordProtectedWalletUtils.createWallet(wrl,
                                                             walletPwd,
                                                             7);
            }
            // Delegates to the overridable hook; in this class the hook does nothing.
            persistConnectionInfoInWallet(wrl,
                                          walletPwd,
                                          repoInfo);
        }
        catch (InvalidWalletPasswordException e)
        {
            // Each of the four checked failures is logged and mapped to the same wallet-persist
            // message, keeping the cause.
            logger.error(e, null, Messages.CONN_ERR_WALLET_PERSIST);
            throw new OdiVcsConnectionException(e,
                                                Messages.CONN_ERR_WALLET_PERSIST);
        }
        catch (WalletAlreadyExistsException e)
        {
            logger.error(e, null, Messages.CONN_ERR_WALLET_PERSIST);
            throw new OdiVcsConnectionException(e,
                                                Messages.CONN_ERR_WALLET_PERSIST);
        }
        catch (OracleSecretStoreException e)
        {
            logger.error(e, null, Messages.CONN_ERR_WALLET_PERSIST);
            throw new OdiVcsConnectionException(e,
                                                Messages.CONN_ERR_WALLET_PERSIST);
        }
        catch (IOException e)
        {
            logger.error(e, null, Messages.CONN_ERR_WALLET_PERSIST);
            throw new OdiVcsConnectionException(e,
                                                Messages.CONN_ERR_WALLET_PERSIST);
        }
    }

    /**
     * 
     * @param wrl
     * @param walletPwd
     * @param repoInfo
     * @throws OdiVcsException
     */
    protected void persistConnectionInfoInWallet(String wrl,
                                                 char[] walletPwd,
                                                 OdiVcsRepositoryInfo repoInfo) throws OdiVcsException
    {
    }

    /**
     * Return Connection Info for the current location.
     * 
     * @param wrl Wallet Resource Locator
     * @param walletPwd Wallet Password
     * @return OdiVcsRepositoryInfo
     * @throws OdiVcsConnectionException
     */
    public OdiVcsRepositoryInfo getConnectionInfo(String wrl,
                                                  char[] walletPwd) throws OdiVcsConnectionException
    {
        // Cache first, then retrieveConnectionInfo; a non-null result from the latter is cached
        // for the next call.
        try
        {
            OdiVcsRepositoryInfo vcsRepoInfo = null;
            String connectionKey =
                OdiVcsUtils.getConnectionKey(this.odiInstance);

            // The VCS name currently set on the master repository is used to check that a cached
            // entry is still of the right kind.
            String vcsName =
                this.odiInstance.getMasterRepository().getVcsName();

            //Get Repository info From Cache.
            if (isUseCache())
            {
                // A cached entry is used only when its class matches that name: Git with
                // OdiGitRepositoryInfo, Subversion with OdiSvnRepositoryInfo. Example: the cache
                // holds a Git info but the master repository now names Subversion, so the code
                // falls through and fetches again.
                vcsRepoInfo = repoInfoInCache.get(connectionKey);
                //if VCS Name is as same as defined in the cache then return Original Vcs, else
                //cache might have stale information, so go again and fetch.
                if (vcsRepoInfo != null &&
                        (OdiVcsType.Git.getVcsName().equals(vcsName) &&
                         vcsRepoInfo instanceof OdiGitRepositoryInfo ||
                         OdiVcsType.Subversion.getVcsName().equals(vcsName) &&
                         vcsRepoInfo instanceof OdiSvnRepositoryInfo))
                {
                    return vcsRepoInfo;
                }

                //NOT in Cache, Get Repository info From Wallet.
            }

            // Reached on a cache miss, on a kind mismatch, or whenever caching is off.
            vcsRepoInfo = retrieveConnectionInfo(wrl,
                                                 walletPwd,
                                                 connectionKey);

            if (vcsRepoInfo != null)
            {
                // Stored even when useCache is false; the flag only gates reads from the cache in
                // this method.
                repoInfoInCache.put(connectionKey,
                                    vcsRepoInfo);
            }

            return vcsRepoInfo;
        }
        catch (OdiVcsException e)
        {
            // Wraps lookup failures, including those from getConnectionKey and
            // retrieveConnectionInfo.
            throw new OdiVcsConnectionException(e);
        }
    }

    public static boolean isUseCache()
    {
        return useCache;
    }

    /**
     * Affects all instances because useCache is static.
     */
    public static void setUseCache(boolean pUseCache)
    {
        useCache = pUseCache;
    }

    /**
     * Creates a connection. This method creates the connection by storing the
     * connection information in the connection file. 
     * 
     * @param info The VCS Info which needs to be saved.
     * @throws OdiVcsException
     */

    public void createConnection(OdiVcsRepositoryInfo info) throws OdiVcsException
    {
        // No wallet, and the login password is not saved to the file.
        createConnection(null, null, info, false);
    }

    /**
     * Creates a connection. This method creates the connection by storing the
     * connection information in the connection file and wallet too..
     * 
     * @param wrl The wallet resource locator.
     * @param walletPwd The wallet password.
     * @param repoInfo The repository info which needs to be saved.
     * @param isSaveLoginCredPwd If the Login Credentials should be persisted.
     * @throws OdiVcsConnectionException
     * 
     */
    public void createConnection(String wrl,
                                 char[] walletPwd,
                                 OdiVcsRepositoryInfo repoInfo,
                                 boolean isSaveLoginCredPwd) throws OdiVcsException
    {
        // The extra flag is passed as false.
        createConnection(wrl, walletPwd, repoInfo, false, isSaveLoginCredPwd);
    }

    /**
     * 
     * @param wrl
     * @param walletPwd
     * @param repoInfo
     * @param isUpdateWallet
     * @param isSaveLoginCredPwd
     * @throws OdiVcsConnectionException
     */
    private void createConnection(String wrl,
                                  char[] walletPwd,
                                  OdiVcsRepositoryInfo repoInfo,
                                  boolean isUpdateWallet,
                                  boolean isSaveLoginCredPwd) throws OdiVcsConnectionException
    {

        // Only the wallet locator and the info object are logged, never walletPwd.
        if (wrl != null)
        {
            logger.debug("OdiVcsRepositoryConnection:createConnection(): WRL [" +
                         wrl + "],  VCS Repository Info: " + repoInfo);
        }
        else
        {
            logger.debug("OdiVcsRepositoryConnection:createConnection(): No wallet. VCS Repository Info: " +
                         repoInfo);

        }

        // Runs outside the try, so a validation failure propagates as thrown and nothing is
        // persisted.
        validateConnection(repoInfo);

        try
        {

            String key =
                OdiVcsUtils.getConnectionKey(this.odiInstance);

            // The file is written before the wallet, so a wallet failure leaves the new file entry
            // in place.
            persistConnectionInFile(repoInfo, isSaveLoginCredPwd);

            if (wrl != null)
            {
                // Unlike updateConnection, this path creates the wallet first when it does not
                // exist.
                persistVcsConnectionInfoInWallet(wrl,
                                                 walletPwd,
                                                 repoInfo);
            }

            // Cache writes here honour useCache, unlike updateConnection.
            if (isUseCache())
            {
                repoInfoInCache.put(key,
                                    repoInfo);
            }

        }
        catch (OdiVcsException ex)
        {

            throw new OdiVcsConnectionException(ex);
        }
    }

    protected abstract String getConnectionFile();

    /**
     * Returns the subclass's list object read from the connection file, or an empty one built by
     * getOdiVcsRepoInfoList when the file is missing or has zero length, so callers always get the
     * same shape.
     */
    protected Object getVcsInfosFromConnectionFile() throws OdiVcsConnectionException
    {
        try
        {
            File file = new File(getConnectionFile());
            boolean isExists = file.exists();
            // a missing or empty file gives an empty list
            if (!isExists || isExists && file.length() == 0)
            {
                return getOdiVcsRepoInfoList(new ArrayList<OdiVcsRepositoryInfo>());
            }
            // The reader is configured with the subclass's list class, so reads and writes use the
            // same XML mapping.
            OdiVcsXMLConfigReaderImpl configReader =
                new OdiVcsXMLConfigReaderImpl(getRepoListClassName());
            // A new stream is opened on getConnectionFile() again rather than on file.
            return configReader.unmarshal(new FileInputStream(getConnectionFile()));
        }
        catch (Exception e)
        {
            // Every failure, including XML parse errors, is logged and rethrown with the retrieve
            // message.
            logger.error(Messages.CONN_ERR_FAILED_TO_RETRIEVE_FROM_CONN_FILE);
            throw new OdiVcsConnectionException(e,
                                                Messages.CONN_ERR_FAILED_TO_RETRIEVE_FROM_CONN_FILE);
        }
    }


    protected void persistConnectionsInFile(List<? extends 
                                            OdiVcsRepositoryInfo> repoInfos) throws OdiVcsConnectionException
    {
        // Conversion happens outside the try, so an exception from it is not wrapped here.
        Object repoInfoList = getOdiVcsRepoInfoList(repoInfos);
        try
        {
            OdiVcsXMLConfigReaderImpl configReader =
                new OdiVcsXMLConfigReaderImpl(getRepoListClassName());
            // FileOutputStream truncates an existing file, so the output holds exactly the entries
            // in repoInfos.
            configReader.marshal(repoInfoList,
                                 new FileOutputStream(getConnectionFile()));

        }

        catch (OdiVcsXMLConfigException e)
        {
            logger.error(e, null, Messages.CONN_ERR_FAILED_TO_UPDATE_CONN_FILE);
            throw new OdiVcsConnectionException(e,
                                                Messages.CONN_ERR_FAILED_TO_UPDATE_CONN_FILE);
        }
        catch (FileNotFoundException e)
        {
            logger.error(e, null, Messages.CONN_ERR_FAILED_TO_UPDATE_CONN_FILE);
            throw new OdiVcsConnectionException(e,
                                                Messages.CONN_ERR_FAILED_TO_UPDATE_CONN_FILE);
        }
    }


    /**
     * Class handed to the XML reader for both unmarshalling and marshalling the connection file.
     */
    protected abstract Class getRepoListClassName();


    /**
     * Wraps a plain list into the object that gets marshalled; the inverse of
     * getVcsRepositoryInfoList.
     */
    protected abstract Object getOdiVcsRepoInfoList(List<? extends 
                                                    OdiVcsRepositoryInfo> repoInfos);


    /**
     * Reads the whole file and picks one entry by key; the returned entry's password, if any, is
     * already decoded.
     */
    protected OdiVcsRepositoryInfo getVcsInfoFromConnectionFile(String connectionKey) throws OdiVcsException
    {
        Object vcsConnInfoList = getVcsInfosFromConnectionFile();
        List<? extends OdiVcsRepositoryInfo> repoInfos =
            getVcsRepositoryInfoList(vcsConnInfoList);
        return getVcsRepositoryInfo(connectionKey, repoInfos);
    }


    /**
     * Returns the first entry whose name equals the key. In shared-branch mode it falls back to
     * the last entry whose name contains ':' followed by the repository id. A decoded password is
     * set on the chosen list element itself.
     */
    private OdiVcsRepositoryInfo getVcsRepositoryInfo(String connectionKey,
                                                      List<? extends 
                                                      OdiVcsRepositoryInfo> repoInfos) throws OdiVcsException
    {
        OdiVcsRepositoryInfo vcsRepoInfoToReturn = null;
        // The fallback match is used only when the master repository reports a shared branch.
        boolean isVcsOfflineMode =
            odiInstance.getMasterRepository().isVcsSharedBranch();
        String odiRepoId = null;
        if (isVcsOfflineMode)
        {
            odiRepoId = OdiVcsUtils.getRepositoryId(this.odiInstance);
        }
        // An exact match stops the loop; a fallback match is replaced by any later one. So with
        // entries [X:id, key] the result is key, and with [X:id, Y:id] and no exact match it is
        // Y:id.
        for (OdiVcsRepositoryInfo odiVcsRepositoryInfo : repoInfos)
        {
            if (odiVcsRepositoryInfo.getConnectionName().equals(connectionKey))
            {
                vcsRepoInfoToReturn = odiVcsRepositoryInfo;
                break;
            }
            else if (isVcsOfflineMode &&
                     odiVcsRepositoryInfo.getConnectionName().contains(":" +
                                                                       odiRepoId))
            {
                vcsRepoInfoToReturn = odiVcsRepositoryInfo;
            }
        }

        // Reverses the snpsEncode applied when the entry was written, in place on the element, so
        // both the returned object and the list element hold the decoded value.
        if (vcsRepoInfoToReturn != null &&
            vcsRepoInfoToReturn.getUserPassword() != null)
        {
            vcsRepoInfoToReturn.setUserPassword(DwgObject.snpsDecode(String.valueOf(vcsRepoInfoToReturn.getUserPassword()),
                                                                     this.odiInstance));
        }
        return vcsRepoInfoToReturn;
    }


    protected abstract List<? extends OdiVcsRepositoryInfo> getVcsRepositoryInfoList(Object repoInfoList);


    /**
     * Writes the main secret under vcsStr and the proxy password under proxyStr, each keyed by a
     * connect string built from the repository id and that label.
     */
    protected void persistVcsConnInfoInWallet(String wrl,
                                              char[] walletPwd,
                                              OdiVcsRepositoryInfo repoInfo,
                                              String vcsStr,
                                              String proxyStr) throws OdiVcsConnectionException
    {
        char[] password = repoInfo.getUserPassword();
        // With a private key file the passphrase replaces the user password as the secret stored
        // under vcsStr.
        if (repoInfo.getPrivateKeyFile() != null)
        {
            password = repoInfo.getPassPhrase();
        }
        // A null secret is skipped, so nothing is written under vcsStr in that case.
        if (password != null)
        {
            persistConnInfoInWallet(wrl,
                                    walletPwd,
                                    vcsStr,
                                    password);
        }

        // The proxy password is stored only when it is non-null and non-empty.
        if (repoInfo.getProxyUserPassword() != null &&
            repoInfo.getProxyUserPassword().length > 0)
        {
            password = repoInfo.getProxyUserPassword();
            persistConnInfoInWallet(wrl,
                                    walletPwd,
                                    proxyStr,
                                    password);
        }

    }

    /**
     * 
     * @param wrl
     * @param walletPwd
     * @param repoInfo
     * @param vcsStr
     * @param certPassStr
     * @param proxyStr
     * @throws OdiVcsConnectionException
     */
    protected void persistConnInfoInWalletForHttps(String wrl,
                                                   char[] walletPwd,
                                                   OdiVcsRepositoryInfo repoInfo,
                                                   String vcsStr,
                                                   String certPassStr,
                                                   String proxyStr) throws OdiVcsConnectionException
    {

        // HTTPS variant: the user password is passed to the wallet without a null check, unlike
        // persistVcsConnInfoInWallet.
        char[] password = repoInfo.getUserPassword();
        persistConnInfoInWallet(wrl,
                                walletPwd,
                                vcsStr,
                                password);


        // A certificate passphrase is stored under its own label only when it is non-empty.
        if (repoInfo.getCertPassPhrase() != null &&
            repoInfo.getCertPassPhrase().length > 0)
        {
            password = repoInfo.getCertPassPhrase();
            persistConnInfoInWallet(wrl,
                                    walletPwd,
                                    certPassStr,
                                    password);
        }

        if (repoInfo.getProxyUserPassword() != null &&
            repoInfo.getProxyUserPassword().length > 0)
        {
            password = repoInfo.getProxyUserPassword();
            persistConnInfoInWallet(wrl,
                                    walletPwd,
                                    proxyStr,
                                    password);
        }


    }

    /**
     * 
     * @param wrl
     * @param walletPwd
     * @param vcsStr
     * @param password
     * @throws OdiVcsConnectionException
     */
    private void persistConnInfoInWallet(String wrl, char[] walletPwd,
                                         String vcsStr,
                                         char[] password) throws OdiVcsConnectionException
    {
        // The connect string is derived from the repository id and the label the same way in save,
        // delete and retrieve, so the same label always resolves to the same wallet entry.
        try
        {
            String connectStr;
            connectStr =
                    VcsPasswordProtectedWalletUtils.getConnectString(OdiVcsUtils.getRepositoryId(this.odiInstance),
                                                                     vcsStr);
            VcsPasswordProtectedWalletUtils.saveCredential(wrl, walletPwd,
                                                           connectStr,
                                                           vcsStr,
                                                           password); 
        }
        catch (OracleSecretStoreException e)
        {
            // Wallet, I/O and OdiVcsException failures are all rethrown as
            // OdiVcsConnectionException, the first two with the persist message.
            logger.error(e, null, Messages.CONN_ERR_WALLET_PERSIST);
            throw new OdiVcsConnectionException(e,
                                                Messages.CONN_ERR_WALLET_PERSIST);
        }
        catch (IOException e)
        {
            logger.error(e, null, Messages.CONN_ERR_WALLET_PERSIST);
            throw new OdiVcsConnectionException(e,
                                                Messages.CONN_ERR_WALLET_PERSIST);
        } catch (OdiVcsException e)
        {
           throw new OdiVcsConnectionException(e);
        }
    }

    /**
     * 
     * @param wrl
     * @param walletPwd
     * @param vcsStr
     * @throws OdiVcsConnectionException
     */
    protected void deleteConnInfoFromWallet(String wrl,
                                            char[] walletPwd,
                                            String vcsStr) throws OdiVcsConnectionException
    {

        // Removes one wallet entry, located by the same repository id and label pair used when it
        // was saved.
        try
        {
            String connectStr =
                    VcsPasswordProtectedWalletUtils.getConnectString(OdiVcsUtils.getRepositoryId(this.odiInstance),
                                                                     vcsStr);
            VcsPasswordProtectedWalletUtils.deleteCredential(wrl,
                                                             walletPwd,
                                                             connectStr);
        }
        catch (OracleSecretStoreException e)
        {
            logger.error(e, null, Messages.CONN_ERR_WALLET_DELETE);
            throw new OdiVcsConnectionException(e,
                                                Messages.CONN_ERR_WALLET_DELETE);
        }
        catch (IOException e)
        {
            logger.error(e, null, Messages.CONN_ERR_WALLET_DELETE);
            throw new OdiVcsConnectionException(e,
                                                Messages.CONN_ERR_WALLET_DELETE);
        } catch (OdiVcsException e)
        {
            throw new OdiVcsConnectionException(e);
        }
    }

    /**
     * 
     * @param wrl
     * @param walletPwd
     * @param repoInfo
     * @param vcsStr
     * @param proxyStr
     * @throws OdiVcsConnectionException
     */
    protected void retrieveVcsConnectionInfoFromWallet(String wrl,
                                                       char[] walletPwd,
                                                       OdiVcsRepositoryInfo repoInfo,
                                                       String vcsStr,
                                                       String proxyStr) throws OdiVcsConnectionException
    {

        // Reads the entry under vcsStr; the second element of the returned pair is used as the
        // secret.
        char[][] creds =
            retrieveConnectionInfoFromWallet(wrl, walletPwd, vcsStr);

        // Mirrors the save path: with a private key file the secret goes back into the passphrase,
        // otherwise into the user password.
        if (repoInfo.getPrivateKeyFile() != null)
        {
            repoInfo.setPassPhrase(creds[1]);

        }
        else
        {
            repoInfo.setUserPassword(creds[1]);
        }

        // The proxy secret is read only when a proxy user name is set on repoInfo.
        if (repoInfo.getProxyUserName() != null)
        {

            creds =
                    retrieveConnectionInfoFromWallet(wrl, walletPwd, proxyStr);
            repoInfo.setProxyUserPassword(creds[1]);
        }

    }


    /**
     * 
     * @param wrl
     * @param walletPwd
     * @param repoInfo
     * @param vcsStr
     * @param certPassStr
     * @param proxyStr
     * @throws OdiVcsConnectionException
     */
    protected void retrieveConnectionInfoFromWalletForHttps(String wrl,
                                                            char[] walletPwd,
                                                            OdiVcsRepositoryInfo repoInfo,
                                                            String vcsStr,
                                                            String certPassStr,
                                                            String proxyStr) throws OdiVcsConnectionException
    {

        // HTTPS variant of the retrieve path, filling the user password, certificate passphrase
        // and proxy password from their labels.
        char[][] creds =
            retrieveConnectionInfoFromWallet(wrl, walletPwd, vcsStr);

        repoInfo.setUserPassword(creds[1]);

        // The certificate passphrase is read only when a certificate path is configured.
        if (repoInfo.getCertificatePath() != null)
        {
            creds =
                    retrieveConnectionInfoFromWallet(wrl, walletPwd,
                                                     certPassStr);
            repoInfo.setCertPassPhrase(creds[1]);
        }

        // As in the non-HTTPS path, the proxy entry is looked up only when a proxy user name is
        // present.
        if (repoInfo.getProxyUserName() != null)
        {

            creds =
                    retrieveConnectionInfoFromWallet(wrl, walletPwd, proxyStr);
            repoInfo.setProxyUserPassword(creds[1]);
        }

    }

    /**
     * Shared lookup: builds the connect string for the label and returns the wallet's stored pair
     * for it, with failures mapped to ERR_CONN_RETRIEVE_WALLET.
     */
    private char[][] retrieveConnectionInfoFromWallet(String wrl,
                                                      char[] walletPwd,
                                                      String vcsStr) throws OdiVcsConnectionException
    {

        try
        {
            String credHandle =
                VcsPasswordProtectedWalletUtils.getConnectString(OdiVcsUtils.getRepositoryId(this.odiInstance),
                                                                 vcsStr);
            return VcsPasswordProtectedWalletUtils.getCredential(wrl, walletPwd, credHandle);
        }
        catch (OracleSecretStoreException e)
        {
            logger.error(e, null, Messages.ERR_CONN_RETRIEVE_WALLET);
            throw new OdiVcsConnectionException(e,
                                                Messages.ERR_CONN_RETRIEVE_WALLET);
        }
        catch (IOException e)
        {
            logger.error(e, null, Messages.ERR_CONN_RETRIEVE_WALLET);
            throw new OdiVcsConnectionException(e,
                                                Messages.ERR_CONN_RETRIEVE_WALLET);
        } catch (OdiVcsException e)
        {
            throw new OdiVcsConnectionException(e);
        }
    }

    public String getVcsRepositoryName(String url)
    {
        if (url != null)
        {
            return url.substring(url.lastIndexOf(OdiVcsUtils.getVcsPathSeperator(this.odiInstance))+
                                 1);
        }
        return null;
    }
    

    /**
     * Connects to the repository URL with the info's proxy and client certificate, then returns a
     * text report on the server certificate. Common network failures are mapped to localized
     * messages.
     */
    public String getServerCertificateForSSLConnection(OdiVcsRepositoryInfo info) throws OdiVcsException {
        logger.debug("getServerCertificateForSSLConnection():  VCS Repository Info: " +
                     info);
              
        try
        {

            // Proxy derived from the info's proxy settings; getServerCertificate uses a direct
            // connection when this is null.
            Proxy proxy = OdiVcsUtils.getProxyObject(info);
    
            Certificate cert =
                getServerCertificate(info.getRepositoryUrl(), info.getCertificatePath(),
                                     info.getCertPassPhrase(),proxy);
            String urlStr = info.getRepositoryUrl();            
            // The host is taken from the URL so verifyHost can compare it with the certificate's
            // names.
            URL url = new URL(urlStr); 
            String hostName = url.getHost();
          
            // The cast assumes the server presented an X.509 certificate; any failure here is
            // caught by the general handler below.
            return getServerCertificateInfo((X509Certificate)cert, urlStr, hostName).toString();
        }
        catch (ConnectException e) {
            // Refused connections get a localized reason instead of the raw exception, and the
            // cause is not attached.
            logger.error(Messages.FAILED_TO_GET_SERVER_CERTIFICATE, VcsRes.getString("ConnectionRefused"));
            throw new OdiVcsConnectionException(Messages.FAILED_TO_GET_SERVER_CERTIFICATE,VcsRes.getString("ConnectionRefused")); 
        }
        catch(UnknownHostException e)
        {
            logger.error(Messages.FAILED_TO_GET_SERVER_CERTIFICATE, VcsRes.getString("UnknownHost"));
            // The unknown-host message carries the exception text, which names the host that
            // failed to resolve.
            throw new OdiVcsConnectionException(Messages.FAILED_TO_GET_SERVER_CERTIFICATE,VcsRes.getString("UnknownHost")+ " "+ e.getMessage());
        }
        catch(NoRouteToHostException e)
        {
            logger.error(Messages.FAILED_TO_GET_SERVER_CERTIFICATE, VcsRes.getString("NoRouteToHost"));
            throw new OdiVcsConnectionException(Messages.FAILED_TO_GET_SERVER_CERTIFICATE,VcsRes.getString("NoRouteToHost"));
        }
        catch (Exception e) {
            // Any other failure keeps its cause and names the repository URL.
            logger.error(Messages.FAILED_TO_GET_SERVER_CERTIFICATE, info.getRepositoryUrl());
            throw new OdiVcsConnectionException(e, Messages.FAILED_TO_GET_SERVER_CERTIFICATE, info.getRepositoryUrl());
        }
    }

    /**
     * Builds the report: validity flags from the current time, a general warning if any check
     * fails, one line per failed check, then subject, validity range, issuer and fingerprint.
     */
    private StringBuffer getServerCertificateInfo(X509Certificate cert, String url,
    										      String hostName) throws Exception
    {
        boolean isExpired = false;
        boolean isInvalid = false;
       
        StringBuffer certInfo = new StringBuffer();
        Date time = new Date(System.currentTimeMillis());
        // Before notBefore means not yet valid; after notAfter means expired. Both are checked
        // against the current time.
        if (time.before(cert.getNotBefore())) { 
            isInvalid = true;
        }
        if (time.after(cert.getNotAfter())) {
            isExpired = true;
        }
        certInfo.append("server certificate for '");
        certInfo.append(url);
        certInfo.append("':\n");
        boolean isValidHost = verifyHost(cert, hostName);        
        // One shared warning line covers any failed check, followed by a specific line for each
        // failure.
        if (isExpired || isInvalid || !isValidHost) {
            certInfo.append(" - The certificate is not issued by a trusted authority. Use the\n"+
                            "   fingerprint to validate the certificate manually!\n");
        }
        if (!isValidHost) {
            certInfo.append(" - The certificate hostname does not match.\n");
        }
        if (isExpired) {
            certInfo.append(" - The certificate has expired.\n");
        }
        if (isInvalid) {
            certInfo.append(" - The certificate is not yet valid.\n");
        }
        certInfo.append("Certificate information:\n");
        certInfo.append(" - Subject: ");
        // Subject and issuer are printed as the full distinguished names returned by getSubjectDN
        // and getIssuerDN.
        certInfo.append(cert.getSubjectDN().getName());
        certInfo.append('\n');
        certInfo.append(" - Valid: from " + cert.getNotBefore() + " until " + cert.getNotAfter());
        certInfo.append('\n');
        certInfo.append(" - Issuer: ");
        certInfo.append(cert.getIssuerDN().getName());
        certInfo.append('\n');
        certInfo.append(" - Fingerprint: ");
        certInfo.append(getFingerprint(cert));
        return certInfo;
    }

    /**
     * Verifies the host of the certificate
     * @param cert
     * @param realHostName
     * @return
     */
    private boolean verifyHost(X509Certificate cert, String realHostName) {

        // Check against common name (CN) in the certificate
        String certHostName = cert.getSubjectDN().getName();
        // Takes the text after "CN=" and cuts it at the first space, then at the first comma. For
        // example "CN=hostA, O=X" gives "hostA," after the space cut and "hostA" after the comma
        // cut. Without "CN=" the whole subject string is compared.
        int index = certHostName.indexOf("CN=");
        if (index >= 0) {
            certHostName = certHostName.substring(index + 3);
            if (certHostName.indexOf(' ') >= 0) {
                certHostName = certHostName.substring(0, certHostName.indexOf(' '));
            }
            if (certHostName.indexOf(',') >= 0) {
                certHostName = certHostName.substring(0, certHostName.indexOf(','));
            }
        }
        // When the CN does not match, subject alternative names are checked; a name that cannot be
        // parsed counts as no match.
        if (!realHostName.equals(certHostName)) {
            // fall back to subject alternative name (SAN)
            try {
                Collection altNames = cert.getSubjectAlternativeNames();
                if (altNames != null) {
                    for (Object nameList : altNames) {
                        // Each entry is a list whose first item is the name type and whose second
                        // is the value; shorter entries are skipped.
                        if (nameList instanceof Collection && ((Collection)nameList).size() >= 2) {
                            Object[] name = ((Collection)nameList).toArray();
                            Object type = name[0];
                            Object host = name[1];
                            if (type instanceof Integer && host instanceof String) {
                                // Type 2 is the DNS-name entry in X.509 subject alternative names;
                                // only those are compared with the host, by exact string equality.
                                if (((Integer) type).intValue() == 2) {
                                    if (host.equals(realHostName)) {
                                        return true;
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (CertificateParsingException e) {
                // ignore
            }
            return false;
        }
        return true;
    }
    
    /**
     * Digests the DER encoding of the certificate with ALGO_DIGEST and formats the bytes as hex.
     */
    private String getFingerprint(X509Certificate certificate) throws Exception {
        MessageDigest messageDigest = MessageDigest.getInstance(ALGO_DIGEST);
        messageDigest.update(certificate.getEncoded());
        byte[] sha1 = messageDigest.digest();
        return convertToHexFingerprint(sha1);
    }
    
    /**
     * Each byte becomes two upper-case hex digits, with colons between bytes and none at the end.
     * Bytes {0x0A, 0xFF} give "0A:FF", and a 32-byte SHA-256 digest gives 95 characters.
     */
    private String convertToHexFingerprint(byte[] sha1) {
        StringBuilder fingerprint = new StringBuilder();
        for (int i = 0; i < sha1.length; i++) {
            fingerprint.append(String.format("%02X", sha1[i]));
            if (i + 1 < sha1.length) {
                fingerprint.append(":");
            }
        }
        return fingerprint.toString();
    }
    
    /**
     * Opens an HTTPS connection, optionally through a proxy and with a PKCS12 client certificate,
     * and returns the first certificate the server presents, read from the connection or, after a
     * failed handshake, from the trust manager.
     */
    private Certificate getServerCertificate(String repoUrl,String clientCertFile,char[] passPhrase, Proxy proxy) throws Exception
    {
        
        HostnameVerifier allHostsValid =  new HostnameVerifier() {
            public boolean verify(String hostname, SSLSession session) {
                return true;
            }
          };
          
        URL httpsURL = new URL(repoUrl);
        HttpsURLConnection connection = null;
        if(proxy != null)
            connection = (HttpsURLConnection)httpsURL.openConnection(proxy);
        else
            connection = (HttpsURLConnection)httpsURL.openConnection();
        
        // The handshake goes ahead whatever names the certificate carries; host matching is
        // reported separately by verifyHost.
        connection.setHostnameVerifier(allHostsValid);
        KeyManager[] km = null;
        // The PKCS12 file is opened with passPhrase, which is also used as the key password.
        if(clientCertFile != null)
        {
            try
            {
                // First, create key store with the private key from the PKCS12 file
                KeyStore ks = KeyStore.getInstance("PKCS12");
                ks.load(new FileInputStream(clientCertFile), passPhrase);
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(ks, passPhrase);
                km = kmf.getKeyManagers();
            }
            catch(Exception e)
            {
                // A keystore that cannot be loaded is only logged at debug level; km stays null
                // and the connection is attempted without the client key.
                logger.debug("Loading keystore failed:"+e.getMessage());
            }
        }

        SSLContext context = SSLContext.getInstance("TLS");
        
        // Kept in a local variable so its recorded chain can be read if the handshake fails.
        X509TrustManagerImpl tm = new X509TrustManagerImpl();
        context.init(km, new TrustManager[] { tm }, new SecureRandom());
        
        connection.setSSLSocketFactory(context.getSocketFactory());
 
        try{
            connection.connect();
            // After a successful connect, element 0 is the server's own certificate.
            return connection.getServerCertificates()[0];
        }
        catch(SSLHandshakeException e)
        {
            // A handshake failure is logged at debug level and not rethrown, so the certificate
            // captured during the handshake can still be returned.
            logger.debug("ssl hand shake failed:"+e.getMessage());
        }
        finally
        {
            // Runs before either return, so the connection is always closed.
            connection.disconnect();
        }
        // chain is set only once the server's certificates reach checkServerTrusted; element 0 is
        // the server's own certificate.
        return tm.chain[0];
    }
    
    /**
     * Trust manager handed to the TLS context in getServerCertificate so that the server's
     * certificate chain can be recorded during the handshake.
     */
    private static class X509TrustManagerImpl implements X509TrustManager
    {
        /**
         * Written by checkServerTrusted and read by getServerCertificate after the connection
         * attempt.
         */
        X509Certificate[] chain;

        public boolean isClientTrusted(X509Certificate[] chain)
        {
            return true;
        }

        public boolean isServerTrusted(X509Certificate[] chain)
        {
            return true;
        }

        public X509Certificate[] getAcceptedIssuers()
        {
            // No issuers are advertised, so the server gets no list of accepted certificate
            // authorities.
            return new X509Certificate[0];
        }

        public void checkClientTrusted(X509Certificate[] chain,
                                       String input)
        {
        }

        public void checkServerTrusted(X509Certificate[] chain,
                                       String input)
        {
            // Records the presented chain without throwing, so the handshake is not stopped at
            // this check.
            this.chain = chain;
        }
    }
}
