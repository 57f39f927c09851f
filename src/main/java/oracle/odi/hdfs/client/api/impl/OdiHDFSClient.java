/*
 * Wraps a Hadoop FileSystem for one Hadoop data server. The constructor validates the server
 * record, builds a Configuration from optional properties plus defaults, picks an authentication
 * mode from the server's auth method code, and opens the FileSystem under the matching identity.
 * For the Kerberos modes it keeps a JAAS LoginContext. Most public operations hand a Callable to
 * doInLoginContextUgi, which runs it as the UGI built from that context's Subject, or else in the
 * current security context, and the private do* methods do the work on mFS. Bulk upload and
 * download are delegated to OdiHDFSClientHelper, which receives this client.
 */
package oracle.odi.hdfs.client.api.impl;

import com.torrorix.core.SnpsInvalidValueException;
import com.torrorix.dwg.dbobj.SnpConnect;
import com.torrorix.dwg.function.SnpsFunctionBase;
import com.torrorix.tools.core.SnpsStringTools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import oracle.odi.agent.logging.AgentLogger;
import oracle.odi.core.resources.Messages;
import oracle.odi.hdfs.client.api.IOdiHDFSClient;
import oracle.odi.hdfs.client.api.OdiHDFSClientHelper;
import oracle.odi.hdfs.client.api.OdiHDFSException;
import oracle.odi.runtime.oozie.util.OdiHadoopKerberosAuthenticator;

import org.apache.commons.lang.StringUtils;
import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileStatus;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.FileUtil;
import org.apache.hadoop.fs.LocalFileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.hdfs.DistributedFileSystem;
import org.apache.hadoop.security.UserGroupInformation;

/**
 * Default implementation of {@link IOdiHDFSClient}.
 */
public class OdiHDFSClient implements IOdiHDFSClient {
  
  private String mNameNodeURI = null;
  private String mHadoopUser = null;
  private SnpConnect mHadoopDataServer = null;
  private Configuration mHadoopConfig = null;
  private FileSystem mFS = null; 
  private Logger mHDFSLog = Logger.getLogger(this.getClass().getName());
  /**
   * Cleared the first time the reflective lookup of getUGIFromSubject fails, so later calls skip
   * the lookup and run in the current context.
   */
  private boolean mGetUgiMethodAvailable = true;
  /**
   * Set only by the KP and KC branches and the password branch of the blank-method case; while
   * null, doInLoginContextUgi runs callables without doAs.
   */
  private LoginContext mLoginContext;
  
  /**
   * Logs out the Kerberos login made by the constructor when the object is collected; a logout
   * failure is only logged at FINE, because exceptions thrown from a finalizer are ignored by the
   * JVM.
   */
  @Override
  protected void finalize() throws Throwable
  {
    if (mLoginContext != null)
    {
      try
      {
        mLoginContext.logout();
        mLoginContext = null;
      }
      catch (LoginException ex)
      {
        AgentLogger.log(Level.FINE, ex.getLocalizedMessage(), ex);
      }
    }
  }
  
  /**
   * Constructor.
   * 
   * @param pHadoopDataServer Hadoop data server info
   * 
   * @throws Exception Errors initializing HDFS client and connection
   */
  public OdiHDFSClient(SnpConnect pHadoopDataServer) throws Exception {
    // Passes null properties, so the Configuration gets only its defaults, the two fs.*.impl
    // entries and fs.defaultFS.
    this(pHadoopDataServer, null);
  }
  
