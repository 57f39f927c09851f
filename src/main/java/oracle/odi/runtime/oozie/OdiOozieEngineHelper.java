package oracle.odi.runtime.oozie;

import com.torrorix.core.SnpsInexistantObjectException;
import com.torrorix.dwg.ICancellableEventCallBack;
import com.torrorix.dwg.ICancellableEventManager;
import com.torrorix.dwg.SQLMasterReposException;
import com.torrorix.dwg.SnpsIsCancelledException;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpAgent;
import com.torrorix.dwg.dbobj.SnpConnect;
import com.torrorix.dwg.dbobj.SnpTechno;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.tools.task.ISnpsPredictableProgressListener;

import java.io.IOException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.SimpleTimeZone;
import java.util.UnknownFormatFlagsException;
import java.util.logging.Level;

import oracle.odi.agent.logging.AgentLogger;
import oracle.odi.core.persistence.dwgobject.DwgObjectTemplate;
import oracle.odi.core.persistence.dwgobject.IMasterRepositoryDwgObjectCallback;
import oracle.odi.generation.workflow.WorkflowGenerator;
import oracle.odi.internal.util.ErrorMessageUtils;
import oracle.odi.runtime.agent.invocation.IRuntimeEngineInvoker;
import oracle.odi.runtime.hadoop.OdiHadoopServerHelper;
import oracle.odi.runtime.oozie.util.IOdiOozieConstants;

/**
 * Oozie Engine helper, giving access to the Hadoop server linked to an Oozie engine defined
 * by a {@link SnpAgent} and to the Oozie workflow operations of that engine.
 *
 */
public class OdiOozieEngineHelper implements IOdiOozieConstants
{
  // name of the agent property holding the maximum workflow generation detail
  private static final String AGENT_PROP_OOZIE_WF_GEN_MAX_DETAIL = "OOZIE_WF_GEN_MAX_DETAIL";

  /**
   * The engine definition; every getter below reads through it, and the log retrieval getters
   * write defaults back into it.
   */
  private SnpAgent mSnpOozieEngine;
  /**
   * Cached after the first lookup and never refreshed, so topology changes are not seen by this
   * instance.
   */
  private SnpConnect mHadoopDS;
  /**
   * Set as a side effect of the lookup that fills mHadoopDS; read by getHadoopServerHelper right
   * after that call.
   */
  private SnpTechno mLinkDsTechno;
  /**
   * Built lazily once and then reused by every workflow operation.
   */
  private OdiHadoopServerHelper mHadoopSvrHelper;

  /**
   * Constructor
   * 
   * @param aSnpOozieEngine - A reference to the wallet definition corresponding to the this instance of an Oozie engine 
   */
  public OdiOozieEngineHelper(SnpAgent aSnpOozieEngine)
  {
    mSnpOozieEngine = aSnpOozieEngine;
  }

  /**
   * Constructor
   * 
   * @param aSnpOozieEngine - A reference to the wallet definition corresponding to the this instance of an Oozie engine 
   * @param pHadoopSvrHelper - A reference to an Hadoop server helper
   */
  public OdiOozieEngineHelper(SnpAgent aSnpOozieEngine, OdiHadoopServerHelper pHadoopSvrHelper)
  {
    mSnpOozieEngine = aSnpOozieEngine;
    mHadoopSvrHelper = pHadoopSvrHelper;
  }

  /**
   * @return engine name
   */
  public String getEngineName()
  {
    return mSnpOozieEngine.getAgentName();
  }
  
  /**
   * Gets the Oozie engine URL
   * 
   * @return Oozie engine URL
   */
  public String getEngineUrl()
  {
    return mSnpOozieEngine.getAgentUrl();
  }

