/*
 * Manages one Hadoop data server for Oozie-based execution: it validates the server's settings,
 * derives an HDFS directory layout from the HDFS root, the master repository id, the work
 * repository and the product version, and deploys, redeploys and deletes artifacts there through
 * an IOdiHDFSClient. Each deployment builds its files in a local temp directory, uploads them and
 * removes the directory in a finally block. Those files are connection properties with
 * AES-encrypted passwords plus a wallet holding the key, a zip of runtime jars, and log-retrieval
 * workflow definitions. Test methods probe the name node, probe the resource manager by reflection
 * on Hadoop classes, and list expected HDFS paths; Oozie operations go through an
 * IRuntimeEngineClient built on each call. Long operations report through
 * MultiPartProgressListener, which maps each phase into a slice of the caller's 0-100 range, and
 * they check for cancellation between steps.
 */
package oracle.odi.runtime.hadoop;

import com.torrorix.core.SnpsInexistantObjectException;
import com.torrorix.dwg.DwgJv;
import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.ICancellableEventCallBack;
import com.torrorix.dwg.ICancellableEventManager;
import com.torrorix.dwg.SQLMasterReposException;
import com.torrorix.dwg.SnpsIsCancelledException;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpAgent;
import com.torrorix.dwg.dbobj.SnpConnect;
import com.torrorix.dwg.dbobj.SnpConnectProp;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.tools.core.SnpsStringTools;
import com.torrorix.tools.task.ISnpsPredictableProgressListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.logging.Level;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import oracle.odi.agent.logging.AgentLogger;
import oracle.odi.core.OdiInstance;
import oracle.odi.core.config.MasterRepositoryDbInfo;
import oracle.odi.core.persistence.IOdiEntityManager;
import oracle.odi.core.persistence.dwgobject.DwgObjectTemplate;
import oracle.odi.core.persistence.dwgobject.IMasterRepositoryDwgObjectCallback;
import oracle.odi.core.security.Authentication;
import oracle.odi.domain.topology.OdiPhysicalAgent;
import oracle.odi.domain.topology.finder.IOdiPhysicalAgentFinder;
import oracle.odi.hdfs.client.api.IOdiHDFSClient;
import oracle.odi.hdfs.client.api.OdiHadoopClasspathHelper;
import oracle.odi.internal.util.ErrorMessageUtils;
import oracle.odi.oozie.util.OdiEncryptionUtil;
import oracle.odi.runtime.oozie.IRuntimeEngineClient;
import oracle.odi.runtime.oozie.OdiOozieCoordinatorJob;
import oracle.odi.runtime.oozie.util.IOdiOozieConstants;
import oracle.odi.runtime.oozie.util.OdiHadoopKerberosAuthenticator;

/**
 * Implements IOdiOozieConstants, which supplies names such as PATH_LOCAL_ODI_CRED_WALLET that are
 * used below without qualification. Path parts are cached lazily in plain fields, and nothing in
 * the class is synchronized.
 */
