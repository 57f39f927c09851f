/*
 * Runs a single task of a stored session blueprint (SnpSb) in-process, connecting to the master
 * and work repositories with settings and encoded passwords read from OdiOozieProperties. The
 * constructor opens and authenticates an OdiInstance. When the encryption attributes report cipher
 * text, it then passes every task through the export-key migration and keeps the resulting copies.
 * executeTask and getResolvedTaskCommand share one private path: find the session row tied to the
 * blueprint and workflow job id, configure it, build a blueprint, locate the step and task, and
 * run or only resolve the task. After running, it stores the task log and calls cleanup, which
 * closes the instance so the next call reopens it. getTaskDataServer separately resolves the data
 * server behind a task's source or target side.
 */
package oracle.odi.runtime.oozie.execution.support;

import com.torrorix.core.SnpsInexistantObjectException;
import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpConnect;
import com.torrorix.dwg.dbobj.SnpContext;
import com.torrorix.dwg.dbobj.SnpLschema;
import com.torrorix.dwg.dbobj.SnpPschema;
import com.torrorix.dwg.dbobj.SnpPschemaCont;
import com.torrorix.dwg.dbobj.SnpSb;
import com.torrorix.dwg.dbobj.SnpSbStep;
import com.torrorix.dwg.dbobj.SnpSbTask;
import com.torrorix.dwg.dbobj.SnpSessTaskLog;
import com.torrorix.dwg.dbobj.SnpSession;
import com.torrorix.helpers.crypto.thread.SnpsCryptoThread;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;
import com.torrorix.tools.core.SnpsStringTools;

import java.sql.Types;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.odi.agent.logging.AgentLogger;
import oracle.odi.core.OdiInstance;
import oracle.odi.core.config.MasterRepositoryDbInfo;
import oracle.odi.core.config.OdiConfigurationException;
import oracle.odi.core.config.OdiInstanceConfig;
import oracle.odi.core.config.PoolingAttributes;
import oracle.odi.core.config.WorkRepositoryDbInfo;
import oracle.odi.core.persistence.dwgobject.DwgObjectTemplate;
import oracle.odi.core.persistence.dwgobject.IWorkRepositoryDwgObjectCallback;
import oracle.odi.core.security.Authentication;
import oracle.odi.core.security.cryptography.CipherFactory;
import oracle.odi.core.security.cryptography.CipherTextMigrationUtility;
import oracle.odi.oozie.util.OdiEncryptionUtil;
import oracle.odi.oozie.util.OdiOozieLogFileUtil;
import oracle.odi.oozie.util.OdiOozieProperties;
import oracle.odi.runtime.agent.AgentCredential;
import oracle.odi.runtime.agent.IAgentCredential;
import oracle.odi.runtime.agent.IAgentCredentialProvider;
import oracle.odi.runtime.agent.RuntimeAgent;
import oracle.odi.runtime.agent.execution.AgentContext;
import oracle.odi.runtime.agent.execution.SessionBluePrint;
import oracle.odi.runtime.agent.execution.SessionBlueprintManager;
import oracle.odi.runtime.agent.execution.SessionExecutor;
import oracle.odi.runtime.agent.execution.StepNode;
import oracle.odi.runtime.agent.execution.TaskNode;
import oracle.odi.runtime.agent.processor.impl.VariablesEncoder;
import oracle.odi.runtime.agent.support.ConfiguredCredentialProvider;

/**
 * Holds one blueprint and its step-to-task map for the handler's whole life, while the repository
 * connection in mOdiInstance is opened lazily and dropped by cleanup after every task run.
 */
public class OozieTaskHandler {

  /**
   * Blueprint whose session and tasks are run; the rest of the class reads it through getSnpSb, so
   * an override of that method changes which blueprint is used.
   */
  public SnpSb mSnpSb                                 = null;
  private OdiInstance mOdiInstance                    = null;
  private ConfiguredCredentialProvider mCredentialProvider;
  private RuntimeAgent mRuntimeAgent;