  /**
   * Returns null when the agent property is absent; an unknown value is logged as SEVERE with the
   * allowed values and the exception is rethrown.
   */
  public WorkflowGenerator.WF_GEN_DETAIL getEngineWfGenDetailProp()
  {
    DwgObjectTemplate template = new DwgObjectTemplate(mSnpOozieEngine.getOdiInstance());
    template.setUseAutoCommit(true);
    String engineWfGenDetail = (String) template.execute(new IMasterRepositoryDwgObjectCallback() {
          @Override
          public String doAction(DwgSecurityManager pSecurityToken,
                                 DwgConnectConnection pMasterRepository) throws SQLMasterReposException
          {
            try 
            {
              return SnpAgent.getPropertyForAgent(getEngineName(), 
                                                  AGENT_PROP_OOZIE_WF_GEN_MAX_DETAIL, 
                                                  pMasterRepository, 
                                                  pMasterRepository, 
                                                  pSecurityToken);
            }
            catch (SnpsInexistantObjectException e) 
            {
              AgentLogger.log(Level.WARNING, "Agent property '" + AGENT_PROP_OOZIE_WF_GEN_MAX_DETAIL + "' not found.", e);
              // A missing property is not an error here; it yields null, which the caller turns
              // into a null detail.
              return null;
            }
            catch (SQLException e)
            {
              throw new SQLMasterReposException(e);
            }
            catch (Exception e)
            {
              throw new SQLMasterReposException(new SQLException(e));
            }
          }
    });
    
    try 
    {
      // valueOf is case sensitive and needs the exact constant name, so for example a lowercased
      // value fails.
      return (engineWfGenDetail == null) ? null : WorkflowGenerator.WF_GEN_DETAIL.valueOf(engineWfGenDetail);
    }
    catch (Exception e) 
    {
      WorkflowGenerator.WF_GEN_DETAIL[] possibleValues = WorkflowGenerator.WF_GEN_DETAIL.values();
      AgentLogger.log(Level.SEVERE, "Agent property '" + AGENT_PROP_OOZIE_WF_GEN_MAX_DETAIL + "' of agent '" + getEngineName() + "' has an unrecognized value: '" + 
                      engineWfGenDetail + "'. It should be one of: " + Arrays.toString(possibleValues), e);
      throw e;
    }
  }

  /**
   * Retrieves the Hadoop Data Server that is linked to this instance of the Oozie engine
   * 
   * @return the Hadoop Data Server linked to the Oozie engine, or null if this agent is not an Oozie engine or if none is found. 
   *         The retrieved {@link SnpConnect} is cached to avoid repeated access to the repository
   * @throws Exception
   */
  private SnpConnect getLinkHadoopDataServer() throws Exception
  {
    // Agents that are not Oozie engines never trigger a repository lookup and always get null.
    if (mSnpOozieEngine.isOozieEngine()) {
      if (mHadoopDS == null) {
        DwgObjectTemplate template = new DwgObjectTemplate(mSnpOozieEngine.getOdiInstance());
        template.setUseAutoCommit(true);
        mHadoopDS = (SnpConnect) template.execute(new IMasterRepositoryDwgObjectCallback() {
              @Override
              public SnpConnect doAction(DwgSecurityManager pSecurityToken,
                                     DwgConnectConnection pMasterRepository) throws SQLMasterReposException
              {
                try {
                  SnpAgent snpAgent = SnpAgent.getAgentByName(mSnpOozieEngine.getAgentName(), pMasterRepository,
                                                              pMasterRepository, pSecurityToken);
                  // The linked data server is read from a fresh repository copy of the agent found
                  // by name, not from the held instance.
                  SnpConnect hadoopDS = (SnpConnect) snpAgent.getLinkAgentConnect().getInstance();
                  
                  //keep the technology of the linked data server
                  mLinkDsTechno = (hadoopDS == null ? null : hadoopDS.getTechnoObject());
                  
                  return hadoopDS;
                }
                catch (Exception e) {
                  // Any failure is wrapped as a SQLException, which is how the callback may report
                  // errors.
                  SQLException sqlEx = ((e instanceof SQLException) ? ((SQLException)e) : new SQLException(e));
                  throw new SQLMasterReposException(sqlEx);
                }
              }
        });
      }
      return mHadoopDS;
    }
    return null;
  }
  
