package oracle.odi.core.service.vcs.git.adapter.impl;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.ProxyHTTP;
import com.jcraft.jsch.Session;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Authenticator;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.Proxy;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.TrustManager;

import oracle.odi.core.service.vcs.generic.adapter.OdiVcsAdapterType;
import oracle.odi.core.service.vcs.generic.utils.OdiVcsUtils;
import oracle.odi.core.service.vcs.git.adapter.IOdiGitAdapter;
import oracle.odi.core.service.vcs.git.adapter.OdiGitAdapterException;
import oracle.odi.core.service.vcs.git.constants.OdiGitConstants;
import oracle.odi.core.service.vcs.git.resources.Messages;
import oracle.odi.core.service.vcs.git.utils.OdiGitUtils;
import oracle.odi.core.service.vcs.resources.VcsRes;
import oracle.odi.internal.util.OdiLogger;

import org.eclipse.jgit.api.AddCommand;
import org.eclipse.jgit.api.CheckoutCommand;
import org.eclipse.jgit.api.CloneCommand;
import org.eclipse.jgit.api.CommitCommand;
import org.eclipse.jgit.api.CreateBranchCommand;
import org.eclipse.jgit.api.FetchCommand;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.ListBranchCommand;
import org.eclipse.jgit.api.LogCommand;
import org.eclipse.jgit.api.MergeCommand;
import org.eclipse.jgit.api.MergeResult;
import org.eclipse.jgit.api.PullCommand;
import org.eclipse.jgit.api.PushCommand;
import org.eclipse.jgit.api.ResetCommand;
import org.eclipse.jgit.api.RmCommand;
import org.eclipse.jgit.api.Status;
import org.eclipse.jgit.api.TransportCommand;
import org.eclipse.jgit.api.TransportConfigCallback;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.api.errors.JGitInternalException;
import org.eclipse.jgit.api.errors.NoFilepatternException;
import org.eclipse.jgit.diff.DiffEntry;
import org.eclipse.jgit.diff.DiffFormatter;
import org.eclipse.jgit.diff.RawTextComparator;
import org.eclipse.jgit.errors.IncorrectObjectTypeException;
import org.eclipse.jgit.errors.MissingObjectException;
import org.eclipse.jgit.errors.NoRemoteRepositoryException;
import org.eclipse.jgit.errors.RevisionSyntaxException;
import org.eclipse.jgit.errors.TransportException;
import org.eclipse.jgit.errors.UnsupportedCredentialItem;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectLoader;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.lib.RepositoryState;
import org.eclipse.jgit.lib.StoredConfig;
import org.eclipse.jgit.merge.MergeStrategy;
import org.eclipse.jgit.merge.ResolveMerger;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevTag;
import org.eclipse.jgit.revwalk.RevTree;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.revwalk.RevWalkUtils;
import org.eclipse.jgit.revwalk.filter.RevFilter;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.eclipse.jgit.transport.CredentialItem;
import org.eclipse.jgit.transport.CredentialsProvider;
import org.eclipse.jgit.transport.FetchConnection;
import org.eclipse.jgit.transport.FetchResult;
import org.eclipse.jgit.transport.JschConfigSessionFactory;
import org.eclipse.jgit.transport.OpenSshConfig;
import org.eclipse.jgit.transport.RefSpec;
import org.eclipse.jgit.transport.RemoteSession;
import org.eclipse.jgit.transport.SshTransport;
import org.eclipse.jgit.transport.TagOpt;
import org.eclipse.jgit.transport.Transport;
import org.eclipse.jgit.transport.TransportHttp;
import org.eclipse.jgit.transport.URIish;
import org.eclipse.jgit.transport.UsernamePasswordCredentialsProvider;
import org.eclipse.jgit.transport.http.HttpConnection;
import org.eclipse.jgit.transport.http.JDKHttpConnection;
import org.eclipse.jgit.transport.http.JDKHttpConnectionFactory;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.eclipse.jgit.treewalk.filter.PathFilter;
import org.eclipse.jgit.util.FS;
import org.eclipse.jgit.util.io.DisabledOutputStream;

/**
 * The only state is the static logger and two constants. Each call receives an
 * OdiGitRepositoryInfo or a repository path and works from that, so one instance can serve several
 * repositories.
 */
public class OdiJGitAdapter implements IOdiGitAdapter {

    private static final String ADAPTER_NAME = "OdiJGitAdapter";
    /**
     * Ten seconds. It bounds only the connect phase of the preflight HTTP request in
     * testConnectionForHttp; the JGit transports opened afterwards keep their own timeouts.
     */
    private static final int NETWORK_TIMEOUT_MSEC = 1000 * 10;

    /**
     * Static so that the nested static classes, such as GitSslHttpConnection, can log through it
     * as well as the instance methods.
     */
    static OdiLogger logger = OdiLogger.getLogger("oracle.odi.core.service.vcs");

    public OdiJGitAdapter() {
    }

    @Override
    public String getName() {
        return OdiVcsAdapterType.Git_Jgit.getAdapterName();
    }

    private void debugLog(String message) {
        logger.debug(message);
    }

    /**
     * An OdiGitAdapterException from the connection tests reaches the caller with its specific
     * cause. Any other exception is logged and turned into false. That includes the
     * NullPointerException raised by switching on a null authentication type.
     */
    @Override
    public boolean acknowledgeConnection(OdiGitRepositoryInfo repoInfo) throws OdiGitAdapterException {
        debugLog(":acknowledgeConnection(): invoked for user: " + repoInfo.getUserName());
 
        try {
        	boolean isConnected = testConnection(repoInfo);
        	
        	return isConnected;
        } catch (OdiGitAdapterException e) {
        	throw e;
        } catch (Exception e) {
        	logger.error(Messages.ERR_CONN_INVALID, repoInfo.getUserName());
        	return false;
        }
    }

    /**
     * Dispatches on the authentication type. HTTP_BASIC and HTTPS_SSL share the HTTP test, and any
     * type outside the five listed gives false without contacting anything.
     */
    private boolean testConnection(OdiGitRepositoryInfo repoInfo) throws OdiGitAdapterException {
    	debugLog(":testConnection(): invoked for git repo info: " + repoInfo.toString());
        switch (repoInfo.getAuthenticationType()) {
        case GIT_SSH:
        	return testConnectionForSsh(repoInfo);
        case HTTP_BASIC:
        case HTTPS_SSL:
        	return testConnectionForHttp(repoInfo);
        case FILE:
        	return testConnectionForFile(repoInfo);
        case GIT_BASIC:
        	return testConnectionForGit(repoInfo);
        default:
        	return false;
        }
    }

    /**
     * Tests SSH access in two steps: first a session is opened directly through
     * GitSshSessionFactory, then a fetch connection is opened on the repository. With a key file,
     * the key and passphrase are used. Without one, user name and password are used, and a missing
     * password returns false before any network call. A URL with a colon-digit run that URIish
     * does not read as a port is rejected first by validatePort.
     */
    private boolean testConnectionForSsh(OdiGitRepositoryInfo repoInfo) throws OdiGitAdapterException {
        Transport transport = null;
        RemoteSession session = null;
        String repoUrl = repoInfo.getRepositoryUrl();    	
		FetchConnection fetchConnection = null;
        try {
            URIish url = new URIish(repoUrl);
            transport = Transport.open(url);
            validatePort(repoUrl, url);
            
            GitSshSessionFactory factory = null;
            if (repoInfo.getPrivateKeyFile() != null) {
                // private key based authentication
                factory = new GitSshSessionFactory(repoInfo.getPrivateKeyFile(), repoInfo.getPassPhrase());
                // Null credentials and a timeout of 0 leave the key loaded by
                // GitSshSessionFactory.getJSch as the only identity offered. A wrong key or
                // passphrase comes back as a TransportException, which getCause classifies below.
                session = factory.getSession(url, null, FS.detect(), 0);
            } else {
                // user name and password based authentication
            	if (repoInfo.getUserPassword() == null) return false;
                UsernamePasswordCredentialsProvider userNameCredProvider 
                        = new SshUsernamePasswordCredentialsProvider(repoInfo.getUserName(), repoInfo.getUserPassword());
                factory = new GitSshSessionFactory();
                // The password session is given a 50000 ms timeout. The same provider is also set
                // on the transport so that the session opened by openFetch can answer the same
                // prompts.
                session = factory.getSession(url, userNameCredProvider, FS.detect(), 50000);
                transport.setCredentialsProvider(userNameCredProvider);
            }
            // A live session proves login only. openFetch then reaches the repository path itself,
            // so a path that holds no repository fails with NoRemoteRepositoryException, which
            // getCause maps to InvalidGitRepo.
            if (session != null) {
                SshTransport sshTransport = (SshTransport)transport;
                sshTransport.setSshSessionFactory(factory);

				fetchConnection = sshTransport.openFetch();
                
                return true;
            } else {
                return false;
            }
        } catch (TransportException e) {
            String cause = getCause(e, repoInfo);
            logger.error(e, "OdiGitException", Messages.ERR_CONN_INVALID, cause);
            throw new OdiGitAdapterException(Messages.ERR_CONN_INVALID, cause);
        } catch (OdiGitAdapterException e) {
            throw e;
        }  catch (Exception e) {
        	logger.error(e, "OdiGitException", Messages.ERR_CONN_INVALID, e.getMessage());
            throw new OdiGitAdapterException(Messages.ERR_CONN_INVALID, e.getMessage());
        }  finally {
			// The session from factory.getSession is separate from the one the transport opens
			// inside openFetch, so it is disconnected here on its own after the fetch connection
			// and transport are closed.
			if (fetchConnection != null) fetchConnection.close();
			if (transport != null) transport.close();
			if (session != null) session.disconnect();
		}
    }

    private boolean testConnectionForGit(OdiGitRepositoryInfo repoInfo) throws OdiGitAdapterException {
		Transport t = null;
		FetchConnection fetchConnection = null;
		try {
    		String repoUrl = repoInfo.getRepositoryUrl();    	
			URIish url = new URIish(repoUrl);
			validatePort(repoUrl, url);
			t = Transport.open(url);						
			fetchConnection = t.openFetch();
			return true;
		} catch (OdiGitAdapterException e) {
			throw e;
		} catch (TransportException e) {
            String cause = getCause(e, repoInfo);
            logger.error(e, "OdiGitException", Messages.ERR_CONN_INVALID, cause);
            throw new OdiGitAdapterException(Messages.ERR_CONN_INVALID, cause);
		}  
		catch (Exception e) {
			logger.error(e, "OdiGitException", Messages.ERR_CONN_INVALID, VcsRes.getString("InvalidGitRepo"));
            throw new OdiGitAdapterException(e, Messages.ERR_CONN_INVALID, VcsRes.getString("InvalidGitRepo"));
		}finally {
			if (fetchConnection != null) fetchConnection.close();
			if (t != null) t.close();
		}
	}

	/**
	 * Rejects a URL whose text contains a colon followed by digits while URIish reports port 0,
	 * reporting it as a refused connection before any socket is opened. URLs without such a digit
	 * run always pass.
	 */
	private void validatePort(String repoUrl, URIish url) throws OdiGitAdapterException {
		boolean urlContainsPort = isUrlContainsPort(repoUrl);
		if (urlContainsPort && url.getPort() == 0) {
			throw new OdiGitAdapterException(Messages.ERR_CONN_INVALID, VcsRes.getString("ConnectionRefused"));
	    }
	}
    
    /**
     * Opening a fetch connection on a local path succeeds only when the path holds a repository.
     * Every failure becomes InvalidGitRepo, without the original exception attached.
     */
    private boolean testConnectionForFile(OdiGitRepositoryInfo repoInfo) throws OdiGitAdapterException {
    	String repoUrl = repoInfo.getRepositoryUrl();
		Transport t = null;
		FetchConnection fetchConnection = null;
		try {
			t = Transport.open(new URIish(repoUrl));						
        	fetchConnection = t.openFetch();
			return true;
		} catch (Exception e) {
			logger.error(e, "OdiGitException", Messages.ERR_CONN_INVALID, VcsRes.getString("InvalidGitRepo"));
            throw new OdiGitAdapterException(Messages.ERR_CONN_INVALID, VcsRes.getString("InvalidGitRepo"));
		} finally {
			if (fetchConnection != null) fetchConnection.close();
			if (t != null) t.close();
		}
	}
    
	/**
	 * Tests HTTP(S) access in two stages. First, a plain HttpURLConnection GET is sent with Basic
	 * credentials, optional proxy, optional client certificate and a ten second connect timeout,
	 * and a 401 answer is reported as a credential failure. Second, JGit opens a fetch connection
	 * with the same credentials. Non-adapter failures in either stage are translated by
	 * getCauseForHttp.
	 */
	private boolean testConnectionForHttp(OdiGitRepositoryInfo repoInfo) throws OdiGitAdapterException {
		String repoUrl = repoInfo.getRepositoryUrl();
		HttpURLConnection connection = null;
        Exception sslConnectionException = null;
		FetchConnection fetchConnection = null;
		Transport transport = null;
        try {
			// Clears the JVM-wide default Authenticator, so credentials come only from the headers
			// set below and from the JGit credentials provider.
			Authenticator.setDefault(null);
            URIish url = new URIish(repoUrl);
			validatePort(repoUrl, url);
	        // Only when both user name and password are null does the test return false without a
	        // request. With just one of them missing it goes on, and a null password then throws
	        // in new String(...), which getCauseForHttp reports with the raw message.
	        if (repoInfo.getUserName() == null && repoInfo.getUserPassword() == null) {
	        	return false;
	        }             		           
			URL httpUrl = new URL(repoUrl);
			// The proxy comes from the repository info's host and port. Without a proxy URL,
			// openConnection() uses the JVM's default proxy selection.
			Proxy proxy = null;
			if (repoInfo.getProxyUrl() != null) {
				proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(repoInfo.getProxyUrl(), repoInfo.getProxyPort()));
			}
			if (proxy != null){
	  			connection = (HttpURLConnection) httpUrl.openConnection(proxy);
			}else {
				connection = (HttpURLConnection) httpUrl.openConnection();						
			}
			// Client certificate authentication
			if (repoInfo.getAuthenticationType() == OdiGitRepositoryInfo.GIT_AUTH_TYPE.HTTPS_SSL
					&& repoInfo.getCertificatePath() != null) {
				try {
					connection = getConnectionForHttps(repoInfo,connection);
				} catch (Exception e) {
					sslConnectionException = e;
				}
			}
			connection.setRequestMethod("GET");  			 
    		connection.setDoInput(true);
    		connection.setDoOutput(true);
    		// Builds a Basic header from "user:password" encoded in Base64 with the platform
    		// default charset. For example, user "u" and password "p" give "Basic dTpw".
    		String userpass = repoInfo.getUserName() + ":" + new String(repoInfo.getUserPassword());
    		String basicAuth = "Basic " + Base64.getEncoder().encodeToString(userpass.getBytes());
    		connection.setRequestProperty("Authorization", basicAuth);
    		// The Proxy-Authorization header is sent only for a non-empty proxy user name, and in
    		// that case the proxy password must be set too.
    		if (repoInfo.getProxyUserName() != null && ! repoInfo.getProxyUserName().isEmpty()) {
        		String proxyUserpass = repoInfo.getProxyUserName() + ":" + new String(repoInfo.getProxyUserPassword());
        		String proxyBasicAuth = "Basic " + Base64.getEncoder().encodeToString(proxyUserpass.getBytes());
        		connection.setRequestProperty("Proxy-Authorization", proxyBasicAuth);
				
			}
    		// Only connecting is bounded by NETWORK_TIMEOUT_MSEC; reading the response code has no
    		// timeout set here.
    		connection.setConnectTimeout(NETWORK_TIMEOUT_MSEC);
			connection.connect();
			logger.debug("Proxy? "+connection.usingProxy());
			int responseCode = connection.getResponseCode();

			// Only 401 counts as a credential failure. Other codes, such as 403 or 404, fall
			// through to the JGit fetch, which gives the final answer.
			if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED){
				String cause = VcsRes.getString("AuthFail", VcsRes.getString("userPass"));
				throw new OdiGitAdapterException(Messages.ERR_CONN_INVALID, cause);

			}
			