  /**
   * Per step, the tasks keyed by task id; these are the migrated copies when the export carried
   * cipher text, otherwise the map given to the constructor.
   */
  private Map<SnpSbStep, Map<Long, SnpSbTask>> mSnpSbStepsWithAllTasks;
  protected static final String OOZIE_RESOURCE_BUNDLE = "oracle/odi/oozie/resources/messages";

  /**
   * Export encryption attributes read by decryptSnpSbWithAllSbTasks; when this is null or empty,
   * tasks are kept exactly as given.
   */
  private Map<String, String> mEncrAttr = null;

  private static Logger cLogger   = Logger.getLogger(OozieTaskHandler.class
                                      .getName());

  /**
   * Order matters: the instance is opened first because migration needs its cipher parameters, and
   * mEncrAttr must be assigned before decryptSnpSbWithAllSbTasks reads it. Any failure here,
   * including a bad keyLength attribute, leaves the constructor as an unchecked exception.
   */
  public OozieTaskHandler(SnpSb pSnpSb,
                          Map<SnpSbStep, Map<Long, SnpSbTask>> pSnpSbStepsWithAllTasks,
                          Map<String, String> pEncrAttr) {
    mSnpSb = pSnpSb;
    mOdiInstance = getOdiInstance();
    mEncrAttr = pEncrAttr;
    mSnpSbStepsWithAllTasks = decryptSnpSbWithAllSbTasks(pSnpSbStepsWithAllTasks);
  }

  /**
   * Creating the instance also authenticates the current thread. authenticateUser calls back into
   * this method, which does not recurse because mOdiInstance is assigned before authenticateUser
   * runs.
   */
  protected OdiInstance getOdiInstance() {
    if (mOdiInstance == null) {
      mOdiInstance = OdiInstance.createInstance(createOdiInstanceConfig());
      authenticateUser();
    }
    return mOdiInstance;
  }
  
  /**
   * Sets an authentication only when the thread has none, so repeated calls keep the existing one;
   * the user and password come from the configured credential provider.
   */
  private void authenticateUser() throws OdiConfigurationException {
    if (getOdiInstance().getSecurityManager().getCurrentAuthentication() == null) {
      IAgentCredential credential = getCredentialProvider().getCredential();
      Authentication auth = getOdiInstance().getSecurityManager()
            .createAuthentication(credential.getOdiUser(), credential.getOdiPassword());
      
      getOdiInstance().getSecurityManager().setCurrentThreadAuthentication(auth);
    }
  }

  /**
   * Built once per handler with the configured user name and decoded password; any failure is
   * logged and rethrown unchecked.
   */
  protected RuntimeAgent getRuntimeAgent() {
    try {
      if (mRuntimeAgent == null) {
        char[] userinfo = OdiEncryptionUtil.decodeByTransientCipher(OdiOozieProperties.getOdiPassword().toCharArray());
        mRuntimeAgent = new RuntimeAgent(getOdiInstance(), OdiOozieProperties.getOdiUserName(), userinfo);
      }
    } catch (Exception e) {
      AgentLogger.severe(e, "");
      throw new RuntimeException(e);
    }
    return mRuntimeAgent;
  }

  /**
   * Both repository descriptions come only from OdiOozieProperties: the master by URL, driver,
   * user and decoded password, and the work repository by name with default pooling.
   */
  private OdiInstanceConfig createOdiInstanceConfig() {
    MasterRepositoryDbInfo masterInfo = null;
    WorkRepositoryDbInfo workInfo = null;

    try {
      char[] masterpwd = OdiEncryptionUtil.decodeByTransientCipher(OdiOozieProperties.getOdiMasterPassword().toCharArray());

      masterInfo = new MasterRepositoryDbInfo(OdiOozieProperties.getOdiMasterUrl(),
                                              OdiOozieProperties.getOdiMasterDriver(),
                                              OdiOozieProperties.getOdiMasterUserName(),
                                              masterpwd, new PoolingAttributes(0, Integer.MAX_VALUE, 0, 120, 0));
      workInfo = new WorkRepositoryDbInfo(OdiOozieProperties.getWorkRepositoryName(),
                                          new PoolingAttributes());
    } catch (Exception e) {
      // A failure to decode or build is logged and rethrown unchecked, so getOdiInstance, and with
      // it the constructor, fails.
      AgentLogger.severe(e, "error when createOdiInstanceConfig from OozieTaskHandler.");
      throw new RuntimeException(e);
    }

    return new OdiInstanceConfig(masterInfo, workInfo);
  }