  /**
   * Provides the name of the Hadoop Data Server that is linked to this instance of the Oozie engine
   * 
   * @return the name of the Hadoop Data Server linked to the Oozie Engine, or null if the Data Server does not exist. 
   * @throws Exception
   */ 
  public String getLinkHadoopDataServerName() throws Exception
  {
    SnpConnect hadoopDS = getLinkHadoopDataServer();
    return (hadoopDS == null ? null : hadoopDS.getConName());
  }
  
  /**
   * Get the Hadoop Server for this Oozie engine.
   * 
   * @return a reference to a {@link OdiHadoopServerHelper} encapsulating the connection interface for the Hadoop server  
   * @throws IllegalArgumentException if the Oozie Engine has no Hadoop Data Server attached to it in the topology
   * @throws IllegalStateException if the available Hadoop Data Server is in an invalid state that inhibits connecting to the server 
   */
  public OdiHadoopServerHelper getHadoopServerHelper() 
    throws IllegalArgumentException, IllegalStateException
  {
    if (mHadoopSvrHelper == null) {
      SnpConnect hadoopDataServer = null;
      String msg;
      // Starts true so that a failed lookup is also treated as a bad technology.
      boolean isBadDsTechno = true;
      Exception retrieveDsEx = null;
      try {
        hadoopDataServer = getLinkHadoopDataServer(); //populate the mHadoopDS and mLinkDsTechno members
        isBadDsTechno = (hadoopDataServer == null || mLinkDsTechno == null || !mLinkDsTechno.isHadoopTechnology());
      }
      catch (Exception e) {
        retrieveDsEx = e;
      }
      String hadoopDsName = (hadoopDataServer == null ? "" : hadoopDataServer.getConName());
      // Covers a missing data server, an unknown technology and a non-Hadoop one; any lookup
      // exception is kept as the cause.
      if (hadoopDataServer == null || isBadDsTechno) {
        msg = ErrorMessageUtils.buildErrorMessage("oracle/odi/agent/logging/agent_logging",
                                                  "agent.oozie.missing.hadoop.server.error", 
                                                  hadoopDsName);
        throw new IllegalArgumentException(msg, retrieveDsEx);
      }
      
      try {
        mHadoopSvrHelper = OdiHadoopServerHelper.getInstance(mSnpOozieEngine.getOdiInstance(), 
                                                             hadoopDataServer.getConName());
      }
      catch (Exception e) {
        msg = ErrorMessageUtils.buildErrorMessage("oracle/odi/agent/logging/agent_logging",
                                                  "agent.oozie.invalid.hadoop.server.state.error", 
                                                  hadoopDsName);
        throw new IllegalStateException(msg, e);
      }
    }
    return mHadoopSvrHelper;
  }
  
  /**
   * Tests the linked Hadoop server and the Oozie server of this engine.
   * 
   * @return information about the Oozie engine
   */
  public String test(boolean pTestRetrieverIsAlive, 
                     ISnpsPredictableProgressListener pProgressListener, 
                     ICancellableEventManager pCancelEventMgr,
                     ICancellableEventCallBack pCancelEventCallback) 
    throws SnpsIsCancelledException, Exception
  {
    //get access to the linked Hadoop server
    OdiHadoopServerHelper hadoopSvrHelper = getHadoopServerHelper();
        
    // Part sizes add up to 100: 40 for Hadoop, then 60 for Oozie.
    OdiHadoopServerHelper.MultiPartProgressListener progress = new OdiHadoopServerHelper.MultiPartProgressListener(pProgressListener);
    int completedPercent = 0;
    
    //provide 40% for the Hadoop server connectivity test
    int partPercent = 40;
    progress.preparePart(partPercent, completedPercent);
    try {
      hadoopSvrHelper.testHadoopServer(progress, pCancelEventMgr, pCancelEventCallback);
    }
    catch (IOException e) {
      String msg = ErrorMessageUtils.buildErrorMessage("oracle/odi/agent/logging/agent_logging",
                                                       "agent.oozie.invalid.hadoop.server.state.error", 
                                                       hadoopSvrHelper.getHadoopDsName());
      throw new IllegalStateException(msg, e);
    }
    // Advanced before the next part so preparePart gets the right start offset.
    completedPercent += partPercent;
    
    //provide 60% for the Oozie server connectivity test
    partPercent = 60;
    progress.preparePart(partPercent, completedPercent);
    String engineInfo = 
        hadoopSvrHelper.testOozieServer(getEngineName(), getEngineUrl(), pTestRetrieverIsAlive, progress, pCancelEventMgr, pCancelEventCallback);
    completedPercent += partPercent;
    
    return engineInfo;
  }
  