public class OdiHadoopServerHelper
  implements IOdiOozieConstants
{
  /**
   * These Hadoop class and property names match the string literals that
   * doVerifyRmJobTrackerConnection passes to a Hadoop Configuration, which it reaches only by
   * reflection.
   */
  private static final String HADOOP_CONFIGURATION_CLASSNAME = "org.apache.hadoop.conf.Configuration";
  private static final String HADOOP_MR_JOBCLIENT_CLASSNAME = "org.apache.hadoop.mapred.JobClient";
  private static final String HADOOP_MR_FRAMEWORK_NAME = "mapreduce.framework.name";
  private static final String HADOOP_JOB_TRACKER = "mapred.job.tracker";
  private static final String HADOOP_JOB_TRACKER_2 = "mapreduce.jobtracker.address";
  private static final String YARN_RM_ADDRESS = "yarn.resourcemanager.address";
  private static final String YARN_RM_CLUSTER_ID = "yarn.resourcemanager.cluster-id";
  private static final String YARN_RM_HA_ENABLED = "yarn.resourcemanager.ha.enabled";
  private static final String YARN_RM_HA_IDS = "yarn.resourcemanager.ha.rm-ids";
  private static final String YARN_RM_CONNECT_RETRY_INTERVAL_MS = "yarn.resourcemanager.connect.retry-interval.ms";
  private static final String YARN_RM_CONNECT_MAX_WAIT_MS = "yarn.resourcemanager.connect.max-wait.ms";
  

  /**
   * The value of mapreduce.framework.name that marks a YARN cluster in the resource manager check.
   */
  private static final String YARN_APPLICATION_TYPE = "yarn";
  /**
   * Each path is relative to getMwHome(). collectUserLibJars joins it with File.separator and adds
   * it to the jars uploaded to the userlib directory.
   */
  private static final String[] USERLIB_JAR_LIST = { "odi/sdk/lib/hsqldb.jar" };
  




  /**
   * Ignores every call. Methods use it in place of a null caller listener, so their progress calls
   * need no null checks.
   */
  private static final ISnpsPredictableProgressListener NO_OP_PROGRESS_LISTENER = new ISnpsPredictableProgressListener()
  {
    public void notifyMessage(String pMessage) {}
    


    public void notifyProgress(double pWorkDone) {}
  };
  
  /**
   * Built once in the constructor from the data server. It creates the HDFS client and the runtime
   * engine clients and instantiates Hadoop classes by name.
   */
  private OdiHadoopClasspathHelper mHadoopClasspathHelper;
  /**
   * Every remote file operation goes through this client via getFS(). A failure to create it
   * aborts construction.
   */
  private IOdiHDFSClient mOdiHDFSClient;
  private OdiInstance mOdiInst;
  /**
   * The data server record. Its authentication method drives checkEnvironmentSettings, and it is
   * handed to the classpath helper when building engine clients.
   */
  private SnpConnect mHadoopServer;
  /**
   * These four values have already passed ensureNotEmpty in the constructor, so the getters below
   * return non-blank text.
   */
  private String mHadoopDsName;
  private String mOdiHdfsRootPath;
  private String mHdfsNameNodeUri;
  private String mHadoopJobTrackerUri;
  
  /**
   * Rescales progress reported by a sub-step into one slice of the parent's 0..100 range. Callers
   * call preparePart before each phase and then pass this same listener to that phase.
   */
  public static final class MultiPartProgressListener implements ISnpsPredictableProgressListener
  {
    /**
     * May be null, in which case messages and progress are dropped.
     */
    ISnpsPredictableProgressListener mParent;
    /**
     * Width of the current slice, in percent of the parent range.
     */
    int mPartPercent;
    /**
     * Percent of the parent range already finished before the current slice starts.
     */
    int mCompletedPercent;
    
    public MultiPartProgressListener(ISnpsPredictableProgressListener parent)
    {
      mParent = parent;
    }
    
    /**
     * Must be called before each phase. The values persist until the next call, so a phase that
     * skips it reports into the previous slice.
     */
    public void preparePart(int partPercent, int completedPercent) {
      mPartPercent = partPercent;
      mCompletedPercent = completedPercent;
    }
    
    public void notifyMessage(String pMessage)
    {
      if (mParent != null) {
        mParent.notifyMessage(pMessage);
      }
    }
    
    public void notifyProgress(double pWorkDone)
    {
      if (mParent != null) {
        // For example, part 90 and completed 10 with the sub-step at 50 give 50*90/100+10 = 55; a
        // sub-step at 100 reaches the slice end, 100.
        double parentWorkDone = pWorkDone * mPartPercent / 100.0D + mCompletedPercent;
        mParent.notifyProgress(parentWorkDone);
      }
    }
  }
  

  /**
   * Checks five required fields in order: name, user, HDFS root, name node URI and resource
   * manager URI. The first blank one raises IllegalArgumentException with a localized message. The
   * user name is checked but not stored. The constructor then copies the server's properties and
   * creates the HDFS client.
   */
  public OdiHadoopServerHelper(OdiInstance pOdiInst, SnpConnect pHadoopServer)
    throws Exception
  {
    mOdiInst = pOdiInst;
    mHadoopServer = pHadoopServer;
    mHadoopDsName = ensureNotEmpty(pHadoopServer.getConName(), "agent.hadoop.ds.param.dsname");
    ensureNotEmpty(pHadoopServer.getUserName(), "agent.hadoop.ds.param.username");
    mOdiHdfsRootPath = ensureNotEmpty(pHadoopServer.getHadoopOdiRoot(), "agent.hadoop.ds.param.odi_hdfs_root_dir");
    mHdfsNameNodeUri = ensureNotEmpty(pHadoopServer.getHadoopNameNodeUri(), "agent.hadoop.ds.param.name_node_uri");
    mHadoopJobTrackerUri = ensureNotEmpty(pHadoopServer.getHadoopJobTrackerUri(), "agent.hadoop.ds.param.resource_mgr_uri");
    
    // The list elements are cast to SnpConnectProp. mConnProp already exists here because field
    // initializers run before the constructor body, even though the field is declared at the end
    // of the class.
    for (Object obj : pHadoopServer.getDataServerProperties()) {
      SnpConnectProp connProp = (SnpConnectProp)obj;
      mConnProp.put(connProp.getPropKey(), connProp.getPropValue());
    }
    

    mHadoopClasspathHelper = new OdiHadoopClasspathHelper(pHadoopServer);
    try {
      // Any failure here, including class loading inside the helper, becomes an
      // IllegalArgumentException that names the name node URI and keeps the original cause.
      mOdiHDFSClient = mHadoopClasspathHelper.getOdiHDFSClient(mHadoopServer, null);
    } catch (Exception ex) {
      String msg = ErrorMessageUtils.buildErrorMessage(
        "oracle/odi/agent/logging/agent_logging", "agent.oozie.invalid.hadoop.namenode.error", new Object[] { mHdfsNameNodeUri, ex
        .getLocalizedMessage() });
      throw new IllegalArgumentException(msg, ex);
    }
  }
  



  /**
   * Returns the value unchanged when it has non-blank text. Otherwise it looks up the parameter's
   * display name under pParamDescKey and builds the "value required" error from that name.
   */
  private String ensureNotEmpty(String value, String pParamDescKey)
  {
    if (SnpsStringTools.isEmptyOrBlank(value)) {
      String paramDesc = getAgentMsg(pParamDescKey, new Object[0]);
      String msg = ErrorMessageUtils.buildErrorMessage("oracle/odi/agent/logging/agent_logging", "agent.hadoop.ds.param.value.required.error", new Object[] { paramDesc });
      throw new IllegalArgumentException(msg);
    }
    return value;
  }
  
  public String getHadoopDsName()
  {
    return mHadoopDsName;
  }
  
  public String getOdiHdfsRoot() {
    return mOdiHdfsRootPath;
  }
  
  public String getHdfsNameNodeURI() {
    return mHdfsNameNodeUri;
  }
  
  public String getHadoopJobTrackerURI() {
    return mHadoopJobTrackerUri;
  }
  
  private String mMasterId;
  /**
   * The id is the master repository's timestamp as decimal text, fetched once and then cached.
   * Every path under m_<id> depends on it, so repositories with different timestamps use separate
   * HDFS trees under the same root.
   */
  public String getMasterRepoId() {
    if (mMasterId == null)
    {

      mMasterId = String.valueOf(mOdiInst.getMasterRepository().getRepositoryTimestamp());
    }
    return mMasterId;
  }
  
  /**
   * Rebuilt on each call from cached parts. For example, root "/user/odi" and id 12345 give
   * "/user/odi/m_12345".
   */
  public String getMasterRepoPath() {
    StringBuilder sb = new StringBuilder();
    sb.append(getOdiHdfsRoot()).append("/").append("m_" + getMasterRepoId());
    return sb.toString();
  }
  
  private String mWorkRepoName;
  private String mWorkRepoShortId;
  /**
   * Null while the instance has no work repository. Because null is not cached, the lookup is
   * retried on every call until a work repository is present.
   */
  public String getWorkRepoName() {
    if ((mWorkRepoName == null) && (mOdiInst.getWorkRepository() != null))
      mWorkRepoName = mOdiInst.getWorkRepository().getName();
    return mWorkRepoName;
  }
  
  public String getWorkRepoShortId() {
    if ((mWorkRepoShortId == null) && (mOdiInst.getWorkRepository() != null))
      mWorkRepoShortId = String.valueOf(mOdiInst.getWorkRepository().getShortId());
    return mWorkRepoShortId;
  }
  
  private String mOdiOozieWfRoot;
  /**
   * Layout is <master path>/W/<name cut to 20 chars>_<short id>/OW. For example,
   * "DEVELOPMENT_REPOSITORY_1" with short id 3 gives "DEVELOPMENT_REPOSITO_3". Without a work
   * repository the method returns null and caches nothing, so callers must allow for null.
   */
  public String getOdiOozieWorkflowsRoot() {
    if (mOdiOozieWfRoot == null)
    {


      String workRepoName = getWorkRepoName();
      if (workRepoName != null)
      {
        workRepoName = workRepoName.length() > 20 ? workRepoName.substring(0, 20) : workRepoName;
        workRepoName = workRepoName + "_" + getWorkRepoShortId();
        mOdiOozieWfRoot = MessageFormat.format("{0}/W/{1}/OW", new Object[] { getMasterRepoPath(), workRepoName });
      }
    }
    return mOdiOozieWfRoot;
  }
  
  

  private String mOdiSystemWfRoot;
  
  /**
   * Does not depend on a work repository. The result is <master path>/system/OW, the same
   * directory as getSystemWorkFlowsPath but without the trailing slash.
   */
  public String getOdiSystemWorkflowsRoot()
  {
    if (mOdiSystemWfRoot == null)
    {
      mOdiSystemWfRoot = MessageFormat.format("{0}/system/OW", new Object[] { getMasterRepoPath() });
    }
    return mOdiSystemWfRoot;
  }
  
  private String mOdiVersion;
  /**
   * Takes the product version text and turns every "/" and space into "_", so it can serve as a
   * single path segment in odi_<version>.
   */
  public String getOdiVersion()
  {
    if (mOdiVersion == null) {
      mOdiVersion = DwgJv.getProductVersion().toString().replace("/", "_").replace(" ", "_");
    }
    return mOdiVersion;
  }
  
  /**
   * For example, root "/user/odi" gives "/user/odi/odi_<version>". Runtime jars and userlib live
   * here, shared by every master repository that uses the same HDFS root.
   */
  public String getOdiVersionPath() {
    StringBuilder sb = new StringBuilder();
    sb.append(getOdiHdfsRoot()).append("/").append("odi_" + getOdiVersion());
    return sb.toString();
  }
  
  private String mOdiHome;
  /**
   * The system property oracle.odi.home wins, and the environment variable ORACLE_ODI_HOME is the
   * fallback. If both are blank it throws IllegalArgumentException. The first result is cached, so
   * later changes to either source are ignored.
   */
  public String getOdiHome() {
    if (mOdiHome == null) {
      String odiHome = System.getProperty("oracle.odi.home");
      if (SnpsStringTools.isEmptyOrBlank(odiHome)) {
        odiHome = System.getenv("ORACLE_ODI_HOME");
        
      }
      if (SnpsStringTools.isEmptyOrBlank(odiHome)) {
        String msg = ErrorMessageUtils.buildErrorMessage("oracle/odi/agent/logging/agent_logging", "agent.oozie.missing.oracle.odi.home.prop.and.env.error", new Object[] { "oracle.odi.home", "ORACLE_ODI_HOME" });
        throw new IllegalArgumentException(msg);
      }
      mOdiHome = odiHome;
    }
    return mOdiHome;
  }
  
  private String mMwHome;
  /**
   * The parent directory of getOdiHome(). createOdiRuntimeJarsArtifacts resolves its middleware
   * paths against this directory, which is also the base of its "odi" paths.
   */
  public String getMwHome() {
    if (mMwHome == null) {
      String odiHome = getOdiHome();
      if (odiHome != null) {
        mMwHome = new File(odiHome).getParent();
      }
    }
    return mMwHome;
  }
  





  /**
   * Looks up this data server by name in the master repository and returns the agents whose
   * I_CONNECT equals the server's internal id. The work runs inside an auto-commit template
   * callback.
   */
  public List<SnpAgent> getRelatedOozieEngines()
    throws Exception
  {
    DwgObjectTemplate template = new DwgObjectTemplate(mOdiInst);
    template.setUseAutoCommit(true);
    // doAction may only throw SQLMasterReposException, so any other exception is parked in this
    // one-element array and rethrown after the template returns.
    Exception[] ex = new Exception[1];
    List<SnpAgent> engines = (List)template.execute(new IMasterRepositoryDwgObjectCallback()
    {
      public List<SnpAgent> doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository)
        throws SQLMasterReposException {
        try {
          SnpConnect hadoopDS = SnpConnect.getSnpConnectByName(getHadoopDsName(), pMasterRepository, pMasterRepository, pSecurityToken);
          return SnpAgent.getObjectLst(null, pMasterRepository, pMasterRepository, pSecurityToken, "I_CONNECT = " + hadoopDS
            .getIConnect().getLongValue());
        } catch (Exception e) {
          ex[0] = e;
        }
        return null;
      }
    });
    if (ex[0] != null) throw ex[0];
    return engines;
  }
  









  /**
   * Wraps URISyntaxException in IOException so callers handle a single checked type.
   */
  private URI getURI(String uri)
    throws IOException
  {
    try
    {
      return new URI(uri);
    } catch (URISyntaxException e) {
      throw new IOException(e);
    }
  }
  




  /**
   * Returns the client created in the constructor; no connection is opened here.
   */
  private IOdiHDFSClient getFS()
    throws IOException
  {
    return mOdiHDFSClient;
  }
  










  /**
   * Delegates to the HDFS client and passes the recursive flag through unchanged.
   */
  public List<String> list(String dirPath, boolean recursive)
    throws IOException
  {
    return getFS().listHDFSDir(dirPath, recursive);
  }
  
  /**
   * Lists the workflows root recursively and returns the directory of each workflow.xml found.
   */
  public List<String> getDeployedWorkflows() throws IOException {
    ArrayList<String> workflowPaths = new ArrayList();
    List<String> allPaths = list(getOdiOozieWorkflowsRoot(), true);
    String workflowXmlPattern = "/workflow.xml";
    for (String path : allPaths) {
      if (path.endsWith(workflowXmlPattern)) {
        // Strips the file name but keeps the slash. For example, ".../OW/proj/flow/workflow.xml"
        // gives ".../OW/proj/flow/".
        workflowPaths.add(path.substring(0, path.length() - "workflow.xml".length()));
      }
    }
    return workflowPaths;
  }
  
  /**
   * Works depth first because File.delete only removes empty directories, so children must go
   * before their parent. Return values of delete are ignored, and anything that cannot be removed
   * is left without notice.
   */
  public static void deleteRecursive(File file) {
    if (file.isDirectory()) {
      for (File f : file.listFiles()) {
        deleteRecursive(f);
      }
    }
    file.delete();
  }
  







  public boolean exists(String path)
    throws IOException
  {
    return getFS().checkIfHDFSPathExists(path);
  }
  







  /**
   * Returns false without creating anything when the path already exists, and true after
   * makeRemoteDir returns.
   */
  public boolean mkdirs(String dirPath)
    throws IOException
  {
    if (exists(dirPath))
      return false;
    getFS().makeRemoteDir(dirPath);
    return true;
  }
  








  /**
   * Returns false when nothing exists at the path. Otherwise it asks the client to remove the path
   * with the given recursive flag and returns true.
   */
  public boolean delete(String path, boolean recursive)
    throws IOException
  {
    if (!exists(path))
      return false;
    getFS().removeRemoteDir(path, recursive);
    return true;
  }
  








  /**
   * Returns true whenever the client's put returns; failures surface only as IOException.
   */
  public boolean put(String fromLocalPath, String toHdfsPath)
    throws IOException
  {
    getFS().put(fromLocalPath, toHdfsPath);
    return true;
  }
  








  /**
   * As with put, the result is true whenever the call returns, and failures arrive as IOException.
   */
  public boolean get(String fromHdfsPath, String toLocalPath)
    throws IOException
  {
    getFS().get(fromHdfsPath, toLocalPath);
    return true;
  }
  



  /**
   * Resolves msgKey in the agent logging bundle without an error prefix. It is used for progress
   * messages and parameter display names.
   */
  private String getAgentMsg(String msgKey, Object... args)
  {
    return ErrorMessageUtils.buildErrorMessageNoPrefix("oracle/odi/agent/logging/agent_logging", msgKey, args);
  }
  




  /**
   * If a cancel event is pending, the listener is told before the exception is rethrown, so the
   * user sees why the step stopped. The listener must be non-null here.
   */
  private void checkForOperationCancellation(ISnpsPredictableProgressListener pProgressListener, ICancellableEventManager pCancelEventMgr, ICancellableEventCallBack pCancelEventCallback)
    throws SnpsIsCancelledException
  {
    try
    {
      DwgObject.checkForCancelEvent(pCancelEventMgr, pCancelEventCallback);
    } catch (SnpsIsCancelledException e) {
      pProgressListener.notifyMessage(getAgentMsg("agent.oozie.operation.canceled", new Object[0]));
      throw e;
    }
  }
  
  /**
   * Builds two properties files and a wallet in a new temp directory. connect_config.properties
   * holds the repository connection, with the master password and the current user's password
   * AES-encrypted. odi_oozie_common_wf.properties holds cluster and path values for workflows. The
   * wallet stores the key and IV under the master repository id. Returns the directory's path; the
   * caller uploads its contents and deletes it.
   */
  private String createRepoConfigSecurityArtifacts(Properties pInitProps) throws IOException, GeneralSecurityException
  {
    // createTempDirectory makes a new folder under a unique name, open only to the current user.
    File tmpDir = Files.createTempDirectory("odioozie-").toFile();
    tmpDir.deleteOnExit();
    

    MasterRepositoryDbInfo dbInfo = mOdiInst.getConfig().getMasterRepositoryDbInfo();
    Authentication auth = mOdiInst.getSecurityManager().getCurrentAuthentication();
    



    String odiMasterDriver;
    


    String odiMasterUrl;
    

    String odiMasterUserName;
    

    char[] odiMasterPassword;
    

    // Without init properties, all four values come from the instance's master repository
    // configuration. With them, each key overrides its configured value, and a missing key falls
    // back to the configuration.
    if (pInitProps == null) {
      odiMasterDriver = dbInfo.getJdbcDriver();
      odiMasterUrl = dbInfo.getJdbcUrl();
      odiMasterUserName = dbInfo.getJdbcUsername();
      odiMasterPassword = dbInfo.getJdbcPassword();
    } else {
      odiMasterDriver = pInitProps.getProperty("odiMasterDriver", dbInfo.getJdbcDriver());
      odiMasterUrl = pInitProps.getProperty("odiMasterUrl", dbInfo.getJdbcUrl());
      odiMasterUserName = pInitProps.getProperty("odiMasterUserName", dbInfo.getJdbcUsername());
      String mstrPwd = pInitProps.getProperty("odiMasterPassword");
      
      // A password given in the properties is used as its characters. If none is given, the
      // configured password is used.
      odiMasterPassword = mstrPwd != null ? mstrPwd.toCharArray() : dbInfo.getJdbcPassword();
    }
    // For repository info obtained through JNDI, the configured values may be null. If any of the
    // four is still null at this point, the request is refused with IllegalArgumentException.
    if ((mOdiInst.getConfig().getMasterRepositoryDbInfo().isJndiRepositoryInfo()) && (
      (odiMasterDriver == null) || (odiMasterUrl == null) || (odiMasterUserName == null) || (odiMasterPassword == null)))
    {
      String msg = ErrorMessageUtils.buildErrorMessage("oracle/odi/agent/logging/agent_logging", "agent.oozie.jndi.master.repo.connect.unsupported.error", new Object[0]);
      
      throw new IllegalArgumentException(msg);
    }
    


    // A fresh key and IV are created on every call. Index 0 is the key and index 1 is the IV,
    // passed on as a String.
    char[][] keyandiv = OdiEncryptionUtil.generateAESKeyAndIV();
    
    // Both passwords are encrypted with the same key and IV. Only the ciphertext goes into the
    // properties file; the key and IV go only into the wallet.
    char[] master_info = OdiEncryptionUtil.AESEncode(keyandiv[0], new String(keyandiv[1]), odiMasterPassword);
    char[] odiuser_clearpwd = OdiEncryptionUtil.getCurrentLoginUserPassword(auth);
    char[] odiuser_info = OdiEncryptionUtil.AESEncode(keyandiv[0], new String(keyandiv[1]), odiuser_clearpwd);
    

    Properties props = new Properties();
    props.put("odiMasterDriver", odiMasterDriver);
    props.put("odiMasterUrl", odiMasterUrl);
    props.put("odiMasterUserName", odiMasterUserName);
    props.put("odiMasterPassword", new String(master_info));
    // Uses the repository user name from the security manager when one is set, and the login name
    // otherwise.
    if (auth.getDwgSecurityManager().getUser() != null) {
      props.put("odiUserName", auth.getDwgSecurityManager().getUser().getWuserName());
    }
    else {
      props.put("odiUserName", auth.getLoginUserName());
    }
    
    props.put("odiPassword", new String(odiuser_info));
    Writer fw = new FileWriter(new File(tmpDir, "connect_config.properties"));
    try {
      props.store(fw, "Generated by ODI");
    } finally {
      fw.close();
    }
    
    // The second file reuses the variable with a new Properties. This file holds no secrets.
    props = new Properties();
    props.put("jobTracker", getHadoopJobTrackerURI());
    props.put("nameNode", getHdfsNameNodeURI());
    props.put("odiHdfsRoot", getOdiHdfsRoot());
    props.put("odiVersion", getOdiVersion());
    props.put("odiMasterRepoId", getMasterRepoId());
    props.put("oozie.use.system.libpath", String.valueOf(true));
    props.put("oozie.libpath", "${nameNode}${odiHdfsRoot}/odi_${odiVersion}/userlib");
    
    fw = new FileWriter(new File(tmpDir, "odi_oozie_common_wf.properties"));
    try {
      props.store(fw, "Generated by ODI");
    } finally {
      fw.close();
    }
    
    // The wallet directory name is appended to the temp path as a string. Calling delete and then
    // mkdirs leaves an empty directory for createWalletFile.
    File walletdir = new File(tmpDir + PATH_LOCAL_ODI_CRED_WALLET);
    walletdir.delete();
    walletdir.deleteOnExit();
    walletdir.mkdirs();
    OdiEncryptionUtil.createWalletFile(walletdir.getAbsolutePath(), getMasterRepoId(), keyandiv[0], 
      new String(keyandiv[1]));
    
    // The caller owns this directory; deployRepoConfigSecurityArtifacts deletes it in its finally
    // block.
    return tmpDir.getAbsolutePath();
  }
  


  /**
   * Lays out tmp/system/OW with one subdirectory per bundled coordinator or workflow, plus
   * OdiLogRetriever.properties. Returns the OW path. The temp root sits two levels above it, and
   * deployLogRetrievalArtifacts relies on that when deleting.
   */
  private String createLogRetrievalArtifacts(Properties pLogRetrieverProps)
    throws IOException
  {
    // createTempFile reserves a unique name. Deleting the file and calling mkdirs turns that name
    // into a directory.
    File tmpDir = File.createTempFile("odioozie-", null);
    tmpDir.delete();
    tmpDir.deleteOnExit();
    tmpDir.mkdirs();
    
    File sysDir = new File(tmpDir, "system");
    sysDir.mkdir();
    File oozieWorkflowsDir = new File(sysDir, "OW");
    oozieWorkflowsDir.mkdir();
    

    // The log retriever ships a coordinator, while the other three flows ship plain workflow
    // definitions.
    installWorkflow(oozieWorkflowsDir, "OdiLogRetriever", "oracle/odi/resources/OdiLogRetriever/coordinator.xml", "coordinator.xml");
    

    installWorkflow(oozieWorkflowsDir, "OdiRetrieveLog", "oracle/odi/resources/OdiRetrieveLog/workflow.xml", "workflow.xml");
    installWorkflow(oozieWorkflowsDir, "OdiSessionLog", "oracle/odi/resources/OdiSessionLog/workflow.xml", "workflow.xml");
    installWorkflow(oozieWorkflowsDir, "OdiCleanUpSBs", "oracle/odi/resources/OdiCleanUpSBs/workflow.xml", "workflow.xml");
    

    // The caller's properties are stored beside the flow directories and uploaded with them.
    FileWriter fw = new FileWriter(new File(oozieWorkflowsDir, "OdiLogRetriever.properties"));
    try {
      pLogRetrieverProps.store(fw, "Generated by ODI");
    } finally {
      fw.close();
    }
    
    return oozieWorkflowsDir.getAbsolutePath();
  }
  


  /**
   * Copies a classpath resource into pWorkflowsDir/pFlowName/pTargetFile line by line. Every line
   * is written with "\n" whatever the source line endings, and both reading and writing use the
   * platform default charset.
   */
  private void installWorkflow(File pWorkflowsDir, String pFlowName, String pWorkflowPath, String pTargetFile)
    throws IOException
  {
    BufferedReader reader = null;
    File flowDir = new File(pWorkflowsDir, pFlowName);
    flowDir.mkdir();
    FileWriter fw = new FileWriter(new File(flowDir, pTargetFile));
    try {
      InputStream coordinator = getClass().getClassLoader().getResourceAsStream(pWorkflowPath);
      
      reader = new BufferedReader(new InputStreamReader(coordinator));
      String line;
      while ((line = reader.readLine()) != null)
      {
        fw.append(line + "\n");
      }
    }
    finally
    {
      // Both streams are closed even when the copy fails; the reader is closed first.
      if (reader != null)
        reader.close();
      fw.close();
    }
  }
  
  /**
   * Runs without progress reporting or cancellation support.
   */
  public boolean initHadoopServerArtifacts(Properties pInitProps) throws Exception {
    return initHadoopServerArtifacts(pInitProps, null, null, null);
  }
  
  /**
   * Collects the JPS file locations known to OdiEncryptionUtil under the keys that
   * deployRepoConfigSecurityArtifacts reads. A null location leaves its key out, so that upload is
   * skipped.
   */
  public boolean initHadoopServerArtifacts(ISnpsPredictableProgressListener pProgressListener, ICancellableEventManager pCancelEventMgr, ICancellableEventCallBack pCancelEventCallback)
    throws IOException, SnpsIsCancelledException, GeneralSecurityException
  {
    Properties initProps = new Properties();
    if (OdiEncryptionUtil.getJpsConfigFile() != null)
      initProps.put("JPS_CONFIG_FILE_KEY", OdiEncryptionUtil.getJpsConfigFile());
    if (OdiEncryptionUtil.getJpsConfigSystemJaznDataFile() != null)
      initProps.put("JPS_SYS_JAZN_FILE_KEY", OdiEncryptionUtil.getJpsConfigSystemJaznDataFile());
    if (OdiEncryptionUtil.getJpsBootStrapPath() != null) {
      initProps.put("JPS_BOOTSTRAP_DIR_KEY", OdiEncryptionUtil.getJpsBootStrapPath());
    }
    
    return initHadoopServerArtifacts(initProps, pProgressListener, pCancelEventMgr, pCancelEventCallback);
  }
  
  /**
   * Runs in two phases: connectivity takes 0-10% and the redeploy takes 10-100%. A connectivity
   * failure throws before anything on HDFS is deleted or written.
   */
  public boolean initHadoopServerArtifacts(Properties pInitProps, ISnpsPredictableProgressListener pProgressListener, ICancellableEventManager pCancelEventMgr, ICancellableEventCallBack pCancelEventCallback)
    throws IOException, SnpsIsCancelledException, GeneralSecurityException
  {
    MultiPartProgressListener progress = new MultiPartProgressListener(pProgressListener);
    


    int completedPercent = 0;
    int partPercent = 10;
    

    progress.preparePart(partPercent, completedPercent);
    testHadoopConnectivity(progress, pCancelEventMgr, pCancelEventCallback);
    completedPercent += partPercent;
    

    partPercent = 90;
    progress.preparePart(partPercent, completedPercent);
    // The method returns false only when the redeploy returns false.
    // deployRepoConfigSecurityArtifacts as written returns true or throws.
    if (!redeployRepoConfigSecurityArtifacts(pInitProps, progress, pCancelEventMgr, pCancelEventCallback))
      return false;
    completedPercent += partPercent;
    

    return true;
  }
  





  /**
   * Reports seven integer-percent steps (for example, after one step 1*100/7 = 14). The steps are:
   * create local files, make the master directory, upload each properties file, upload the wallet,
   * upload optional JPS files, and delete the temp directory. Security files go under <master
   * path>/system/security/.
   */
  public boolean deployRepoConfigSecurityArtifacts(Properties pInitProps, ISnpsPredictableProgressListener pProgressListener, ICancellableEventManager pCancelEventMgr, ICancellableEventCallBack pCancelEventCallback)
    throws IOException, SnpsIsCancelledException, GeneralSecurityException
  {
    ISnpsPredictableProgressListener progress = pProgressListener == null ? NO_OP_PROGRESS_LISTENER : pProgressListener;
    

    // The result is ignored. Touching the HDFS root first makes an unreachable name node fail with
    // IOException before any local secrets are written.
    exists("/");
    
    int nCompleted = 0;
    int nTotalWork = 7;
    
    String tmpDir = null;
    String artifactPath;
    try
    {
      artifactPath = "connect_config.properties, odi_oozie_common_wf.properties";
      progress.notifyMessage(getAgentMsg("agent.oozie.init.odi_config_artifact.msg", new Object[] { artifactPath }));
      tmpDir = createRepoConfigSecurityArtifacts(pInitProps);
      nCompleted++;
      progress.notifyProgress(nCompleted * 100 / nTotalWork);
      

      // mkdirs returns false when the directory exists, and deployment continues either way.
      artifactPath = getMasterRepoPath();
      progress.notifyMessage(getAgentMsg("agent.oozie.init.odi_hadoop_path.msg", new Object[] { artifactPath }));
      mkdirs(artifactPath);
      nCompleted++;
      progress.notifyProgress(nCompleted * 100 / nTotalWork);
      


      artifactPath = getMasterRepoPath() + "/system/" + "odi_oozie_common_wf.properties";
      progress.notifyMessage(getAgentMsg("agent.oozie.init.copying_artifact", new Object[] { artifactPath }));
      put(new File(tmpDir, "odi_oozie_common_wf.properties").getAbsolutePath(), artifactPath);
      nCompleted++;
      progress.notifyProgress(nCompleted * 100 / nTotalWork);
      

      artifactPath = getMasterRepoPath() + "/system/security/" + "connect_config.properties";
      progress.notifyMessage(getAgentMsg("agent.oozie.init.copying_artifact", new Object[] { artifactPath }));
      put(new File(tmpDir, "connect_config.properties").getAbsolutePath(), artifactPath);
      nCompleted++;
      progress.notifyProgress(nCompleted * 100 / nTotalWork);
      
      // The workflows root exists only when there is a work repository. Without one, only the
      // system artifacts are deployed.
      if (getOdiOozieWorkflowsRoot() != null)
      {

        mkdirs(getOdiOozieWorkflowsRoot());
      }
      // This is the only cancellation check in the method. Files uploaded before it stay on HDFS
      // when cancellation happens here.
      checkForOperationCancellation(progress, pCancelEventMgr, pCancelEventCallback);
      

      String walletDirPath = getMasterRepoPath() + "/system/security/" + "ewallet" + "/";
      mkdirs(walletDirPath);
      
      artifactPath = walletDirPath + "/" + "ewallet.p12";
      progress.notifyMessage(getAgentMsg("agent.oozie.init.copying_artifact", new Object[] { artifactPath }));
      put(new File(tmpDir + PATH_LOCAL_ODI_CRED_WALLET, "ewallet.p12").getAbsolutePath(), artifactPath);
      nCompleted++;
      progress.notifyProgress(nCompleted * 100 / nTotalWork);
      
      // Each JPS item is uploaded only when its key is present in pInitProps. The sources are
      // local paths; the bootstrap entry is a directory. All three together count as one progress
      // step.
      String jpsConfigSrc = pInitProps == null ? null : pInitProps.getProperty("JPS_CONFIG_FILE_KEY");
      if (jpsConfigSrc != null)
      {
        artifactPath = getMasterRepoPath() + "/system/security/" + "jpsconfig" + "/" + "jps-config-jse.xml";
        progress.notifyMessage(getAgentMsg("agent.oozie.init.copying_artifact", new Object[] { artifactPath }));
        put(jpsConfigSrc, artifactPath);
      }
      
      String jpsConfigSystemJaznDataSrc = pInitProps == null ? null : pInitProps.getProperty("JPS_SYS_JAZN_FILE_KEY");
      if (jpsConfigSystemJaznDataSrc != null)
      {
        artifactPath = getMasterRepoPath() + "/system/security/" + "jpsconfig" + "/" + "system-jazn-data.xml";
        progress.notifyMessage(getAgentMsg("agent.oozie.init.copying_artifact", new Object[] { artifactPath }));
        put(jpsConfigSystemJaznDataSrc, artifactPath);
      }
      String jpsBootstrapWalletDir = pInitProps == null ? null : pInitProps.getProperty("JPS_BOOTSTRAP_DIR_KEY");
      if (jpsBootstrapWalletDir != null)
      {
        artifactPath = getMasterRepoPath() + "/system/security/" + "jpsconfig" + "/" + "bootstrap";
        progress.notifyMessage(getAgentMsg("agent.oozie.init.copying_artifact", new Object[] { artifactPath }));
        put(jpsBootstrapWalletDir, artifactPath);
      }
      nCompleted++;
      progress.notifyProgress(nCompleted * 100 / nTotalWork);
    }
    finally
    {
      // Runs after success, failure or cancellation. tmpDir is null only when creating the local
      // artifacts failed, in which case there is nothing to delete.
      if (tmpDir != null) {
        artifactPath = tmpDir;
        progress.notifyMessage(getAgentMsg("agent.oozie.init.deleting_artifact", new Object[] { artifactPath }));
        deleteRecursive(new File(artifactPath));
        nCompleted++;
        progress.notifyProgress(nCompleted * 100 / nTotalWork);
      }
    }
    
    return true;
  }
  


  /**
   * Deletes first so that the new wallet key and the passwords encrypted with it replace the old
   * set together.
   */
  public boolean redeployRepoConfigSecurityArtifacts(Properties pInitProps, ISnpsPredictableProgressListener pProgressListener, ICancellableEventManager pCancelEventMgr, ICancellableEventCallBack pCancelEventCallback)
    throws IOException, SnpsIsCancelledException, GeneralSecurityException
  {
    deleteRepoConfigSecurityArtifacts();
    return deployRepoConfigSecurityArtifacts(pInitProps, pProgressListener, pCancelEventMgr, pCancelEventCallback);
  }
  
  /**
   * All four deletes run before their results are combined. The result is true only when every
   * item existed, so a first install returns false, which the redeploy ignores.
   */
  public boolean deleteRepoConfigSecurityArtifacts()
    throws IOException
  {
    boolean delOdiOozieCommonWfProp = delete(getMasterRepoPath() + "/system/" + "odi_oozie_common_wf.properties", false);
    boolean delConnectConfigProp = delete(getMasterRepoPath() + "/system/security/" + "connect_config.properties", false);
    
    boolean delSystemSecurityEWalletArtifacts = delete(getMasterRepoPath() + "/system/security/" + "ewallet", true);
    
    boolean delSystemSecurityJpsConfigArtifacts = delete(getMasterRepoPath() + "/system/security/" + "jpsconfig", true);
    

    return (delConnectConfigProp) && (delOdiOozieCommonWfProp) && (delSystemSecurityEWalletArtifacts) && (delSystemSecurityJpsConfigArtifacts);
  }
  
  /**
   * Copies in bufSize chunks until end of stream. The input is always closed; the output is closed
   * only when closeOS is set, so a ZipOutputStream stays open for further entries. The nested
   * finally closes the input even if closing the output throws.
   */
  private void copyStream(InputStream is, OutputStream os, boolean closeOS, int bufSize) throws IOException
  {
    try
    {
      byte[] buf = new byte[bufSize];
      int len;
      while ((len = is.read(buf)) != -1)
      {
        os.write(buf, 0, len);
      }
    } finally {
      try {
        if (closeOS) {
          os.close();
        }
      } finally {
        is.close();
      }
    }
  }
  
  /**
   * Adds a file or a whole tree to zos, naming each entry relative to a root whose absolute path
   * is rootDirLen chars long. For example, root "/u01/x" (6 chars) and file
   * "/u01/x/odi/sdk/lib/a.jar" give entry "odi/sdk/lib/a.jar". Cancellation is checked before each
   * child.
   */
  private void addToZip(ZipOutputStream zos, int rootDirLen, File path, Set<String> excludeFileExts, Set<String> excludePaths, ISnpsPredictableProgressListener pProgressListener, ICancellableEventManager pCancelEventMgr, ICancellableEventCallBack pCancelEventCallback)
    throws IOException, SnpsIsCancelledException
  {
    File[] files = null;
    

    if (path.isDirectory())
    {
      if (null != excludePaths)
      {
        for (String exPath : excludePaths)
        {
          // Compares only the part after the root and its separator. With a 6-char root,
          // "/u01/x/odi/sdk/lib/scripts" matches "odi/sdk/lib/scripts", and that directory and
          // everything below it is skipped.
          if (path.getPath().startsWith(exPath, rootDirLen + 1)) {
            return;
          }
        }
      }
      files = path.listFiles();
    }
    else {
      files = new File[] { path };
    }
    for (File file : files) {
      checkForOperationCancellation(pProgressListener, pCancelEventMgr, pCancelEventCallback);
      pProgressListener.notifyMessage(getAgentMsg("agent.oozie.init.adding_artifact", new Object[] { file.getAbsoluteFile() }));
      int idx;
      // The extension is the text from the last dot, dot included; for example, "index.html" gives
      // ".html". Files without a dot, and all directories, pass this test; directories are then
      // recursed into.
      if ((excludeFileExts == null) || (!file.isFile()) || ((idx = file.getName().lastIndexOf(".")) < 0) || 
      
        (!excludeFileExts.contains(file.getName().substring(idx))))
      {

        if (file.isDirectory()) {
          addToZip(zos, rootDirLen, file, excludeFileExts, excludePaths, pProgressListener, pCancelEventMgr, pCancelEventCallback);
        }
        else {
          ZipEntry entry = new ZipEntry(file.getAbsolutePath().substring(rootDirLen + 1));
          try {
            zos.putNextEntry(entry);
            // Uses a large buffer and leaves zos open. closeEntry runs in the finally block even
            // if the copy fails.
            copyStream(new FileInputStream(file), zos, false, 1024000);
          } finally {
            zos.closeEntry();
          }
        }
      }
    }
  }
  
  /**
   * Returns jarDir plus the first listed name that starts with jarName and ends with ".jar".
   * Listing order comes from the file system, so with several matches any one may be picked. If
   * nothing matches, it throws FileNotFoundException showing the expected pattern.
   */
  private String getJarPath(File odiHomeParentDir, String jarDir, String jarName) throws FileNotFoundException {
    String jar = null;
    String[] files = new File(odiHomeParentDir, jarDir).list();
    for (String file : files) {
      if ((file.startsWith(jarName)) && (file.endsWith(".jar"))) {
        jar = file;
        break;
      }
    }
    if (jar == null) {
      throw new FileNotFoundException("ODI Jar: " + new File(odiHomeParentDir, jarDir).getAbsolutePath() + File.separatorChar + jarName + "*.jar");
    }
    
    // jarDir already ends with "/", giving relative paths such as "odi/sdk/lib/<name>.jar" for the
    // manifest Class-Path.
    return jarDir + jar;
  }
  
  /**
   * Reads a bundled list of relative paths, one per line, and skips lines without text. A missing
   * resource or a read error yields an empty or partial set plus a warning, not an exception.
   * Being a HashSet, the result drops duplicates and does not keep line order.
   */
  private HashSet<String> getOdiRuntimeDepList() {
    InputStream in = getClass().getClassLoader().getResourceAsStream("oracle/odi/runtime/hadoop/odiooziertdependencies.txt");
    HashSet<String> fileList = new HashSet();
    BufferedReader reader = null;
    try {
      if (in != null)
      {
        reader = new BufferedReader(new InputStreamReader(in));
        String line;
        while ((line = reader.readLine()) != null) {
          if (SnpsStringTools.hasText(line)) {
            fileList.add(line);
          }
        }
      }
    }
    catch (Exception e)
    {
      AgentLogger.log(Level.WARNING, AgentLogger.getShortTrace(e), e);
    } finally {
      try {
        if (in != null) {
          in.close();
        }
        if (reader != null) {
          reader.close();
        }
      }
      catch (IOException e) {
        AgentLogger.log(Level.WARNING, AgentLogger.getShortTrace(e), e);
      }
    }
    return fileList;
  }
  





  /**
   * Writes odi_lib.zip, the bootstrap class and odienv_config.properties into pDir. Jar
   * directories come from the dependency list, or from the defaults when the list is empty, and
   * each must exist before anything is written. The zip's root holds a manifest-only jar whose
   * Class-Path lists three jars by relative path. Those paths equal the jars' own entry names, so
   * the references resolve once the zip is extracted.
   */
  private boolean createOdiRuntimeJarsArtifacts(File pDir, ISnpsPredictableProgressListener pProgressListener, ICancellableEventManager pCancelEventMgr, ICancellableEventCallBack pCancelEventCallback)
    throws IOException, SnpsIsCancelledException
  {
    ISnpsPredictableProgressListener progress = pProgressListener == null ? NO_OP_PROGRESS_LISTENER : pProgressListener;
    
    File odiHomeDir = new File(getOdiHome());
    if ((!odiHomeDir.exists()) || (!odiHomeDir.isDirectory())) {
      String msg = ErrorMessageUtils.buildErrorMessage("oracle/odi/agent/logging/agent_logging", "agent.oozie.invalid.oracle.odi.home.error", new Object[] { odiHomeDir.getAbsolutePath(), "oracle.odi.home", "ORACLE_ODI_HOME" });
      
      throw new FileNotFoundException(msg);
    }
    
    HashSet<String> odiOozieRuntimeList = getOdiRuntimeDepList();
    List<String> odiRuntimeList = new ArrayList();
    List<String> mwhRuntimeList = new ArrayList();
    
    String[] odiPaths = null;
    String[] mwhPaths = null;
    String[] defOdiPaths = { "odi/agent/lib", "odi/sdk/lib", "odi/plugins/cam" };
    String[] defMwhPaths = { "oracle_common/modules" };
    
    if (odiOozieRuntimeList.size() > 0) {
      for (String filePath : odiOozieRuntimeList) {
        // Entries beginning with "odi" resolve against the parent of getOdiHome(), and the rest
        // against getMwHome(), which is the same directory.
        if (filePath.startsWith("odi")) {
          odiRuntimeList.add(filePath);
        } else {
          mwhRuntimeList.add(filePath);
        }
      }
      odiPaths = odiRuntimeList.toArray(new String[odiRuntimeList.size()]);
      mwhPaths = mwhRuntimeList.toArray(new String[mwhRuntimeList.size()]);
    } else {
      odiPaths = defOdiPaths;
      mwhPaths = defMwhPaths;
    }
    
    for (String odiPath : odiPaths) {
      File fromPath = new File(odiHomeDir.getParentFile(), odiPath);
      if (!fromPath.exists()) {
        String msg = ErrorMessageUtils.buildErrorMessage("oracle/odi/agent/logging/agent_logging", "agent.oozie.odi.init.path.not.found.error", new Object[] { fromPath.getAbsolutePath() });
        throw new FileNotFoundException(msg);
      }
    }
    
    File oracleMwHomeDir = new File(getMwHome());
    if ((!oracleMwHomeDir.exists()) || (!oracleMwHomeDir.isDirectory())) {
      String msg = ErrorMessageUtils.buildErrorMessage("oracle/odi/agent/logging/agent_logging", "agent.oozie.invalid.oracle.middleware.home.error", new Object[] { oracleMwHomeDir.getAbsolutePath(), "oracle.odi.home", "ORACLE_ODI_HOME" });
      
      throw new FileNotFoundException(msg);
    }
    
    for (String mwhPath : mwhPaths) {
      File fromPath = new File(oracleMwHomeDir, mwhPath);
      if (!fromPath.exists()) {
        String msg = ErrorMessageUtils.buildErrorMessage("oracle/odi/agent/logging/agent_logging", "agent.oozie.mw.init.path.not.found.error", new Object[] { fromPath.getAbsolutePath() });
        
        throw new FileNotFoundException(msg);
      }
    }
    
    // Counts one step per directory, plus the manifest jar, adding it to the zip, and the
    // bootstrap class. With the defaults that is 3+1+3 = 7.
    int nTotalWork = odiPaths.length + mwhPaths.length + 3;
    int nCompleted = 0;
    

    progress.notifyMessage(getAgentMsg("agent.oozie.init.creating_artifact", new Object[] { "oozie-odi-jar-mf.jar" }));
    StringBuilder classpath = new StringBuilder();
    classpath.append(" ").append(getJarPath(odiHomeDir.getParentFile(), "odi/sdk/lib/", "oracle.odi-sdk-jse"));
    classpath.append(" ").append(getJarPath(odiHomeDir.getParentFile(), "odi/agent/lib/", "oracle.odi-agent-common"));
    classpath.append(" ").append(getJarPath(odiHomeDir.getParentFile(), "odi/agent/lib/", "oracle.odi-agent-jse"));
    
    Manifest manifest = new Manifest();
    manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
    manifest.getMainAttributes().put(Attributes.Name.CLASS_PATH, classpath.toString());
    
    // The jar holds only the manifest: the stream is opened with it and closed without adding
    // entries.
    File tmpMfJar = File.createTempFile("odioozie-", ".jar");
    tmpMfJar.deleteOnExit();
    JarOutputStream jos = null;
    try {
      jos = new JarOutputStream(new FileOutputStream(tmpMfJar), manifest);
    } finally {
      if (jos != null) {
        jos.close();
      }
    }
    nCompleted++;
    progress.notifyProgress(nCompleted * 100 / nTotalWork);
    

    File tmpMfJarDir = null;
    ZipOutputStream zos = null;
    try {
      // A separate directory lets the jar be renamed to a fixed name and zipped with that
      // directory as root, giving the entry "oozie-odi-jar-mf.jar".
      tmpMfJarDir = File.createTempFile("odioozie-", null);
      tmpMfJarDir.delete();
      tmpMfJarDir.deleteOnExit();
      tmpMfJarDir.mkdirs();
      tmpMfJar.renameTo(new File(tmpMfJarDir, "oozie-odi-jar-mf.jar"));
      
      zos = new ZipOutputStream(new FileOutputStream(new File(pDir, "odi_lib.zip")));
      
      // The same exclusions apply to all three groups. The excluded directory is written relative
      // to the zip root.
      Set<String> excludeFileExts = new HashSet();
      excludeFileExts.add(".html");
      Set<String> excludeDirs = new HashSet();
      excludeDirs.add("odi/sdk/lib/scripts");
      
      progress.notifyMessage(getAgentMsg("agent.oozie.init.adding_artifact", new Object[] { "oozie-odi-jar-mf.jar" }));
      addToZip(zos, tmpMfJarDir.getAbsolutePath().length(), tmpMfJarDir, excludeFileExts, excludeDirs, progress, pCancelEventMgr, pCancelEventCallback);
      nCompleted++;
      progress.notifyProgress(nCompleted * 100 / nTotalWork);
      
      for (String subdir : odiPaths) {
        addToZip(zos, odiHomeDir.getParentFile().getAbsolutePath().length(), new File(odiHomeDir.getParentFile(), subdir), excludeFileExts, excludeDirs, progress, pCancelEventMgr, pCancelEventCallback);
        nCompleted++;
        progress.notifyProgress(nCompleted * 100 / nTotalWork);
      }
      
      for (String subdir : mwhPaths) {
        addToZip(zos, oracleMwHomeDir.getAbsolutePath().length(), new File(oracleMwHomeDir, subdir), excludeFileExts, excludeDirs, progress, pCancelEventMgr, pCancelEventCallback);
        nCompleted++;
        progress.notifyProgress(nCompleted * 100 / nTotalWork);
      }
    } finally {
      // A failure closing the zip is only logged. The temp manifest directory is removed either
      // way.
      if (zos != null) {
        try {
          zos.close();
        } catch (IOException ex) {
          AgentLogger.log(Level.WARNING, AgentLogger.getShortTrace(ex), ex);
        }
      }
      if (tmpMfJarDir != null) {
        deleteRecursive(tmpMfJarDir);
      }
    }
    progress.notifyMessage(getAgentMsg("agent.oozie.init.adding_artifact", new Object[] { "oracle_odi_OozieOdiBootstrap.class" }));
    // Copied byte for byte from the top level of the classpath; copyStream closes both streams.
    InputStream is = getClass().getClassLoader().getResourceAsStream("oracle_odi_OozieOdiBootstrap.class");
    FileOutputStream fos = new FileOutputStream(new File(pDir, "oracle_odi_OozieOdiBootstrap.class"));
    copyStream(is, fos, true, 10240);
    nCompleted++;
    progress.notifyProgress(nCompleted * 100 / nTotalWork);
    




    // Storing an empty Properties writes only the header comment and timestamp line, and one
    // commented sample line follows. The file is a template for users to add environment
    // properties.
    Writer fw = new FileWriter(new File(pDir, "odienv_config.properties"));
    try {
      Properties props = new Properties();
      props.store(fw, "Generated by ODI for customization.");
      fw.write("\n# ODI_ENV_PROP_NAME=odi_env_prop_value\n");
    } finally {
      fw.close();
    }
    
    return true;
  }
  
  /**
   * The union of the classpath helper's Oozie jar list and USERLIB_JAR_LIST under getMwHome(). As
   * a Set, a path present in both appears once.
   */
  private HashSet<String> collectUserLibJars() {
    HashSet<String> userLibJarList = new HashSet();
    userLibJarList.addAll(mHadoopClasspathHelper.getOozieJarList());
    for (String userlibJar : USERLIB_JAR_LIST) {
      userLibJarList.add(getMwHome() + File.separator + userlibJar);
    }
    return userLibJarList;
  }
  
  /**
   * Builds the runtime files locally and uploads them under getOdiVersionPath(). Progress is
   * reported as direct percentages: 35 build, 5 userlib dir, 5 env file, 5 jars, 40 zip, 5 class,
   * 5 cleanup, for 100 in total.
   */
  public boolean deployOdiRuntimeJarsArtifacts(ISnpsPredictableProgressListener pProgressListener, ICancellableEventManager pCancelEventMgr, ICancellableEventCallBack pCancelEventCallback)
    throws IOException, SnpsIsCancelledException
  {
    ISnpsPredictableProgressListener progress = pProgressListener == null ? NO_OP_PROGRESS_LISTENER : pProgressListener;
    

    // The same early probe as in deployRepoConfigSecurityArtifacts: an unreachable name node fails
    // before temp files are made.
    exists("/");
    


    int completedPercent = 0;
    int partPercent = 0;
    
    File tmpDir = null;
    String artifactPath;
    try {
      tmpDir = File.createTempFile("odioozie-", null);
      tmpDir.delete();
      tmpDir.deleteOnExit();
      tmpDir.mkdirs();
      
      artifactPath = "odi_lib.zip";
      progress.notifyMessage(getAgentMsg("agent.oozie.init.odi_runtime_artifact.msg", new Object[] { artifactPath }));
      // Wraps the caller's raw listener, not progress, so the build reports into 0-35 directly. A
      // null caller listener drops those reports.
      MultiPartProgressListener mpProgress = new MultiPartProgressListener(pProgressListener);
      

      partPercent = 35;
      mpProgress.preparePart(partPercent, completedPercent);
      createOdiRuntimeJarsArtifacts(tmpDir, mpProgress, pCancelEventMgr, pCancelEventCallback);
      completedPercent += partPercent;
      

      partPercent = 5;
      artifactPath = getOdiVersionPath() + "/" + "userlib";
      progress.notifyMessage(getAgentMsg("agent.oozie.init.odi_hadoop_path.msg", new Object[] { artifactPath }));
      mkdirs(artifactPath);
      // Passes the running percentage itself, for example 35+5 = 40 after the userlib directory.
      progress.notifyProgress(completedPercent += partPercent);
      

      partPercent = 5;
      artifactPath = getOdiVersionPath() + "/" + "userlib" + "/" + "odienv_config.properties";
      // Uploaded only when absent, so edits to the HDFS copy survive redeploys.
      // deleteOdiRuntimeJarsArtifacts also leaves this file in place.
      if (!exists(artifactPath)) {
        progress.notifyMessage(getAgentMsg("agent.oozie.init.copying_artifact", new Object[] { artifactPath }));
        
        put(new File(tmpDir, "odienv_config.properties").getAbsolutePath(), artifactPath);
      }
      progress.notifyProgress(completedPercent += partPercent);
      

      partPercent = 5;
      // Each jar goes into userlib under its own file name, so two sources with the same file name
      // map to a single target.
      for (String jarPath : collectUserLibJars()) {
        File jarSrcFile = new File(jarPath);
        artifactPath = getOdiVersionPath() + "/" + "userlib" + "/" + jarSrcFile.getName();
        progress.notifyMessage(getAgentMsg("agent.oozie.init.copying_artifact", new Object[] { artifactPath }));
        put(jarSrcFile.getAbsolutePath(), artifactPath);
      }
      progress.notifyProgress(completedPercent += partPercent);
      

      partPercent = 40;
      artifactPath = getOdiVersionPath() + "/" + "odi_lib.zip";
      progress.notifyMessage(getAgentMsg("agent.oozie.init.copying_artifact", new Object[] { artifactPath }));
      put(new File(tmpDir, "odi_lib.zip").getAbsolutePath(), artifactPath);
      progress.notifyProgress(completedPercent += partPercent);
      

      partPercent = 5;
      artifactPath = getOdiVersionPath() + "/" + "oracle_odi_OozieOdiBootstrap.class";
      progress.notifyMessage(getAgentMsg("agent.oozie.init.copying_artifact", new Object[] { artifactPath }));
      put(new File(tmpDir, "oracle_odi_OozieOdiBootstrap.class").getAbsolutePath(), artifactPath);
      progress.notifyProgress(completedPercent += partPercent);
    }
    finally
    {
      if (tmpDir != null) {
        partPercent = 5;
        artifactPath = tmpDir.getAbsolutePath();
        progress.notifyMessage(getAgentMsg("agent.oozie.init.deleting_artifact", new Object[] { artifactPath }));
        deleteRecursive(tmpDir);
        progress.notifyProgress(completedPercent += partPercent);
      }
    }
    
    return true;
  }
  

  /**
   * Removes the zip and the bootstrap class, then deploys again. Userlib content is not deleted
   * beforehand.
   */
  public boolean redeployOdiRuntimeJarsArtifacts(ISnpsPredictableProgressListener pProgressListener, ICancellableEventManager pCancelEventMgr, ICancellableEventCallBack pCancelEventCallback)
    throws IOException, SnpsIsCancelledException
  {
    deleteOdiRuntimeJarsArtifacts();
    return deployOdiRuntimeJarsArtifacts(pProgressListener, pCancelEventMgr, pCancelEventCallback);
  }
  
  /**
   * Both deletes run, and the result is true only if both files existed.
   */
  public boolean deleteOdiRuntimeJarsArtifacts() throws IOException {
    boolean delOdiLibZip = delete(getOdiVersionPath() + "/" + "odi_lib.zip", false);
    boolean delOracleOdiOozieBootstrapClass = delete(getOdiVersionPath() + "/" + "oracle_odi_OozieOdiBootstrap.class", false);
    
    return (delOdiLibZip) && (delOracleOdiOozieBootstrapClass);
  }
  
  /**
   * Copies workflow.xml into a fixed "workflow" directory beside the given one. For example,
   * wfDirPath "proj/flow/v1" gives "<root>/proj/flow/workflow/workflow.xml".
   */
  private void deployToLatestWorkflowAppDir(String wfDirPath, String localWfDir, String objName) throws IOException
  {
    String fullWfPath = getOdiOozieWorkflowsRoot() + "/" + wfDirPath;
    String wfDirParent = fullWfPath.substring(0, fullWfPath.lastIndexOf("/"));
    String wfLatestAppDir = wfDirParent + "/" + "workflow";
    
    put(new File(localWfDir, "workflow.xml").getAbsolutePath(), wfLatestAppDir + "/" + "workflow.xml");
  }
  

  /**
   * Makes three uploads. The local directory goes to <root>/wfDirPath. The file objName goes from
   * the local directory's parent to the HDFS parent directory. Then workflow.xml goes into the
   * sibling "workflow" directory.
   */
  public boolean deployWorkflow(String wfDirPath, String localWfDir, String objName)
    throws IOException
  {
    mkdirs(getOdiOozieWorkflowsRoot());
    String fullWfPath = getOdiOozieWorkflowsRoot() + "/" + wfDirPath;
    put(new File(localWfDir).getAbsolutePath(), fullWfPath);
    String wfDirParent = fullWfPath.substring(0, fullWfPath.lastIndexOf("/"));
    File parentDir = new File(localWfDir).getParentFile();
    File objNameFile = new File(parentDir, objName);
    put(objNameFile.getAbsolutePath(), wfDirParent + "/" + objName);
    
    deployToLatestWorkflowAppDir(wfDirPath, localWfDir, objName);
    
    return true;
  }
  

  /**
   * Removes the remote directory recursively first, so files dropped locally do not linger. A
   * false result (nothing there) is ignored.
   */
  public boolean redeployWorkflow(String wfDirPath, String localWfDir, String objName)
    throws IOException
  {
    String fullWfPath = getOdiOozieWorkflowsRoot() + "/" + wfDirPath;
    delete(fullWfPath, true);
    return deployWorkflow(wfDirPath, localWfDir, objName);
  }
  











  /**
   * Recursive removal; returns true only when the directory existed.
   */
  public boolean deleteWorkflow(String wfDirPath)
    throws IOException
  {
    String fullWfPath = getOdiOozieWorkflowsRoot() + "/" + wfDirPath;
    return delete(fullWfPath, true);
  }
  




  /**
   * Five steps: build the local tree, make <master>/system, delete the existing system/OW, upload
   * the new OW, and remove the temp tree. The whole OW directory is replaced, so other flows
   * stored there are removed too.
   */
  public boolean deployLogRetrievalArtifacts(String pOozieEngineName, Properties pLogRetrieverProps, ISnpsPredictableProgressListener pProgressListener, ICancellableEventManager pCancelEventMgr, ICancellableEventCallBack pCancelEventCallback)
    throws IOException, SnpsIsCancelledException
  {
    ISnpsPredictableProgressListener progress = pProgressListener == null ? NO_OP_PROGRESS_LISTENER : pProgressListener;
    

    exists("/");
    
    int nCompleted = 0;
    int nTotalWork = 5;
    
    String tmpOozieDir = null;
    
    try
    {
      progress.notifyMessage(getAgentMsg("agent.oozie.init.odi_runtime_engine.msg", new Object[] { pOozieEngineName }));
      tmpOozieDir = createLogRetrievalArtifacts(pLogRetrieverProps);
      nCompleted++;
      progress.notifyProgress(nCompleted * 100 / nTotalWork);
      

      String artifactPath = getMasterRepoPath() + "/" + "system";
      progress.notifyMessage(getAgentMsg("agent.oozie.init.odi_hadoop_path.msg", new Object[] { artifactPath }));
      mkdirs(artifactPath);
      nCompleted++;
      progress.notifyProgress(nCompleted * 100 / nTotalWork);
      

      // The same path then becomes the upload target, so the local OW directory takes the place of
      // the deleted one.
      artifactPath = getMasterRepoPath() + "/" + "system" + "/" + "OW";
      progress.notifyMessage(getAgentMsg("agent.oozie.init.deleting_artifact", new Object[] { artifactPath }));
      delete(artifactPath, true);
      nCompleted++;
      progress.notifyProgress(nCompleted * 100 / nTotalWork);
      
      // A cancellation here leaves system/OW absent on HDFS until the next deploy.
      checkForOperationCancellation(progress, pCancelEventMgr, pCancelEventCallback);
      
      progress.notifyMessage(getAgentMsg("agent.oozie.init.copying_artifact", new Object[] { artifactPath }));
      put(tmpOozieDir, artifactPath);
      nCompleted++;
      progress.notifyProgress(nCompleted * 100 / nTotalWork);
    }
    finally
    {
      if (tmpOozieDir != null) {
        // Walks OW, then system, then up to the temp root made by createLogRetrievalArtifacts.
        File tmpDir = new File(tmpOozieDir).getParentFile().getParentFile();
        progress.notifyMessage(getAgentMsg("agent.oozie.init.deleting_artifact", new Object[] { tmpDir.getAbsolutePath() }));
        deleteRecursive(tmpDir);
        nCompleted++;
        progress.notifyProgress(nCompleted * 100 / nTotalWork);
      }
    }
    
    return true;
  }
  

  public boolean redeployLogRetrievalArtifacts(String pOozieEngineName, Properties pLogRetrieverProps, ISnpsPredictableProgressListener pProgressListener, ICancellableEventManager pCancelEventMgr, ICancellableEventCallBack pCancelEventCallback)
    throws IOException, SnpsIsCancelledException
  {
    deleteLogRetrievalArtifacts();
    return deployLogRetrievalArtifacts(pOozieEngineName, pLogRetrieverProps, pProgressListener, pCancelEventMgr, pCancelEventCallback);
  }
  

  public boolean deleteLogRetrievalArtifacts()
    throws IOException
  {
    // Uses the path with a trailing slash and removes it recursively.
    String artifactPath = getSystemWorkFlowsPath();
    return delete(artifactPath, true);
  }
  
  public String testHadoopServer()
    throws IOException, SnpsIsCancelledException
  {
    return testHadoopServer(null, null, null);
  }
  












  /**
   * The environment check comes first and throws on missing Kerberos settings. Connectivity then
   * takes 0-20% and the HDFS paths 20-100%. The texts are concatenated; the environment part is ""
   * whenever it returns.
   */
  public String testHadoopServer(ISnpsPredictableProgressListener pProgressListener, ICancellableEventManager pCancelEventMgr, ICancellableEventCallBack pCancelEventCallback)
    throws IOException, SnpsIsCancelledException
  {
    MultiPartProgressListener progress = new MultiPartProgressListener(pProgressListener);
    


    int completedPercent = 0;
    int partPercent = 20;
    

    String envCheck = checkEnvironmentSettings();
    progress.preparePart(partPercent, completedPercent);
    String hadoopConnectTestInfo = testHadoopConnectivity(progress, pCancelEventMgr, pCancelEventCallback);
    completedPercent += partPercent;
    

    partPercent = 80;
    progress.preparePart(partPercent, completedPercent);
    String[] hdfsPaths = getOdiHadoopDsHdfsPaths();
    String odiHdfsPathsTestInfo = testHdfsPaths(hdfsPaths, progress, pCancelEventMgr, pCancelEventCallback);
    completedPercent += partPercent;
    
    return envCheck + hadoopConnectTestInfo + odiHdfsPathsTestInfo;
  }
  



  /**
   * Both checks throw IOException on failure, so when the method returns, both passed. The text
   * collects each test message, an OK line for each, and a closing summary.
   */
  private String testHadoopConnectivity(ISnpsPredictableProgressListener pProgressListener, ICancellableEventManager pCancelEventMgr, ICancellableEventCallBack pCancelEventCallback)
    throws IOException, SnpsIsCancelledException
  {
    ISnpsPredictableProgressListener progress = pProgressListener == null ? NO_OP_PROGRESS_LISTENER : pProgressListener;
    
    StringBuilder sb = new StringBuilder();
    int nCompleted = 0;
    int nTotalWork = 2;
    int nSuccessful = 0;
    String okMsg = getAgentMsg("agent.oozie.operation.ok.msg", new Object[0]) + "\n";
    

    String nameNodeUri = getHdfsNameNodeURI();
    String testMsg = getAgentMsg("agent.oozie.test.name_node.msg", new Object[] { nameNodeUri });
    progress.notifyMessage(testMsg);
    sb.append(testMsg);
    try {
      // The returned value is ignored; only whether the call throws matters.
      getFS().isDirectory("/");
    } catch (Exception ex) {
      String msg = ErrorMessageUtils.buildErrorMessage(
        "oracle/odi/agent/logging/agent_logging", "agent.oozie.invalid.hadoop.namenode.error", new Object[] { nameNodeUri, ex.getLocalizedMessage() });
      throw new IOException(msg, ex);
    }
    progress.notifyMessage(okMsg);
    nCompleted++;
    progress.notifyProgress(nCompleted * 100 / nTotalWork);
    sb.append(okMsg);
    nSuccessful++;
    

    String jobTrackerUri = getHadoopJobTrackerURI();
    testMsg = getAgentMsg("agent.oozie.test.resource_manager_job_tracker.msg", new Object[] { jobTrackerUri });
    progress.notifyMessage(testMsg);
    sb.append(testMsg);
    verifyRmJobTrackerConnection(jobTrackerUri);
    progress.notifyMessage(okMsg);
    nCompleted++;
    progress.notifyProgress(nCompleted * 100 / nTotalWork);
    sb.append(okMsg);
    nSuccessful++;
    
    // Always true at this point, since either failure has already thrown.
    if (nTotalWork == nSuccessful) {
      testMsg = getAgentMsg("agent.hadoop.TestDataServer.msg", new Object[] { getHadoopDsName() });
      progress.notifyMessage(testMsg + "\n\n");
      sb.append(testMsg + "\n\n");
    }
    
    return sb.toString();
  }
  
  /**
   * String.valueOf turns null into "null", so a missing Hadoop key is compared as the text "null".
   * For example, Boolean.valueOf("null") is false.
   */
  private String stringValueOf(Object value) {
    return String.valueOf(value).trim();
  }
  

  /**
   * Runs the check inside the login context that OdiHadoopKerberosAuthenticator provides for this
   * HDFS client. Any failure is logged at INFO and rethrown as IOException naming the resource
   * manager URI. An InvocationTargetException is unwrapped first so the message carries the Hadoop
   * error.
   */
  private void verifyRmJobTrackerConnection(final String jobTracker)
    throws IOException
  {
    try
    {
      OdiHadoopKerberosAuthenticator.doInLoginContextUgi(getFS(), new Callable<Object>() {
        public Object call() throws Exception {
          OdiHadoopServerHelper.this.doVerifyRmJobTrackerConnection(jobTracker);
          return null;
        }
      });
    } catch (Exception ex) {
      Throwable cause = ex;
      if ((ex instanceof InvocationTargetException)) {
        cause = ex.getCause();
      }
      AgentLogger.log(Level.INFO, AgentLogger.getShortTrace(cause), cause);
      String msg = ErrorMessageUtils.buildErrorMessage(
        "oracle/odi/agent/logging/agent_logging", "agent.oozie.invalid.hadoop.rm.jobtracker.error", new Object[] { jobTracker, cause.getLocalizedMessage() });
      throw new IOException(msg, cause);
    }
  }
  
  /**
   * Hadoop types are reached only through reflection on objects made by mHadoopClasspathHelper. It
   * builds a Configuration with the URI as both MR1 job tracker and YARN resource manager address,
   * then asks JobClient for cluster status, which needs a live answer. With YARN and resource
   * manager HA enabled, it also requires the URI to name an HA member or the cluster id.
   */
  private void doVerifyRmJobTrackerConnection(String jobTracker)
    throws InvocationTargetException, Exception
  {
    Object jobConf = mHadoopClasspathHelper.getNewInstance("org.apache.hadoop.conf.Configuration", null);
    Method jobConf_get = jobConf.getClass().getMethod("get", new Class[] { String.class });
    Method jobConf_set = jobConf.getClass().getMethod("set", new Class[] { String.class, String.class });
    
    jobConf_set.invoke(jobConf, new Object[] { "mapred.job.tracker", jobTracker });
    jobConf_set.invoke(jobConf, new Object[] { "mapreduce.jobtracker.address", jobTracker });
    


















    // A 1000 ms retry interval and a 30000 ms maximum wait limit how long the client keeps
    // retrying an unreachable resource manager.
    jobConf_set.invoke(jobConf, new Object[] { "yarn.resourcemanager.address", jobTracker });
    jobConf_set.invoke(jobConf, new Object[] { "yarn.resourcemanager.connect.retry-interval.ms", "1000" });
    jobConf_set.invoke(jobConf, new Object[] { "yarn.resourcemanager.connect.max-wait.ms", "30000" });
    






    Object jobClient = mHadoopClasspathHelper.getNewInstance("org.apache.hadoop.mapred.JobClient", new Class[] { jobConf.getClass() }, new Object[] { jobConf });
    Method jobClient_getClusterStatus = jobClient.getClass().getMethod("getClusterStatus", new Class[0]);
    Object clusterStatus = jobClient_getClusterStatus.invoke(jobClient, new Object[0]);
    Method clusterStatus_getJobTrackerStatus = clusterStatus.getClass().getMethod("getJobTrackerStatus", new Class[0]);
    
    Object jobTrackerStatus = clusterStatus_getJobTrackerStatus.invoke(clusterStatus, new Object[0]);
    
    AgentLogger.log(Level.FINE, "ClusterStatus.getJobTrackerStatus(): " + jobTrackerStatus);
    
    // Read back from the Configuration, so these include values it loaded beyond the keys set
    // above.
    boolean isYarnFramework = "yarn".equalsIgnoreCase(stringValueOf(jobConf_get.invoke(jobConf, new Object[] { "mapreduce.framework.name" })));
    boolean rmHAEnabled = Boolean.valueOf(stringValueOf(jobConf_get.invoke(jobConf, new Object[] { "yarn.resourcemanager.ha.enabled" }))).booleanValue();
    
    if ((isYarnFramework) && (rmHAEnabled)) {
      // This is the URI set above. For example, "host1:8032" gives host "host1" and port 8032;
      // without a port, getPort returns -1.
      String rmAddr = stringValueOf(jobConf_get.invoke(jobConf, new Object[] { "yarn.resourcemanager.address" }));
      
      // host:port is parsed through a placeholder scheme
      URI rmUri = new URI("dummyscheme://" + rmAddr);
      


      String rmHaIds = stringValueOf(jobConf_get.invoke(jobConf, new Object[] { "yarn.resourcemanager.ha.rm-ids" }));
      // For example, rm-ids "rm1,rm2" reads yarn.resourcemanager.address.rm1 and .rm2. The check
      // succeeds at the first member whose host (case-insensitive) and port equal those of the
      // given URI.
      List<String> rmIdList = Arrays.asList(rmHaIds.split(","));
      ArrayList<String> rmMemberHostList = new ArrayList();
      for (String rmId : rmIdList) {
        String rmMemberHost = stringValueOf(jobConf_get.invoke(jobConf, new Object[] { "yarn.resourcemanager.address." + rmId }));
        
        rmMemberHostList.add(rmMemberHost);
        URI uri = new URI("dummyscheme://" + rmMemberHost);
        if ((rmUri.getHost() != null) && (rmUri.getHost().equalsIgnoreCase(uri.getHost())) && (rmUri.getPort() == uri.getPort())) {
          return;
        }
      }
      

      String rmClusterId = stringValueOf(jobConf_get.invoke(jobConf, new Object[] { "yarn.resourcemanager.cluster-id" }));
      // If no member matched, the URI may instead equal the cluster id, compared
      // case-insensitively.
      if (jobTracker.equalsIgnoreCase(rmClusterId)) {
        return;
      }
      
      // Neither case matched, so the error lists the cluster id and the collected member
      // addresses.
      String msg = ErrorMessageUtils.buildErrorMessage(
        "oracle/odi/agent/logging/agent_logging", "agent.oozie.mismatch.hadoop.rm.jobtracker.error", new Object[] { "yarn.resourcemanager.ha.enabled", rmClusterId, jobTracker, "yarn.resourcemanager.cluster-id", rmClusterId, rmMemberHostList.toString() });
      


      throw new IllegalArgumentException(msg);
    }
  }
  




  /**
   * Lists each non-null path non-recursively, checking cancellation first, and an IOException from
   * a listing stops the loop. Null entries are skipped but still count in the total, so the
   * full-success message needs every entry to be non-null.
   */
  private String testHdfsPaths(String[] testPaths, ISnpsPredictableProgressListener pProgressListener, ICancellableEventManager pCancelEventMgr, ICancellableEventCallBack pCancelEventCallback)
    throws IOException, SnpsIsCancelledException
  {
    ISnpsPredictableProgressListener progress = pProgressListener == null ? NO_OP_PROGRESS_LISTENER : pProgressListener;
    
    StringBuilder sb = new StringBuilder();
    String okMsg = getAgentMsg("agent.oozie.operation.ok.msg", new Object[0]) + "\n";
    
    String nameNodeUri = getHdfsNameNodeURI();
    int nCompleted = 0;
    int nTotalWork = testPaths.length;
    int nSuccessful = 0;
    
    for (String path : testPaths) {
      if (path != null) {
        checkForOperationCancellation(progress, pCancelEventMgr, pCancelEventCallback);
        String msg = getAgentMsg("agent.oozie.test.odi_hadoop_path.msg", new Object[] { nameNodeUri + path });
        progress.notifyMessage(msg);
        sb.append(msg);
        list(path, false);
        progress.notifyMessage(okMsg);
        nCompleted++;
        // Integer percent; for example, the third of eight paths gives 300/8 = 37.
        progress.notifyProgress(nCompleted * 100 / nTotalWork);
        sb.append(okMsg);
        nSuccessful++;
      }
    }
    
    if (nSuccessful == nTotalWork) {
      String msg = getAgentMsg("agent.oozie.test.odi_hadoop_path.successMsg", new Object[0]);
      progress.notifyMessage(msg);
      sb.append(msg);
    } else {
      String msg = getAgentMsg("agent.oozie.test.odi_hadoop_path.successCount", new Object[] { Integer.valueOf(nSuccessful), Integer.valueOf(nTotalWork) });
      
      progress.notifyMessage(msg);
      sb.append(msg);
    }
    
    return sb.toString();
  }
  









  /**
   * Finds the engine by physical agent name. The stored agent URL wins, and oozieEngineUrl is used
   * only when no agent has that name. Base properties are set first and the caller's properties
   * are copied over them, so a caller's queueName replaces "default".
   */
  private IRuntimeEngineClient getRuntimeEngineClient(String oozieEngineName, String oozieEngineUrl, Properties oozieCfgProp)
    throws IOException
  {
    IOdiEntityManager entityManager = mOdiInst.createEntityManager();
    IOdiPhysicalAgentFinder oozieEnginefinder = (IOdiPhysicalAgentFinder)entityManager.getFinder(OdiPhysicalAgent.class);
    OdiPhysicalAgent oozieEngine = oozieEnginefinder.findByName(oozieEngineName);
    if ((null == oozieEngine) && (SnpsStringTools.isEmptyOrBlank(oozieEngineUrl))) {
      String msg = ErrorMessageUtils.buildErrorMessage("oracle/odi/agent/logging/agent_logging", "agent.oozie.invalid.name.url.error", new Object[] { oozieEngineName });
      throw new IllegalArgumentException(msg);
    }
    URI uri = getURI(null != oozieEngine ? oozieEngine.getURLString() : oozieEngineUrl);
    
    Properties props = new Properties();
    props.setProperty("jobTracker", getHadoopJobTrackerURI());
    props.setProperty("nameNode", getHdfsNameNodeURI());
    props.setProperty("odiHdfsRoot", getOdiHdfsRoot());
    props.setProperty("odiVersion", getOdiVersion());
    props.setProperty("odiMasterRepoId", getMasterRepoId());
    props.setProperty("queueName", "default");
    props.setProperty("odiEngineName", oozieEngineName);
    if (oozieCfgProp != null)
      props.putAll(oozieCfgProp);
    IRuntimeEngineClient runtimeEngine = (IRuntimeEngineClient)mHadoopClasspathHelper.getOdiOozieRuntimeEngine(uri, mHadoopServer, props);
    
    return runtimeEngine;
  }
  
  /**
   * Phases take 10, 35, 25, 15 and 15 percent. The result is only the engine's test text; the path
   * stages add progress and messages.
   */
  public String testOozieServer(String oozieEngineName, String engineUrl, boolean pTestRetrieverIsAlive, ISnpsPredictableProgressListener pProgressListener, ICancellableEventManager pCancelEventMgr, ICancellableEventCallBack pCancelEventCallback)
    throws SnpsIsCancelledException, Exception
  {
    StringBuilder sb = new StringBuilder();
    MultiPartProgressListener progress = new MultiPartProgressListener(pProgressListener);
    


    int completedPercent = 0;
    int partPercent = 10;
    

    progress.preparePart(partPercent, completedPercent);
    progress.notifyMessage(getAgentMsg("agent.oozie.test.odi_runtime_engine.msg", new Object[] { oozieEngineName }));
    String oozieSvrConnectInfoOnly = testOozieConnectivity(oozieEngineName, engineUrl, false);
    completedPercent += partPercent;
    

    partPercent = 35;
    progress.preparePart(partPercent, completedPercent);
    String[] hdfsPaths = getOdiHadoopDsHdfsPaths();
    String pathsResult = testHdfsPaths(hdfsPaths, progress, pCancelEventMgr, pCancelEventCallback);
    completedPercent += partPercent;
    

    partPercent = 25;
    progress.preparePart(partPercent, completedPercent);
    hdfsPaths = getOdiOozieHdfsPaths();
    pathsResult = testHdfsPaths(hdfsPaths, progress, pCancelEventMgr, pCancelEventCallback);
    completedPercent += partPercent;
    

    partPercent = 15;
    progress.preparePart(partPercent, completedPercent);
    hdfsPaths = getOdiOozieLogRetrievalPaths();
    pathsResult = testHdfsPaths(hdfsPaths, progress, pCancelEventMgr, pCancelEventCallback);
    sb.append(pathsResult);
    completedPercent += partPercent;
    

    partPercent = 15;
    progress.preparePart(partPercent, completedPercent);
    // With the retriever flag set, the engine is tested again including the retriever check.
    // Otherwise the first result is reused.
    String oozieSvrInfo = pTestRetrieverIsAlive ? testOozieConnectivity(oozieEngineName, engineUrl, pTestRetrieverIsAlive) : oozieSvrConnectInfoOnly;
    
    return oozieSvrInfo;
  }
  
  /**
   * Builds a client with no extra properties and returns the engine's test result as text, "null"
   * included.
   */
  public String testOozieConnectivity(String oozieEngineName, String oozieEngineUrl, boolean pTestRetrieverIsAlive)
    throws Exception
  {
    IRuntimeEngineClient runtimeEngine = getRuntimeEngineClient(oozieEngineName, oozieEngineUrl, null);
    Object oozieSvrInfo = runtimeEngine.test(pTestRetrieverIsAlive);
    return String.valueOf(oozieSvrInfo);
  }
  
  /**
   * A single phase covering 0-100. The final notifyProgress(100) maps to 100*100/100+0 = 100.
   */
  public boolean initOozieOdiRuntimeArtifacts(String oozieEngineName, ISnpsPredictableProgressListener pProgressListener, ICancellableEventManager pCancelEventMgr, ICancellableEventCallBack pCancelEventCallback)
    throws SnpsIsCancelledException, Exception
  {
    MultiPartProgressListener progress = new MultiPartProgressListener(pProgressListener);
    

    int completedPercent = 0;
    int partPercent = 100;
    
    progress.preparePart(partPercent, completedPercent);
    boolean result = deployOdiRuntimeJarsArtifacts(progress, pCancelEventMgr, pCancelEventCallback);
    completedPercent += partPercent;
    progress.notifyProgress(completedPercent);
    

    return result;
  }
  
  /**
   * Deployment takes 0-60% and the coordinator start 60-100%. A failure in either throws, so the
   * result is true whenever the method returns.
   */
  public boolean initOozieLogRetrievalArtifacts(String pOozieEngineName, String pOozieEngineUrl, Properties pLogRetrieverProps, ISnpsPredictableProgressListener pProgressListener, ICancellableEventManager pCancelEventMgr, ICancellableEventCallBack pCancelEventCallback)
    throws SnpsIsCancelledException, Exception
  {
    MultiPartProgressListener progress = new MultiPartProgressListener(pProgressListener);
    

    int completedPercent = 0;
    int partPercent = 60;
    
    progress.preparePart(partPercent, completedPercent);
    deployLogRetrievalArtifacts(pOozieEngineName, pLogRetrieverProps, progress, pCancelEventMgr, pCancelEventCallback);
    completedPercent += partPercent;
    

    partPercent = 40;
    progress.preparePart(partPercent, completedPercent);
    startLogRetrievorCoordinator(pOozieEngineName, pOozieEngineUrl, pLogRetrieverProps);
    completedPercent += partPercent;
    
    progress.notifyProgress(completedPercent);
    
    return true;
  }
  








  public String startWorkflow(String wfDirPath, String oozieEngineName, Properties wfProps, boolean isDryrunDeployMode)
    throws IOException
  {
    if (!wfDirPath.startsWith("/"))
    {
      wfDirPath = "/" + wfDirPath;
    }
    return startWorkflowApp(getHdfsNameNodeURI() + getOdiOozieWorkflowsRoot() + wfDirPath, oozieEngineName, wfProps, isDryrunDeployMode);
  }
  
  /**
   * Same as startWorkflow but rooted at the system workflows directory, and never in dry-run mode.
   */
  public String startSystemWorkflow(String pSysWfDirPath, String oozieEngineName, Properties wfProps)
    throws IOException
  {
    if (!pSysWfDirPath.startsWith("/"))
    {
      pSysWfDirPath = "/" + pSysWfDirPath;
    }
    return startWorkflowApp(getHdfsNameNodeURI() + getOdiSystemWorkflowsRoot() + pSysWfDirPath, oozieEngineName, wfProps, false);
  }
  








  /**
   * The application path is set first and wfProps are copied over it, so a caller's key of the
   * same name wins. Non-IO exceptions from the engine are wrapped in IOException.
   */
  private String startWorkflowApp(String absWfAppPath, String oozieEngineName, Properties wfProps, boolean isDryrunDeployMode)
    throws IOException
  {
    Properties props = new Properties();
    props.setProperty("oozie.wf.application.path", absWfAppPath);
    props.putAll(wfProps);
    
    IRuntimeEngineClient runtimeEngine = getRuntimeEngineClient(oozieEngineName, null, props);
    try {
      String jobId = (String)runtimeEngine.start(oozieEngineName, isDryrunDeployMode);
      return jobId;
    }
    catch (Exception e) {
      IOException ioe = (e instanceof IOException) ? (IOException)e : new IOException(e);
      
      throw ioe;
    }
  }
  








  /**
   * Asks the engine to rerun failed nodes. The application path is set to an empty string before
   * the caller's properties are copied in. Returns the engine's restart result as an int.
   */
  public int restartWorkflow(String wfId, String oozieEngineName, Properties wfProps)
    throws Exception
  {
    Properties props = new Properties();
    String wfAppDirPath = "";
    props.setProperty("oozie.wf.application.path", wfAppDirPath);
    props.setProperty("oozie.wf.rerun.failnodes", String.valueOf(true));
    props.putAll(wfProps);
    
    IRuntimeEngineClient runtimeEngine = getRuntimeEngineClient(oozieEngineName, null, props);
    int jobRunId = ((Integer)runtimeEngine.restart(wfId, null)).intValue();
    
    return jobRunId;
  }
  






  /**
   * Returns the engine's stop result for the given job id.
   */
  public boolean stopWorkflow(String wfId, String oozieEngineName)
    throws Exception
  {
    IRuntimeEngineClient runtimeEngine = getRuntimeEngineClient(oozieEngineName, null, null);
    
    return runtimeEngine.stop(wfId, null);
  }
  
  /**
   * Stops coordinators whose configuration differs from the new properties, then starts a new
   * coordinator. Any failure is logged at INFO and rethrown as IOException.
   */
  public String startLogRetrievorCoordinator(String pOozieEngineName, String pOozieEngineUrl, Properties pLogRetrieverProps) throws IOException
  {
    IRuntimeEngineClient runtimeEngine = getRuntimeEngineClient(pOozieEngineName, pOozieEngineUrl, pLogRetrieverProps);
    try
    {
      boolean isDryrunDeployMode = false;
      preStartLogRetrievorCoordinator(runtimeEngine, pLogRetrieverProps);
      String jobId = (String)runtimeEngine.start(pOozieEngineName, isDryrunDeployMode);
      return jobId;
    }
    catch (Exception e) {
      IOException ioe = (e instanceof IOException) ? (IOException)e : new IOException(e);
      
      AgentLogger.log(Level.INFO, "Starting the Log Coordinator", ioe);
      throw ioe;
    }
  }
  
  /**
   * Fetches coordinator info from the engine. Jobs whose configuration differs from pNewProps are
   * stopped, and jobs with the same configuration keep running.
   */
  private void preStartLogRetrievorCoordinator(IRuntimeEngineClient pRuntimeEngine, Properties pNewProps) throws Exception {
    List<OdiOozieCoordinatorJob> oozieCoordJobs = (List)pRuntimeEngine.getInfo(null, IRuntimeEngineClient.InfoType.COORDINATOR_INFO);
    if ((oozieCoordJobs != null) && (!oozieCoordJobs.isEmpty())) {
      for (OdiOozieCoordinatorJob job : oozieCoordJobs) {
        if (!job.isSameConfig(pNewProps)) {
          pRuntimeEngine.stop(job.getId(), null);
        }
      }
    }
  }
  
  /**
   * Applies only when the authentication method is "KC" or "KP". It needs java.security.krb5.conf
   * as a system property or inside HADOOP_OPTS, and KRB5_CONFIG set to an existing file; "KC" also
   * needs KRB5CCNAME set to an existing file. All problems are collected into one IOException with
   * one line each, and "" is returned when there are none.
   */
  public String checkEnvironmentSettings() throws IOException {
    StringBuffer envResult = new StringBuffer();
    if (("KC".equals(mHadoopServer.getAuthenMethod())) || ("KP".equals(mHadoopServer.getAuthenMethod()))) {
      if ((SnpsStringTools.isEmptyOrBlank(System.getProperty("java.security.krb5.conf"))) && (
        (SnpsStringTools.isEmptyOrBlank(System.getenv("HADOOP_OPTS"))) || (!System.getenv("HADOOP_OPTS").contains("java.security.krb5.conf")))) {
        envResult.append(MessageFormat.format(ResourceBundle.getBundle("oracle/odi/oozie/resources/messages").getString("HadoopSetupUsability.TestDataServer.MissingOption"), new Object[] { "java.security.krb5.conf", "HADOOP_OPTS" }) + "\n");
      }
      if (SnpsStringTools.isEmptyOrBlank(System.getenv("KRB5_CONFIG"))) {
        envResult.append(MessageFormat.format(ResourceBundle.getBundle("oracle/odi/oozie/resources/messages").getString("HadoopSetupUsability.TestDataServer.MissingEnv"), new Object[] { "KRB5_CONFIG" }) + "\n");
      } else if (!new File(System.getenv("KRB5_CONFIG")).exists()) {
        envResult.append(MessageFormat.format(ResourceBundle.getBundle("oracle/odi/oozie/resources/messages").getString("HadoopSetupUsability.TestDataServer.MissingConfFile"), new Object[] { "KRB5_CONFIG", System.getenv("KRB5_CONFIG") }) + "\n");
      }
      
      if ("KC".equals(mHadoopServer.getAuthenMethod())) {
        if (SnpsStringTools.isEmptyOrBlank(System.getenv("KRB5CCNAME"))) {
          envResult.append(MessageFormat.format(ResourceBundle.getBundle("oracle/odi/oozie/resources/messages").getString("HadoopSetupUsability.TestDataServer.MissingEnv"), new Object[] { "KRB5CCNAME" }) + "\n");
        } else if (!new File(System.getenv("KRB5CCNAME")).exists()) {
          envResult.append(MessageFormat.format(ResourceBundle.getBundle("oracle/odi/oozie/resources/messages").getString("HadoopSetupUsability.TestDataServer.MissingConfFile"), new Object[] { "KRB5CCNAME", System.getenv("KRB5CCNAME") }) + "\n");
        }
      }
    }
    
    if (envResult.length() > 0)
    {
      throw new IOException(envResult.toString(), null);
    }
    
    return "";
  }
  
  /**
   * Ends with a slash; getOdiOozieLogRetrievalPaths appends the flow name directly after it.
   */
  public String getSystemWorkFlowsPath() {
    return getMasterRepoPath() + "/" + "system" + "/" + "OW" + "/";
  }
  

  /**
   * The placeholders are filled from the workflow properties odiHdfsRoot and odiMasterRepoId,
   * which getRuntimeEngineClient and the common workflow properties provide. Filled in, it equals
   * getSystemWorkFlowsPath().
   */
  public String getParameterizedSystemWorkFlowsPath()
  {
    return "${odiHdfsRoot}/m_${odiMasterRepoId}/system/OW/";
  }
  
  /**
   * Ordered from the HDFS root down to the wallet file, parents before children, matching what
   * deployRepoConfigSecurityArtifacts creates.
   */
  private String[] getOdiHadoopDsHdfsPaths() {
    return new String[] { "/", getOdiHdfsRoot(), getMasterRepoPath(), getMasterRepoPath() + "/system/" + "odi_oozie_common_wf.properties", getMasterRepoPath() + "/system/security/", getMasterRepoPath() + "/system/security/" + "connect_config.properties", getMasterRepoPath() + "/system/security/" + "ewallet" + "/", getMasterRepoPath() + "/system/security/" + "ewallet" + "/" + "ewallet.p12" };
  }
  

  /**
   * The version directory, its userlib, and the two files that deployOdiRuntimeJarsArtifacts
   * uploads there.
   */
  private String[] getOdiOozieHdfsPaths()
  {
    return new String[] { getOdiVersionPath(), getOdiVersionPath() + "/" + "userlib", getOdiVersionPath() + "/" + "odi_lib.zip", getOdiVersionPath() + "/" + "oracle_odi_OozieOdiBootstrap.class" };
  }
  


  /**
   * The coordinator directory written by deployLogRetrievalArtifacts.
   */
  private String[] getOdiOozieLogRetrievalPaths()
  {
    return new String[] { getSystemWorkFlowsPath() + "OdiLogRetriever" };
  }
  






  /**
   * Looks up the data server by name in the master repository and builds the helper inside an
   * auto-commit callback. Any exception, including constructor validation errors, is parked
   * because doAction declares only SQLMasterReposException, then rethrown after the template
   * returns.
   */
  public static OdiHadoopServerHelper getInstance(OdiInstance pOdiInst, final String hadoopServerName)
    throws SnpsInexistantObjectException, Exception
  {
    DwgObjectTemplate template = new DwgObjectTemplate(pOdiInst);
    template.setUseAutoCommit(true);
    final Exception[] ex = new Exception[1];
    OdiHadoopServerHelper hadoopServerHelper = (OdiHadoopServerHelper)template.execute(new IMasterRepositoryDwgObjectCallback()
    {
      public OdiHadoopServerHelper doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository)
        throws SQLMasterReposException
      {
        try
        {
          SnpConnect hadoopServer = SnpConnect.getSnpConnectByName(hadoopServerName, pMasterRepository, pMasterRepository, pSecurityToken);
          return new OdiHadoopServerHelper(pOdiInst, hadoopServer);
        } catch (Exception e) {
          ex[0] = e;
        }
        return null;
      }
    });
    if (ex[0] != null)
    {
      throw ex[0];
    }
    return hadoopServerHelper;
  }
  

  /**
   * The data server's properties keyed by property key, filled in the constructor. This
   * initializer runs before the constructor body despite being declared last.
   */
  private Properties mConnProp = new Properties();
}