  /**
   * The provider is created once and reused, so authenticateUser and every session configured in
   * executeTask share the same credential.
   */
  protected IAgentCredentialProvider getCredentialProvider() {
    if (mCredentialProvider == null) {
      mCredentialProvider = new ConfiguredCredentialProvider(getCurrentCredential());
    }
    return mCredentialProvider;
  }

  /**
   * Run-as strategy is switched off, so the credential stands for the configured user only; a
   * decode failure is logged and rethrown unchecked.
   */
  private IAgentCredential getCurrentCredential() {
    try {
      char[] userinfo = OdiEncryptionUtil.decodeByTransientCipher(OdiOozieProperties.getOdiPassword().toCharArray());

      AgentCredential agentCredential = new AgentCredential();
      agentCredential.setOdiUser(OdiOozieProperties.getOdiUserName());
      agentCredential.setOdiDecodedPass(userinfo);
      agentCredential.setRunAsStrategy(false);
      return agentCredential;

    } catch (Exception e) {
      AgentLogger.severe(e, "error when getCurrentCredential from OozieTaskHandler.");
      throw new RuntimeException(e);
    }
  }

  protected Map<SnpSbStep, Map<Long, SnpSbTask>> getSnpSbWithAllSbTasks() {
    return mSnpSbStepsWithAllTasks;
  }