  /**
   * Initializes the Oozie engine with the given options.
   * 
   * @return false if a deployment step did not succeed, else true
   */
  public boolean initialize(Set<IRuntimeEngineInvoker.EngineInitOption> pInitOptions, 
                            ISnpsPredictableProgressListener pProgressListener, 
                            ICancellableEventManager pCancelEventMgr,
                            ICancellableEventCallBack pCancelEventCallback) 
      throws SnpsIsCancelledException, Exception
  {
    //if no options were specified, then use all the defined options
    if (pInitOptions == null)
      pInitOptions = new HashSet<IRuntimeEngineInvoker.EngineInitOption>(Arrays.asList(IRuntimeEngineInvoker.EngineInitOption.values()));

    // Parts are 10, 10, 60 and 20, adding up to 100. The Hadoop test always runs whatever options
    // are chosen.
    OdiHadoopServerHelper.MultiPartProgressListener progress = new OdiHadoopServerHelper.MultiPartProgressListener(pProgressListener);
    OdiHadoopServerHelper hadoopSvrHelper = getHadoopServerHelper();
    
    int partPercent;
    int completedPercent = 0;
    
    //provide 10% for the Hadoop server connectivity test
    partPercent = 10;
    progress.preparePart(partPercent, completedPercent);
    try {
      hadoopSvrHelper.testHadoopServer(progress, pCancelEventMgr, pCancelEventCallback);
    }
    catch (IOException e) {
      String msg = ErrorMessageUtils.buildErrorMessage("oracle/odi/agent/logging/agent_logging",
                                                       "agent.oozie.invalid.hadoop.server.state.error", 
                                                       hadoopSvrHelper.getHadoopDsName());
      throw new IllegalStateException(msg, e);
    }
    completedPercent += partPercent;
    
    //provide 10% for the target Oozie server connectivity test
    partPercent = 10;
    progress.preparePart(partPercent, completedPercent);
    if (pInitOptions.contains(IRuntimeEngineInvoker.EngineInitOption.ENGINE_CONFIG)) {
      boolean testRetrieverIsAlive = false;
      hadoopSvrHelper.testOozieConnectivity(getEngineName(), getEngineUrl(), testRetrieverIsAlive);
    }
    completedPercent += partPercent;
    
    //provide 60% for the deployment of the Odi Runtime Artifact
    partPercent = 60;
    progress.preparePart(partPercent, completedPercent);
    if (pInitOptions.contains(IRuntimeEngineInvoker.EngineInitOption.ODI_RUNTIME_LIB)) {
      boolean success = hadoopSvrHelper.initOozieOdiRuntimeArtifacts(getEngineName(), progress, pCancelEventMgr, pCancelEventCallback);
      // Stops at the first failed deployment; later parts, including log retrieval, are skipped.
      if (!success)
        return false;
    }
    completedPercent += partPercent;
    progress.notifyProgress(completedPercent);

    //provide 20% for the deployment of the LogRetriever artifact
    partPercent = 20;
    progress.preparePart(partPercent, completedPercent);
    // The log retriever is deployed under ENGINE_CONFIG, not under a separate option.
    if (pInitOptions.contains(IRuntimeEngineInvoker.EngineInitOption.ENGINE_CONFIG)) {
      boolean success = hadoopSvrHelper.initOozieLogRetrievalArtifacts(getEngineName(), getEngineUrl(), getLogRetrieverProps(), progress, pCancelEventMgr, pCancelEventCallback);
      if (!success)
        return false;
    }
    completedPercent += partPercent;
    progress.notifyProgress(completedPercent);
    
    return true; //everything went through fine
  }