  /**
   * Constructor.
   * 
   * @param pHadoopDataServer Hadoop data server info
   * @param pConfProps Configuration properties for the Hadoop client
   * 
   * @throws IOException Errors initializing HDFS client and connection
   */
  public OdiHDFSClient(SnpConnect pHadoopDataServer, Properties pConfProps) throws IOException {
    // The server is validated first, so a null argument fails with IllegalArgumentException before
    // getHadoopNameNodeUri is called on it.
    setHadoopDataServer(pHadoopDataServer);
    setNameNodeURI(pHadoopDataServer.getHadoopNameNodeUri());
    mHadoopUser = pHadoopDataServer.getUserName();
    
    //create HDFS config    
    mHadoopConfig = new Configuration();
    // Caller properties are applied before the defaults below, so values given here for
    // fs.hdfs.impl or fs.file.impl win; String.valueOf stores non-string keys and values in text
    // form.
    if (pConfProps != null) {
        for (Map.Entry e : pConfProps.entrySet()) {
            mHadoopConfig.set(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
        }
    }
    if (null == mHadoopConfig.get("fs.hdfs.impl")) {
      mHadoopConfig.set("fs.hdfs.impl", DistributedFileSystem.class.getName());
    }
    if (null == mHadoopConfig.get("fs.file.impl")) {
      mHadoopConfig.set("fs.file.impl", LocalFileSystem.class.getName());
    }
    
    // Always overwritten with the data server's URI, even if pConfProps set it;
    // FileSystem.getDefaultUri reads it back below as the URI to connect to.
    mHadoopConfig.set("fs.defaultFS", getNameNodeURI());

    try
    {
      //logging in/out user credential are static in hadoop common/hdfs API, need sync 
      synchronized ( UserGroupInformation.class)
      {

        final String SIMPLE_AUTH = "simple";
        final String KERBEROS_AUTH = "kerberos";
        // Read before the branches because the anonymous Callables below need an effectively final
        // URI to capture.
        final URI uri = FileSystem.getDefaultUri(mHadoopConfig);

        // Only "SA", "KP", "KC" and a blank code are handled; any other code leaves mFS null and
        // mLoginContext unset.
        String authMethod = mHadoopDataServer.getAuthenMethod();
        if ("SA".equals(authMethod))
        {
          // override config ...
          mHadoopConfig.set("hadoop.security.authentication", SIMPLE_AUTH);
          setUgiConfiguration(mHadoopConfig);
          // The three-argument FileSystem.get opens the file system as the remote user mHadoopUser
          // without any Kerberos login.
          mFS = FileSystem.get(uri, mHadoopConfig, mHadoopUser);
        }
        else if ("KP".equals(authMethod))
        {
          mHadoopConfig.set("hadoop.security.authentication", KERBEROS_AUTH);
          mLoginContext = null;
          try
          {
            // A login failure is logged and rethrown; the outer catch then wraps the checked
            // LoginException in a RuntimeException.
            mLoginContext = OdiHadoopKerberosAuthenticator.getLoginContext(mHadoopDataServer);
          }
          catch (LoginException ex)
          {
            AgentLogger.log(Level.FINE, 
                "Unable to log in using Hadoop DS user/password.\n" + AgentLogger.getShortTrace(ex), 
                ex);
            throw ex;
          }
          setUgiConfiguration(mHadoopConfig);
          // The FileSystem is obtained inside doAs, so it is bound to the Kerberos identity of the
          // new login context.
          mFS = doInLoginContextUgi(new Callable<FileSystem>() {
            @Override
            public FileSystem call() throws IOException {
              return FileSystem.get(uri, mHadoopConfig);
            }
          });
        }
        else if ("KC".equals(authMethod))
        {
          // override config ...
          mHadoopConfig.set("hadoop.security.authentication", KERBEROS_AUTH);
          // get ticket cache path ...
          String ticketCache = mHadoopConfig.get("hadoop.security.kerberos.ticket.cache.path");
          // Ticket cache resolution order: the configured path first, then the KRB5CCNAME
          // environment variable, which is also written back into the config; if neither is set,
          // null is passed to the login.
          if (null == ticketCache && null != System.getenv("KRB5CCNAME"))
          {
            ticketCache = System.getenv("KRB5CCNAME");
            mHadoopConfig.set("hadoop.security.kerberos.ticket.cache.path", ticketCache);
          }
          // login using that approach
          mLoginContext = null;
          try
          {
            mLoginContext = OdiHadoopKerberosAuthenticator.getLoginContext(mHadoopDataServer, ticketCache); 
          }
          catch (LoginException ex)
          {
            AgentLogger.log(Level.FINE, 
                "Unable to log in using Hadoop DS ticket cache.\n" + AgentLogger.getShortTrace(ex), 
                ex);
            throw ex;
          }
          // Unlike the other branches, this only sets the configuration and does not reset the UGI
          // login user first.
          UserGroupInformation.setConfiguration(mHadoopConfig);
          mFS = doInLoginContextUgi(new Callable<FileSystem>() {
            @Override
            public FileSystem call() throws IOException {
              return FileSystem.get(uri, mHadoopConfig);
            }
          });
        }
        else if (SnpsStringTools.isEmptyOrBlank(authMethod))
        {
          // check user/password from Hadoop DS ...
          if (OdiHadoopKerberosAuthenticator.isNullOrBlankPassword(mHadoopDataServer))
          {
            // no explicit user/password was given, assume simple authentication 
            mHadoopConfig.set("hadoop.security.authentication", SIMPLE_AUTH);
            setUgiConfiguration(mHadoopConfig);
            mFS = FileSystem.get(uri, mHadoopConfig, mHadoopUser);
          }
          else
          {
            // use explicit user/password from Hadoop DS to authenticate/login
            if (SIMPLE_AUTH.equalsIgnoreCase(mHadoopConfig.get("hadoop.security.authentication")))
            {
              // cannot do Kerberos CC still ...
              setUgiConfiguration(mHadoopConfig);
              mFS = FileSystem.get(uri, mHadoopConfig, mHadoopUser);
            }
            else
            {
              // cluster configured for Kerberos P, so try login with DS info
              mLoginContext = null;
              try
              {
                mLoginContext = OdiHadoopKerberosAuthenticator.getLoginContext(mHadoopDataServer); 
              }
              catch (LoginException ex)
              {
                // Here a failed login is only logged; mLoginContext stays null, so
                // doInLoginContextUgi opens the FileSystem in whatever login context the process
                // already has.
                AgentLogger.log(Level.FINE, 
                    "Unable to log in using Hadoop DS user/password.  Fall back to execute in current login context.\n" 
                        + AgentLogger.getShortTrace(ex), 
                    ex);
              }
              setUgiConfiguration(mHadoopConfig);
              mFS = doInLoginContextUgi(new Callable<FileSystem>() {
                @Override
                public FileSystem call() throws IOException {
                  return FileSystem.get(uri, mHadoopConfig);
                }
              });
            }
          }
        }
        
      }
    }
    catch (Throwable ex)
    {
      // IOException, Error and RuntimeException pass through unchanged, InterruptedException
      // becomes an IOException, and any other checked exception, such as the LoginException from
      // the KP and KC branches, is wrapped in a RuntimeException so the constructor keeps its
      // declared IOException.
      AgentLogger.severe(ex, ex.getLocalizedMessage());
      // normalize the exception
      if (ex instanceof IOException)
        throw (IOException)ex;
      else if (ex instanceof Error)
        throw (Error)ex;
      else if (ex instanceof RuntimeException)
        throw (RuntimeException)ex;
      else if (ex instanceof InterruptedException)
        throw new IOException(ex);
      else
        throw new RuntimeException(ex);
    }
  }

  /**
   * Called only inside the constructor's block synchronized on UserGroupInformation.class, because
   * both calls change UGI state shared by the whole JVM.
   */
  private static void setUgiConfiguration(Configuration pConf)
  {
    // use 'null' to recreate login user in UGI, use this client's local config
    UserGroupInformation.setLoginUser(null);
    UserGroupInformation.setConfiguration(pConf);
  }

  /**
   * Runs the callable as the UGI for mLoginContext's Subject, or directly when
   * getUgiFromLoginContextSubject returns null. IOExceptions are rethrown as is; any other
   * exception, including one from doAs or from the reflective lookup, is wrapped in an
   * IOException.
   */
  private <T> T doInLoginContextUgi(Callable<T> callable) throws IOException
  {
    try
    {
      UserGroupInformation loginSubjectUgi = 
          getUgiFromLoginContextSubject(mLoginContext);
      if (null == loginSubjectUgi)
      {
        // no cached client-session UGI, just use the current login subject
        return callable.call();
      }
      else 
      {
        return loginSubjectUgi.doAs(new PrivilegedExceptionAction<T>() {
          @Override
          public T run() throws Exception {
            return callable.call();
          }
        });
        
      }
    }
    catch (Exception e)
    {
      if (e instanceof IOException)
        throw (IOException)e;
      else
        throw new IOException(e);
    }
  }
  
  /**
   * Returns null when the lookup was already found unavailable or no login context exists;
   * otherwise calls the static UserGroupInformation.getUGIFromSubject(Subject) by reflection, so
   * the class works whether or not that method exists at runtime.
   */
  private UserGroupInformation getUgiFromLoginContextSubject(LoginContext loginContext) 
     throws Exception
  {
    // re-use the subject of the login context, looked up reflectively
    if (!mGetUgiMethodAvailable)
      return null;
    
    if (null == loginContext) {
      return null;
    }
    
    Method ugi_getUGIFromSubject_method = null;
    try {
      ugi_getUGIFromSubject_method = UserGroupInformation.class.getMethod("getUGIFromSubject", Subject.class);
    }
    catch (NoSuchMethodException ex) {
      // Remembering the failure means the warning is logged once per client rather than on every
      // operation.
      mGetUgiMethodAvailable = false;
      AgentLogger.log(Level.WARNING, 
          "UserGroupInformation.getUGIFromSubject(Subject) method not available for" 
          + " multiple Kerberos principals authentication." 
          + "  Fall back to use Kerberos principal in login environment.", 
          ex);
      return null;
    }
    
    try {      
      // The method is static, so the invoke target is null.
      return (UserGroupInformation)ugi_getUGIFromSubject_method.invoke(null, loginContext.getSubject());
    }
    catch (Exception e) {
      Throwable cause = e;
      // An InvocationTargetException is unwrapped so callers see the exception thrown by
      // getUGIFromSubject itself; a non-Exception cause is wrapped.
      if (e instanceof InvocationTargetException)
        cause = e.getCause();
      if (cause instanceof Exception)
        throw (Exception)cause;
      else
        throw new Exception(cause);
    }
  }
  
  /**
   * Hadoop file system name node URI.
   * 
   * @return the mNameNodeURI
   */
  public String getNameNodeURI() {
    return mNameNodeURI;
  }

  /**
   * Sets Hadoop file system name node URI.
   * 
   * @param pNameNodeURI Hadoop file system name node URI
   * 
   * @throws IllegalArgumentException {@code pNameNodeURI} is {@code null}
   */
  private void setNameNodeURI(String pNameNodeURI) {
    // The URI is required because the constructor stores it as fs.defaultFS.
    if (null == pNameNodeURI)
      throw new IllegalArgumentException("NameNode URI cannot be null");
    mNameNodeURI = pNameNodeURI;
  }


  /**
   * Reference to Hadoop Data Server in ODI repository 
   * 
   * @param pHadoopDataServer the mHadoopDataServer to set
   */
  private void setHadoopDataServer(SnpConnect pHadoopDataServer) {
    if (null != pHadoopDataServer)
    {
      // Rejects a server whose connect type is not contained in "H", and one with a blank
      // classpath, before the record is stored.
      if (!"H".contains(pHadoopDataServer.getConnectType()))
        throw new IllegalArgumentException("Only Hadoop data server type is supported");
      
      if (SnpsStringTools.isEmptyOrBlank(pHadoopDataServer.getClasspath()))
          throw new IllegalArgumentException("Hadoop data server classpath cannot be empty");  
      mHadoopDataServer = pHadoopDataServer;
    }
    else
      throw new IllegalArgumentException("Hadoop data server cannot be null");
  }

  /**
   * Provides access to the Hadoop configuration object associated
   * with this client instance
   * 
   * @return Hadoop configuration object associated with this client
   */
  private Configuration getHadoopConfig() {
    return mHadoopConfig;
  }


  /**
   * Provides access to the HDFS file system associated with this client instance
   * 
   * @return HDFS file system associated with this client
   */
  FileSystem getHDFSFileSystem() {
    // Every do* method reaches the file system through this accessor, so they all share the one
    // instance opened in the constructor.
    return mFS;
  }


  
  /* ##########################################################
   * Function to list data from remote HDFS system   
   * ##########################################################
   */
  
  /**
   * Get a directory listing for an HDFS URI
   * 
   * @param pRemoteHDFSDirectoryPath URI of directory to get listing for
   * @param pRecursive Boolean flag to indicate if a recursive listing needs to be fetched
   * @return List of strings representing the entries in the requested directory 
   * 
   * @throws IOException HDFS IO exception if any
   */
  @Override
  public List<String> listHDFSDir(final String pRemoteHDFSDirectoryPath, 
                                  final boolean pRecursive) 
      throws IOException
  {
    // Same pattern as the other public operations: the real work is in the matching do* method,
    // run through doInLoginContextUgi.
    return doInLoginContextUgi(new Callable<List<String>>(){
      @Override
      public List<String> call() throws IOException {
        return doListHDFSDir(pRemoteHDFSDirectoryPath, pRecursive);
      }
    });
  }
  private List<String> doListHDFSDir(final String pRemoteHDFSDirectoryPath, 
                                     final boolean pRecursive) 
      throws IOException
  {
    String pathStr;
    List<String> list = new ArrayList<String>();
    FileSystem fs = getHDFSFileSystem();
    // Only the immediate children are listed here; depth comes from the recursive call below.
    FileStatus[] files = fs.listStatus(new Path(pRemoteHDFSDirectoryPath));
    for (FileStatus file : files)
    {
      pathStr = file.getPath().toString();
      // Directories get a trailing "/" so callers can tell them from files. The recursive call
      // goes through the public listHDFSDir, so each level re-enters doInLoginContextUgi, and each
      // directory entry is followed at once by its contents: for /d holding dir s (with file y)
      // and file x, listed in that order, the result is ".../d/s/", ".../d/s/y", ".../d/x".
      if (file.isDirectory())
      { 
        list.add(pathStr + "/");
        if (pRecursive)
          list.addAll(listHDFSDir(pathStr, true));
      }
      else
      {
        list.add(pathStr);
      }
    }
    
    return list;
  }

  /* ##########################################################
   * Callback functions to push data to remote HDFS system   
   * ##########################################################
   */
  
  /**
   * Copies a local file to a remote HDFS system
   * 
   * @param pLocalFilePath File path in local system to copy
   * @param pRemoteHDFSDirectory The HDFS URI where the file will be copied to 
   * @param pDeleteLocalFile Boolean flag set to true if the local file needs to be deleted after transfer 
   * @param pCreateParentFolder Boolean flag set to true if the parent folder in the target system 
   *                            needs to be created if it does not already exist
   *                            
   * @param pOverwrite Boolean flag which when true does not throw error if file already exists
   * 
   * @throws IOException HDFS IO exception if any
   * @throws FileNotFoundException Source file does not exist in local system
   */
  @Override
  public void copyFileFromLocal(final String pLocalFilePath,
                                final String pRemoteHDFSDirectory, 
                                final boolean pDeleteLocalFile,
                                final boolean pCreateParentFolder,
                                final boolean pOverwrite) 
    throws IOException, FileNotFoundException
  {
    doInLoginContextUgi(new Callable<Object>(){
      @Override
      public Object call() throws IOException {
        doCopyFileFromLocal(pLocalFilePath, pRemoteHDFSDirectory, pDeleteLocalFile, pCreateParentFolder, pOverwrite);
        // Callable must return a value, so void operations return null.
        return null;
      }
    });
  }
  private void doCopyFileFromLocal(final String pLocalFilePath,
                                   final String pRemoteHDFSDirectory, 
                                   final boolean pDeleteLocalFile,
                                   final boolean pCreateParentFolder,
                                   final boolean pOverwrite) 
      throws IOException, FileNotFoundException
  {
    // do basic sanity checks for params
    final File localFile = new File(pLocalFilePath);
    final Path remoteHDFSDir = new Path(pRemoteHDFSDirectory);
    // Remote existence is checked once here and reused for both the error and the mkdirs decision
    // below.
    final boolean remoteFolderExists = getHDFSFileSystem().exists(remoteHDFSDir);
    if (!localFile.exists() && localFile.isDirectory())
      throw new IllegalArgumentException("pLocalFilePath is either a directory or the file does not exist");
    // Without permission to create the folder, a missing destination fails before any copy starts.
    if (!remoteFolderExists && !pCreateParentFolder)
      throw new IllegalArgumentException("pRemoteHDFSDirectory does not exist and pCreateParentFolder is set to false");    
    
    //create the destination folder if requested
    if (!remoteFolderExists && pCreateParentFolder)
      getHDFSFileSystem().mkdirs(remoteHDFSDir);
    
    // File will not be copied if it already exists and pOverwrite false is set.
    try 
    {
       // Arguments are (deleteSource, overwrite, source, destination); the local file is removed
       // only after a successful copy when pDeleteLocalFile is true.
       getHDFSFileSystem().copyFromLocalFile(pDeleteLocalFile, pOverwrite, new Path(pLocalFilePath), new Path(pRemoteHDFSDirectory));
    }catch(IOException e){
       // The already-exists case is recognized only from the message text and only when overwrite
       // was off; it is rethrown as a RuntimeException, outside the declared IOException, and
       // every other IOException is rethrown unchanged.
       if (e.getMessage().contains("already exists") && !pOverwrite) 
       {
         mHDFSLog.log(Level.SEVERE, "pOverwrite is set to false and file already present");
         throw new RuntimeException("File already present in remote HDFS. Rerun with overwrite flag set to true.");
       } else {
         throw e;
       }
    }
  }

  @Override
  public void copyDirFromLocal(final String pLocalDirectoryPath, 
                               final String pRemoteHDFSDirectory, 
                               final boolean pDeleteLocalDirectory,
                               final boolean pOverwriteRemoteDir)
      throws IOException {
    // This overload fixes failIfOverWriteRemoteDirFalse to true, the strict mode of
    // doCopyDirFromLocal.
    doInLoginContextUgi(new Callable<Object>() {
      @Override
      public Object call() throws IOException {
        doCopyDirFromLocal(pLocalDirectoryPath, pRemoteHDFSDirectory, 
            pDeleteLocalDirectory, pOverwriteRemoteDir, true);
        return null;
      }
    });
    
  }
  
  @Override
  public void copyDirFromLocal(final String pLocalDirectoryPath, 
                               final String pRemoteHDFSDirectory, 
                               final boolean pDeleteLocalDirectory,
                               final boolean pOverwriteRemoteDir,
                               final boolean failIfOverWriteRemoteDirFalse)
          throws IOException {
        doInLoginContextUgi(new Callable<Object>() {
          @Override
          public Object call() throws IOException {
            doCopyDirFromLocal(pLocalDirectoryPath, pRemoteHDFSDirectory, 
                pDeleteLocalDirectory, pOverwriteRemoteDir, failIfOverWriteRemoteDirFalse);
            return null;
          }
        });
        
      }
  
  /**
   * The last flag chooses what is checked: true checks the remote directory itself, false checks
   * the child named after the local directory.
   */
  private void doCopyDirFromLocal(final String pLocalDirectoryPath, 
                                  final String pRemoteHDFSDirectory, 
                                  final boolean pDeleteLocalDirectory,
                                  final boolean pOverwriteRemoteDir,
                                  final boolean failIfOverWriteRemoteDirFalse)
      throws IOException {

    //step 0 do basic sanity checks for params
    File localDirectory = new File(pLocalDirectoryPath);   
    // The path must have text and name an existing local directory; both failures are reported as
    // IOException.
    if(!SnpsStringTools.hasText(pLocalDirectoryPath))
      throw new IOException("Local directory path cannot be empty or null");
    if(!localDirectory.isDirectory()) 
      throw new IOException("Local directory path is not a directory");
    
    //step1 if overwrite is set to false and the remote directory exists please throw exception
    //step 2 if overwrite is set to true and remote directory exists delete the content before loading
    //step 3 If the remote directory does not exist create it irrespective of overwrite flag and then upload the contents   
    if(failIfOverWriteRemoteDirFalse) {
       // The public helpers called here, checkIfHDFSPathExists, removeRemoteDir and makeRemoteDir,
       // each re-enter doInLoginContextUgi. With overwrite on, an existing target is deleted and
       // recreated empty before the copy.
       if(checkIfHDFSPathExists(pRemoteHDFSDirectory) && !pOverwriteRemoteDir) 
          throw new IOException("Remote directory already exists and overwrite flag is set to false. Please set the overwrite flag to true.");
       if(checkIfHDFSPathExists(pRemoteHDFSDirectory) && pOverwriteRemoteDir)
       {
          removeRemoteDir(pRemoteHDFSDirectory, true);
          makeRemoteDir(pRemoteHDFSDirectory);
        }
       // Copies from the local file system to mFS with the client's Configuration; the source is
       // deleted afterwards only when pDeleteLocalDirectory is true.
       FileUtil.copy(FileSystem.getLocal(new Configuration()),new Path(localDirectory.getAbsolutePath()),getHDFSFileSystem(), new Path(pRemoteHDFSDirectory), pDeleteLocalDirectory, pOverwriteRemoteDir, getHadoopConfig());       
    }
    else {
       // Lenient mode checks the child named after the local directory: for local /tmp/data and
       // remote /in it checks /in/data. If that exists and overwrite is off, nothing is copied and
       // no error is raised.
       if(checkIfHDFSPathExists(pRemoteHDFSDirectory+"/"+localDirectory.getName())) {
          if(pOverwriteRemoteDir) {
             // The existing child is removed recursively first so the copy starts from an empty
             // target.
             removeRemoteDir(pRemoteHDFSDirectory+"/"+localDirectory.getName(), true);
             FileUtil.copy(FileSystem.getLocal(new Configuration()),new Path(localDirectory.getAbsolutePath()),getHDFSFileSystem(), new Path(pRemoteHDFSDirectory), pDeleteLocalDirectory, pOverwriteRemoteDir, getHadoopConfig());
          }
        } else {
          FileUtil.copy(FileSystem.getLocal(new Configuration()),new Path(localDirectory.getAbsolutePath()),getHDFSFileSystem(), new Path(pRemoteHDFSDirectory), pDeleteLocalDirectory, pOverwriteRemoteDir, getHadoopConfig());
          }
        }
  } 
  
  @Override
  public boolean checkIfHDFSPathExists(final String pRemoteHDFSURI)
  {
    try {
      // doCheckIfHDFSPathExists swallows IO errors, so IOExceptions reaching here come from
      // doInLoginContextUgi and are rethrown unchecked to keep the boolean signature.
      Boolean exists = 
              doInLoginContextUgi(new Callable<Boolean>(){
                @Override
                public Boolean call() {
                  return doCheckIfHDFSPathExists(pRemoteHDFSURI);
                }
              });
      return exists.booleanValue();
    }
    catch (IOException ex) {
      throw new RuntimeException(ex);
    }
  }
  private boolean doCheckIfHDFSPathExists(String pRemoteHDFSURI)
  {
    Boolean exists = false;
    try {
      exists = getHDFSFileSystem().exists(new Path(pRemoteHDFSURI));
    }
    catch (IOException e) {
      // A failed lookup is logged at WARNING and reported as false, so callers cannot tell it from
      // a missing path.
      mHDFSLog.log(Level.WARNING, e.getLocalizedMessage(), e);
    }
    return exists;
  }
  
  //TODO should this return the created dir ref
  @Override
  public void makeRemoteDir(final String pNewRemoteHDFSdirectoryPath)
                             throws IOException
  {
    doInLoginContextUgi(new Callable<Object>() {
      @Override
      public Object call() throws IOException { 
        doMakeRemoteDir(pNewRemoteHDFSdirectoryPath);
        return null;
      }
    });
  }
  private void doMakeRemoteDir(String pNewRemoteHDFSdirectoryPath)
                             throws IOException
  {
    // Strict: an existing path is rejected with IllegalArgumentException, while mkdirs creates any
    // missing parents.
    Path remoteHDFSDir = new Path(pNewRemoteHDFSdirectoryPath);
    if (getHDFSFileSystem().exists(remoteHDFSDir))
      throw new IllegalArgumentException("Directory path already exists");
    getHDFSFileSystem().mkdirs(remoteHDFSDir);
  }

  /**
   * Implementation, for hdfs target support.
   * {@inheritDoc}
   */
  @Override
  public OutputStream makeRemoteDir(final String pNewRemoteHDFSdirectoryPath, final boolean pOverwrite)
                                    throws IOException
  {
    return doInLoginContextUgi(new Callable<OutputStream>() {
      @Override
      public OutputStream call() throws IOException  {   
        return doMakeRemoteDir(pNewRemoteHDFSdirectoryPath, pOverwrite);
      }
    });
  }
  /**
   * Creates a file, not a directory, at the given path and returns its open output stream, which
   * the caller must close; an existing path is rejected unless pOverwrite is true.
   */
  private OutputStream doMakeRemoteDir(String pNewRemoteHDFSdirectoryPath, boolean pOverwrite)
                                    throws IOException
  {
    Path remoteHDFSDir = new Path(pNewRemoteHDFSdirectoryPath);
    if (getHDFSFileSystem().exists(remoteHDFSDir) && !pOverwrite )
      throw new IllegalArgumentException("Directory path already exists");
    // 4 * 1024 gives a 4096-byte write buffer, and pOverwrite lets create replace an existing
    // file.
    return getHDFSFileSystem().create(remoteHDFSDir, pOverwrite, 4 * 1024);
  }

  @Override
  public void removeRemoteDir(final String pExistingRemoteHDFSDirectory, final boolean pRecursive) 
                              throws IOException
  {
    doInLoginContextUgi(new Callable<Object>() {
      @Override
      public Object call() throws IOException { 
        doRemoveRemoteDir(pExistingRemoteHDFSDirectory, pRecursive);
        return null;
      }
    });
  }
  private void doRemoveRemoteDir(String pExistingRemoteHDFSDirectory, 
                                  boolean pRecursive) 
                          throws IOException
  {
    // The path must exist, and a directory is only deleted when pRecursive is true; a file is
    // deleted whatever the flag.
    Path remoteHDFSDirPath = new Path(pExistingRemoteHDFSDirectory);
    if (!getHDFSFileSystem().exists(remoteHDFSDirPath))
      throw new IllegalArgumentException("Directory path specified does not exist");
    if (getHDFSFileSystem().isDirectory(remoteHDFSDirPath) && !pRecursive)
      throw new IllegalArgumentException("Recursive flag need to be set to true for directory");
    getHDFSFileSystem().delete(remoteHDFSDirPath, pRecursive);
  }

  @Override
  public boolean isDirectory(final String destDir) 
    throws IOException
  {
    // The Boolean from the callable is unboxed here; an IOException from isDirectory propagates.
    return doInLoginContextUgi(new Callable<Boolean>() {
      @Override
      public Boolean call() throws IOException {
        return doIsDirectory(destDir);
      }
    }).booleanValue();
  }
  private boolean doIsDirectory(String destDir) 
    throws IOException
  {
    return getHDFSFileSystem().isDirectory(new Path(destDir));
  }

  @Override
  public OutputStream getOutputStream(final String destFile, final boolean append) throws IOException
  {
    return doInLoginContextUgi(new Callable<OutputStream>() {
      @Override
      public OutputStream call() throws IOException {
        return doGetOutputStream(destFile, append);
      }
    });
  }
  private OutputStream doGetOutputStream(String destFile, boolean append) throws IOException
  {
    FileSystem fs = getHDFSFileSystem();
    OutputStream out = null;
    Path destPath = new Path(destFile);
    // Appends only when asked and the file exists; otherwise the single-argument create makes the
    // file, replacing an existing one. The buffer size comes from io.file.buffer.size, defaulting
    // to 4096, with no progress callback.
    if (append && fs.exists(destPath))
      out = fs.append(destPath, fs.getConf().getInt("io.file.buffer.size", 4096), null);
    else
      out = fs.create(destPath);
    return out;
  }

  @Override
  public InputStream getInputStream(final String inputFile) throws IOException
  {
    return doInLoginContextUgi(new Callable<InputStream>() {
      @Override
      public InputStream call() throws IOException {
        return doGetInputStream(inputFile);
      }
    });
  }
  private InputStream doGetInputStream(String inputFile) throws IOException
  {
    FileSystem fs = getHDFSFileSystem();
    InputStream in = null;
    Path inputPath = new Path(inputFile);
    // A missing file yields null rather than an exception, so callers must check the result before
    // reading.
    if (fs.exists(inputPath))
      in = fs.open(inputPath, fs.getConf().getInt("io.file.buffer.size", 4096));
    return in;
  }

  @Override
  public Long getLength(final String path) throws IOException
  {
    return doInLoginContextUgi(new Callable<Long>() {
      @Override
      public Long call() throws IOException {
        return doGetLength(path);
      }
    });
  }
  private Long doGetLength(String path) throws IOException
  {
    FileSystem fs = getHDFSFileSystem();
    Path inputPath = new Path(path);
    // The content summary length is the total byte count of a file, or of all files under a
    // directory.
    return fs.getContentSummary(inputPath).getLength();
  }

  @Override
  public void mkdir(final String dir) throws IOException
  {
    doInLoginContextUgi(new Callable<Object>() {
      @Override
      public Object call() throws IOException {
        doMkdir(dir);
        return null;
      }
    });
  }
  private void doMkdir(String dir) throws IOException
  {
    Path dirpath = new Path(dir);
    // Unlike makeRemoteDir, an existing directory is not an error here, and missing parents are
    // created.
    getHDFSFileSystem().mkdirs(dirpath);
  }

  @Override
  public void put(final String fromLocalPath, final String toFsPath) throws IOException
  {
    doInLoginContextUgi(new Callable<Object>() {
      @Override
      public Object call() throws IOException {
        doPut(fromLocalPath, toFsPath);
        return null;
      }
    });
  }
  private void doPut(String fromLocalPath, String toFsPath) throws IOException
  {
    // The two-argument overload copies without deleting the local source.
    getHDFSFileSystem().copyFromLocalFile(new Path(fromLocalPath), new Path(toFsPath));
  }

  @Override
  public void get(final String fromFsPath, final String toLocalPath) throws IOException
  {
    doInLoginContextUgi(new Callable<Object>() {
      @Override
      public Object call() throws IOException {
        doGet(fromFsPath, toLocalPath);
        return null;
      }
    });
  }
  private void doGet(String fromFsPath, String toLocalPath) throws IOException
  {
    // Arguments are (deleteSource=false, source, destination, useRawLocalFileSystem=true); the raw
    // local file system writes the copy without checksum side files.
    getHDFSFileSystem().copyToLocalFile(false, new Path(fromFsPath), new Path(toLocalPath), true);
  }

  @Override
  public void deleteTool(final String dir, final String file, final boolean caseSensitive,
                         final boolean isNoFileError, final Date fromDate, final Date toDate)
            throws IOException, SnpsInvalidValueException {
     
    // A one-element array lets the anonymous Callable, whose call() declares only IOException,
    // pass the checked SnpsInvalidValueException out; it is rethrown after doInLoginContextUgi
    // returns.
    final SnpsInvalidValueException[] invalidValueEx = {null};
    doInLoginContextUgi(new Callable<Object>() {
        @Override
        public Object call() throws IOException {
          try {
            doDeleteTool(dir, file, caseSensitive, isNoFileError, fromDate, toDate);
          } catch (SnpsInvalidValueException e) {
            invalidValueEx[0] = e;
          }
          return null;
        }
      });
    
    if (invalidValueEx[0] != null) {
      throw invalidValueEx[0];
    }
  }
  private void doDeleteTool(String dir, String file, boolean caseSensitive,
                          boolean isNoFileError, Date fromDate, Date toDate) 
          throws IOException, SnpsInvalidValueException {
    try {
      FileStatus[] arrayStatus = null;
      FileSystem fs = getHDFSFileSystem();
      // With dir set, file is ignored and the directory itself is deleted as a whole. A path that
      // is missing or not a directory is an error only when isNoFileError is true; otherwise
      // nothing happens.
      if(dir!=null) {
        Path dirPath = new Path(dir);
        if(!fs.isDirectory(dirPath)) {          
          if(isNoFileError)
            throw new SnpsInvalidValueException(SnpsFunctionBase.buildErrorMessage("filecopy_srcdir_does_not_exists", dir));
          else
            return;
        }
        arrayStatus = new FileStatus[]{fs.getFileStatus(dirPath)};
      }
      else {
        try {
          // globStatus returns null when a path without wildcards does not exist; that is turned
          // into FileNotFoundException so both cases share the isNoFileError handling. A glob that
          // matches nothing gives an empty array, and nothing is deleted.
          arrayStatus = fs.globStatus(new Path(file));
          if (null == arrayStatus) {
            throw new FileNotFoundException();
          }
        }
        catch (FileNotFoundException fe) {
          if (isNoFileError) {
            throw new SnpsInvalidValueException(SnpsFunctionBase.buildErrorMessage("file_copy_srcfile_does_not_exists", file));
          }
          else {
            return;
          }
        }
      }
      // now pass the FileStatus[] array to the function to delete the files
      delete(arrayStatus);
    } catch (IOException e) {
      // IOException and SnpsInvalidValueException pass through unchanged; any other exception,
      // such as a runtime error from the file system, is wrapped in an IOException.
      throw e;
    } catch (SnpsInvalidValueException e) {
      throw e;
    } catch (Exception e) {
      throw new IOException(e);
    } 
  }
  
  /**
   * Each path is deleted recursively, and a failure does not stop the loop; all failure messages
   * are joined with newlines into one IOException thrown after every path has been tried.
   */
  private void delete(FileStatus[] arrayStatus) throws IOException {
    boolean gotException = false;
    StringBuffer exceptions = new StringBuffer();
    final Path[] paths = FileUtil.stat2Paths(arrayStatus);
    for (Path path : paths) {
      try {
        getHDFSFileSystem().delete(path, true);
      } 
      catch (IOException e) {
        gotException = true;
        exceptions.append(e.getMessage());
        exceptions.append("\n");
      }
    }
    if (gotException) {
      throw new IOException(exceptions.toString());
    }
  }

  /**
   * function facilitates  movement of files from local filesystem to HDFS
   * all parameters cannot be null except file_names_filter
   * @param local_dir
   * @param hdfs_dir
   * @param file_names_filter
   * @param overwriteFlag
   * @param allFiles
   * @throws OdiHDFSException
   */
  
  @Override
  public Map<String, String> uploadFromLocalToHDFS(String local_dir, String hdfs_dir, String file_names_filter, boolean overwriteFlag, Map<String, String> allFiles) throws OdiHDFSException {
    // Passes this client to the helper and returns the map the helper returns, which may differ
    // from the allFiles argument.
    OdiHDFSClientHelper helper = new OdiHDFSClientHelper();
    allFiles = helper.uploadFromLocalToHDFS(this, local_dir, hdfs_dir, file_names_filter, overwriteFlag, allFiles);
    return allFiles;
  }
  /**
   * function facilitates  movement of files from HDFS to local filesystem
   * all parameters cannot be null except file_names_filter
   * @param local_dir
   * @param hdfs_dir
   * @param file_names_filter
   * @param overwriteFlag
   * @throws OdiHDFSException
   */
  @Override
  public void downloadFromHDFSToLocal(String local_dir, String hdfs_dir, String file_names_filter, boolean overwriteFlag) throws OdiHDFSException {

    // The helper does the transfer through this client; its failures arrive as OdiHDFSException.
    OdiHDFSClientHelper helper = new OdiHDFSClientHelper();
    helper.downloadFromHDFSToLocal(this,local_dir, hdfs_dir, file_names_filter, overwriteFlag);
  }

  /**
  * Get a directory listing for an HDFS URI
  * 
  * @param directoryPath URI of directory to get listing for
  * @param file_filter '|' separated list of filters
  * @return List of strings representing the matching entries in the requested directory 
  * @throws IOException HDFS IO exception if any
  */
@Override
public List<String> listHDFSFilesOrDirBasedOnFilter(String directoryPath,String file_filter) throws FileNotFoundException, IllegalArgumentException, IOException
{
  // This method and getLastModified call mFS directly, without doInLoginContextUgi, so they run in
  // the caller's security context.
  String pathStr;
  List<String> list = new ArrayList<String>();
  FileSystem fs = getHDFSFileSystem();
  // The filter is split on "|" and each part trimmed: "*.csv | *.txt" gives "*.csv" and "*.txt".
  // Each part makes its own listStatus call, so results are grouped by filter and an entry
  // matching two filters appears twice.
  String[] filter_split = file_filter.split("\\|");
  for(String filter:filter_split)
  {
    filter=filter.trim();
  FileStatus[] files = fs.listStatus(new Path(directoryPath),new OdiHDFSPathFilter(filter));
  for (FileStatus file : files)
  {
    pathStr = file.getPath().toString();
    if (file.isDirectory())
    { 
      // Directories get a trailing "/", as in doListHDFSDir, but are not descended into.
      list.add(pathStr + "/");
      }
    else
    {
      list.add(pathStr);
    }
  }
}
  return list;
}

@Override
public long getLastModified(String filePath) throws IOException {
  
  FileSystem fs = getHDFSFileSystem();
  Path hdfsFilePath = new Path(filePath);
  // getFileStatus throws FileNotFoundException for a missing path; the result is the modification
  // time in milliseconds since the epoch.
  FileStatus fileStat = fs.getFileStatus(hdfsFilePath);
  return fileStat.getModificationTime();  
}

@Override
public void validateHDFSPath(String hdfsfilePath) throws OdiHDFSException {
  // A blank path fails first; otherwise existence is checked through checkIfHDFSPathExists, which
  // also reports false when the lookup itself failed, so an IO error ends as HDFS_DIR_NOT_EXISTS.
  if (StringUtils.isBlank(hdfsfilePath))
  {
    //mandatory parameter
    throw new OdiHDFSException(Messages.MANDATORY_FIELD, hdfsfilePath);    
  }
  //Validate to check if the path exists in HDFS
  else if(!checkIfHDFSPathExists(hdfsfilePath))
  {
    //HDFS path does not exists
    throw new OdiHDFSException(Messages.HDFS_DIR_NOT_EXISTS, hdfsfilePath);
  }  
}
}