  /**
   * Returns the input map itself when it is null, when mEncrAttr is null or empty, or when
   * containsCipherText is not "true". Otherwise it returns new outer and inner maps with the same
   * step keys and task ids, holding each task's migrated result.
   */
  private Map<SnpSbStep, Map<Long, SnpSbTask>> decryptSnpSbWithAllSbTasks(Map<SnpSbStep, Map<Long, SnpSbTask>> pSnpSbStepsWithAllTasks) {
    if (null != pSnpSbStepsWithAllTasks) {
      boolean exportContainsCipherText = false;
      if (mEncrAttr != null && !mEncrAttr.isEmpty()) {
        // Boolean.valueOf(String) gives true only for "true" in any letter case, so a missing key
        // or any other value such as "yes" means no migration.
        exportContainsCipherText = Boolean.valueOf(mEncrAttr.get("containsCipherText"));
      }

      // Decrypt the tasks only when the export contains cipher text
      if (exportContainsCipherText) {
        // The export key used for migration is the repository's ENC_KEY cipher parameter, decoded
        // into a char array that is wiped after the loop.
        Map<String, String> cipherParams = CipherFactory.getOdiCipherParameters(getOdiInstance());

        // Get the required password to decrypt the export key
        char[] masterKey =
          SnpsStringTools.snpsDecode_backward_support(cipherParams.get("ENC_KEY").toCharArray(),
                                                      null);

        int exportEncKeyLength = 0;
        String exportEncAlgorithm = null;
        String exportKeySalt = null;
        String exportKeyChecksum = null;
        String exportKeyVector = null;
        String exportReposVersion = null;

        // Integer.parseInt throws NumberFormatException if keyLength is missing or not numeric,
        // which ends construction before any task is touched.
        exportEncKeyLength = Integer.parseInt(mEncrAttr.get("keyLength"));
        exportContainsCipherText = Boolean.valueOf(mEncrAttr.get("containsCipherText"));
        exportEncAlgorithm = mEncrAttr.get("algorithm");
        exportKeySalt = mEncrAttr.get("exportKeySalt");
        exportKeyChecksum = mEncrAttr.get("exportKeyHash");
        exportKeyVector = mEncrAttr.get("keyVect");
        exportReposVersion = mEncrAttr.get("RepositoryVersion");
        
        cLogger.log(Level.FINER, "\tContainsCipherText: " + exportContainsCipherText);
        cLogger.log(Level.FINER, "\texportReposVersion: " +exportReposVersion);
        cLogger.log(Level.FINER, "\texportEncAlgorithm: " +exportEncAlgorithm);
        cLogger.log(Level.FINER, "\texportEncKeyLength: " + exportEncKeyLength);
        cLogger.log(Level.FINER, "\texportKeyChecksum: " + exportKeyChecksum);
        cLogger.log(Level.FINER, "\texportKeySalt: " +exportKeySalt);
        cLogger.log(Level.FINER, "\texportKeyVector: " +exportKeyVector);
        // The validity check only feeds this FINER log line; it does not gate the migration below.
        cLogger.log(Level.FINER, "\tIs exportKey in sb.xml valid with checksum and salt? :" +
            CipherTextMigrationUtility.isExportKeyValid(masterKey, exportKeySalt, exportKeyChecksum));
        
        // Fresh maps are built, so the caller's map keeps its structure. The task objects
        // themselves still get connections set on them in decryptSnpSbTask.
        Map<SnpSbStep, Map<Long, SnpSbTask>> decr_stepWithAllTasks =
          new HashMap<SnpSbStep, Map<Long, SnpSbTask>>();
        for (Map.Entry<SnpSbStep, Map<Long, SnpSbTask>> stepWithTasksEntry : pSnpSbStepsWithAllTasks.entrySet()) {
          Map<Long, SnpSbTask> sbtasks = stepWithTasksEntry.getValue();
          Map<Long, SnpSbTask> decr_sbtasks = new HashMap<Long, SnpSbTask>();
          for (Map.Entry<Long, SnpSbTask> taskEntry : sbtasks.entrySet()) {

            SnpSbTask decr_sbtask =
              decryptSnpSbTask(taskEntry.getValue(), masterKey, exportEncAlgorithm,
                               exportKeyVector, exportEncKeyLength, exportReposVersion);
            decr_sbtasks.put(taskEntry.getKey(), decr_sbtask);
          }
          decr_stepWithAllTasks.put(stepWithTasksEntry.getKey(), decr_sbtasks);
        }
        // The master key array is overwritten once every task has been processed.
        DwgObject.snpsCleanPasswordCharArray(masterKey);
        return decr_stepWithAllTasks;
      }
    }
    return pSnpSbStepsWithAllTasks;
  }

  /**
   * Each task is migrated inside its own template callback, so repository connections and the
   * security token are obtained per task and attached to the task object itself before migration.
   */
  private SnpSbTask decryptSnpSbTask(final SnpSbTask pSnpSbTask, final char[] pExportKey,
                                     final String pExportEncAlgorithm, final String pExportKeyVector,
                                     final int pExportEncKeyLength,
                                     final String pExportReposVersion) {
    final DwgObjectTemplate template = new DwgObjectTemplate(getOdiInstance());
    SnpSbTask sbTask =
      (SnpSbTask) template.execute(new IWorkRepositoryDwgObjectCallback() {
      @Override
      public Object doAction(DwgSecurityManager pSecurityToken,
                             DwgConnectConnection pMasterRepository,
                             DwgConnectConnection pWorkRepository) {
        try {

          SnpSbTask sbtask = pSnpSbTask;
          sbtask.setSecurityConnection(pMasterRepository);
          sbtask.setRepositoryConnection(pWorkRepository);
          sbtask.setSecurityToken(pSecurityToken);
          // The migration utility works on a list, so the single task is wrapped in a one-element
          // list.
          List<? extends DwgObject> dwgList =
            new ArrayList<SnpSbTask>(Arrays.asList(new SnpSbTask[] { sbtask }));

          // Decrypt the cipher fields with the export key
          CipherTextMigrationUtility.doCipherTextMigrationOnImport(dwgList,
                                                                   pExportKey,
                                                                   pExportKeyVector,
                                                                   pExportReposVersion,
                                                                   pExportEncAlgorithm,
                                                                   pExportEncKeyLength,
                                                                   false,
                                                                   null);
          // The result is read back from index 0 of the list, not from the local variable, so
          // whatever the utility leaves in the list is what gets returned.
          sbtask = (SnpSbTask) dwgList.get(0);
          return sbtask;

        } catch (Exception e) {
          // Checked exceptions are wrapped because the callback signature cannot declare them;
          // they reach the constructor unchecked.
          throw new RuntimeException(e);
        }
      }
      
    });
    
    return sbTask;
  }
  