  /**
   * Start a Oozie workflow on the Oozie agent. 
   * 
   * @param wfPath - target hdfs path to be used to deploy the workflow generated for this scenario
   * @param wfProps - a hashtable with the properties that are to be applied to the workflow. 
   * @param pDeployDryrunMode - a flag controlling whether this is a dry run and its content will be deployed to hdfs or a
   *                            regular run.
   * @return Oozie workflow id
   * @throws Exception if any problem occurs
   */
  public String startWorkflow(String wfPath, Properties wfProps, boolean pDeployDryrunMode) throws Exception
  {
    OdiHadoopServerHelper hadoopSvrHelper = getHadoopServerHelper(); 
    String wfId = hadoopSvrHelper.startWorkflow(wfPath, getEngineName(), wfProps, pDeployDryrunMode);
    return wfId;
  }
   
  /**
   * Start an ODI system Oozie workflow on the Oozie agent. 
   * 
   * @param sysWfPath - pre-defined Oozie workflow name
   * @param wfProps - a hashtable with the properties that are to be applied to the workflow. 
   * @return Oozie workflow id
   * @throws Exception if any problem occurs
   */
  public String startSystemWorkflow(String sysWfPath, Properties wfProps) throws Exception
  {
    OdiHadoopServerHelper hadoopSvrHelper = getHadoopServerHelper(); 
    String wfId = hadoopSvrHelper.startSystemWorkflow(sysWfPath, getEngineName(), wfProps);
    return wfId;
  }
   
  /**
   * Restart an Oozie workflow
   * 
   * @param wfId - workflow id
   * @param wfProps the new workflow properties [optional]
   * @return Oozie workflow run id
   * @throws Exception if any problem occurs
   */
  public int restartWorkflow(String wfId, Properties wfProps) throws Exception
  {
    OdiHadoopServerHelper hadoopSvrHelper = getHadoopServerHelper(); 
    int wfRunId = hadoopSvrHelper.restartWorkflow(wfId, getEngineName(), wfProps);
    return wfRunId;
  }
   
  /**
   * Stops an Oozie workflow
   * 
   * @param wfId Oozie workflow id
   * @return flag describing if the operation succeeded
   * @throws Exception if any problem occurs
   */
  public boolean stopWorkflow(String wfId) throws Exception
  {
    OdiHadoopServerHelper hadoopSvrHelper = getHadoopServerHelper();
    boolean success = hadoopSvrHelper.stopWorkflow(wfId, getEngineName());
    return success;
  }
  
  /**
   * Starts the log retriever coordinator on the Oozie engine.
   * 
   * @return Oozie job id
   * @throws Exception if any problem occurs
   */
  public String startLogRetrievorCoordinator() throws Exception
  {
    OdiHadoopServerHelper hadoopSvrHelper = getHadoopServerHelper();
    String wfId = hadoopSvrHelper.startLogRetrievorCoordinator(getEngineName(), null, getLogRetrieverProps());
    return wfId;
  }

  /**
   * Accepts an integer followed by one unit char, for example "30m" gives 1800 and "1h" gives
   * 3600. A year counts as 365 days. Empty or null input makes substring throw; a non-numeric
   * prefix throws NumberFormatException; an unknown unit throws UnknownFormatFlagsException.
   */
  private long getPropValueInSeconds(String pValue)
  {
    //format [decimal number followed by one of: s, m, h, d, y]
    String valStr = (pValue == null ? "" : pValue.trim());
    char formatChar = (valStr.length() == 0 ? ' ' : valStr.charAt(valStr.length() -1));
    // Parsed as int, then widened, so the products below are computed in long and do not overflow
    // for int inputs.
    long num = Integer.parseInt(valStr.substring(0, valStr.length() - 1));
    switch (formatChar)
    {
      case 's':
        return num; // 1 sec
      case 'm':
        return num * 60; // 1 min in seconds
      case 'h':
        return num * 60 * 60; // 1 hr in seconds
      case 'd':
        return num * 60 * 60 * 24; // 1 day in seconds
      case 'y':
        return num * 60 * 60 * 24 * 365; //1 year in seconds
      default:
        throw new UnknownFormatFlagsException(String.valueOf(formatChar));
    }
  }