			// TransportHttp.setConnectionFactory is static. The GitHttpConnectionFactory installed
			// here therefore stays in place for every later HTTP transport in the JVM until
			// another call replaces it.
			transport = Transport.open(url);
			TransportHttp.setConnectionFactory(new GitHttpConnectionFactory(repoInfo));
			transport.setCredentialsProvider(new UsernamePasswordCredentialsProvider(repoInfo.getUserName(), repoInfo.getUserPassword()));
			fetchConnection = transport.openFetch();
        	return true;
        } catch (OdiGitAdapterException e) {
			throw e;
		} catch (Exception e) {
            // A failure from either the preflight request or the JGit fetch is turned into one
            // readable cause. The stored certificate error is passed along so that a handshake
            // failure can be explained.
            String cause = getCauseForHttp(e, sslConnectionException, repoInfo);
            logger.error(e, "OdiGitException", Messages.ERR_CONN_INVALID, cause);
            throw new OdiGitAdapterException(Messages.ERR_CONN_INVALID, cause);
        } finally {
			// The preflight connection is disconnected whether the test succeeded, failed, or
			// returned early.
			if (connection != null) connection.disconnect();
			if (fetchConnection != null) fetchConnection.close();
			if (transport != null) transport.close();
		}
    }
	/**
	 * Loads the PKCS12 client certificate as key managers and installs a TLS socket factory on the
	 * connection. Passing null trust managers to SSLContext.init keeps the platform default trust
	 * store, so only the client side changes. It must run before connect(), and it throws
	 * ClassCastException for a non-HTTPS connection.
	 */
	private HttpURLConnection getConnectionForHttps(OdiGitRepositoryInfo repoInfo,HttpURLConnection httpConnection)
			throws Exception {
		HttpsURLConnection connection = (HttpsURLConnection) httpConnection;
		String clientCertFile = repoInfo.getCertificatePath();
		char[] passPhrase = repoInfo.getCertPassPhrase();

		KeyManager[] km = getKeyManager(clientCertFile, passPhrase);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(km, null, null);
		connection.setSSLSocketFactory(context.getSocketFactory());
		return connection;
	}

	/**
	 * The order of checks matters because several of these types extend SocketException.
	 * ConnectException is matched first. NoRouteToHostException gets its own text only when a
	 * proxy is configured; otherwise it drops into the SocketException branch and yields its
	 * message followed by the NetworkConnection text. An SSLHandshakeException reports the stored
	 * certificate-setup error only if one was recorded, and otherwise falls through to the raw
	 * message.
	 */
	private String getCauseForHttp(Exception e, Exception sslConnectionException, OdiGitRepositoryInfo repoInfo) {
		String cause = "";
		if (e instanceof ConnectException) {
			cause = VcsRes.getString("ConnectionRefused");
		} else if (e instanceof UnknownHostException) {
			cause = VcsRes.getString("UnknownHost") + " " + e.getMessage();
		} else if ((e instanceof NoRouteToHostException) && (repoInfo.getProxyUrl() != null)) {
			cause = VcsRes.getString("NoRouteToHost");
		} else if ((e instanceof SocketTimeoutException || (e instanceof SocketException))) {
			cause = e.getMessage() + ", " + VcsRes.getString("NetworkConnection");
		} else if ((e instanceof SSLHandshakeException) && (sslConnectionException != null)) {
			cause = sslConnectionException.getMessage();
		} else if (e instanceof NoRemoteRepositoryException) {
			cause = VcsRes.getString("InvalidGitRepo");
		} else {
			cause = e.getMessage();
		}
		return cause;
	}

    /**
     * Classifies a TransportException by substrings of its message, tested in order. The
     * authentication texts come first, and the hint depends on whether a key file is configured;
     * for example, "Auth fail" with a key gives the UsernameorPrivateKey hint, and without one the
     * userPass hint. A missing key file is recognised by its absolute path followed by " (No such
     * file or directory)". Anything unmatched returns the message plus the NetworkConnection text.
     */
    private String getCause (TransportException e, OdiGitRepositoryInfo repoInfo) {
        String cause = "";
        if (e.getMessage().contains("Auth fail") || e.getMessage().contains("not authorized")) {
        	if (repoInfo.getPrivateKeyFile() != null) {
				cause = VcsRes.getString("AuthFail", VcsRes.getString("UsernameorPrivateKey")); 
        	} else {
				cause = VcsRes.getString("AuthFail", VcsRes.getString("userPass"));
       	}
        }else {
        	if (e.getMessage().contains("Connection refused")) {
            	cause = VcsRes.getString("ConnectionRefused");        			
        	} else if (e.getMessage().contains("unknown host")) {
            	cause = VcsRes.getString("UnknownHost");        			
        	} else if (e.getMessage().contains("USERAUTH fail")) {
				cause = VcsRes.getString("AuthFail", VcsRes.getString("Passphrase"));        		
        	} else if (e.getMessage().contains("invalid privatekey")) {
				cause = VcsRes.getString("AuthFail", VcsRes.getString("invalidPrivatekey"));        		
        	}else if (repoInfo.getPrivateKeyFile() != null && 
					  e.getMessage().contains(repoInfo.getPrivateKeyFile().getAbsolutePath() + " (No such file or directory)")) {
				cause = VcsRes.getString("noPrivateKeyFile", repoInfo.getPrivateKeyFile().getAbsolutePath());				                     		
        	} else if (e instanceof NoRemoteRepositoryException) {
        			cause = VcsRes.getString("InvalidGitRepo");        				
        	} else {
        		cause = e.getMessage() + ", " + VcsRes.getString("NetworkConnection");
        	}
        }
		return cause;        
    }

    private boolean isUrlContainsPort(String repoUrl) {
    	Pattern p = Pattern.compile(":\\d+");
		Matcher matcher = p.matcher(repoUrl);			
    	if (matcher.find()) return true;    		
    	return false;
    }

    /**
     * Runs "git rev-parse --git-dir" inside the URL's path over the SSH session, waits three
     * seconds, then reads the whole error stream. The repository counts as valid only if nothing
     * was written to stderr. The remote process is destroyed in every case.
     */
    private boolean validateRemoteRepository(RemoteSession session, URIish url) throws Exception {
        Process exec = null;
        try {
            String cmdToValidate = "cd " + url.getPath() + "; git rev-parse --git-dir";
            exec = session.exec(cmdToValidate, 0);
            
            Thread.sleep(3000);
            
            String line = null;
            BufferedReader br = new BufferedReader(new InputStreamReader(exec.getErrorStream()));
            
            StringBuffer error = new StringBuffer();
            while((line = br.readLine()) != null) {
                error.append(line);
            }
            return (error.length() == 0 ? true : false);
        } finally {
            if (exec != null) {
                exec.destroy();
            }
        }
    }

    @Override
    public void init() {
    }

    /**
     * Searches for a repository starting at the given path and throws FAILED_TO_OPEN_REPOSITORY
     * when none is found. The caller owns the returned Git and must close it; every method here
     * that calls it closes the handle in its own finally block.
     */
    public Git openRepository(File pathToRepository) throws OdiGitAdapterException {
        debugLog(":openRepository(): invoked for path: " + pathToRepository);
        Git repository = null;
        try {
            FileRepositoryBuilder repositoryBuilder = new FileRepositoryBuilder();
            repositoryBuilder.addCeilingDirectory(pathToRepository);
            repositoryBuilder.findGitDir(pathToRepository);
            if (repositoryBuilder.getGitDir() == null) {
                logger.error(Messages.FAILED_TO_OPEN_REPOSITORY, pathToRepository);
            	throw new OdiGitAdapterException(Messages.FAILED_TO_OPEN_REPOSITORY, pathToRepository);
            }
            repository = new Git(repositoryBuilder.build());            
            return repository;
        } catch (OdiGitAdapterException ge) {
        	throw ge;
		} catch (Exception e) {
        	logger.error(e, "OdiGitException", Messages.FAILED_TO_OPEN_REPOSITORY, pathToRepository);
            throw new OdiGitAdapterException(e, Messages.FAILED_TO_OPEN_REPOSITORY, pathToRepository); 
        }
    }

    /**
     * Compares against the short names from getAllTags, so tagName must be given without the
     * refs/tags/ prefix.
     */
    @Override
    public boolean isTagExists(File pathToRepository, String tagName) throws OdiGitAdapterException {
        debugLog(":isTagExists(): invoked for tag: " + tagName);
    	Git repository = openRepository(pathToRepository);
        try {
            List<String> allTags = getAllTags(pathToRepository);
            return allTags.contains(tagName);
        } finally {
            repository.close();
        }
    }

    /**
     * Keeps the text after the last GIT_SEPERATOR, so a tag name that itself contains the
     * separator is reduced to its final segment. A path without the separator is returned whole,
     * because lastIndexOf gives -1 and the substring starts at 0.
     */
    private String getTagNameFromPath(String fullTagPath) {
		debugLog(":getTagNameFromPath(): invoked for tag path: " + fullTagPath);
    	String tagName = fullTagPath.substring(fullTagPath.lastIndexOf(OdiGitConstants.GIT_SEPERATOR)+1);
		debugLog(":getTagNameFromPath():  " + tagName);
    	return tagName;
    }

    /**
     * Same reduction for branch refs. The local ref and origin's remote-tracking ref of one branch
     * therefore end up with the same short name.
     */
    private String getBranchNameFromPath(String fullBranchPath) {
		debugLog(":getBranchNameFromPath(): invoked for branch path: " + fullBranchPath);
    	String branchName = fullBranchPath.substring(fullBranchPath.lastIndexOf(OdiGitConstants.GIT_SEPERATOR)+1);
		debugLog(":getBranchNameFromPath():  " + branchName);
    	return branchName;
    }

    /**
     * Fails with TAG_ALREADY_EXISTS before the repository is opened. Otherwise it creates a tag on
     * the current HEAD commit, annotated because a message is set.
     */
    @Override
    public void createTag(File pathToRepository, String tagName, String message) throws OdiGitAdapterException {
        debugLog(":createTag(): invoked for tag: " + tagName);

        if (isTagExists(pathToRepository, tagName)) {
            throw new OdiGitAdapterException(Messages.TAG_ALREADY_EXISTS, tagName);
        }
        Git repository = openRepository(pathToRepository);
        try {

            repository.tag().setName(tagName).setMessage(message).call();

        } catch (Exception e) {
        	logger.error(e, "OdiGitException", Messages.FAILED_TO_CREATE_TAG, tagName);
            throw new OdiGitAdapterException(e, Messages.FAILED_TO_CREATE_TAG, tagName);
		}
        finally {
            repository.close();
        }
    }

    /**
     * A null branch name switches off the message filter in getTags, so every tag is returned.
     */
    @Override
    public List<String> getAllTags(File pathToRepository) throws OdiGitAdapterException {
    	return getTags(pathToRepository, null, false);
		}

    /**
     * With a branch name, each tag is parsed as an annotated tag and kept according to whether its
     * message starts with the branch name and a colon. For branch "dev", a tag message
     * "dev:release" is kept when isFromBranch is true and dropped when it is false.
     * RevWalk.parseTag throws for a lightweight tag, and that surfaces as FAILED_TO_GET_TAG_LIST.
     */
    @Override
    public List<String> getTags(File pathToRepository, String branchName, boolean isFromBranch) throws OdiGitAdapterException {
        debugLog(":getTags(): invoked for repo: " + pathToRepository);
		
		List<String> tags = new ArrayList<String>();
		Git repository = openRepository(pathToRepository);
		RevWalk walk = null;
        try {

            List<Ref> call = repository.tagList().call();
        	// The RevWalk is needed only to read tag messages, so it is created only when
        	// filtering by branch; closeResources skips it when null.
        	if (branchName != null) {
            walk = new RevWalk(repository.getRepository());
			}
            for (Ref ref : call) {
            	if (branchName != null) {
            		boolean includeTag = false;
                    RevTag tag = walk.parseTag(ref.getObjectId());
            		boolean containsBranchName = tag.getFullMessage().startsWith(branchName + ":");
            		if ((containsBranchName && isFromBranch) || 
            			(!isFromBranch && !containsBranchName)) {
            			includeTag = true;            		
            		}
            		if (! includeTag) continue;
            	}
				tags.add(getTagNameFromPath(ref.getName()));
            }
        } catch (GitAPIException | IOException e) {
            logger.error(e, "OdiGitException", Messages.FAILED_TO_GET_TAG_LIST, pathToRepository);
            throw new OdiGitAdapterException(e, Messages.FAILED_TO_GET_TAG_LIST, pathToRepository);
        }
        finally {
			closeResources(repository, walk, null, null, null);
        }
        return tags;
    }

    /**
     * Existence is checked by short tag name before the delete runs. A failed delete is reported
     * as FAILED_TO_DELETE_TAG without the original exception attached.
     */
    @Override
    public void deleteTag(File pathToRepository, String tagName) throws OdiGitAdapterException {
		debugLog(":deleteTag(): invoked for tag: " + tagName);
        Git repository = openRepository(pathToRepository);

        if (!isTagExists(pathToRepository, tagName)) {
        	logger.error(Messages.TAG_DOES_NOT_EXIST, tagName);
            throw new OdiGitAdapterException(Messages.TAG_DOES_NOT_EXIST, tagName);
        }

        try {
            repository.tagDelete().setTags(new String[]{tagName}).call();
        } catch (GitAPIException e) {
            logger.error(e, "OdiGitException", Messages.FAILED_TO_DELETE_TAG, tagName);
            throw new OdiGitAdapterException(Messages.FAILED_TO_DELETE_TAG, tagName);
        }  finally {
            repository.close();
        }
    }

    /**
     * Looks the name up among the short names from getAllBranches. These include remote-tracking
     * branches and the "master" placeholder of an empty repository, so a branch present only on
     * origin counts as existing.
     */
    @Override
    public boolean isBranchExists(File pathToRepository, String branchName) throws OdiGitAdapterException {
    	debugLog(":isBranchExists(): invoked for branch: " + branchName);
        Git repository = openRepository(pathToRepository);
        try {
            Set<String> allBranches = getAllBranches(pathToRepository);
            return allBranches.contains(branchName);
        }  finally {
            repository.close();
        }
    }

    /**
     * Non-forced variant: an existing branch of that name is an error.
     */
    @Override
    public void createBranchFromTag(File pathToRepository, String branchName, String tagName) throws OdiGitAdapterException {
    	createBranchFromTag(pathToRepository, branchName, tagName, false);
    }

    /**
     * Validates the name as it would appear under refs/heads/ and, unless forced, refuses a name
     * that getAllBranches already reports. The new branch starts at GIT_TAG_PATH plus the tag
     * name. With force true, an existing branch of that name is moved to the tag.
     */
    public void createBranchFromTag(File pathToRepository, String branchName, String tagName, boolean force) throws OdiGitAdapterException {
    	debugLog(":createBranchFromTag(): invoked for branch: " + branchName+ "from tag:" + tagName);
        if(!Repository.isValidRefName(Constants.R_HEADS + branchName)) {
            throw new OdiGitAdapterException(Messages.INVALID_BRANCH_NAME, branchName);
        }

        if(!force && isBranchExists(pathToRepository, branchName)) {
            throw new OdiGitAdapterException(Messages.BRANCH_ALREADY_EXISTS, branchName);
        }
        Git repository = openRepository(pathToRepository);
        try {
        	repository.branchCreate().setName(branchName).setStartPoint(OdiGitConstants.GIT_TAG_PATH + tagName).setForce(force).call();
        } catch (Exception e) {
        	logger.error(e, "OdiGitException", Messages.FAILED_TO_CREATE_BRANCH_FROM_TAG, branchName, tagName);
            throw new OdiGitAdapterException(e, Messages.FAILED_TO_CREATE_BRANCH_FROM_TAG, branchName, tagName);
        }  finally {
            repository.close();
        }
    }

    /**
     * ListMode.ALL lists local and remote-tracking refs. Reducing each to its last segment and
     * collecting into a set merges "refs/heads/dev" and "refs/remotes/origin/dev" into a single
     * "dev". An empty ref list means nothing has been committed yet, and "master" is reported in
     * that case.
     */
    @Override
    public Set<String> getAllBranches(File pathToRepository) throws OdiGitAdapterException {
    	debugLog(":getAllBranches(): invoked for repo: " + pathToRepository);
        Set<String> allBranches = new HashSet<>();
        Git repository = openRepository(pathToRepository);
        try {
            List<Ref> call = repository.branchList().setListMode(ListBranchCommand.ListMode.ALL).call();
            if (call.isEmpty()) {
                debugLog("Empty Repository, no Ref found");
                allBranches.add("master");
            }
            for (Ref ref : call) {
                allBranches.add(getBranchNameFromPath(ref.getName()));
            }
        } catch (GitAPIException e) {
            logger.error(e, "OdiGitException", Messages.FAILED_TO_GET_BRANCH_LIST);
            throw new OdiGitAdapterException(e, Messages.FAILED_TO_GET_BRANCH_LIST);
        }  finally {
            repository.close();
        }
        return allBranches;
    }

    /**
     * A non-forced JGit delete refuses a branch that is not merged, or that is checked out. Those
     * refusals, like any other failure, become FAILED_TO_DELETE_BRANCH. Only the local branch is
     * removed; deleteBranchForceFully also removes it on origin.
     */
    @Override
    public void deleteBranch(File pathToRepository, String branchName) throws OdiGitAdapterException {
    	debugLog(":deleteBranch(): invoked for branch: " + branchName);
        Git repository = openRepository(pathToRepository);

        if (!isBranchExists(pathToRepository, branchName)) {
        	logger.error(Messages.BRANCH_DOES_NOT_EXIST, branchName);
            throw new OdiGitAdapterException(Messages.BRANCH_DOES_NOT_EXIST, branchName);
        }

        try {
            repository.branchDelete().setBranchNames(new String[]{branchName}).call();
        } catch (Exception e) {
        	logger.error(e, "OdiGitException", Messages.FAILED_TO_DELETE_BRANCH, branchName);
            throw new OdiGitAdapterException(Messages.FAILED_TO_DELETE_BRANCH, branchName);
        }  finally {
            repository.close();
        }
    }

	/**
	 * Uses the same repository search as openRepository, but answers false instead of throwing and
	 * opens nothing, so there is nothing to close.
	 */
	@Override
	public boolean isRepositoryExists(File pathToRepository) {
		debugLog(":isRepositoryExists(): invoked for repo: " + pathToRepository);
		FileRepositoryBuilder repositoryBuilder = new FileRepositoryBuilder();
        repositoryBuilder.addCeilingDirectory(pathToRepository);
        repositoryBuilder.findGitDir(pathToRepository);
        if(repositoryBuilder.getGitDir() == null) {
        	return false;
        }
		return true;
	}

	/**
	 * Commits the index as it stands. It stages nothing itself, so files must already have been
	 * added.
	 */
	@Override
	public OdiGitCommitInfo commitAll(OdiGitRepositoryInfo gitRepoInfo, String commitMessage) throws OdiGitAdapterException {
		Git repository = openRepository(gitRepoInfo.getRepoDirectory());		
		try {
			RevCommit revCommit = repository.commit().setMessage(commitMessage).call();
			return getOdiCommitInfo(revCommit);
		} catch (Exception e) {
			logger.error(e, "OdiGitException",Messages.FAILED_TO_COMMIT_ALL);
			throw new OdiGitAdapterException(e, Messages.FAILED_TO_COMMIT_ALL);
		} finally {
			repository.close();
		}
		
	}

	/**
	 * Copies the commit's author name, id, author date, object type and full message. A null
	 * commit gives null.
	 */
	private OdiGitCommitInfo getOdiCommitInfo(RevCommit gitCommitInfo) {
		if (gitCommitInfo == null) return null;
		OdiGitCommitInfo odiCommitInfo = new OdiGitCommitInfo();
		// TODO: need to get Author Email from Git commit?
		odiCommitInfo.setAuthor(gitCommitInfo.getAuthorIdent().getName());
		odiCommitInfo.setRevision(gitCommitInfo.getName());
		odiCommitInfo.setDate(gitCommitInfo.getAuthorIdent().getWhen());
		odiCommitInfo.setType(gitCommitInfo.getType());
		odiCommitInfo.setFullMessage(gitCommitInfo.getFullMessage());
		return odiCommitInfo;
	}
	
	/**
	 * Clones every branch and checks out branchName when it is non-empty, otherwise the remote's
	 * default branch. The returned Git is closed at once, leaving only the clone on disk.
	 */
	@Override
	public void cloneRemoteRepository(OdiGitRepositoryInfo gitRepoInfo, String branchName) throws OdiGitAdapterException {
		debugLog(":cloneRemoteRepository(): invoked for git repo info: " + gitRepoInfo.toString());
		Git repository = null;
		try {
			CloneCommand cloneCommand = Git.cloneRepository();
			cloneCommand.setURI(gitRepoInfo.getRepositoryUrl());
			cloneCommand.setDirectory(gitRepoInfo.getRepoDirectory());
			setAuthentication(gitRepoInfo, cloneCommand);
			cloneCommand.setCloneAllBranches(true);
			if (branchName != null && branchName.length() > 0) {
				cloneCommand.setBranch(branchName);				
			}				
			repository = cloneCommand.call();
		} catch (GitAPIException | JGitInternalException e) {
			logger.error(e, "OdiGitException",Messages.FAILED_TO_CLONE, gitRepoInfo.getRepositoryUrl(), gitRepoInfo.getRepoDirectory());
			throw new OdiGitAdapterException(e, Messages.FAILED_TO_CLONE, gitRepoInfo.getRepositoryUrl(), gitRepoInfo.getRepoDirectory());
		}  finally {
			if(repository != null){
				repository.close();
			}
		}
		
	}

	/**
	 * FILE and GIT_BASIC get nothing. SSH always gets a GitSshSessionFactory through the callback,
	 * and a credentials provider is added only when no key file is set, so key and password are
	 * never offered together. Every other type gets the HTTP callback, and only HTTP_BASIC and
	 * HTTPS_SSL also get user name and password.
	 */
	private void setAuthentication(OdiGitRepositoryInfo gitRepoInfo, TransportCommand command) {
		debugLog(":setAuthentication(): invoked for git repo info: " + gitRepoInfo.toString());
		if (gitRepoInfo.getAuthenticationType() == OdiGitRepositoryInfo.GIT_AUTH_TYPE.FILE 
    			|| gitRepoInfo.getAuthenticationType() == OdiGitRepositoryInfo.GIT_AUTH_TYPE.GIT_BASIC) {
			// no authentication needed
		} else if (gitRepoInfo.getAuthenticationType() == OdiGitRepositoryInfo.GIT_AUTH_TYPE.GIT_SSH) { 

			if (gitRepoInfo.getPrivateKeyFile() == null) {				
				CredentialsProvider userCredential = new SshUsernamePasswordCredentialsProvider(
						gitRepoInfo.getUserName(), gitRepoInfo.getUserPassword());
				command.setCredentialsProvider(userCredential);
			}
			command.setTransportConfigCallback(getSshTransportConfigCallback(gitRepoInfo.getPrivateKeyFile(),
					gitRepoInfo.getPassPhrase()));

		} else {
			if ((gitRepoInfo.getAuthenticationType() == OdiGitRepositoryInfo.GIT_AUTH_TYPE.HTTPS_SSL)
					|| (gitRepoInfo.getAuthenticationType() == OdiGitRepositoryInfo.GIT_AUTH_TYPE.HTTP_BASIC)) {
				CredentialsProvider userCredential = new UsernamePasswordCredentialsProvider(gitRepoInfo.getUserName(), gitRepoInfo.getUserPassword());
				command.setCredentialsProvider(userCredential);
			}
            
            // The HTTP callback is installed even for types without credentials; it installs a
            // connection factory and does not itself authenticate.
            command.setTransportConfigCallback(getHttpsTransportConfigCallback(gitRepoInfo));
		}
	}

	/**
	 * The callback leaves the transport instance as it is. It replaces the static, JVM-wide
	 * TransportHttp connection factory just before the command connects, so certificate and proxy
	 * settings come from this repository info.
	 */
	private TransportConfigCallback getHttpsTransportConfigCallback(final OdiGitRepositoryInfo gitRepoInfo) {
		debugLog(":getHttpsTransportConfigCallback(): invoked");
		TransportConfigCallback httpConfig= new TransportConfigCallback(){					
            
			public void configure(Transport transport) {
				TransportHttp sslTransport = (TransportHttp) transport;
				TransportHttp.setConnectionFactory(new GitHttpConnectionFactory(gitRepoInfo));
			}
		};
		return httpConfig;
	}


	/**
	 * A null key is allowed. The factory then clears JSch's default identities and the credentials
	 * provider answers the password prompts.
	 */
	private TransportConfigCallback getSshTransportConfigCallback(final File key, final char[] sshPassPhrase) {
		debugLog(":getSshTransportConfigCallback(): invoked for key: " + (key == null? null: key.getAbsolutePath()));

		return new TransportConfigCallback() {
            public void configure(Transport transport) {
                SshTransport sshTransport = (SshTransport)transport;
                sshTransport.setSshSessionFactory(new GitSshSessionFactory(key, sshPassPhrase));
            }
        };
	}

	/**
	 * Without either flag, JGit pushes according to its defaults. setPushAll pushes every local
	 * branch and setPushTags every tag. Rejected ref updates are reported inside the push result
	 * rather than thrown, so they are not seen here.
	 */
	@Override
	public void pushToRemoteRepository(OdiGitRepositoryInfo gitRepoInfo, boolean pushAllBranch, boolean pushTags) throws OdiGitAdapterException {
		debugLog(":pushToRemoteRepository(): invoked for git repo info: " + gitRepoInfo.toString());
		Git repository = null;
		try {
			repository = openRepository(gitRepoInfo.getRepoDirectory());
			PushCommand pushcommand = repository.push();
			setAuthentication(gitRepoInfo, pushcommand);
			
			if (pushAllBranch) {
				pushcommand.setPushAll();
			}
			
			if (pushTags) {
				pushcommand.setPushTags();
			}
			pushcommand.call();
		} catch (GitAPIException e) {
			logger.error(e, "OdiGitException", Messages.FAILED_TO_PUSH, gitRepoInfo.getRepositoryUrl(), gitRepoInfo.getRepoDirectory());
			throw new OdiGitAdapterException(e, Messages.FAILED_TO_PUSH, gitRepoInfo.getRepositoryUrl(), gitRepoInfo.getRepoDirectory());
		}  finally {
			if(repository != null) repository.close();
		}
		
	}
	
	/**
	 * Returns without opening the repository for a null or empty list. After adding,
	 * verifyFileAdded checks that each path really reached the index.
	 */
	@Override
	public void addWithOutCommit(OdiGitRepositoryInfo gitRepoInfo, String[] mFileList) throws OdiGitAdapterException {
		debugLog(":addWithOutCommit(): invoked for git repo info: " + gitRepoInfo.toString());
		if ((mFileList == null) || (mFileList.length == 0)) return;
		Git repository = null;
		try {
			repository = openRepository(gitRepoInfo.getRepoDirectory());
	        addFile(mFileList, repository);
	        verifyFileAdded(repository, mFileList);
		} catch (GitAPIException e) {
			logger.error(e, "OdiGitException", Messages.FAILED_TO_ADD);
			throw new OdiGitAdapterException(e, Messages.FAILED_TO_ADD);
		}  finally {
			if(repository != null) repository.close();
		}
		
	}

	/**
	 * A path counts as added only if status lists it as new or changed against HEAD. A path whose
	 * content equals HEAD is in neither set and is reported in FILE_NOT_ADDED, just like a path
	 * that matched nothing. Paths must be repository-relative, as status reports them.
	 */
	private void verifyFileAdded(Git repository, String[] mFileList) throws GitAPIException, OdiGitAdapterException {
		debugLog(":verifyFileAdded(): invoked");
		if ((mFileList == null) || (mFileList.length == 0)) return;
		Status status = repository.status().call();
		Set<String> addedFile = status.getAdded();
		Set<String> modifiedFile = status.getChanged();
		int addedFileSize=addedFile.size();
		logger.debug("number of newly file added:" + addedFileSize);
		List<String> fileNotAdded = new ArrayList<>();
		for (String file : mFileList) {
			if ((! addedFile.contains(file)) && (! modifiedFile.contains(file))) {
				fileNotAdded.add(file);
			}

		}
		int modifiedFileSize=modifiedFile.size();
		logger.debug("number of modified file:" + modifiedFileSize);	
		if (! fileNotAdded.isEmpty()) {
			logger.debug(Messages.FILE_NOT_ADDED, fileNotAdded);	
			throw new OdiGitAdapterException(Messages.FILE_NOT_ADDED, fileNotAdded);
		}
	}

	/**
	 * Returns null for an empty list. The commit takes everything in the index, including anything
	 * staged before this call, not only the listed files.
	 */
	@Override
	public OdiGitCommitInfo addAndCommit(OdiGitRepositoryInfo gitRepoInfo, String[] mFileList, String commitMessage)
			throws OdiGitAdapterException {
		debugLog(":addAndCommit(): invoked for git repo info: " + gitRepoInfo.toString());
		if ((mFileList == null) || (mFileList.length == 0)) return null;
		Git repository = null;
		try {
			repository = openRepository(gitRepoInfo.getRepoDirectory());
	        addFile(mFileList, repository);
	        verifyFileAdded(repository, mFileList);
			RevCommit revCommit = repository.commit().
										setMessage(commitMessage).
										call();
			return getOdiCommitInfo(revCommit);
		} catch (GitAPIException e) {
			logger.error(e, "OdiGitException", Messages.FAILED_TO_ADD);
			throw new OdiGitAdapterException(e, Messages.FAILED_TO_ADD);
		}  finally {
			if(repository != null) repository.close();
		}
		
	}
    
	/**
	 * All patterns go into one AddCommand, so a single call stages them together.
	 */
	private void addFile(String[] mFileList, Git repository) throws GitAPIException, NoFilepatternException {
		AddCommand addCommand = repository.add();
		for (String file : mFileList) {
			addCommand.addFilepattern(file);
		}
		addCommand.call();
	}

	/**
	 * In a clone with no branch ref yet, checkoutBranch("master") first makes and pushes an
	 * initial commit so the pull has a branch to merge into. The pull then follows the branch's
	 * configured upstream.
	 */
	@Override
	public void pullFromRemoteRepository(OdiGitRepositoryInfo gitRepoInfo) throws OdiGitAdapterException {
		debugLog(":pullFromRemoteRepository(): invoked for git repo info: " + gitRepoInfo.toString());
		Git repository = null;
		try {
			repository = openRepository(gitRepoInfo.getRepoDirectory());
			String branch = getCurrentCheckoutBranch(gitRepoInfo);
			if (branch == null){ // empty repository
				checkoutBranch(gitRepoInfo,"master"); //default branch
			}
			PullCommand pullcommand = repository.pull();
			setAuthentication(gitRepoInfo, pullcommand);
			pullcommand.call();
		} catch (GitAPIException e) {
			logger.error(e, "OdiGitException", Messages.FAILED_TO_PULL, gitRepoInfo.getRepositoryUrl(), gitRepoInfo.getRepoDirectory());
			throw new OdiGitAdapterException(e, Messages.FAILED_TO_PULL, gitRepoInfo.getRepositoryUrl(), gitRepoInfo.getRepoDirectory());
		}  finally {
			if(repository != null) repository.close();
		}
	}

	/**
	 * Restores filePath as it was in the first parent of revision, that is the version just before
	 * that commit, into both index and working tree. The revision must be a full commit id with a
	 * parent, since getParent(0) fails on a root commit. When destinationPath differs, the
	 * restored file is unstaged, moved on disk and staged under the new path.
	 */
	@Override
	public void checkout(OdiGitRepositoryInfo repositoryInfo, String filePath, String destinationPath, String revision)
			throws OdiGitAdapterException {
		debugLog(":checkout(): invoked for git repo info: " + repositoryInfo.toString());
		Git git = null;

		try {
			git = openRepository(repositoryInfo.getRepoDirectory());
			Repository repository = git.getRepository();
			RevCommit commit = getCommitFromRevision(repository, revision);
			RevCommit parent = commit.getParent(0);
			CheckoutCommand checkoutCommand = git.checkout();
			checkoutCommand.setStartPoint(parent).addPath(filePath);
			checkoutCommand.call();

			if (!destinationPath.equals(filePath)) { // move
				// Unstaging the restored path first means that, after the move, only the
				// destination is staged by addWithOutCommit.
				git.reset().addPath(filePath).call(); // remove file from index
				moveFile(repositoryInfo, filePath, destinationPath, git);
				addWithOutCommit(repositoryInfo, new String[] { destinationPath });
			}
		} catch (Exception e) {
			logger.error(e, "OdiGitException", Messages.FAILED_TO_CHECKOUT, filePath, revision);
			throw new OdiGitAdapterException(e, Messages.FAILED_TO_CHECKOUT, filePath, revision);
		}  finally {
			closeResources(git, null, null, null, null);
		}
	}

	/**
	 * Both paths are relative to the repository directory. An untracked file already at the
	 * destination is deleted first, because Files.move without REPLACE_EXISTING fails when the
	 * target exists. After the move, the source's folder is handed to
	 * OdiVcsUtils.removeParentDirIfEmpty.
	 */
	private void moveFile(OdiGitRepositoryInfo repositoryInfo, String filePath, String destinationPath,
			Git git) throws GitAPIException, IOException {
		String destinationFilePath = repositoryInfo.getRepoDirectory() + File.separator + destinationPath;
		String srcFilePath = repositoryInfo.getRepoDirectory() + File.separator + filePath;
		File desFile = new File(destinationFilePath);
		deleteUntrackedFile(git, destinationPath, destinationFilePath);
		File parentFolder = desFile.getParentFile();
		if (!parentFolder.exists()){
			parentFolder.mkdirs();
		}
		Files.move(Paths.get(srcFilePath), Paths.get(destinationFilePath));
		File srcFile = new File(srcFilePath);
		File srcParentFolder = srcFile.getParentFile();
		if (srcParentFolder != null && srcParentFolder.exists()){
			OdiVcsUtils.removeParentDirIfEmpty(srcParentFolder);
		}
	}
	
	/**
	 * Removes each path from index and working tree in order. A path missing on disk stops the
	 * loop with FAILED_TO_DELETE, and earlier removals stay staged. With a message, only the
	 * target paths are committed. Null or empty input does nothing.
	 */
	@Override
	public void delete(OdiGitRepositoryInfo repositoryInfo, String[] targetPaths, String commitMessage) throws OdiGitAdapterException {
		if ((targetPaths == null) || (targetPaths.length == 0)) return;

		File pathToLocalRepository = repositoryInfo.getRepoDirectory();
        Git repository = openRepository(pathToLocalRepository);
        String sHeadRevision = null;
        int i = 0;

        try {
            for (i = 0; i < targetPaths.length; i++) {
            	File sGitFile = new File(pathToLocalRepository + OdiGitConstants.GIT_SEPERATOR + targetPaths[i]);
            	if (sGitFile.exists()) {
            		repository.rm()
            		.addFilepattern(targetPaths[i])
            		.call();
            	} else {
            		logger.info("OdiGitException", targetPaths[i] + " File do not exists" );
            		throw new OdiGitAdapterException(Messages.FAILED_TO_DELETE, targetPaths[i], repositoryInfo.getRepoDirectory());
            	}
            }

			// HEAD is read after the removals but before the commit. A commit failure then resets
			// hard to it, discarding the staged removals and restoring the files. If the failure
			// came earlier, sHeadRevision is still null and the reset goes to HEAD.
			sHeadRevision = getHEADRevision(repositoryInfo);
			if (commitMessage != null) {
				commit(repositoryInfo, targetPaths, commitMessage);
			}
        } catch (OdiGitAdapterException e) {
			// Math.min keeps the index in range after the loop has finished. With two paths and a
			// failing commit, i is 2 and the message names targetPaths[1].
			logger.error(e, "OdiGitException", Messages.FAILED_TO_DELETE, targetPaths[Math.min(i, targetPaths.length - 1)]);
			throw e;
		} 
		catch (Exception e) {
			logger.error(e, "OdiGitException", Messages.FAILED_TO_DELETE, targetPaths[Math.min(i, targetPaths.length - 1)]);
			reset(repositoryInfo, sHeadRevision);
			throw new OdiGitAdapterException(e, Messages.FAILED_TO_DELETE, targetPaths[Math.min(i, targetPaths.length - 1)]);
		}  finally {
            if(repository != null) repository.close();
        }

	}

	/**
	 * A null message makes delete skip the commit, so the removals are left staged.
	 */
	@Override
	public void deleteWithoutCommit(OdiGitRepositoryInfo repositoryInfo, String[] targetPaths) throws OdiGitAdapterException { 
		delete(repositoryInfo, targetPaths, null);
	}
	
	/**
	 * Moves the file on disk, stages the target and the removal of the source, then commits the
	 * whole index as one commit.
	 */
	@Override
	public OdiGitCommitInfo move(OdiGitRepositoryInfo gitRepoInfo, String sourcePath, String targetPath, String commitMessage)
			throws OdiGitAdapterException {
		debugLog(":move(): invoked for git repo info: " + gitRepoInfo.toString());
		Git repository = null;
		try {
			repository = openRepository(gitRepoInfo.getRepoDirectory());
			moveFile(gitRepoInfo, sourcePath, targetPath, repository);
            AddCommand addCommand = repository.add();
            addCommand.addFilepattern(targetPath);
            addCommand.call();

            RmCommand removeCommand = repository.rm();
            removeCommand.addFilepattern(sourcePath);
            removeCommand.call();

			RevCommit revCommit = repository.commit().
					setMessage(commitMessage).
					call();
			return getOdiCommitInfo(revCommit);
		} catch ( IOException | GitAPIException e) {
			logger.error(e, "OdiGitException", Messages.FAILED_TO_MOVE,sourcePath, targetPath);
            throw new OdiGitAdapterException(e,Messages.FAILED_TO_MOVE,sourcePath, targetPath);
        }  finally {
        	if(repository != null) repository.close();
        }
	}


	/**
	 * A null tag name selects the branch or all-refs mode of the private overload. The returned
	 * values keep its newest-first insertion order.
	 */
	@Override
	public Collection<OdiGitVersionInfo> getVersionHistory(OdiGitRepositoryInfo info,
			String targetPath, int limit, String startRevision, String endRevision, String branchName, boolean includeDeleted)
					throws OdiGitAdapterException {
		debugLog(":getVersionHistory(): invoked for git repo info: " + info.toString());


		Map<String, OdiGitVersionInfo> gitcommits = getVersionHistory(info, targetPath, limit, startRevision, endRevision, branchName, null, includeDeleted);
		return gitcommits.values();	
	}

	/**
	 * Walks the log of targetPath backwards and follows renames across passes. Each pass logs from
	 * endCommit, or from all refs when it is null. At the end of a pass, the oldest commit seen is
	 * checked for a rename, and the next pass follows the old path. Versions are keyed by commit
	 * id in a LinkedHashMap, newest first. With neither branch nor tag, every branch and tag tip
	 * is loaded first so each version can be labelled with branches and tags.
	 */
	private Map<String, OdiGitVersionInfo> getVersionHistory(OdiGitRepositoryInfo info, String targetPath, int limit,
			String startRevision, String endRevision, String branchName, String tagName, boolean includeDeleted) throws OdiGitAdapterException {
		debugLog(":getVersionHistory(): invoked for git repo info: " + info.toString());

		boolean includeAllBranch = false;
		if (branchName == null && tagName == null) {
			includeAllBranch = true;
		}
		Map<String, RevCommit> branchesRevCommit = null;
		Map<String, RevCommit> fullTagsRevCommits = null;
		Map<String, RevCommit> partialTagsRevCommits = null;
		RevWalk walk = null;

		ArrayList<RevCommit> commits = new ArrayList<>(); //to detect repeated commit cause by same obj to diff branches
		Map<String, OdiGitVersionInfo> gitCommits = new LinkedHashMap <>();
		Git git = null;
		try {
			git = openRepository(info.getRepoDirectory());
			Repository repository = git.getRepository();
			if (includeAllBranch) {
				walk = new RevWalk(git.getRepository());
				branchesRevCommit = new LinkedHashMap <>();
				fullTagsRevCommits = new LinkedHashMap <>();
				partialTagsRevCommits = new LinkedHashMap <>();
				Map<String, Ref> refs = repository.getAllRefs();

				for (String key : refs.keySet()) {
					if ( (key.startsWith(Constants.R_HEADS)) ||
						 (key.startsWith(Constants.R_REMOTES)) ) {
						branchesRevCommit.put(key, walk.parseCommit(refs.get(key).getObjectId()));				
					} else if (key.startsWith(Constants.R_TAGS)) {
						// parseCommit peels annotated tags, so partial-tag detection reads the
						// tagged commit's message, which createPartialTag sets to the same text as
						// the tag.
						RevCommit tagRevCommit = walk.parseCommit(refs.get(key).getObjectId());
						boolean isPartialTag = isPartialTag(getTagNameFromPath(key), tagRevCommit.getFullMessage());
						if (isPartialTag) {
							partialTagsRevCommits.put(key, tagRevCommit);
						} else {
							fullTagsRevCommits.put(key, tagRevCommit);
						}
					}
				}
			} 
			
			
			// getStartRevision returns the parent of startRevision, so the range below includes
			// startRevision itself. A root start commit is kept as it is and is therefore
			// excluded.
			RevCommit startCommit = getStartRevision(startRevision, repository);
			RevCommit endCommit = null;
			if (tagName == null) {
				endCommit = getEndRevision(branchName, repository, endRevision, includeAllBranch);
			} else if (tagName != null && branchName == null) {//for get version tree case
				Ref ref = repository.getRef(Constants.R_TAGS + tagName);
				ObjectId objId = ref.getObjectId();
				endCommit = getCommitFromRevision(repository, objId.getName());				
			} else {
				logger.debug("Filter by both branch name and tag name is not Supported currently");
			}
			RevCommit filterEndCommit = endCommit;
			boolean oldPathCheck = false;
			// If the path does not exist at endRevision, the walk starts instead from the newest
			// commit touching the path from HEAD. oldPathCheck then drops every commit newer than
			// the original end commit, compared by commit time.
			if (endRevision != null) {
				if(! isExists(info, targetPath, endRevision)) {
					Ref head = repository.getRef(Constants.HEAD);
					endCommit = getLastRevCommit(targetPath, repository, head);
					oldPathCheck = true;
				}
			}
			int total =0;
			String renamePath = null;
			// One iteration is one log over the current targetPath. startCommit is cleared after
			// its first use, so later passes reach all ancestors.
			while (true) {
    			LogCommand logCommand = git.log();
    			if (endCommit != null) {
    				if (startCommit != null) {
    					logCommand.addRange(startCommit, endCommit);
    					startCommit = null;
    				} else {
    					logCommand.add(endCommit);
    				}
    			} else {
    				logCommand.all();
    			}
    			Iterable<RevCommit> log = logCommand.addPath(targetPath).call();
    			OdiGitVersionInfo currentGitVersion = null, previousGitVersion = null;
    			boolean stop = false;
				String restoredFrom=null;
				for (RevCommit commit : log) {

					// A repeat clears endCommit. If a pass ends on a repeat, the loop stops below
					// instead of looking for a rename.
					if (commits.contains(commit)) {
						endCommit = null;
						previousGitVersion = currentGitVersion;
						continue;
					}
					// While restoredFrom is set, commits are skipped until the one named in the
					// restore message. This jumps over the history between the deletion and its
					// restore.
					if (restoredFrom != null){
						if (commit.getName().equals(restoredFrom)) {
							restoredFrom = null;
						} else {
							continue;
						}
					}

					currentGitVersion = getOdiGitVersionInfo(git, targetPath, commit);
					// The log is newest first, so previousGitVersion is the later commit. A
					// deletion directly followed by an add ends the object's history here, unless
					// the add's message contains "Restore deleted object". For example, "Restore
					// deleted object:GIT_DELETED_FROM 1a2b" becomes a Restored version with
					// message "Restore deleted object" and restoredFrom "1a2b". Skipping is not
					// needed when the named revision is the current deleting commit.
					if (currentGitVersion.getType().equals(OdiGitVersionInfo.ChangeType.Deleted.name()) && previousGitVersion != null
							&& previousGitVersion.getType().equals(OdiGitVersionInfo.ChangeType.Added.name())) {
						String commitMsg = previousGitVersion.getMessage();
						if (!commitMsg.contains("Restore deleted object")){
							stop = true;
							break;
						} else {
							// detect a restored object
							previousGitVersion.setType(OdiGitVersionInfo.ChangeType.Restored.name());
							String message = previousGitVersion.getMessage().substring(0, commitMsg.indexOf(":GIT_DELETED_FROM "));
							previousGitVersion.setMessage(message);
							int index = commitMsg.indexOf(":GIT_DELETED_FROM ");
							restoredFrom = commitMsg.substring(index + ":GIT_DELETED_FROM ".length());
							if (restoredFrom != null && !restoredFrom.equals(currentGitVersion.getRevision())) { // keep looking for deleted commit
								continue;
							} else {
								restoredFrom = null;
							}
						}
					}
					// endCommit tracks the oldest commit processed, which is where the rename
					// search starts after the pass.
					endCommit = commit;
					// With oldPathCheck, commits newer than the requested end commit are read but
					// not recorded.
					if ( (! oldPathCheck) || (filterEndCommit.getCommitTime() >= commit.getCommitTime()) ) {
						boolean isDeleted = (currentGitVersion.getType().equals(OdiGitVersionInfo.ChangeType.Deleted.name()));
						// Deleted versions are recorded only with includeDeleted. Before
						// recording, getRenamedPath fills in their new path when the deletion was
						// really a rename.
						if (includeDeleted || (! isDeleted) ) {
							if (isDeleted) {
								getRenamedPath(git, commit, currentGitVersion, targetPath, isDeleted);
							}
							gitCommits.put(currentGitVersion.getRevision(), currentGitVersion);
							
							if (includeAllBranch) {
								populateBranchesAndTags(repository, currentGitVersion, branchesRevCommit, fullTagsRevCommits, partialTagsRevCommits, walk);
							}
							commits.add(commit);
							total++;
						}
					}
					// A limit of 0 or below means unlimited. total counts recorded versions only,
					// not skipped ones.
					if ( (limit > 0) && (total == limit) ) {
						break;
					}
					previousGitVersion = currentGitVersion;
				}
				if (endCommit == null || (limit > 0 && total == limit)) {
					break;
				}
				// The rename lookup on the oldest commit gives the path the object had before. A
				// null result ends the walk, and so does a stopped pass that found no rename.
				renamePath = getRenamedPath(git, endCommit, previousGitVersion, targetPath, false);
				if (stop && renamePath == null) break;
				// In all-refs mode the next pass logs from every ref again, and the commits list
				// drops what was already seen.
				if (includeAllBranch) {
					endCommit = null;
				}
				targetPath = renamePath; 
				if (renamePath == null) break;
			}
			return gitCommits;

		} catch (Exception e) {
			// targetPath may already have been replaced by an earlier name, so the error names the
			// path being walked when the failure happened.
			logger.error(e, "OdiGitException", Messages.FAILED_TO_GET_VERSION_HISTORY, targetPath);
			throw new OdiGitAdapterException(e, Messages.FAILED_TO_GET_VERSION_HISTORY, targetPath);
		}  finally {
			closeResources(git, walk, null, null, null);
		}
	
	}

	/**
	 * branches receives every branch tip that contains the version, and revForTagToCheck is the
	 * first such tip in map order. Tags whose commit contains the version go to precedingTags.
	 * Tags reachable from revForTagToCheck that do not contain the version go through
	 * getFollowingTag.
	 */
	private void populateBranchesAndTags(Repository repository, OdiGitVersionInfo currentGitVersion, Map<String, RevCommit> branchesRevCommit, 
			Map<String, RevCommit> fullTagsRevCommits, Map<String, RevCommit> partialTagsRevCommits, RevWalk walk) throws IOException {
		Set<String> branches = new HashSet<>();
		Set<String> precedingTags = new HashSet<>();
		Set<String> followingTags = new HashSet<>();
		RevCommit revForTagToCheck = null; // the commit that we want to find the next tag from, in case there is no next tag we want to find the next tag of the tip of the branch
		
		RevCommit targetCommit = walk.parseCommit(repository.resolve(currentGitVersion.getRevision()));
		
		for (String key : branchesRevCommit.keySet()) {
			RevCommit branchRevCommit = branchesRevCommit.get(key);
			if (walk.isMergedInto(targetCommit, branchRevCommit)) {
				if (revForTagToCheck == null){
					revForTagToCheck = branchRevCommit;
				}
				branches.add(getBranchNameFromPath(key));
			}
		}

		// Full tags are scanned in reverse of map order. A tag with an earlier author date than
		// the last accepted one clears the set before being added, while equal or later dates are
		// added alongside. For example, accepting a day-5 tag and then a day-3 tag leaves only the
		// day-3 tag; the opposite order keeps both.
		List<String> refsKeys = new ArrayList(fullTagsRevCommits.keySet());
		Collections.reverse(refsKeys);
		RevCommit prevPrecedeRevCommit = null;
		RevCommit prevFollowingRevCommit = null;
		for (String key : refsKeys) {
			RevCommit tagRevCommit = fullTagsRevCommits.get(key);
			// A tag on the version's own commit goes into neither set.
			if (targetCommit.equals(tagRevCommit)) continue;
			if (walk.isMergedInto(targetCommit, tagRevCommit)) {
				if ( (prevPrecedeRevCommit != null) && (prevPrecedeRevCommit.getAuthorIdent().getWhen().after(tagRevCommit.getAuthorIdent().getWhen())) ) { //updated desc date so earlier tag than previous
					precedingTags.clear();
				}
				precedingTags.add(getTagNameFromPath(key));
				prevPrecedeRevCommit = tagRevCommit;
			} else if (walk.isMergedInto(tagRevCommit, revForTagToCheck)){
				prevFollowingRevCommit = getFollowingTag(followingTags, prevFollowingRevCommit, key, tagRevCommit);							
			}
		}
		// Partial tags never clear the set. One is added when no full tag was accepted, or when it
		// is older than the last accepted full tag. Candidates for following tags share
		// prevFollowingRevCommit with the full-tag loop.
		refsKeys = new ArrayList(partialTagsRevCommits.keySet());
		for (String key : refsKeys) {
			RevCommit tagRevCommit = partialTagsRevCommits.get(key);
			if (walk.isMergedInto(targetCommit, tagRevCommit)) {
				if ( (prevPrecedeRevCommit == null) || (prevPrecedeRevCommit.getAuthorIdent().getWhen().after(tagRevCommit.getAuthorIdent().getWhen())) ) { //updated desc date so earlier tag than previous
					precedingTags.add(getTagNameFromPath(key));
				}
			} else if (walk.isMergedInto(tagRevCommit, revForTagToCheck)){
				prevFollowingRevCommit = getFollowingTag(followingTags, prevFollowingRevCommit, key, tagRevCommit);							
			}		
		}
		currentGitVersion.setBranches(branches);
		currentGitVersion.setPrecedingTags(precedingTags);
		currentGitVersion.setFollowingTags(followingTags);

	}

	/**
	 * Keeps the latest tag by author date, plus any tags with exactly the same date. For example,
	 * previous at day 3 and current at day 5 clears the set and keeps the current tag; previous at
	 * day 5 and current at day 3 leaves the set alone and returns the previous tag. The returned
	 * commit is what the next candidate is compared against.
	 */
	private RevCommit getFollowingTag(Set<String> followingTags, RevCommit prevFollowingRevCommit, String key, RevCommit tagRevCommit) {
		if (prevFollowingRevCommit != null) {
			if (prevFollowingRevCommit.getAuthorIdent().getWhen().before(tagRevCommit.getAuthorIdent().getWhen())) {
				followingTags.clear(); // current tag is the later merge tag if it exists
			}
		} 
		if ((followingTags.isEmpty()) || ( (prevFollowingRevCommit.getAuthorIdent().getWhen().equals(tagRevCommit.getAuthorIdent().getWhen()))) ) {// current tag was merged in the same merge commit as the previous tag 
			followingTags.add(getTagNameFromPath(key));
			prevFollowingRevCommit = tagRevCommit;
		}
		return prevFollowingRevCommit;
	}

	/**
	 * A null start gives null. Otherwise the first parent is returned, when there is one, so a log
	 * range starting there includes the start commit.
	 */
	private RevCommit getStartRevision(String startRevision, Repository repository) throws Exception {
        debugLog(":getStartRevision(): invoked for commit:" + startRevision);
		RevCommit startCommit = getCommitFromRevision(repository, startRevision);
		logger.debug("startCommitRevision:" + startCommit);
		if (startCommit != null) { 
			if (startCommit.getParentCount() > 0) {//removes start commit from the log
				startCommit = startCommit.getParent(0);				
			}
		}
		return startCommit;
	}

	/**
	 * Chooses the earlier of the branch tip and endRevision by author date. A tip at day 4 with
	 * endRevision at day 6 gives the tip; a tip at day 6 with endRevision at day 4 gives
	 * endRevision; equal dates give endRevision. Without a branch and outside all-refs mode, HEAD
	 * is the tip. In all-refs mode the result is just endRevision, which may be null.
	 */
	private RevCommit getEndRevision(String branchName, Repository repository, String endRevision, boolean includeAllBranch) throws Exception {
        debugLog(":getEndRevision(): invoked for commit:" + endRevision);
		RevCommit branchlatestRevision = null;
		RevCommit endCommitRevision = getCommitFromRevision(repository, endRevision);
        logger.debug("endCommitRevision:" + endCommitRevision);

        String currentCheckoutBranch = repository.getBranch();
        if (branchName != null) {
        	Ref ref = null;
        	if (! branchName.equals(currentCheckoutBranch)) { // use the remote tracking branch unless it is the checked-out branch
                ref = repository.getRef(Constants.R_REMOTES + "origin" + OdiGitConstants.GIT_SEPERATOR + branchName);
			}
        	// If origin has no such ref, or for the checked-out branch, the plain name is looked
        	// up through JGit's usual ref search.
        	if (ref == null) {
        		ref = repository.getRef(branchName); 
        				
			}
            ObjectId objId = ref.getObjectId();
			branchlatestRevision = getCommitFromRevision(repository, objId.getName());
        } else if (! includeAllBranch) {
            branchlatestRevision = getCommitFromRevision(repository, repository.resolve(Constants.HEAD).getName());
        }
		debugLog("branchlatestRevision:" + branchlatestRevision);

		RevCommit endCommit;

		if ((branchlatestRevision != null) && ( (endCommitRevision == null) 
				|| (branchlatestRevision.getAuthorIdent().getWhen().before(endCommitRevision.getAuthorIdent().getWhen())))) {
			endCommit = branchlatestRevision;
		} else {
			endCommit = endCommitRevision;
		 }
		return endCommit;
	}

	
	/**
	 * Fills in the id, the parent ids, the author and the author date. It splits the commit
	 * message with OdiVcsUtils.parseOdiCommitMessage into a user in slot 0 and a message in slot
	 * 1. Path and change type are set only for a non-null path, so base-version lookups that pass
	 * null get no type.
	 */
	private OdiGitVersionInfo getOdiGitVersionInfo(Git git, String path, RevCommit commit) throws OdiGitAdapterException {
		debugLog(":getOdiGitVersionInfo(): invoked for path:" + path);
		OdiGitVersionInfo gitVersion = new OdiGitVersionInfo();
		gitVersion.setRevision(commit.getName());
		debugLog(commit.getName() + " parents:" + commit.getParents());
		RevCommit[] commitParents = commit.getParents();
		Set<String> parentRevisions = new HashSet<>();
		gitVersion.setParentRevisions(parentRevisions);
		if (commitParents != null) {
			for (RevCommit commitParent : commitParents) {
				parentRevisions.add(commitParent.getName());
			}
		}
		gitVersion.setAuthorName(commit.getAuthorIdent().getName());
		gitVersion.setDate(commit.getAuthorIdent().getWhen());
		String [] odiUserAndMessage = OdiVcsUtils.parseOdiCommitMessage(path, 0L, commit.getFullMessage());	
		gitVersion.setOdiUserName(odiUserAndMessage[0]);
		gitVersion.setMessage(odiUserAndMessage[1]);
		if (path != null) {
			gitVersion.setPath(path);
			setType(git, path, commit, gitVersion);
		}
		return gitVersion;
	}

	/**
	 * A path absent from the commit's diff against its first parent is typed ADD. This includes
	 * every path of a root commit.
	 */
	private void setType(Git git, String path, RevCommit commit, OdiGitVersionInfo gitVersion) throws OdiGitAdapterException {
		debugLog(":setType(): invoked for commit:" + (commit == null ? null: commit.getName()));
		Map<String, String> typePathMap = getPathAndType(git, commit, false);
		String type = typePathMap.get(path);
		if (type == null) {// added
			gitVersion.setType(DiffEntry.ChangeType.ADD.toString());
		}  else {
			gitVersion.setType(type);
		}
	}

	/**
	 * Deleted paths are keyed by their old path and all others by their new path; with rename
	 * detection, a rename appears under its new path only. A root commit gives an empty map. The
	 * RevWalk is disposed on every exit.
	 */
	private Map<String, String> getPathAndType(Git git, RevCommit commit, boolean detectRename) throws OdiGitAdapterException {
		debugLog(":getPathAndType(): invoked for commit:" + (commit == null ? null: commit.getName()));
		RevWalk rw = new RevWalk(git.getRepository());
		try {
			Map<String, String> typePathMap = new HashMap<>();
			if (commit.getParents() == null || commit.getParents().length == 0) return typePathMap;
			List<DiffEntry> diffs = getDiffEntries(git, commit, rw, detectRename);
			for (DiffEntry diff : diffs) {
				if (diff.getChangeType().equals(DiffEntry.ChangeType.DELETE)) {
					typePathMap.put(diff.getOldPath(), diff.getChangeType().name());
				} else {
					typePathMap.put(diff.getNewPath(), diff.getChangeType().name());
				}
				
			}
			return typePathMap;
		} catch (Exception e) {
			logger.error(e, "OdiGitException", Messages.FAILED_TO_GET_PATH_AND_TYPE, commit.getName());
			throw new OdiGitAdapterException(e, Messages.FAILED_TO_GET_PATH_AND_TYPE, commit.getName());
		} finally {
            if (rw != null) {
            	rw.dispose();
            }
		}
	}

	/**
	 * Compares against the first parent only, so for a merge commit the changes brought in from
	 * the other side appear in the diff. The parent is re-parsed through rw so that its tree is
	 * loaded.
	 */
	private List<DiffEntry> getDiffEntries(Git git, RevCommit commit, RevWalk rw, boolean detectRename) throws Exception {
		RevCommit parent = rw.parseCommit(commit.getParent(0).getId());

		DiffFormatter df = new DiffFormatter(DisabledOutputStream.INSTANCE);
		df.setRepository(git.getRepository());
		df.setDiffComparator(RawTextComparator.DEFAULT);
		df.setDetectRenames(detectRename);
		return df.scan(parent.getTree(), commit.getTree());
	}

	/**
	 * Looks in start for a rename or copy whose new path contains path or, for a deletion, whose
	 * old path contains it; matching is by substring. On a match it rewrites the version's old
	 * path, type and path, and takes parent ids from the first commit touching the old path. It
	 * returns the old path for following history, or the new path for a deletion. It returns null
	 * when nothing matches.
	 */
	private String getRenamedPath(Git git, RevCommit start, OdiGitVersionInfo gitVersion, String path, boolean isDeleted) throws Exception {
		debugLog(":getRenamedPath(): invoked for git path:" + path);
		RevWalk rw = new RevWalk(git.getRepository());
		try {
			RevCommit commit = getCommitFromRevision(git.getRepository(), start.getName());
			if (commit.getParents() == null || commit.getParents().length == 0) return null;
			List<DiffEntry> diffs = getDiffEntries(git, commit, rw, true);
			for (DiffEntry diffEntry : diffs) {
				if ((diffEntry.getChangeType() == DiffEntry.ChangeType.RENAME) || (diffEntry.getChangeType() == DiffEntry.ChangeType.COPY)) {
					if ((diffEntry.getNewPath().contains(path)) ||
					    ((isDeleted) && (diffEntry.getOldPath().contains(path))) ) {
						logger.debug("Found: " + diffEntry.toString() + " return " + diffEntry.getOldPath());
						gitVersion.setOldPath(diffEntry.getOldPath());
						gitVersion.setType(diffEntry.getChangeType().toString());
						gitVersion.setPath(diffEntry.getNewPath());
						//get the correct Parent
						LogCommand logCommand = git.log();
						logCommand.add(start);
						Iterable<RevCommit> log =logCommand.addPath(diffEntry.getOldPath()).call();
						for (RevCommit c : log) {
							RevCommit[] commitParents = c.getParents();
							Set<String> parentRevisions = new HashSet<>();
							for (RevCommit commitParent : commitParents) {
								parentRevisions.add(commitParent.getName());
							}
							gitVersion.setParentRevisions(parentRevisions);
							break; // get only first commit
						}
						if (isDeleted) {
							return diffEntry.getNewPath();
						} else {
							return diffEntry.getOldPath();							
						}
					} 
				}
				
			} 
			return null;
		} finally {
            if (rw != null) {
            	rw.dispose();
            }
		}
	}

	/**
	 * Uses HEAD as the ref, without comparing against origin.
	 */
	@Override
	public OdiGitVersionInfo getLastRevision(OdiGitRepositoryInfo repositoryInfo, String filePath) throws OdiGitAdapterException {
		debugLog(":getLastRevision(): invoked for git repo info: " + repositoryInfo.toString());
		return getLastRevision(repositoryInfo, filePath, Constants.HEAD, false);
	}

	/**
	 * Returns the newest commit touching filePath that is reachable from ref. If there is none,
	 * the iterator's next() throws NoSuchElementException rather than returning null, and callers
	 * catch it as a general failure.
	 */
	private RevCommit getLastRevCommit(String filePath, Repository repository, Ref ref) throws Exception {
		RevWalk revWalk = new RevWalk(repository);
		try {
			RevCommit headCommit = revWalk.parseCommit(ref.getObjectId());
			RevCommit latestRevCommit = new Git(repository).log()
					.addPath(filePath)
					.add(headCommit)
					.call()
					.iterator()
					.next();
			return latestRevCommit;
		} finally {
			revWalk.release();
		}
	}

	/**
	 * Returns null when no commit is found. After the version is built, getRenamedPath adjusts
	 * path, type and parents if that commit renamed or copied the object.
	 */
	@Override
	public OdiGitVersionInfo getLastRevision(OdiGitRepositoryInfo repositoryInfo, String filePath, String branchName, boolean isRemoteOnly) throws OdiGitAdapterException {
		debugLog(":getLastRevision(): invoked for git repo info: " + repositoryInfo.toString());
		OdiGitVersionInfo lastModifiedVersion = null;
		Git git = openRepository(repositoryInfo.getRepoDirectory());
		Repository repository = git.getRepository();
		 try {
	             RevCommit latestRevCommit = getLastRevCommit(filePath,
						branchName, repository, isRemoteOnly);

			if (latestRevCommit == null) return null;

			lastModifiedVersion = getOdiGitVersionInfo(git, filePath, latestRevCommit);
			boolean isDeleted = (lastModifiedVersion.getType().equals(OdiGitVersionInfo.ChangeType.Deleted.name()));
			getRenamedPath(git, latestRevCommit, lastModifiedVersion, lastModifiedVersion.getPath(), isDeleted); //get version without commit path in obj without history problem where path of the obj was modified
		 } catch (Exception e) {
			 logger.error(e, "OdiGitException", Messages.FAILED_TO_GET_LAST_REVISON, filePath);
			 throw new OdiGitAdapterException(e, Messages.FAILED_TO_GET_LAST_REVISON, filePath);
		}	finally {
			closeResources(git, null, null, null, null);
		}
		return lastModifiedVersion;
	}

	/**
	 * For a named branch, origin's remote-tracking ref is read first. The local ref is used unless
	 * isRemoteOnly is set and the remote ref exists; with no local ref, the remote one takes its
	 * place alone. When both exist, the remote commit wins unless the local one is strictly later
	 * by author date, so equal dates favour the remote.
	 */
	private RevCommit getLastRevCommit(String filePath, String branchName, Repository repository, boolean isRemoteOnly)
			throws Exception {
		Ref ref=null, remoteRef=null;
		if (branchName == Constants.HEAD) {					
			ref = repository.getRef(Constants.HEAD);
		} else {
	            remoteRef = repository.getRef(Constants.R_REMOTES + "origin" + OdiGitConstants.GIT_SEPERATOR + branchName);							            
		     if ( (remoteRef == null) || (! isRemoteOnly) ) {								            	
					ref = repository.getRef(branchName);
				}
				if (ref == null) {
					ref = remoteRef;								            		
					remoteRef = null;
				}
		}
		RevCommit latestRevCommit = getLastRevCommit(filePath, repository, ref);
		if (remoteRef == null) return latestRevCommit;								            

		RevCommit latestRemoteRevCommit = getLastRevCommit(filePath, repository, remoteRef);
		if ((latestRemoteRevCommit != null) && 
				( (latestRevCommit == null) || 
						 (! latestRevCommit.getAuthorIdent().getWhen().after(latestRemoteRevCommit.getAuthorIdent().getWhen()))  ) ) {								            		
			return latestRemoteRevCommit;								            	
		}
		return latestRevCommit;
	}
	
	/**
	 * Walks every file in the tree at the tip of branchName (prefixed with GIT_BRANCH_PATH) or at
	 * HEAD. For each file it records the newest commit touching it reachable from that tip, which
	 * costs one log call per file.
	 */
	@Override
	public Map<String, OdiGitVersionInfo> getVersionedFileList(OdiGitRepositoryInfo repositoryInfo, String branchName)
			throws OdiGitAdapterException {
		Map<String, OdiGitVersionInfo> versionedFiles = new HashMap<>();

		Repository gitRepo = null;
		try {
			String branchPath = OdiGitConstants.GIT_BRANCH_PATH + branchName;
			gitRepo = openRepository(repositoryInfo.getRepoDirectory()).getRepository();			
			Ref head = gitRepo.getRef(branchName != null ? branchPath : Constants.HEAD);
			RevWalk revWalk = new RevWalk(gitRepo);
			RevCommit revCommit = revWalk.parseCommit(head.getObjectId());
			RevTree tree = revCommit.getTree();
			TreeWalk treeWalk = new TreeWalk(gitRepo);
			treeWalk.addTree(tree);
			treeWalk.setRecursive(true);
			while (treeWalk.next()) {
				String filePath = treeWalk.getPathString();
				logger.debug("File:" + treeWalk.getPathString());
				RevCommit latestRevCommitForFile = new Git(gitRepo).log()
						.add(revCommit)
						.addPath(filePath)
						.call()
						.iterator()
						.next();
				OdiGitVersionInfo versionInfo = getOdiGitVersionInfo(new Git(gitRepo), filePath, latestRevCommitForFile);
				versionedFiles.put(filePath, versionInfo);
			}

		} catch (Exception e) {
			 logger.error(e, "OdiGitException", Messages.FAILED_TO_GET_VERSIONED_FILE_LIST, repositoryInfo.getRepositoryUrl(), branchName);
			 throw new OdiGitAdapterException(e, Messages.FAILED_TO_GET_VERSIONED_FILE_LIST, repositoryInfo.getRepositoryUrl(), branchName);
		}
		finally {
			if (gitRepo != null) gitRepo.close();
		}
		return versionedFiles;
	}
	

	/**
	 * Walks the log of branchName or HEAD, narrowed to startRevision..endRevision when both
	 * resolve, and collects deletions of .xml object files that pass all filters. The date filter
	 * applies only when both dates are set. Without isRetrieveAll, paths that exist again at HEAD
	 * are dropped.
	 */
	@Override
	public Collection<OdiGitVersionInfo> getDeletedVersionInfo(OdiGitRepositoryInfo repoInfo, String branchName,
			String pathFilter, String commitMsgFilter, String objectName, String startRevision, String endRevision,
			Date startDate, Date endDate, boolean exactMatch, boolean isRetrieveAll) throws OdiGitAdapterException {
		debugLog(":getDeletedVersionInfo(): invoked for git repo info: " + repoInfo.toString());
		Git git = openRepository(repoInfo.getRepoDirectory());
		Collection<OdiGitVersionInfo> deletedVersionInfo = new ArrayList<>();
		try {
			boolean dateFilterOn = (startDate != null) && (endDate != null); 
			Pattern pathPattern = pathFilter != null ? OdiVcsUtils.getPatternForRegex(pathFilter, exactMatch) : null;
			Pattern commitMsgPattern = commitMsgFilter != null ? OdiVcsUtils.getPatternForRegex(commitMsgFilter, exactMatch) : null; 
			Pattern objectNamePattern = objectName != null ? OdiVcsUtils.getPatternForRegex(objectName, exactMatch) : null; 
			
			Repository repository = git.getRepository();
			RevCommit startCommit = getStartRevision(startRevision, repository);
	        RevCommit endCommit = getEndRevision(branchName, repository, endRevision, false); 
			LogCommand logCommand = git.log()
					.add(git.getRepository().resolve(branchName != null ? branchName : Constants.HEAD));
			if ( (endCommit != null) && (startCommit != null) ) {
				logCommand.addRange(startCommit, endCommit);
			}
			Iterable<RevCommit> allCommitsLater = logCommand.call();

			for (RevCommit commit : allCommitsLater) {
				// Reaching a root commit ends the whole scan rather than skipping that commit.
				if (commit.getParents() == null || commit.getParents().length == 0) break;
				Map<String, String> typePathMap = getPathAndType(git, commit, true);
				Set<String> paths = typePathMap.keySet();
				for (String path : paths) {
					// Only delete entries are considered; other entries of the commit are
					// skipped.
					if (! typePathMap.get(path).equals(DiffEntry.ChangeType.DELETE.name()))  continue;
					debugLog(path + ":" + commit);
					OdiGitVersionInfo versionInfo = getOdiGitVersionInfo(git, path, commit);
					// Skips a path whose OdiPath or message fails its pattern, any path not ending
					// in .xml (case-insensitive), and the two control files.
					if (   ((pathPattern != null) && (! pathPattern.matcher(versionInfo.getOdiPath()).find())) || //filter
						   ((commitMsgPattern != null) && (! commitMsgPattern.matcher(versionInfo.getMessage()).find())) ||		
						    (! path.toLowerCase().endsWith(".xml")) ||
						    (path.endsWith("odi_control_file.xml")) ||
						    (path.endsWith("odi_vcs_key.xml")) ) {
						continue;
					}
					String name = OdiVcsUtils.getObjectInstanceName(path);
					if (  ((objectNamePattern != null) && (! objectNamePattern.matcher(name).find())) ||//filter
						  (	(dateFilterOn) && 
							(	 (versionInfo.getDate().before(startDate)) ||
								 (versionInfo.getDate().after(endDate))  ) ) ||
						  ((! isRetrieveAll) && (isExists(repoInfo, path))) ) {  // deleted and added back
						
						continue;
					}
					deletedVersionInfo.add(versionInfo);
				}
			}
		} catch (Exception e) {
			logger.error(e, "OdiGitException", Messages.FAILED_TO_GET_DELETED_VERSIONS);
			throw new OdiGitAdapterException(e, Messages.FAILED_TO_GET_DELETED_VERSIONS);
		} finally {
			closeResources(git, null, null, null, null);
		}
		return deletedVersionInfo;
	}

	/**
	 * A hard reset discards staged and working-tree changes to tracked files. A null version
	 * resets to HEAD; any other value moves the current branch to it.
	 */
	@Override
	public void reset(OdiGitRepositoryInfo gitRepoInfo, String version) throws OdiGitAdapterException {
		File pathToLocalRepository = gitRepoInfo.getRepoDirectory();
        Git repository = openRepository(pathToLocalRepository);

        try {
            if (version == null) {
            	repository.reset().setMode(ResetCommand.ResetType.HARD).call();
            	return;
			}
            repository.reset().setMode(ResetCommand.ResetType.HARD).setRef(version).call();
        } catch (Exception e) {
			logger.error(e, "OdiGitException", Messages.FAILED_TO_RESET, version);
			throw new OdiGitAdapterException(e, Messages.FAILED_TO_RESET, version);
        }  finally {
            if(repository != null) repository.close();
        }

	}

	/**
	 * Returns the full hex id that HEAD resolves to.
	 */
	@Override
	public String getHEADRevision(OdiGitRepositoryInfo gitRepoInfo) throws OdiGitAdapterException {
		Git git = null;
		try {
			git = openRepository(gitRepoInfo.getRepoDirectory());
			ObjectId headId = git.getRepository().resolve(Constants.HEAD);
			return headId.getName();
		} catch (RevisionSyntaxException | IOException e) {
			logger.error(e, "OdiGitException", Messages.FAILED_TO_GET_HEAD_REVISON, gitRepoInfo.getRepoDirectory());
            throw new OdiGitAdapterException(e, Messages.FAILED_TO_GET_HEAD_REVISON, gitRepoInfo.getRepoDirectory()); 
		}
		finally {
			closeResources(git, null, null, null, null);
		}
	}

	/**
	 * includeDeleted is true, so deletions appear in the version tree.
	 */
	@Override
	public Map<String, OdiGitVersionInfo> getVersionTree(OdiGitRepositoryInfo info, String targetPath, int limit,
			String startRevision, String endRevision, String branchName, String tagName) throws OdiGitAdapterException {
		debugLog(":getVersionTree(): invoked for git repo info: " + info.toString());


		return getVersionHistory(info, targetPath, limit, startRevision, endRevision, branchName, tagName, true);	
	}

	/**
	 * An empty repository gets a special start for "master". Otherwise a branch known only as a
	 * remote-tracking ref is created locally to track it, and any other name is checked out as it
	 * is.
	 */
	@Override
	public void checkoutBranch(OdiGitRepositoryInfo repositoryInfo, String branchName) throws OdiGitAdapterException {
		debugLog(":checkoutBranch(): invoked for git repo info: " + repositoryInfo.toString());
		
		Git repository = null;
		try {
			repository = openRepository(repositoryInfo.getRepoDirectory());
            Ref branchRef = repository.getRepository().getRef(branchName);
            // Only "master", in a repository with no refs at all, takes this path: an initial
            // commit is made and all branches are pushed, creating master both locally and on
            // origin.
            if ( (branchRef == null) && (branchName.equals("master")) &&
            	 (repository.getRepository().getAllRefs().isEmpty()) ) {

                debugLog("It's a new empty repository, no ref is available now. Activating master...");
                repository.commit().setMessage("Checkout master for empty repository").call();
                
                pushToRemoteRepository(repositoryInfo, true, false);

                return;
            }

            CheckoutCommand checkoutCommand = repository.checkout();
            if (shouldTrack(repository, branchName)) {
            	trackBranch(repository, checkoutCommand, branchName);
            } else {
            	checkoutCommand.setName(branchName);
            }
            checkoutCommand.call();
        } catch (GitAPIException | JGitInternalException | IOException e) {
        	logger.error(e, "OdiGitException", Messages.FAILED_TO_CHECKOUT_BRANCH, branchName);
            throw new OdiGitAdapterException(e, Messages.FAILED_TO_CHECKOUT_BRANCH, branchName);
        }  finally {
            if(repository != null) repository.close();
        }
	}

	/**
	 * True for a branch present in the full listing, which includes remote-tracking refs, but
	 * absent from the local-only listing.
	 */
	private boolean shouldTrack(Git git, String branchName) throws GitAPIException {
		return isBranch(git, branchName) && ! isLocalBranch(git, branchName);
	}

	/**
	 * Creates the local branch from TRACK_BRANCH_PATH plus the name, with upstream mode TRACK, so
	 * later pulls follow it.
	 */
	private void trackBranch(Git git, CheckoutCommand checkoutCommand, String branchName) {
		checkoutCommand
		.setCreateBranch(true)
		.setName(branchName)
		.setUpstreamMode(CreateBranchCommand.SetupUpstreamMode.TRACK)
		.setStartPoint(OdiGitConstants.TRACK_BRANCH_PATH + branchName); 
	}

	private boolean isBranch(Git git, String branchName) throws GitAPIException {
		return containsBranch(git, branchName, ListBranchCommand.ListMode.ALL);
	}

	private boolean isLocalBranch(Git git, String branchName) throws GitAPIException {
		return containsBranch(git, branchName, null);		
	}
	
	/**
	 * Matches by the end of the ref name, so "dev" matches refs/heads/dev and
	 * refs/remotes/origin/dev, and also a branch such as feature/dev. A null list mode lists local
	 * branches only.
	 */
	public boolean containsBranch(Git git, String branchName, ListBranchCommand.ListMode listMode) throws GitAPIException {
		ListBranchCommand command = git.branchList();
		if (listMode != null) {
			command.setListMode(listMode);
		}
		List<Ref> branches = command.call();
		for (Ref ref : branches) {
			if (ref.getName().endsWith(OdiGitConstants.GIT_SEPERATOR + branchName)) {
				return true;
			}
		}
		return false;
	}	

	
	/**
	 * Supplies JSch sessions that offer one configured key, or none, and can go through an HTTP
	 * proxy. The no-argument form is for password login.
	 */
	private static class GitSshSessionFactory extends JschConfigSessionFactory {

	    private File key = null;
	    private char[] passphrase = null;

	    GitSshSessionFactory() {
	    }

	    GitSshSessionFactory(File key, char[] passphrase) {
	        this.key = key;
	        this.passphrase = passphrase;
	    }

	    /**
	     * removeAllIdentity drops the identities JSch would otherwise load, so only the configured
	     * key, if any, is offered. The passphrase is passed as platform-default bytes.
	     */
	    @Override
	    protected JSch getJSch(final OpenSshConfig.Host hc, FS fs) throws JSchException {            
	        JSch jsch = super.getJSch(hc, fs);
	        jsch.removeAllIdentity();
	        if (key != null) {
                if (passphrase != null)
                    jsch.addIdentity(key.getAbsolutePath(), new String(passphrase).getBytes());
                else
                    jsch.addIdentity(key.getAbsolutePath());
	        }
	        return jsch;
	    }

	    /**
	     * The proxy is taken from the system properties git.ssh.proxyHost and git.ssh.proxyPort,
	     * and both must be set. A non-numeric port throws NumberFormatException.
	     */
	    @Override
	    protected void configure(OpenSshConfig.Host host, Session session) {
	        String proxyHost = System.getProperty("git.ssh.proxyHost");
	        String proxyPort = System.getProperty("git.ssh.proxyPort");
	        if (proxyHost != null && proxyPort != null) {
	            ProxyHTTP proxy = new ProxyHTTP(proxyHost, Integer.parseInt(proxyPort));
	            session.setProxy(proxy);
	        }
	    }
	}
	
	
	/**
	 * Creates the connections JGit uses for HTTP, carrying the repository info so each connection
	 * can read the proxy and client certificate settings.
	 */
	private static class GitHttpConnectionFactory extends JDKHttpConnectionFactory {

    	private OdiGitRepositoryInfo gitRepoInfo;
    	
		GitHttpConnectionFactory(OdiGitRepositoryInfo repoInfo){
    		gitRepoInfo = repoInfo;
		}

	    /**
	     * This overload has no proxy argument and sets up no client certificate.
	     */
	    @Override
	    public HttpConnection create(URL url) throws IOException {
	      return new GitSslHttpConnection(gitRepoInfo, url);
	    }

	    @Override
	    public HttpConnection create(URL url, Proxy proxy) throws IOException {
			// Check for proxy and get proxy details
			Proxy proxyObj = OdiVcsUtils.getProxyObject(gitRepoInfo);
			// A proxy from the repository info replaces the one JGit chose. The client certificate
			// is configured only when a certificate path is set, and any error from that is
			// rethrown unchecked.
			GitSslHttpConnection conn = new GitSslHttpConnection(gitRepoInfo,url, (proxyObj == null ? proxy: proxyObj));
			try {
				if (gitRepoInfo.getCertificatePath() != null) {
					conn.configure(null, null, null);
				}
				return conn;
			} catch (Exception e) {
				throw new RuntimeException(e);
			} 
	    }
	  }
	
	/**
	 * JDK connection that swaps in the repository's PKCS12 key managers whenever it is configured
	 * for TLS.
	 */
	private static class GitSslHttpConnection extends JDKHttpConnection {
    	
    	private OdiGitRepositoryInfo gitRepoInfo;
		
		GitSslHttpConnection(OdiGitRepositoryInfo repoInfo, URL httpUrl) throws MalformedURLException, IOException
	    {
	      super(httpUrl);
	      gitRepoInfo = repoInfo;
	    }
		
		GitSslHttpConnection(OdiGitRepositoryInfo repoInfo, URL httpUrl, Proxy proxy) throws MalformedURLException, IOException
	    {
	      super(httpUrl, proxy);
	      gitRepoInfo = repoInfo;
	    }

	    /**
	     * The key managers passed in are replaced by ones loaded from the PKCS12 file. If loading
	     * fails, the error is logged at debug level and the caller's key managers are used
	     * instead; from the factory these are null, which means the JDK defaults.
	     */
	    @Override
	    public void configure(KeyManager[] km, TrustManager[] tm, SecureRandom random)
	        throws NoSuchAlgorithmException, KeyManagementException {
			String clientCertFile = gitRepoInfo.getCertificatePath();
			char[] passPhrase = gitRepoInfo.getCertPassPhrase();
			try {
				if (clientCertFile != null) {
					km = OdiJGitAdapter.getKeyManager(clientCertFile, passPhrase);
				}
			} catch (Exception e) {
				logger.debug("getKeyManager failed with error " + e.getMessage());
			}
			super.configure(km, tm, random);
	    }
	  }
	
	/**
	 * The same passphrase unlocks both the PKCS12 store and its private key.
	 */
	private static KeyManager[] getKeyManager(String clientCertFile, char[] certPassPhrase)
			throws KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException, FileNotFoundException,
			UnrecoverableKeyException {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(new FileInputStream(clientCertFile), certPassPhrase);
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, certPassPhrase);
		return kmf.getKeyManagers();
	}


	/**
	 * Returns the short name of the checked-out branch. In a new repository that branch has no ref
	 * until the first commit, so null is returned, and callers read null as an empty repository.
	 */
	@Override
	public String getCurrentCheckoutBranch(OdiGitRepositoryInfo repositoryInfo) throws OdiGitAdapterException {
		debugLog(":getCurrentCheckoutBranch(): invoked for git repo info: " + repositoryInfo.toString());
		Git repository = null;
		try {
			repository = openRepository(repositoryInfo.getRepoDirectory());

		    String branch = repository.getRepository().getBranch();
		    Ref ref = repository.getRepository().getRef(branch);
		    // only exists after the first commit in empty repository
		    if (ref == null) {
		      return null;
		    }
		    return branch;
		  } catch (IOException e) {
		        logger.error(e, "OdiGitException", Messages.FAILED_TO_GET_BRANCH);
			    throw new OdiGitAdapterException(Messages.FAILED_TO_GET_BRANCH);
		} finally {
			if(repository != null) repository.close();
		}
	}

	
	/**
	 * Returns null for a null or empty array. Calling setOnly per path commits just these paths,
	 * taken from the working tree, and leaves other staged changes in the index.
	 */
	@Override
	public OdiGitCommitInfo commit(OdiGitRepositoryInfo gitRepoInfo, String[] filePaths, String commitMessage) throws OdiGitAdapterException {
		debugLog(":commit(): invoked for git repo info: " + gitRepoInfo.toString());
		if ((filePaths == null) || (filePaths.length == 0)) return null;
        Git repository = openRepository(gitRepoInfo.getRepoDirectory());
 
        try {
	        CommitCommand commitCommand = repository.commit();
	        for (String path : filePaths) {
	        	commitCommand.setOnly(path);
	        }
            RevCommit revCommit = commitCommand.
					               setMessage(commitMessage). 
					               call();
            return getOdiCommitInfo(revCommit);
        } catch (Exception e) {
        	logger.error(e, "OdiGitException", Messages.FAILED_TO_COMMIT, (Object[]) filePaths);
            throw new OdiGitAdapterException(e, Messages.FAILED_TO_COMMIT, (Object[]) filePaths);
        }  finally {
            if(repository != null) repository.close();
        }
	}

	/**
	 * If sourcePath is missing at revision, it either throws FILE_NOT_EXIST_IN_REVISON or, with
	 * useRevisionOnCurrentBranch, switches to the last revision touching the path from HEAD.
	 */
	@Override
	public void getFile(OdiGitRepositoryInfo repositoryInfo, String sourcePath, 
			String targetPath, String revision, boolean useRevisionOnCurrentBranch) throws OdiGitAdapterException {
		if (! isExists(repositoryInfo, sourcePath, revision)) {
			debugLog(":getFile(): File *NOT* found in Git [" + sourcePath + "] at Revision: " + revision);
			if (! useRevisionOnCurrentBranch) {
				logger.error(Messages.FILE_NOT_EXIST_IN_REVISON, sourcePath, revision);
				throw new OdiGitAdapterException(Messages.FILE_NOT_EXIST_IN_REVISON, sourcePath, revision);
			} else {
				revision = getLastRevision(repositoryInfo, sourcePath).getRevision();
			}
		}
		getFile(repositoryInfo, sourcePath, targetPath, revision);
	}

	/**
	 * With isDeleted false, the file is read at revision itself.
	 */
	@Override
	public void getFile(OdiGitRepositoryInfo repositoryInfo, String sourcePath, String destinationPath, String revision)
			throws OdiGitAdapterException {
		getFile(repositoryInfo, sourcePath, destinationPath, false, revision);
	}

	/**
	 * revision must be a full commit id because getCommitFromRevision parses it with
	 * ObjectId.fromString; the HEAD constant is resolved to one first. For a deleted object the
	 * first parent is read, because the file no longer exists in the deleting commit.
	 */
	@Override
	public void getFile(OdiGitRepositoryInfo repositoryInfo, String sourcePath, String destinationPath, boolean isDeleted, String revision)
			throws OdiGitAdapterException {
		debugLog(":restore(): invoked for git repo info: " + repositoryInfo.toString());
		Git git = null;
		TreeWalk treeWalk = null;
		try {
			git = openRepository(repositoryInfo.getRepoDirectory());
			Repository repository = git.getRepository();
			if (revision == Constants.HEAD) {
				revision = repository.resolve(Constants.HEAD).getName();
			}
			RevCommit commit = getCommitFromRevision(repository, revision);
			if (isDeleted) { 
				commit = getCommitFromRevision(repository, commit.getParent(0).name());
			}
			treeWalk = new TreeWalk(repository);
			ObjectLoader loader = null;
			// A path not ending in .xml is treated as a folder, and every file under it is copied
			// below destinationPath under its repository-relative path. An .xml path is copied to
			// destinationPath exactly.
			if (! sourcePath.endsWith(".xml")) { // folder
				RevTree tree = commit.getTree();
				treeWalk.addTree(tree);
				treeWalk.setRecursive(true);
				treeWalk.setFilter(PathFilter.create(sourcePath));
				while (treeWalk.next()) {
					String filePath = treeWalk.getPathString();
					ObjectId objectId = treeWalk.getObjectId(0);
					loader = repository.open(objectId);
					copyFileToLocalDestination(loader, destinationPath, filePath, true);					
				}
			}else {
				loader = getObjectLoader(sourcePath, revision, treeWalk, repository, commit);
				copyFileToLocalDestination(loader, destinationPath, sourcePath, false);
			}
			
		} catch (Exception e) {
			logger.error(e, "OdiGitException", Messages.FAILED_TO_RESTORE, sourcePath, revision);
			throw new OdiGitAdapterException(e, Messages.FAILED_TO_RESTORE, sourcePath, revision);
		} finally {
			closeResources(git, null, treeWalk, null, null);
		}
	}


	/**
	 * In folder mode the target is destinationPath, then File.separator, then the repository path.
	 * The folder is the text before the last GIT_SEPERATOR, so the target path must contain one.
	 * Missing folders are created and an existing file is overwritten.
	 */
	private void copyFileToLocalDestination(ObjectLoader loader, String destinationPath, String sourcePath, boolean isFolder) throws Exception {
		String diskFilePath = destinationPath;
		if (isFolder) {
			diskFilePath = destinationPath + File.separator + sourcePath;
		}
		String folderPath = diskFilePath.substring(0, diskFilePath.lastIndexOf(OdiGitConstants.GIT_SEPERATOR));
		FileOutputStream outputStream = null;
		File file = new File(folderPath);
		if (! file.exists()) {
			file.mkdirs(); 
		}
		file = new File(diskFilePath);
		try {
			outputStream = new FileOutputStream(file);
			loader.copyTo(outputStream);
		} finally {
			if (outputStream != null) outputStream.close();
		}
	}

	/**
	 * Uses the first entry that matches the path filter in the commit's tree, and throws
	 * FILE_NOT_EXIST_IN_REVISON when there is none. The tree walk belongs to the caller, which
	 * releases it.
	 */
	private ObjectLoader getObjectLoader(String sourcePath, String revision, TreeWalk treeWalk,
			Repository repository, RevCommit commit) throws Exception {
		ObjectLoader loader;
		RevTree tree = commit.getTree();
		treeWalk.addTree(tree);
		treeWalk.setRecursive(true);
		treeWalk.setFilter(PathFilter.create(sourcePath));
		if (! treeWalk.next()) {
			logger.debug("Did not find expected file " + sourcePath + "in revision " + revision);
			throw new OdiGitAdapterException(Messages.FILE_NOT_EXIST_IN_REVISON, sourcePath, revision);
		}
		ObjectId objectId = treeWalk.getObjectId(0);
		loader = repository.open(objectId);
		return loader;
	}
	
	/**
	 * A null revision gives null. Anything other than a full hex object id, such as a branch name
	 * or a short id, is rejected by ObjectId.fromString, so names must be resolved first.
	 */
	private RevCommit getCommitFromRevision(Repository repository, String revision) throws MissingObjectException, IncorrectObjectTypeException, IOException {
		debugLog(":getCommitFromRevision(): invoked for revision:" + revision);
		RevWalk revWalk = null;
		try {
			if (revision == null) {
				return null;
			}
			revWalk = new RevWalk(repository);
			ObjectId statrtCommitId = ObjectId.fromString(revision);
			return revWalk.parseCommit(statrtCommitId);
		} finally {
			if (revWalk != null) revWalk.dispose();
		}
	}
	

	/**
	 * Brings back the content from before deletedRevision, then commits only that path with the
	 * message prefixed by "GIT_RESTORE_DELTED:".
	 */
	@Override
	public void restoreDeleted(OdiGitRepositoryInfo repositoryInfo, String sourcePath, String deletedRevision, String commitMessage)
			throws OdiGitAdapterException {
		debugLog(":restoreDeleted(): invoked for git repo info: " + repositoryInfo.toString());
		try {
			checkout(repositoryInfo, sourcePath, sourcePath, deletedRevision);
			commit(repositoryInfo, new String[]{sourcePath}, "GIT_RESTORE_DELTED:" + commitMessage);
		}  catch (Exception e) {
			logger.error(e, "OdiGitException", Messages.FAILED_TO_RESTORE_DELETED, sourcePath, deletedRevision);
			throw new OdiGitAdapterException(e, Messages.FAILED_TO_RESTORE_DELETED, sourcePath, deletedRevision);
		}
	}
	

	/**
	 * Skips null arguments. The walks are released before the repository is closed, and close
	 * failures of the streams are only logged.
	 */
	private void closeResources(Git git, RevWalk revWalk, TreeWalk treeWalk, FileOutputStream outputStream, InputStream inputStream) {
		if (revWalk != null) {
			revWalk.release();
		}
		if (treeWalk != null) {
			treeWalk.release();
		}
		if (git != null) {
			git.close();
		}
		if (outputStream != null) {
			try {
				outputStream.close();
			} catch (IOException e) {
				logger.debug("Closing of FileOutputStream failed");
			}
		}
		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (IOException e) {
				logger.debug("Closing of FileOutputStream failed");
			}
		}
	}

	/**
	 * Keeps its own copies of user name and password so that its get override can answer items the
	 * parent class does not.
	 */
	private class SshUsernamePasswordCredentialsProvider extends UsernamePasswordCredentialsProvider {

	    private String username;
	    private char[] password;

	    public SshUsernamePasswordCredentialsProvider(String username, char[] password) {
	        super(username, password);
	        this.username = username;
	        this.password = password;
	    }
	    /**
	     * Answers user name and password items, plus a free-text prompt whose text is exactly
	     * "Password: ". Any other item is left unset, yet true is still returned.
	     */
	    @Override
	    public boolean get(URIish uri, CredentialItem... items) throws UnsupportedCredentialItem {
	        for (CredentialItem i : items) {
	            if (i instanceof CredentialItem.Username) {
	                ((CredentialItem.Username) i).setValue(username);
	            } else if (i instanceof CredentialItem.Password) {
	                ((CredentialItem.Password) i).setValue(password);
	            } else if (i instanceof CredentialItem.StringType && i.getPromptText().equals("Password: ")) {
	                ((CredentialItem.StringType) i).setValue(new String(password));
	            }
	        }
	        return true;
	    }
	}	
	
	/**
	 * Checks the path at HEAD.
	 */
	@Override
	public boolean isExists (OdiGitRepositoryInfo repositoryInfo, String path) throws OdiGitAdapterException
	{
		return isExists(repositoryInfo, path, Constants.HEAD);
	}

	/**
	 * Finds the first tag whose short name matches. It returns the full annotation message, or
	 * only the message part from parseOdiCommitMessage, and null when no tag matches. A
	 * lightweight tag makes parseTag throw, which surfaces as FAILED_TO_GET_TAG_LIST.
	 */
	@Override
	public String getTagMessage(OdiGitRepositoryInfo repoInfo, String tagName, boolean isFullMessage) throws OdiGitAdapterException {
		debugLog(":getTagMessage(): invoked for tag: " + tagName);
		File pathToRepository = repoInfo.getRepoDirectory();
		Git repository = openRepository(pathToRepository);
		RevWalk walk = new RevWalk(repository.getRepository());
        try {
			String tagMessage = null;
            List<Ref> call = repository.tagList().call();
            
            for (Ref ref : call) {
            	if (! getTagNameFromPath(ref.getName()).equals(tagName)) continue;
                RevTag tag = walk.parseTag(ref.getObjectId());
                if (isFullMessage) {
                	return tag.getFullMessage();
				}
                String [] odiUserAndMessage = OdiVcsUtils.parseOdiCommitMessage(null, 0L, tag.getFullMessage());
                tagMessage = odiUserAndMessage[1];
        		return tagMessage;
            }
        } catch (Exception e) {
            logger.error(e, "OdiGitException", Messages.FAILED_TO_GET_TAG_LIST, pathToRepository);
            throw new OdiGitAdapterException(e, Messages.FAILED_TO_GET_TAG_LIST, pathToRepository);
        }
        finally {
			closeResources(repository, walk, null, null, null);
        }
		return null;
	}
	
	/**
	 * Compares remote.origin.url in the clone's config with the configured URL, ignoring case. A
	 * clone with no origin URL gives false.
	 */
	@Override
	public boolean verifyClonedRepository(OdiGitRepositoryInfo repositoryInfo) throws OdiGitAdapterException {
		Git git = null;
		try {
			git = openRepository(repositoryInfo.getRepoDirectory());
			StoredConfig config = git.getRepository().getConfig();		
			String url = config.getString("remote", "origin", "url");
			if (url != null) {
				return repositoryInfo.getRepositoryUrl().equalsIgnoreCase(url);
			}
			return false;		
		}
		finally {
			if (git != null) {
				git.close();				
			}

		}
	}	
	
	/**
	 * Checks the local file system at the path as given, without involving Git.
	 */
	@Override
	public boolean isExists (String filePath)
	{
		File file = new File(filePath);
		return file.exists();
	}
	
	/**
	 * A forced delete removes the local branch even when it is unmerged. A push refspec with an
	 * empty source then deletes the same branch on origin.
	 */
	public void deleteBranchForceFully(OdiGitRepositoryInfo gitRepoInfo, String branchName)
			throws OdiGitAdapterException {
		debugLog(":deleteBranchForceFully(): invoked for branch: " + branchName);
		Git repository = openRepository(gitRepoInfo.getRepoDirectory());

        if (!isBranchExists(gitRepoInfo.getRepoDirectory(), branchName)) {
        	logger.error(Messages.BRANCH_DOES_NOT_EXIST, branchName);
            throw new OdiGitAdapterException(Messages.BRANCH_DOES_NOT_EXIST, branchName);
        }

        try {
            repository.branchDelete().setBranchNames(new String[]{branchName}).setForce(true).call();

			RefSpec refSpec = new RefSpec(":" + OdiGitConstants.GIT_BRANCH_PATH + branchName);
        	PushCommand pushcommand = repository.push();
			setAuthentication(gitRepoInfo, pushcommand);
			pushcommand.setRefSpecs(refSpec).setRemote("origin").call();
			
        } catch (Exception e) {
        	logger.error(e, "OdiGitException", Messages.FAILED_TO_DELETE_BRANCH, branchName);
            throw new OdiGitAdapterException(Messages.FAILED_TO_DELETE_BRANCH, branchName);
        }  finally {
            repository.close();
        }	
	}
	
	/**
	 * Picks HEAD when name is the checked-out branch; otherwise it tries origin's remote-tracking
	 * ref and then the plain name. The check then runs at that ref, and a name that resolves to no
	 * ref fails with GIT_NO_ENTRY_AT_PATH.
	 */
	@Override
	public boolean isExistsInBranchOrTag(OdiGitRepositoryInfo repositoryInfo, String path, String name)
			throws OdiGitAdapterException {
		Ref ref=null;
		Git git = null;
		try {
			git = openRepository(repositoryInfo.getRepoDirectory());
			Repository gitRepo = git.getRepository();
			if (gitRepo.getBranch().equals(name)) {
				ref = gitRepo.getRef(Constants.HEAD);
			} else {
				ref = gitRepo.getRef(Constants.R_REMOTES + "origin" + OdiGitConstants.GIT_SEPERATOR + name);
				if (ref == null) {
					ref = gitRepo.getRef(name);
				}
			}
			return isExists(repositoryInfo, path, ref.getName());
		} catch (Exception e) {
			logger.error(e, "OdiGitException",Messages.GIT_NO_ENTRY_AT_PATH, path);
            throw new OdiGitAdapterException(e, Messages.GIT_NO_ENTRY_AT_PATH, path);
		} finally {
			closeResources(git, null, null, null, null);
		}
	}

 	/**
 	 * versionId is resolved, so names such as HEAD or a full ref work as well as ids. PathFilter
 	 * matches the path itself or anything beneath it, so a folder counts as existing when any file
 	 * lies under it.
 	 */
 	@Override
	public boolean isExists (OdiGitRepositoryInfo repositoryInfo, String path, String versionId) throws OdiGitAdapterException
	{
		Git git = null;
		RevWalk revWalk = null;
		TreeWalk treeWalk = null;
		try {
			git = openRepository(repositoryInfo.getRepoDirectory());
			Repository repository = git.getRepository();
            ObjectId commitId = repository.resolve(versionId);
            revWalk = new RevWalk(repository);
            RevCommit commit = revWalk.parseCommit(commitId);
            RevTree tree = commit.getTree();
            treeWalk = new TreeWalk(repository);
            treeWalk.addTree(tree);
            treeWalk.setRecursive(true);
            treeWalk.setFilter(PathFilter.create(path));
            if (! treeWalk.next()) {
            	return false;
            }
		} catch (Exception e) {
			logger.error(e, "OdiGitException",Messages.GIT_NO_ENTRY_AT_PATH, path);
            throw new OdiGitAdapterException(e, Messages.GIT_NO_ENTRY_AT_PATH, path);
		} finally {
			closeResources(git, revWalk, treeWalk, null, null);
		}
		return true;
	}
	

	/**
	 * The order is required: save HEAD, commit the tag-contents file, tag that commit, then reset
	 * hard to the saved HEAD. The extra commit is then reachable only through the tag, and the
	 * working copy returns to where it was.
	 */
	@Override
	public void createPartialTag(OdiGitRepositoryInfo repositoryInfo, String tagName, String tagContentsFilePath, String commitMessage)
			throws OdiGitAdapterException {
		String headRevision = getHEADRevision(repositoryInfo);
		addAndCommit(repositoryInfo, new String[] {tagContentsFilePath}, commitMessage);
		createTag(repositoryInfo.getRepoDirectory(), tagName, commitMessage);
		reset(repositoryInfo, headRevision); 
		Git git = openRepository(repositoryInfo.getRepoDirectory());
		try {
			// A failure here is only logged at info level, because the tag is already in place.
			deleteUntrackedFile(git, tagContentsFilePath, OdiGitUtils.getGitTagInfoFilePath(repositoryInfo, tagName, false, false));
		} catch (GitAPIException e) {
			logger.info(e, "OdiGitException",Messages.FAILED_TO_DELETE_UNTRACKED_FILE_PARTIAL_TAG_CREATED, tagContentsFilePath, tagName);
		}
	}

	/**
	 * Status is limited to gitPath, and filePath is deleted only if that status shows untracked
	 * entries, so a tracked file is left alone.
	 */
	private void deleteUntrackedFile(Git git, String gitPath, String filePath) throws GitAPIException {
		File desFile = new File(filePath);
		Status status = git.status().addPath(gitPath).call();
		Set<String> untranck = status.getUntracked();
		if ( (untranck != null) && (! untranck.isEmpty()) ) {
			desFile.delete();
		}
	}

	/**
	 * For each name, origin's remote-tracking ref is tried before the name itself, and a ref
	 * without an id falls back to resolve. The merge base of the two commits is returned without a
	 * path or change type.
	 */
	@Override
	public OdiGitVersionInfo getBranchOrTagBaseVersion(OdiGitRepositoryInfo gitRepoInfo,  String name1, String name2) throws OdiGitAdapterException {
		Git git = null;
		RevWalk walk = null;
		try {
			git = openRepository(gitRepoInfo.getRepoDirectory());
			Repository repository = git.getRepository();

			Ref ref1 = repository.getRef(Constants.R_REMOTES + "origin"+OdiGitConstants.GIT_SEPERATOR + name1);
			if (ref1 == null) {
				ref1 = repository.getRef(name1);
			}
			ObjectId branch1Id = ref1.getObjectId();
			if (branch1Id == null) {
				branch1Id = repository.resolve(name1);
			}

			Ref ref2 = repository.getRef(Constants.R_REMOTES + "origin" + OdiGitConstants.GIT_SEPERATOR + name2);
			if (ref2 == null) {
				ref2 = repository.getRef(name2);
			}
			ObjectId branch2Id = ref2.getObjectId();
			if (branch2Id == null) {
				branch2Id = repository.resolve(name2);
			}

			walk = new RevWalk(git.getRepository());
			walk.setRevFilter(RevFilter.MERGE_BASE);
			walk.markStart(walk.parseCommit(branch1Id));
			walk.markStart(walk.parseCommit(branch2Id));
			RevCommit base = walk.next();
			if (base != null) {
				walk.parseBody(base);
			}
			return getOdiGitVersionInfo(git, null, base);
		} catch (IOException e) {
			logger.error(e, "OdiGitException",Messages.FAILED_TO_GET_BASE_VERSION, name1, name2);
			throw new OdiGitAdapterException(e, Messages.FAILED_TO_GET_BASE_VERSION, name1, name2);

		} finally {
			closeResources(git, walk, null, null, null);
		}
	}
	
	/**
	 * revision must be a full commit id. The result carries no path or change type.
	 */
	@Override
	public OdiGitVersionInfo getOdiGitVersionInfo(OdiGitRepositoryInfo gitRepoInfo, String revision) throws OdiGitAdapterException {
		Git git = null;
		try {
			git = openRepository(gitRepoInfo.getRepoDirectory());
			Repository repository = git.getRepository(); 
			debugLog(":getOdiGitVersionInfo(): invoked for revision:" + revision);
			RevCommit commit = getCommitFromRevision(repository, revision);
			return getOdiGitVersionInfo(git, null, commit);
		} catch (IOException e) {
			logger.error(e, "OdiGitException",Messages.FAILED_TO_GET_VERSION_INFO, revision);
			throw new OdiGitAdapterException(e, Messages.FAILED_TO_GET_VERSION_INFO, revision);

		} finally {
			if (git != null) {
				git.close();
			}
		}
	}
	
	/**
	 * Takes the newest commit touching each path. The source is read from origin when it has a
	 * remote-tracking ref; the target takes whichever of local and remote is later by author date.
	 * Returns null if either commit is missing.
	 */
	@Override
	public OdiGitVersionInfo getCommonAncestor(OdiGitRepositoryInfo gitRepoInfo, String sourceName, String sourceVcsPath,
			String targetName, String targetVcsPath) throws OdiGitAdapterException {
		Git git = null;
		try {
			git = openRepository(gitRepoInfo.getRepoDirectory());
			Repository repository = git.getRepository(); 
			RevCommit sourceCommit = getLastRevCommit(sourceVcsPath, sourceName, repository, true);
			RevCommit targetCommit = getLastRevCommit(targetVcsPath, targetName, repository, false);
			if ( (sourceCommit == null) 
				||	(targetCommit == null)) return null;
			String sourceVersionId = sourceCommit.name();
			String targetVersionId = targetCommit.name();
			return getCommonAncestorVersionInfo(gitRepoInfo, sourceVersionId, targetVersionId, targetVcsPath, targetName, sourceName);
		} catch (Exception e) {
			logger.error(e, "OdiGitException",Messages.FAILED_TO_GET_COMMON_ANCESTOR);
			throw new OdiGitAdapterException(e, Messages.FAILED_TO_GET_COMMON_ANCESTOR);

		} finally {
			if (git != null) {
				git.close();
			}
		}
	}

	/**
	 * Branch names are found from the versions: the source uses the first branch containing it.
	 * With several candidates, a shared branch is preferred, so both sides are compared on one
	 * branch where possible.
	 */
	@Override
	public OdiGitVersionInfo getCommonAncestor(OdiGitRepositoryInfo gitRepoInfo, OdiGitVersionInfo sourceVersion, OdiGitVersionInfo targetVersion, String targetName)
			throws OdiGitAdapterException {
		String sourceVersionId = sourceVersion.getRevision();
		String targetVersionId = targetVersion.getRevision();
		String targetVcsPath = targetVersion.getPath();
		List<String> sourceBranches = getAllBranchesForVersion(gitRepoInfo, sourceVersionId);
		String sourceName = sourceBranches.get(0);
		if (targetName == null) {
			List<String> targetBranches = getAllBranchesForVersion(gitRepoInfo, targetVersionId);
			// When targetName is null and the target is on several branches, one of which also
			// holds the source, the source's first branch is used for both. For example, source in
			// [main] and target in [dev, main] gives main.
			if ((targetBranches.size() > 1) && (! Collections.disjoint(sourceBranches, targetBranches))) {
				targetName = sourceName;
			} else {
				targetName = targetBranches.get(0);
			}
		} else {
			// When the source is on several branches including targetName, the source uses
			// targetName as well.
			if (sourceBranches.size() > 1 && sourceBranches.contains(targetName)){
				sourceName = targetName;
			}
		}

		return  getCommonAncestorVersionInfo(gitRepoInfo, sourceVersionId, targetVersionId, targetVcsPath, targetName, sourceName);
	}
	

	/**
	 * Lists every local and remote-tracking branch whose tip contains the commit, as short names
	 * in listing order. A branch present both locally and on origin appears twice. versionId is
	 * resolved, so names work.
	 */
	@Override
	public List<String> getAllBranchesForVersion(OdiGitRepositoryInfo gitRepoInfo, String versionId)
			throws OdiGitAdapterException {
		Git git = null;
		RevWalk walk = null;
		try {
			git = openRepository(gitRepoInfo.getRepoDirectory());
			Repository repository = git.getRepository();
			walk = new RevWalk(repository);

			List<Ref> branches = git.branchList().setListMode(ListBranchCommand.ListMode.ALL) .call();
			List<String> branchNames = new ArrayList<>();
            RevCommit targetCommit = walk.parseCommit(repository.resolve(versionId));
			for (Ref branch : branches) {
				if ( (! branch.getName().startsWith(Constants.R_HEADS)) &&
					 (! branch.getName().startsWith(Constants.R_REMOTES)) ) continue;
				if (walk.isMergedInto( targetCommit, walk.parseCommit(branch.getObjectId()))) {
                    String foundInBranch = branch.getName();
                    branchNames.add(getBranchNameFromPath(foundInBranch));                    
				} 
			}

			return branchNames;
		} catch (GitAPIException | RevisionSyntaxException | IOException e) {
			logger.error(e, "OdiGitException",Messages.FAILED_TO_GET_BRANCHES_FOR_VERSION, versionId);
			throw new OdiGitAdapterException(e, Messages.FAILED_TO_GET_BRANCHES_FOR_VERSION, versionId);

		} finally {
			closeResources(git, walk, null, null, null);
		}
	}

	/**
	 * Finds the merge base of the two versions, then looks up the target path's history on the
	 * target branch up to that base. Returns null when there is no merge base or no suitable
	 * version.
	 */
	private OdiGitVersionInfo getCommonAncestorVersionInfo(OdiGitRepositoryInfo gitRepoInfo, String sourceVersionId,
			String targetVersionId, String targetVcsPath, String targetName, String sourceName) throws OdiGitAdapterException {
		Git git = null;
		RevWalk walk = null;
		try {
			git = openRepository(gitRepoInfo.getRepoDirectory());

			walk = new RevWalk(git.getRepository());
			ObjectId sourceCommitId = ObjectId.fromString(sourceVersionId);
			ObjectId targetCommitId = ObjectId.fromString(targetVersionId);
			walk.markStart(walk.parseCommit(sourceCommitId));
			walk.markStart(walk.parseCommit(targetCommitId));
			walk.setRevFilter(RevFilter.MERGE_BASE);
			RevCommit base = walk.next();
			if (base == null) {
				return null;
			}
			if (base != null) {
				walk.parseBody(base);
			}

			// when is the base one of source or target?
			String baseVersion = base.getName();
			List<OdiGitVersionInfo> gitVersions = null;
			// If the branches differ, or the base is neither given version, the newest version of
			// the target path up to the base is the answer, with limit 1. On one branch, when the
			// base is one of the two versions, that lookup would give the base itself, so two
			// versions are fetched and the older one is returned; with fewer than two the result
			// is null.
			if (   ((sourceName != null) && (! sourceName.equals(targetName))) ||
			       ((! baseVersion.equals(sourceVersionId)) &&
				    (! baseVersion.equals(targetVersionId))) ) {
				gitVersions = new ArrayList<>( getVersionHistory(gitRepoInfo, targetVcsPath, 1, null, baseVersion, targetName, false) ); 
				if (gitVersions.isEmpty()) {
					return null;
				}
			} else { 
				gitVersions = new ArrayList<>( getVersionHistory(gitRepoInfo, targetVcsPath, 2, null, baseVersion, targetName, false) ); 
				if (gitVersions.size() <= 1) {
					return null;
				}
			}
			return gitVersions.get(gitVersions.size() - 1);
		} catch (Exception e) {
			logger.error(e, "OdiGitException",Messages.FAILED_TO_GET_COMMON_ANCESTOR);
			throw new OdiGitAdapterException(e, Messages.FAILED_TO_GET_COMMON_ANCESTOR);

		} finally {
			closeResources(git, walk, null, null, null);
		}
	}

	/**
	 * Optionally pulls, then picks HEAD for the checked-out branch or else origin's ref, falling
	 * back to the plain name. It walks every file at that ref, keeps the .xml files that pass the
	 * folder and skip filters, and optionally copies them into folder. Each kept file is reported
	 * with the newest commit touching it.
	 */
	@Override
	public List<OdiGitVersionInfo> getVersionInfoAndCopyToFolder(OdiGitRepositoryInfo repositoryInfo,
			String name, boolean isTag, String folder, ArrayList<Pattern> skipPatterns, boolean isCopy, ArrayList<String> copyDirList, boolean doPull) 
			throws OdiGitAdapterException {
		List<OdiGitVersionInfo> versionList = new ArrayList<>();
		InputStream tagInfoFileInputStream = null;
		Git git = null;
		RevWalk revWalk = null;
		TreeWalk treeWalk = null;		
		try {
			if (doPull) {
				pullFromRemoteRepository(repositoryInfo);				
			}
			git = openRepository(repositoryInfo.getRepoDirectory());
			Repository gitRepo = git.getRepository();
			Ref ref = null;
			if (gitRepo.getBranch().equals(name)) {
				ref = gitRepo.getRef(Constants.HEAD);
			} else {
				ref = gitRepo.getRef(Constants.R_REMOTES + "origin" + OdiGitConstants.GIT_SEPERATOR + name);
				if (ref == null) {
					ref = gitRepo.getRef(name);
				}
			}
			boolean isPartialTag = false;
			Set<String> partialTagFileList = new HashSet<>();
			// For a partial tag, the walk is limited to the file list stored in that tag's info
			// file.
			if (isTag) {
				isPartialTag = isPartialTag(repositoryInfo, name); 
			} 
			revWalk = new RevWalk(gitRepo);
			RevCommit revCommit = revWalk.parseCommit(ref.getObjectId());
			if (isPartialTag) {
				tagInfoFileInputStream = getTagInfoFileContents(repositoryInfo, gitRepo, revCommit, name);
				partialTagFileList = OdiGitUtils.getGitTagInfoFileList(tagInfoFileInputStream, true);
			}
			RevTree tree = revCommit.getTree();
			treeWalk = new TreeWalk(gitRepo);
			treeWalk.addTree(tree);
			treeWalk.setRecursive(true);
			while (treeWalk.next()) {
				String filePath = treeWalk.getPathString();
				logger.debug("File:" + filePath);
				if ( (isPartialTag) && (! partialTagFileList.contains(filePath)) ) continue;

				// A file is kept only if its path contains at least one entry of copyDirList and
				// matches none of skipPatterns. For example, with copyDirList ["proj"] and a
				// pattern matching "tmp", "proj/a.xml" is kept and "proj/tmp/b.xml" is skipped.
				boolean skip = true;
				if (! filePath.toLowerCase().endsWith(".xml")) continue;
			
				String copyDir;
				copyDirLoop:
				for (Iterator iterator = copyDirList.iterator(); iterator.hasNext();) {
					copyDir = (String) iterator.next();
					if (filePath.contains(copyDir)) {
						skip = false;
						for (Pattern p : skipPatterns) {
							if (p.matcher(filePath).find()) {
								skip = true;
								break copyDirLoop;
							}
						}						
					}
				}
				if (skip) continue;
				if (isCopy) {
					ObjectId objectId = treeWalk.getObjectId(0);
					ObjectLoader loader = gitRepo.open(objectId);
					copyFileToLocalDestination(loader, folder, filePath, true);
				}
				// The version reported is the newest commit touching the file that is reachable
				// from the chosen ref, which need not be the ref's own commit.
				RevCommit latestRevCommitForFile = new Git(gitRepo).log()
					.add(revCommit)
					.addPath(filePath)
					.call()
					.iterator()
					.next();
				OdiGitVersionInfo versionInfo = getOdiGitVersionInfo(new Git(gitRepo), filePath, latestRevCommitForFile);
				versionList.add(versionInfo);				
			}

		} catch (Exception e) {
			logger.error(e, "OdiGitException",Messages.FAILED_TO_COPY_OBJECTS_IN_VCS_TO_FOLDER, name);
			throw new OdiGitAdapterException(e, Messages.FAILED_TO_COPY_OBJECTS_IN_VCS_TO_FOLDER, name);
		}finally {
			closeResources(git, revWalk, treeWalk, null, tagInfoFileInputStream);
		}
		return versionList;
	}

	/**
	 * The returned stream stays readable after the tree walk is released, and the caller closes
	 * it.
	 */
	private InputStream getTagInfoFileContents(OdiGitRepositoryInfo gitRepoInfo, Repository repository,
			RevCommit revCommit, String tagName) throws Exception {
		TreeWalk treeWalk = null;
		try {	
			treeWalk = new TreeWalk(repository);
			String sourcePath = OdiGitUtils.getGitTagInfoFilePath(gitRepoInfo, tagName, true, true);
			ObjectLoader loader = getObjectLoader(sourcePath, revCommit.getName(), treeWalk, repository, revCommit);
			return loader.openStream();
		} finally {
			if (treeWalk != null) treeWalk.release();
		}

	}


	/**
	 * Reads the tag's full annotation message and tests it.
	 */
	private boolean isPartialTag(OdiGitRepositoryInfo repositoryInfo, String name) throws OdiGitAdapterException {
		String tagCommitMessage = getTagMessage(repositoryInfo, name, true);
		return isPartialTag(name, tagCommitMessage);		
	}

	/**
	 * A substring test, so tag "t1" also matches a message containing "Partial Tag Commit:t10".
	 */
	private boolean isPartialTag(String tagName, String tagCommitMessage) {
		String expectedMessage = "Partial Tag Commit:" + tagName;
		if (tagCommitMessage.contains(expectedMessage)) {
			return true;
		}
		return false;
	}

	/**
	 * Validates the name as a full ref under refs/tags/.
	 */
	@Override
	public boolean isValidTagName(String tagName) {
		return Repository.isValidRefName(Constants.R_TAGS + tagName);
	}

	/**
	 * Fetches the current branch from origin, then compares HEAD with the fetched remote-tracking
	 * commit through their merge base. The counts on each side give Equal, Behind, Ahead or
	 * Diverged.
	 */
	@Override
	public SyncState getSyncState(OdiGitRepositoryInfo gitRepoInfo) throws OdiGitAdapterException {
		Git repository = null;
		RevWalk walk = null;
		try {
			repository = openRepository(gitRepoInfo.getRepoDirectory());
			String branch = getCurrentCheckoutBranch(gitRepoInfo);
			// In an empty repository, checking out "master" makes the initial commit and pushes
			// it. branch is then read again so the ref spec below names the new branch.
			if (branch == null){ // empty repository
				checkoutBranch(gitRepoInfo, "master"); //default branch
				branch = getCurrentCheckoutBranch(gitRepoInfo);
			}
			debugLog("getSyncState(): invoked for git repo info: " + gitRepoInfo.toString());
		    FetchCommand fetchCommand = repository.fetch();
			String ref_remote = Constants.R_REMOTES + "origin" + OdiGitConstants.GIT_SEPERATOR + branch;
			// Only the current branch is fetched, into its origin remote-tracking ref.
			RefSpec spec = new RefSpec().setSourceDestination(Constants.R_HEADS + branch, ref_remote);
			fetchCommand.setRefSpecs(spec);
			setAuthentication(gitRepoInfo, fetchCommand);				
			FetchResult fetchResult = fetchCommand.call();
			debugLog("Fetch Messages: " + fetchResult.getMessages());
			Ref head = repository.getRepository().getRef(Constants.HEAD);
			walk = new RevWalk(repository.getRepository());
			RevCommit localCommit = walk.parseCommit(head.getObjectId());
			RevCommit trackingCommit = null;
			Ref remoteRef = repository.getRepository().getRef(ref_remote);
			trackingCommit = walk.parseCommit(remoteRef.getObjectId());
			walk.setRevFilter(RevFilter.MERGE_BASE);
			walk.markStart(localCommit);
			walk.markStart(trackingCommit);
			RevCommit mergeBase = walk.next();
			// reset clears the merge-base marks so the same walk can count commits with the ALL
			// filter.
			walk.reset();
			walk.setRevFilter(RevFilter.ALL);
			// count walks from each tip down to the merge base, not counting the base. Two local
			// commits missing on origin, and none the other way, give ahead 2 and behind 0, which
			// is Ahead.
			int aheadCount = RevWalkUtils.count(walk, localCommit, mergeBase);
			int behindCount = RevWalkUtils.count(walk, trackingCommit, mergeBase);
			if (aheadCount == 0 && behindCount == 0) {
				return SyncState.Equal;
			}
			else if (aheadCount == 0) {
				return SyncState.Behind;
			}
			else if (behindCount == 0) {
				return SyncState.Ahead;
			}
			else {
				return SyncState.Diverged;
			}
				
		} catch (GitAPIException | IOException e) {
			logger.error(e, "OdiGitException",Messages.FAILED_TO_GET_SYNC_STATE, gitRepoInfo.getRepositoryUrl(), gitRepoInfo.getRepoDirectory());
			throw new OdiGitAdapterException(e, Messages.FAILED_TO_GET_SYNC_STATE, gitRepoInfo.getRepositoryUrl(), gitRepoInfo.getRepoDirectory());
		}  finally {
			closeResources(repository, walk, null, null, null);
		}
	}

	/**
	 * Ahead and Equal need no incoming changes. Behind and Diverged do.
	 */
	@Override
	public boolean isSyncRequired(OdiGitRepositoryInfo gitRepoInfo) throws OdiGitAdapterException {
		SyncState syncState = getSyncState(gitRepoInfo);		
		if ( (syncState == SyncState.Ahead) ||
			 (syncState == SyncState.Equal) ) {
			return false;
		}
		return true;
	}
	
	/**
	 * Fetches origin as configured, plus all tags. An empty clone then gets its initial master
	 * through checkoutBranch.
	 */
	@Override
	public void fetchFromRemoteRepository(OdiGitRepositoryInfo gitRepoInfo) throws OdiGitAdapterException {
		debugLog(":fetchFromRemoteRepository(): invoked for git repo info: " + gitRepoInfo.toString());
		Git repository = null;
		try {
			repository = openRepository(gitRepoInfo.getRepoDirectory());		    
		    FetchCommand fetchCommand = repository.fetch();
			setAuthentication(gitRepoInfo, fetchCommand);
			fetchCommand.setTagOpt(TagOpt.FETCH_TAGS);
			fetchCommand.call();
			
			String branch = getCurrentCheckoutBranch(gitRepoInfo);
			if (branch == null){ // empty repository
				checkoutBranch(gitRepoInfo,"master"); //default branch
			}
		} catch (GitAPIException e) {
			logger.error(e, "OdiGitException",Messages.FAILED_TO_FETCH, gitRepoInfo.getRepositoryUrl(), gitRepoInfo.getRepoDirectory());
			throw new OdiGitAdapterException(e, Messages.FAILED_TO_FETCH, gitRepoInfo.getRepositoryUrl(), gitRepoInfo.getRepoDirectory());
		}  finally {
			if(repository != null) {
				repository.close();
			}
		}
	}
	
	/**
	 * Compares HEAD with origin's copy of name through their merge base; the remote-tracking ref
	 * must already be up to date. Changes on the remote side since the base are copied into
	 * folder. It returns three lists: remote changed versions, remote deletions and local
	 * deletions since the base.
	 */
	@Override
	public Object[] getVersionInfoAndCopyRemoteChanges(OdiGitRepositoryInfo gitRepoInfo,
			String name, String folder) throws OdiGitAdapterException {
		Git git = null;
		RevWalk remoteRevWalk = null;
		RevWalk localRevWalk = null;
		
		try {
			debugLog(":getVersionInfoAndCopyRemoteChanges(): invoked for git repo info: " + gitRepoInfo.toString());
			git = openRepository(gitRepoInfo.getRepoDirectory());
			Ref head = git.getRepository().getRef(Constants.HEAD);
			String ref_remote = Constants.R_REMOTES + "origin" + OdiGitConstants.GIT_SEPERATOR + name;
			Ref remoteRef = git.getRepository().getRef(ref_remote);
			remoteRevWalk = new RevWalk(git.getRepository());
			RevCommit localCommit = remoteRevWalk.parseCommit(head.getObjectId());
			RevCommit trackingCommit = remoteRevWalk.parseCommit(remoteRef.getObjectId());
			remoteRevWalk.setRevFilter(RevFilter.MERGE_BASE);
			remoteRevWalk.markStart(localCommit);
			remoteRevWalk.markStart(trackingCommit);
			RevCommit mergeBase = remoteRevWalk.next();
			remoteRevWalk.reset();
			remoteRevWalk.setRevFilter(RevFilter.ALL);
			// The second pass over the same walk visits commits reachable from the remote tip but
			// not from the merge base, newest first.
			remoteRevWalk.markStart(trackingCommit);
			if (mergeBase != null) {
				remoteRevWalk.markUninteresting(mergeBase);
			}
			Set<String> processedPath = new HashSet<>();
			Set<String> trgProcessedPath = new HashSet<>();
			List<OdiGitVersionInfo> versionList = new ArrayList<>();
			List<OdiGitVersionInfo> deletedVersionList = new ArrayList<>();
			List<OdiGitVersionInfo> trgDeletedVersionList = new ArrayList<>();

			for (RevCommit commit : remoteRevWalk) {
				if (commit.getParents() == null || commit.getParents().length == 0){
					continue;
				}
				Map<String, String> typePathMap = getPathAndType(git, commit, true);
				Set<String> paths = typePathMap.keySet();
				for (String path : paths) {
					// Only the newest change of each path counts; older changes to the same path
					// are ignored.
					if (processedPath.contains(path)) continue;
					OdiGitVersionInfo versionInfo = getOdiGitVersionInfo(git, path, commit);
					if (! typePathMap.get(path).equals(DiffEntry.ChangeType.DELETE.name())) {
						debugLog(path + ":" + commit.name());
						// Non-deleted paths are written under folder at their repository path,
						// using that commit's full id as the revision.
						getFile(gitRepoInfo, path, folder + File.separator + path, commit.name());	
						versionList.add(versionInfo);
					} else {
						deletedVersionList.add(versionInfo);
					}
					
					processedPath.add(path);
				}

			}
			
			
			// Slot 0 holds remote changed versions and slot 1 remote deletions; slot 2 is filled
			// after the local walk.
			Object[] verionListArr = new Object[3];
			
			verionListArr[0] = new ArrayList<>(versionList);
			verionListArr[1] = new ArrayList<>(deletedVersionList);
			
			// A separate walk lists local commits since the merge base. Only their deletions are
			// kept, again once per path.
			localRevWalk = new RevWalk(git.getRepository());
			localRevWalk.reset();
			localRevWalk.setRevFilter(RevFilter.ALL);
			localRevWalk.markStart(localCommit);
			if (mergeBase != null) {
				localRevWalk.markUninteresting(mergeBase);
			}
			
			for (RevCommit commit : localRevWalk) {
				if (commit.getParents() == null || commit.getParents().length == 0){
					continue;
				}
				Map<String, String> typePathMap = getPathAndType(git, commit, true);
				Set<String> paths = typePathMap.keySet();
				for (String path : paths) {
					if (trgProcessedPath.contains(path)) continue;
					OdiGitVersionInfo versionInfo = getOdiGitVersionInfo(git, path, commit);
					if (typePathMap.get(path).equals(DiffEntry.ChangeType.DELETE.name())) {
						debugLog(path + ":" + commit.name());
						trgDeletedVersionList.add(versionInfo);
					}					
					trgProcessedPath.add(path);
				}

			}
			
			verionListArr[2] = new ArrayList<>(trgDeletedVersionList);

			return verionListArr;
	
		} catch (Exception e) {
				logger.error(e, "OdiGitException",Messages.FAILED_TO_COPY_OBJECTS_IN_VCS_TO_FOLDER, name);
				throw new OdiGitAdapterException(e, Messages.FAILED_TO_COPY_OBJECTS_IN_VCS_TO_FOLDER, name);
			}finally {
				if (localRevWalk != null) {
					localRevWalk.release();
				}
				closeResources(git, remoteRevWalk, null, null, null);
			}
		}

	/**
	 * Behind uses a fast-forward-only merge of the remote-tracking ref. Diverged uses a recursive
	 * merge whose conflicts are only logged and remain in index and working tree for the caller.
	 * Any other state does nothing.
	 */
	@Override
	public void mergeRemoteBranchToLocal(OdiGitRepositoryInfo gitRepoInfo, SyncState syncState) throws OdiGitAdapterException {
		Git git = null;
		Ref head = null;
		try {
			git = openRepository(gitRepoInfo.getRepoDirectory());
			head = git.getRepository().getRef(Constants.HEAD);
			String ref_remote = Constants.R_REMOTES + "origin" + OdiGitConstants.GIT_SEPERATOR + git.getRepository().getBranch();
			Ref remoteRef = git.getRepository().getRef(ref_remote);
			if (syncState == SyncState.Behind) {
				MergeResult mergeResult = git.merge().
						include(remoteRef).
						setFastForward(MergeCommand.FastForwardMode.FF_ONLY).
						call();
				debugLog("MergeStatus:" + mergeResult.getMergeStatus());
				debugLog("Git Pull Merge Old head:" + head.getObjectId().name());
				debugLog("Git Pull Merge New Head:" + mergeResult.getNewHead().name());
			} else if (syncState == SyncState.Diverged) {
				MergeStrategy mergeStrategy  = MergeStrategy.RECURSIVE;
				MergeResult mergeResult = git.merge().
						include(remoteRef.getObjectId()).
						setStrategy(mergeStrategy).
						call();
				List<String> conflictFiles = mergeResult.getCheckoutConflicts();
				debugLog("Git Pull Merge CheckoutConflicts:" + conflictFiles);
				Map<String, ResolveMerger.MergeFailureReason> failedPaths = mergeResult.getFailingPaths();
				debugLog("Git Pull Merge failed paths:" + failedPaths);
				debugLog("Git Pull Merge conflicts:" + mergeResult.getConflicts());
				debugLog("Git Pull Merge Merge Status:" + mergeResult.getMergeStatus());
			} else {
				logger.debug("Git merge is not required for pull");
			}
		} catch (Exception e) {
			// On failure, a hard reset returns the branch to the HEAD commit seen before merging.
			if (head != null) {
				reset(gitRepoInfo, head.getObjectId().name());				
			}
			logger.error(e, "OdiGitException",Messages.FAILED_TO_MERGE_REMOTE_TO_LOCAL, gitRepoInfo.getRepositoryUrl(), gitRepoInfo.getRepoDirectory());
			throw new OdiGitAdapterException(e, Messages.FAILED_TO_MERGE_REMOTE_TO_LOCAL, gitRepoInfo.getRepositoryUrl(), gitRepoInfo.getRepoDirectory());
		} finally {
			closeResources(git, null, null, null, null);
		}
	}
	
	/**
	 * Maps each GitStatusKey to the matching status set: added, changed, conflicting, removed and
	 * all uncommitted changes.
	 */
	@Override
	public Map<GitStatusKey, Set<String>> getLocalGitStatus(OdiGitRepositoryInfo gitRepoInfo)
			throws OdiGitAdapterException {
		Git git = null;
		Map<GitStatusKey, Set<String>> gitStatusResult = new HashMap<>();
		try {
			git = openRepository(gitRepoInfo.getRepoDirectory());
			RepositoryState repoState = git.getRepository().getRepositoryState();
			debugLog("Local Git Repository state:" + repoState.name());
			Status status = git.status().call();
			Set<String> addedFiles = status.getAdded();
			Set<String> modifiedFiles = status.getChanged();
			Set<String> conflictFileSet = status.getConflicting();
			Set<String> removed = status.getRemoved();
			Set<String> uncommittedChanges = status.getUncommittedChanges();
			debugLog("addedFiles:" + addedFiles );
			gitStatusResult.put(GitStatusKey.STATUS_ADDED, addedFiles);
			debugLog("modifiedFiles:" + modifiedFiles );
			gitStatusResult.put(GitStatusKey.STATUS_MODIFIED, modifiedFiles);
			debugLog("conflictFileSet:" + conflictFileSet);
			gitStatusResult.put(GitStatusKey.STATUS_CONFLICTED, conflictFileSet);
			debugLog("removed:" + removed);
			gitStatusResult.put(GitStatusKey.STATUS_REMOVED, removed);
			debugLog("uncommittedChanges:" + uncommittedChanges);
			gitStatusResult.put(GitStatusKey.STATUS_UNCOMMITTED, uncommittedChanges);
		} catch (GitAPIException e) {
			logger.error(e, "OdiGitException",Messages.FAILED_TO_GET_GIT_STATUS, gitRepoInfo.getRepoDirectory());
			throw new OdiGitAdapterException(e, Messages.FAILED_TO_GET_GIT_STATUS, gitRepoInfo.getRepoDirectory());
		} finally {
			closeResources(git, null, null, null, null);
		}
		return gitStatusResult;
	}
	
	/**
	 * Only MERGING counts; a repository in MERGING_RESOLVED gives false.
	 */
	@Override
	public boolean isVcsInMergeState(OdiGitRepositoryInfo gitRepoInfo) throws OdiGitAdapterException {
		Git git = null;
		try {
			git = openRepository(gitRepoInfo.getRepoDirectory());
			RepositoryState repoState = git.getRepository().getRepositoryState();
			if (repoState != RepositoryState.MERGING) {
				return false;
			}
			return true;
		} finally {
			closeResources(git, null, null, null, null);
		}
	}

	/**
	 * A refspec without a colon pushes the same name on both sides to the default remote.
	 */
	@Override
	public void pushToRemoteRepository(OdiGitRepositoryInfo gitRepoInfo, String branchName)
			throws OdiGitAdapterException {
		debugLog(":pushToRemoteRepository(): invoked for git repo info: " + gitRepoInfo.toString() + ", for branch " + branchName);
		Git repository = null;
		try {
			repository = openRepository(gitRepoInfo.getRepoDirectory());
			PushCommand pushCommand = repository.push();
			setAuthentication(gitRepoInfo, pushCommand);
			pushCommand.setRefSpecs(new RefSpec(branchName));
			pushCommand.call();
		} catch (GitAPIException e) {
			logger.error(e, "OdiGitException", Messages.FAILED_TO_PUSH, gitRepoInfo.getRepositoryUrl(), gitRepoInfo.getRepoDirectory() + ":" + branchName);
			throw new OdiGitAdapterException(e, Messages.FAILED_TO_PUSH, gitRepoInfo.getRepositoryUrl(), gitRepoInfo.getRepoDirectory() + ":" + branchName);
		}  finally {
			if(repository != null) repository.close();
		}
		
	}
	
	/**
	 * Tries a connection only for FILE or GIT_BASIC, or when a key file or password is set;
	 * otherwise it returns false at once. It never throws, and any failure gives false. As in
	 * testConnectionForHttp, the HTTP case replaces the static TransportHttp connection factory.
	 */
	@Override
	public boolean isRemoteGitReachable(OdiGitRepositoryInfo gitRepoInfo) {
		if ((gitRepoInfo.getAuthenticationType() == OdiGitRepositoryInfo.GIT_AUTH_TYPE.FILE)
				|| (gitRepoInfo.getAuthenticationType() == OdiGitRepositoryInfo.GIT_AUTH_TYPE.GIT_BASIC)
				|| (gitRepoInfo.getPrivateKeyFile() != null)
				|| (gitRepoInfo.getUserPassword() != null)) {
			Transport transport = null;
			FetchConnection fetchConnection = null;
			try {
				String repoUrl = gitRepoInfo.getRepositoryUrl();
				URIish url = new URIish(repoUrl);
				transport = Transport.open(url);
				if (gitRepoInfo.getAuthenticationType() == OdiGitRepositoryInfo.GIT_AUTH_TYPE.GIT_SSH) {
					if (gitRepoInfo.getPrivateKeyFile() == null) {
						CredentialsProvider userCredential = new SshUsernamePasswordCredentialsProvider(
								gitRepoInfo.getUserName(), gitRepoInfo.getUserPassword());
						transport.setCredentialsProvider(userCredential);
					}
					SshTransport sshTransport = (SshTransport) transport;
					sshTransport.setSshSessionFactory(
							new GitSshSessionFactory(gitRepoInfo.getPrivateKeyFile(), gitRepoInfo.getPassPhrase()));
				}
				if ((gitRepoInfo.getAuthenticationType() == OdiGitRepositoryInfo.GIT_AUTH_TYPE.HTTPS_SSL)
						|| (gitRepoInfo.getAuthenticationType() == OdiGitRepositoryInfo.GIT_AUTH_TYPE.HTTP_BASIC)) {
					TransportHttp.setConnectionFactory(new GitHttpConnectionFactory(gitRepoInfo));
					transport.setCredentialsProvider(new UsernamePasswordCredentialsProvider(gitRepoInfo.getUserName(),
							gitRepoInfo.getUserPassword()));
				}
				fetchConnection = transport.openFetch();
				return true;
			} catch (Exception e) {
				return false;
			} finally {
				if (fetchConnection != null) fetchConnection.close();
				if (transport != null) transport.close();
			}
		}
		return false;
	}

	/**
	 * Returns the first file, in tree order, whose path contains pathName, or null if none does.
	 * useOnlyRemoteBranch forces the origin lookup even for the checked-out branch.
	 */
	@Override
	public String getGitRootPath(OdiGitRepositoryInfo repositoryInfo, String name,
			String pathName, boolean useOnlyRemoteBranch) throws OdiGitAdapterException {
		Git git = null;
		RevWalk revWalk = null;
		TreeWalk treeWalk = null;		
		InputStream tagInfoFileInputStream = null;
		try {
			git = openRepository(repositoryInfo.getRepoDirectory());
			Repository gitRepo = git.getRepository();
			Ref ref = null;
			if ( (useOnlyRemoteBranch) || (! gitRepo.getBranch().equals(name)) ) {
				ref = gitRepo.getRef(Constants.R_REMOTES + "origin" + OdiGitConstants.GIT_SEPERATOR + name);
				if (ref == null) {
					ref = gitRepo.getRef(name);
				}
			} else {
				ref = gitRepo.getRef(Constants.HEAD);
			}
			revWalk = new RevWalk(gitRepo);
			RevCommit revCommit = revWalk.parseCommit(ref.getObjectId());
			RevTree tree = revCommit.getTree();
			treeWalk = new TreeWalk(gitRepo);
			treeWalk.addTree(tree);
			treeWalk.setRecursive(true);
			while (treeWalk.next()) {
				String filePath = treeWalk.getPathString();
				logger.debug("File:" + filePath);
				if (! filePath.contains(pathName)) continue;
				return filePath;
			}

		} catch (Exception e) {
			logger.error(e, "OdiGitException",Messages.FAILED_TO_GET_ROOT_PATH, name);
			throw new OdiGitAdapterException(e, Messages.FAILED_TO_GET_ROOT_PATH, name);
		}finally {
			closeResources(git, revWalk, treeWalk, null, tagInfoFileInputStream);
		}
		return null;
	}

}