  protected SnpSb getSnpSb() {
    return mSnpSb;
  }
  
  /**
   * Runs the task for real and returns nothing. It throws if the commit check fails, if no log is
   * produced, or if the log reports the error status.
   */
  public void executeTask(String pLogLevel, String pContext, String pOozieEngineName, Long pStepId, Long pTaskId) {
    executeTask(false, pLogLevel, pContext, pOozieEngineName, pStepId, pTaskId);
  }
  
  /**
   * Resolves the task's command without the commit check or log persistence and returns the
   * resolved text. It still goes through cleanup and still throws when the resulting log has the
   * error status.
   */
  public String getResolvedTaskCommand(String pLogLevel, String pContext, String pOozieEngineName, Long pStepId, Long pTaskId) {
    return executeTask(true, pLogLevel, pContext, pOozieEngineName, pStepId, pTaskId);
  }

  /**
   * Both public entry points land here. The session row is loaded and configured, a blueprint is
   * built from it and the task map, and the step and task are located and handed to a
   * SessionExecutor. The finally block then stores the log and cleans up, and the status checks
   * run last.
   */
  private String executeTask(boolean isResolveCmdOnly, String pLogLevel, String pContext, String pOozieEngineName, Long pStepId, Long pTaskId) {
    
    Long stepId = pStepId;
    Long taskId = pTaskId;
    SnpSessTaskLog sessTaskLog = null;
    String resolvedCommand = null;
    SessionExecutor sessExecutor = null;
    
    try {
      SnpSession currSess = getSessionLinkedToSb(getSnpSb());
      // pLogLevel must parse as a long; a NumberFormatException is a RuntimeException and is
      // rethrown unchanged below. pContext must not be null because it is upper-cased.
      currSess.setLogLevel(new DbInt(new Long(pLogLevel).longValue()));
      currSess.setContextCode(pContext.toUpperCase());
      // The engine name serves as both the agent and the master agent name of the session.
      currSess.setAgentName(pOozieEngineName);
      currSess.setMasterAgentName(pOozieEngineName);
      currSess.setCrendentialProvider(getCredentialProvider());
      currSess.setRuntimeAgent(getRuntimeAgent());
      currSess.setSb(getSnpSb());
      // Built-in execution, no debugging, no restart of all tasks in a failed step, and empty
      // invocation properties are fixed for every run made here.
      currSess.setBuiltInExecution(true);
      currSess.setDebuggable(false);
      currSess.setRestartAllTasksInFailedStep(false);
      currSess.setInvocationProperties(new Properties());

      // The blueprint uses the task map kept by the constructor, so migrated task texts are what
      // the executor sees.
      SessionBluePrint sb = SessionBluePrint.buildSBForOozie(currSess,
                                                             getSnpSb(),
                                                             getSnpSbWithAllSbTasks(),
                                                             false);

      StepNode stepNode =
        (StepNode) sb.getStepWithValidation(stepId);
      TaskNode taskNode =
        sb.getTask(stepNode, taskId.longValue());
      // The parent link is set explicitly so the task node refers to the step node it was found
      // under.
      taskNode.setParent(stepNode);

      // Throw exception when the task is a target task with a transaction set
      // and its commit flag is not set
      if ((!isResolveCmdOnly && null != taskNode.getDefConnectId()) &&
          (null == taskNode.getDefIndCommit() ||
           "0".contains(taskNode.getDefIndCommit()))) {

        String errMsg =
          MessageFormat.format(ResourceBundle.getBundle(OOZIE_RESOURCE_BUNDLE).getString("OozieTaskHandler.TgtTaskWithTransactionIDSetAndCommitNotSet"),
                               pTaskId, taskNode.getDefConnectId());
        throw new RuntimeException(errMsg);
      }

      // Startup variables stored on the session are decoded and given to the executor.
      Vector<String[]> varsFromCurrSess =
        VariablesEncoder.decode(currSess.getStartupVariables(true));
      sessExecutor =
          new SessionExecutor(currSess, sb,
                              (varsFromCurrSess != null ? varsFromCurrSess : null));
      sessTaskLog =
          sessExecutor.executeSessionTask(isResolveCmdOnly, stepNode, taskNode);
      
      // The Col text (the source side, as getTaskDataServer also treats Col fields) wins when it
      // is non-blank; otherwise the Def text is returned. An empty or blank Col text yields the
      // Def text.
      if (isResolveCmdOnly) {
        if (SnpsStringTools.isEmptyOrBlank(sessTaskLog.getColTxt())) {
          resolvedCommand = sessTaskLog.getDefTxt();
        } else {
          resolvedCommand = sessTaskLog.getColTxt();
        }
      }
      
    } catch (Exception e) {
      // RuntimeExceptions pass through unchanged so their messages survive; checked exceptions are
      // wrapped once.
      if (e instanceof RuntimeException) {
        throw (RuntimeException)e;
      }
      throw new RuntimeException(e);
    } finally {
      // Only real runs that produced a log persist it. This sits in finally, so a log obtained
      // before a later exception is still stored. The file name is built from the current step and
      // the log, then placed under the log location for the session's blueprint number with a "/"
      // separator.
      if (!isResolveCmdOnly && null != sessTaskLog) {
        String logFileName =
          new OdiOozieLogFileUtil(sessExecutor.getCurrentStep()).buildOozieTaskLogFilenameUpdate(sessTaskLog);

        logFileName =
            OdiOozieProperties.getLogFileLocation(sessExecutor.getSbNo().getLongValue()) +
            "/" + logFileName;

        OdiOozieProperties.persistDwgObjectInHDFS(sessTaskLog, logFileName, true);
      }
      // Runs on every path, success or failure, so each call ends with the instance closed and a
      // later call opens and authenticates a new one.
      cleanup();
    }
    
    // Reaching here with no log means executeSessionTask returned null, since any exception was
    // already rethrown above.
    if (sessTaskLog == null) {
      throw new RuntimeException("Task Execution failed in Step: " + pStepId +
                                 " Task: " + pTaskId);
    }
    
    // The error status is checked only after the log is persisted and cleanup has run, and the
    // log's own error message becomes the exception text.
    if (sessTaskLog.getTaskStatus().equalsIgnoreCase(DwgObject.STATUS_ERROR_CODE)) {
      throw new RuntimeException(sessTaskLog.getErrorMessage());
    }
    
    // Null for a real run; the resolved command text in resolve-only mode.
    return resolvedCommand;
  }
  