  /**
   * Writes the default into the engine definition, so later reads see "1h" too.
   */
  private String getLogRetrievalLifeSpan()
  {
    // default to 1h
    if (mSnpOozieEngine.getHadoopLogLifespan() == null) 
      mSnpOozieEngine.setHadoopLogLifespan("1h");
    return mSnpOozieEngine.getHadoopLogLifespan();
  }

  private long getLogRetrievalLifeSpanInSeconds()
  {
    return getPropValueInSeconds(getLogRetrievalLifeSpan());
  }

  /**
   * Writes the default into the engine definition, so later reads see "30m" too.
   */
  private String getLogRetrievalSchedFrequency()
  {
    // default to 30min
    if (mSnpOozieEngine.getHadoopLogSchedFrequency() == null) 
      mSnpOozieEngine.setHadoopLogSchedFrequency("30m");
    return mSnpOozieEngine.getHadoopLogSchedFrequency();
  }

  private long getLogRetrievalSchedFrequencyInSeconds()
  {
    return getPropValueInSeconds(getLogRetrievalSchedFrequency());
  }

  /**
   * Writes the default into the engine definition, so later reads see "15s" too.
   */
  private String getLogRetrievalPollFrequency()
  {
    // default to 15s
    if (mSnpOozieEngine.getHadoopLogPollFrequency() == null) 
      mSnpOozieEngine.setHadoopLogPollFrequency("15s");
    return mSnpOozieEngine.getHadoopLogPollFrequency();
  }

  public long getLogRetrievalPollFrequencyInSeconds()
  {
    return getPropValueInSeconds(getLogRetrievalPollFrequency());
  }

  // builds the properties of the log retriever coordinator
  private Properties getLogRetrieverProps() 
  {
    // getHadoopServerHelper failures become unchecked here so this method can be used without a
    // throws clause.
    OdiHadoopServerHelper hadoopSvrHelper;
    
    try {
      hadoopSvrHelper = getHadoopServerHelper();
    }
    catch (Exception e) {
      throw new RuntimeException(e);
    }
    
    Properties props = new Properties();
    
    props.setProperty("jobTracker", hadoopSvrHelper.getHadoopJobTrackerURI());
    props.setProperty("nameNode", hadoopSvrHelper.getHdfsNameNodeURI());

    props.setProperty("odiHdfsRoot", hadoopSvrHelper.getOdiHdfsRoot());
    props.setProperty("odiVersion", hadoopSvrHelper.getOdiVersion());
    props.setProperty("odiMasterRepoId", hadoopSvrHelper.getMasterRepoId());
    // coordinator app path on HDFS
    props.setProperty("oozie.coord.application.path", 
                      hadoopSvrHelper.getParameterizedSystemWorkFlowsPath() + "OdiLogRetriever");
        
    // Sent in whole minutes and rounded, for example "30m" gives 30 and "90s" gives 2 (1.5 rounded
    // half up); any value under 30s gives 0.
    props.setProperty("odiSchedFrequency", String.valueOf(Math.round(getLogRetrievalSchedFrequencyInSeconds() / 60.0)));
    // Minute precision in UTC, for example 2 PM UTC is written as T14:00Z; seconds are dropped.
    SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'");
    utcFormat.setTimeZone(new SimpleTimeZone(SimpleTimeZone.UTC_TIME, "UTC"));
    props.setProperty("odiStarttime", utcFormat.format(new Date()));
    // The end time is the current time plus the lifespan, so each call yields a new window; "1h"
    // adds 3600000 ms.
    Date endTime = new Date (System.currentTimeMillis() + getLogRetrievalLifeSpanInSeconds() * 1000) ;
    props.setProperty("odiEndtime", utcFormat.format(endTime));
    // Passed in its raw form such as "15s", unlike the sched frequency, which is converted to
    // minutes.
    props.setProperty("odiPollFrequency", getLogRetrievalPollFrequency());
    props.setProperty("odiOozieEngine", getEngineName());

    return props;
  }
}