  /**
   * Closes the thread's authentication and then the instance, and clears the field. It also shuts
   * down the executor service, crypto threads and blueprint cache monitor reached through static
   * accessors, which affects more than this handler. Calling it when the field is already null
   * makes getOdiInstance open and authenticate a new instance first.
   */
  protected void cleanup() {
    getOdiInstance().getSecurityManager().getCurrentAuthentication().close();
    getOdiInstance().close();
    mOdiInstance = null;
    if (null != AgentContext.getInstance().getExecutorService()) {
      AgentContext.getInstance().getExecutorService().shutdown();
    }
    
    // Stop crypto threads
    SnpsCryptoThread.requestStopAll();
      
    SessionBlueprintManager.getInstance().shutdownSBCacheMonitor();

  }

  /**
   * Looks up sessions whose SB_NO matches the blueprint number and whose EXT_ID matches the
   * workflow job id, with auto-commit enabled. The first match is returned if there are several,
   * and none raises SnpsInexistantObjectException, wrapped unchecked.
   */
  public SnpSession getSessionLinkedToSb(final SnpSb pSnpSb) {
    DwgObjectTemplate template = new DwgObjectTemplate(getOdiInstance());
    template.setUseAutoCommit(true);
    SnpSession sess =
      (SnpSession) template.execute(new IWorkRepositoryDwgObjectCallback() {

      @Override
      public Object doAction(DwgSecurityManager pSecurityToken,
                             DwgConnectConnection pMasterRepository,
                             DwgConnectConnection pWorkRepository) {
        try {

          Vector sessListForSb =
            SnpSession.getObjectLst(new SnpsParam[] { new SnpsParam(pSnpSb.getSbNo(),
                                                                    Types.NUMERIC,
                                                                    "SB_NO"),
                                                      new SnpsParam(OdiOozieProperties.getWfJobId(),
                                                                    Types.VARCHAR,
                                                                    "EXT_ID") },
                                    pWorkRepository, pMasterRepository,
                                    pSecurityToken,
                                    "SB_NO = :SB_NO AND EXT_ID = :EXT_ID");
          if (sessListForSb == null || sessListForSb.isEmpty()) {
            throw new SnpsInexistantObjectException("SnpSession: WHERE SB_NO = " +
                                                    pSnpSb.getSbNo() +
                                                    " AND EXT_ID = " +
                                                    OdiOozieProperties.getWfJobId());
          }
          return (SnpSession) sessListForSb.get(0);
        } catch (Exception e) {
          throw new RuntimeException(e);
        }
      }
    });
    return sess;
  }

  /**
   * Resolves a data server in a fixed chain: logical schema by name, context by code, the
   * logical-to-physical mapping for that pair, the physical schema, and then its connection.
   * isSource selects the Col fields of the task, otherwise the Def fields; the two branches differ
   * in nothing else.
   */
  public SnpConnect getTaskDataServer(final SnpSbTask pSbTask,
                                      final String pContext,
                                      final boolean isSource) {
    DwgObjectTemplate template = new DwgObjectTemplate(getOdiInstance());
    SnpConnect connection =
      (SnpConnect) template.execute(new IWorkRepositoryDwgObjectCallback() {

      @Override
      public Object doAction(DwgSecurityManager pSecurityToken,
                             DwgConnectConnection pMasterRepository,
                             DwgConnectConnection pWorkRepository) {
        try {

          // A context code stored on the task overrides pContext when it has text. For example, a
          // task whose Col context is DEV resolves in DEV whatever pContext says.
          if (isSource) {
            String contextCode = pContext;
            if (SnpsStringTools.hasText(pSbTask.getColContextCode())) {
              contextCode = pSbTask.getColContextCode();
            }
            SnpLschema lSchema =
              SnpLschema.getLschemaByName(pSbTask.getColLschemaName(),
                                          pWorkRepository, pMasterRepository,
                                          pSecurityToken);
            SnpContext context =
              SnpContext.getContextByCode(contextCode, pWorkRepository,
                                          pMasterRepository, pSecurityToken);
            // The mapping is keyed by the logical schema id and context id; its physical schema id
            // drives the next lookup.
            SnpPschemaCont schemaCont =
              (SnpPschemaCont) SnpPschemaCont.getObjectByIdent(new SnpsParam[] { new SnpsParam(lSchema.getILschema(),
                                                                                               Types.NUMERIC,
                                                                                               "I_LSCHEMA"),
                                                                                               new SnpsParam(context.getIContext(),
                                                                                                             Types.NUMERIC,
                                                                                                             "I_CONTEXT") },
                                                               pWorkRepository,
                                                               pMasterRepository,
                                                               pSecurityToken);

            SnpPschema pSchema =
              (SnpPschema) SnpPschema.getObjectByIdent(new SnpsParam[] { new SnpsParam(schemaCont.getIPschema(),
                                                                                       Types.NUMERIC,
                                                                                       "I_PSCHEMA"),
                                                                                       new SnpsParam(context.getIContext(),
                                                                                                     Types.NUMERIC,
                                                                                                     "I_CONTEXT") },
                                                       pWorkRepository,
                                                       pMasterRepository,
                                                       pSecurityToken);

            // The connection is looked up by the physical schema's connection id together with the
            // same context id.
            SnpConnect connection =
              (SnpConnect) SnpConnect.getObjectByIdent(new SnpsParam[] { new SnpsParam(pSchema.getIConnect(),
                                                                                       Types.NUMERIC,
                                                                                       "I_CONNECT"),
                                                                                       new SnpsParam(context.getIContext(),
                                                                                                     Types.NUMERIC,
                                                                                                     "I_CONTEXT") },
                                                       pWorkRepository,
                                                       pMasterRepository,
                                                       pSecurityToken);
            return connection;
          } else {
            // Target side: the same chain as above, driven by the Def context code and Def logical
            // schema name.
            String contextCode = pContext;
            if (SnpsStringTools.hasText(pSbTask.getDefContextCode())) {
              contextCode = pSbTask.getDefContextCode();
            }
            SnpLschema lSchema =
              SnpLschema.getLschemaByName(pSbTask.getDefLschemaName(),
                                          pWorkRepository, pMasterRepository,
                                          pSecurityToken);
            SnpContext context =
              SnpContext.getContextByCode(contextCode, pWorkRepository,
                                          pMasterRepository, pSecurityToken);
            // The mapping for the target logical schema in the chosen context yields the physical
            // schema id used next.
            SnpPschemaCont schemaCont =
              (SnpPschemaCont) SnpPschemaCont.getObjectByIdent(new SnpsParam[] { new SnpsParam(lSchema.getILschema(),
                                                                                               Types.NUMERIC,
                                                                                               "I_LSCHEMA"),
                                                                                               new SnpsParam(context.getIContext(),
                                                                                                             Types.NUMERIC,
                                                                                                             "I_CONTEXT") },
                                                               pWorkRepository,
                                                               pMasterRepository,
                                                               pSecurityToken);

            SnpPschema pSchema =
              (SnpPschema) SnpPschema.getObjectByIdent(new SnpsParam[] { new SnpsParam(schemaCont.getIPschema(),
                                                                                       Types.NUMERIC,
                                                                                       "I_PSCHEMA"),
                                                                                       new SnpsParam(context.getIContext(),
                                                                                                     Types.NUMERIC,
                                                                                                     "I_CONTEXT") },
                                                       pWorkRepository,
                                                       pMasterRepository,
                                                       pSecurityToken);

            // The target data server is found by the physical schema's connection id and the
            // context id, as on the source side.
            SnpConnect connection =
              (SnpConnect) SnpConnect.getObjectByIdent(new SnpsParam[] { new SnpsParam(pSchema.getIConnect(),
                                                                                       Types.NUMERIC,
                                                                                       "I_CONNECT"),
                                                                                       new SnpsParam(context.getIContext(),
                                                                                                     Types.NUMERIC,
                                                                                                     "I_CONTEXT") },
                                                       pWorkRepository,
                                                       pMasterRepository,
                                                       pSecurityToken);
            return connection;
          }

        } catch (Exception e) {
          throw new RuntimeException(e);
        }
      }
    });
    return connection;
  }
}
