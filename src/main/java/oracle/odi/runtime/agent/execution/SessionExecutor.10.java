package oracle.odi.runtime.agent.execution;

import com.torrorix.core.SecurityAccessException;
import com.torrorix.core.SnpsInexistantObjectException;
import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.dbobj.SnpParamSess;
import com.torrorix.dwg.dbobj.SnpSessStep;
import com.torrorix.dwg.dbobj.SnpSessTask;
import com.torrorix.dwg.dbobj.SnpSessTaskLog;
import com.torrorix.dwg.dbobj.SnpSession;
import com.torrorix.dwg.dbobj.SnpStepLog;
import com.torrorix.res.SnpResObject;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;
import com.torrorix.sql.SnpsQuery;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import oracle.odi.agent.logging.AgentLogger;
import oracle.odi.core.datasource.dwgobject.support.OnConnectOnDisconnectCommand;
import oracle.odi.core.datasource.dwgobject.support.OnDisconnectCommandException;
import oracle.odi.runtime.agent.exec.ISessionInformation;
import oracle.odi.runtime.agent.execution.debug.IDebuggableSession;

public class SessionExecutor implements ISessionContext, IDebuggableSession, ISessionNavigator
{
  private static final String ON_CONNECT_STEP_NAME       = 
      SnpResObject.getString("SnpSession.ON_CONNECT_STEP_NAME");

  private static final String ON_DISCONNECT_STEP_NAME    = 
      SnpResObject.getString("SnpSession.ON_DISCONNECT_STEP_NAME");


  private ISessionInformation sessInfo;

  /**
   * To indicate if the last execution was restarted
   */
  private boolean       mLastExecutionRestarted;

  @Override
  public boolean isLastExecutionRestarted()
  {
    return mLastExecutionRestarted;
  }
  
  
  /** 
   * the execution_order (number) associated with a step we execute.
   */  
  private long          stepExecutionOrder = 0L;

  public long incrementStepExecutionOrder()
  {
    return ++stepExecutionOrder;
  }
    
  public ISessionInformation getSessionInformation()
  {
    return sessInfo;
  }
 
  private boolean             misRetrievedLpParamStepIndLogMethod;
  private String             mLpParamStepIndLogMethod;

  private SessionConnectionPool sessConnPool;

  /**
   * Commit the transactions
   * @param pConnCtx conn ctx
   * @param pClose is the connection being closed
   * @return boolean if the disconnect command failed.
   */
  public boolean commitWork(SessionConnectionPool.ConnectionContext pConnCtx, boolean pClose)
  {
    // Only a failing on-disconnect command is reported to the caller, as true. Any other commit
    // failure is logged at WARNING and swallowed, returning false.
    boolean disconnectCmdFailed = false;
    try
    {
      sessConnPool.commitWork(pConnCtx, pClose);
    }
    catch (OnDisconnectCommandException e)
    {
      disconnectCmdFailed = true;
    }
    catch (Exception e)
    {
      // Ignore the exception and log the message
      if (AgentLogger.isLoggable(Level.WARNING))
        AgentLogger.log(Level.WARNING, "agent.unable.commit.transaction", e);
    }

    return disconnectCmdFailed;
  }

  /**
   * Rollback the transactions
   * @param pConnCtx conn ctx
   * @param pClose is the connection being closed
   */
  public void rollbackAllTransactions(SessionConnectionPool.ConnectionContext pConnCtx, boolean pClose)
  {
    // Rollback failures are logged at WARNING and never propagated.
    try
    {
      sessConnPool.rollbackWork(pConnCtx, pClose);
    }
    catch (Exception e)
    {
      if (AgentLogger.isLoggable(Level.WARNING))
        AgentLogger.log(Level.WARNING, "agent.unable.commit.transaction", e);
    }
  }

  /**
   * Returns the SessionStepIndLogMethod session parameter, read once and then cached.
   */
  public String getLpParamStepIndLogMethod() throws SecurityAccessException, Exception
  {
    // The flag is set even when the parameter is absent, so a missing parameter is cached as null
    // and not queried again. Any other exception leaves the flag unset, and the next call retries.
    if (!misRetrievedLpParamStepIndLogMethod)
    {
      try
      {
        SnpParamSess lpSessionParam = (SnpParamSess) SnpParamSess.getObjectBySessNoName(new SnpsParam[] {
          new SnpsParam(getSessNo(), 2, "SESS_NO"),
          new SnpsParam("SessionStepIndLogMethod", 12, "PARAM_NAME") },
          getRepositoryConnection(), getSecurityConnection(), getSecurityToken());
        mLpParamStepIndLogMethod = lpSessionParam.getValue();
      }
      catch (SnpsInexistantObjectException ioe)
      {
        mLpParamStepIndLogMethod = null;
      }
      misRetrievedLpParamStepIndLogMethod = true;
    }
    return mLpParamStepIndLogMethod;
  }

  public void attachObjectToRepositoryConnections(DwgObject pDwgObject)
  {
    // Connection and token are set together so the object can run repository operations.
    // dettachObjectFromRepositoryConnections clears the same three.
    pDwgObject.setRepositoryConnection(getRepositoryConnection());
    pDwgObject.setSecurityConnection(getSecurityConnection());
    pDwgObject.setSecurityToken(getSecurityToken());
  }

  public void dettachObjectFromRepositoryConnections(DwgObject pDwgObject)
  {
    pDwgObject.setRepositoryConnection(null);
    pDwgObject.setSecurityConnection(null);
    pDwgObject.setSecurityToken(null);
  }

  private static class RootStepStatus 
  {
      Status status;
      String returnCode;
      String errorMessage;
      private SessionStep failedStep;
      private Exception failureException;

      RootStepStatus(Status status, String returnCode, String errorMessage)
      {
          this.status = status;
          this.returnCode = returnCode;
          this.errorMessage = errorMessage;

          this.failedStep = failedStep;
      }

      RootStepStatus(Status status, String returnCode, String errorMessage, SessionStep failedStep)
      {
          this(status, returnCode, errorMessage);
          this.failedStep = failedStep;
      }

      RootStepStatus(Status status, String returnCode, String errorMessage, Exception failureException)
      {
          this(status, returnCode, errorMessage);
          this.failureException = failureException;
      }

      @Override
      public String toString()
      {
          return status.toString();
      }

      public Exception getFailureException()
      {
          // The failed step's own exception takes precedence. The exception stored here is the
          // fallback.
          return failedStep != null && failedStep.getFailureException() != null
                                ? failedStep.getFailureException() : failureException;
      }
  }
  
  final class SessionRun
  {
      /**
       * Keyed by each node's fully qualified id. The concurrent map allows nodes to register and
       * update from several threads.
       */
      Map<String, IExecInfo> execInfoMap = new ConcurrentHashMap<String, IExecInfo>();

      void addExecInfo(IExecInfo execInfo)
      {
          execInfoMap.put(execInfo.getId(), execInfo);
      }

      private IExecInfo getExecInfo(String id)
      {
          return execInfoMap.get(id);
      }

      IExecInfo getExecInfo(IExecNode execNode)
      {
          return execInfoMap.get(execNode.getFQId());
      }

      void updateStatus(IExecNode execNode, Status status)
      {
          IExecInfo taskLog = getExecInfo(execNode.getFQId());
          // Status may only be updated for a node already registered through addExecInfo. The
          // assert is checked only when assertions are enabled.
          assert ( taskLog != null );
          taskLog.setStatus(status);
      }

      Status getStatus(IExecNode execNode)
      {
          IExecInfo taskLog = getExecInfo(execNode.getFQId());
          // Null means the node has not been registered in this run.
          return (taskLog != null) ? taskLog.getStatus() : null;
      }

      boolean isCompleted(IExecNode execNode)
      {
          IExecInfo taskLog = getExecInfo(execNode.getFQId());
          // D, E, M and A are the finished states. A node that is not registered is never
          // completed.
          return (taskLog != null && ( taskLog.getStatus() == Status.D
                  || taskLog.getStatus() == Status.E || taskLog.getStatus() == Status.M
                  || taskLog.getStatus() == Status.A ));
      }

      private boolean isCompletedWithError(IExecNode execNode)
      {
          IExecInfo taskLog = getExecInfo(execNode.getFQId());
          return (taskLog != null && (taskLog.getStatus() == Status.E));
      }

      private boolean isCompletedWithWarning(IExecNode execNode)
      {
          IExecInfo taskLog = getExecInfo(execNode.getFQId());
          return (taskLog != null && (taskLog.getStatus() == Status.M));
      }
  }

  final class TaskLog
  {
      Long id;
      Status status;
      String returnCode;
      String errorMessage;
  }

  private static final class CFDSResult {
      public IExecNode firstDependentNode;
      public RootStepStatus rootStepStatus;
      public SessionStep nextStep;

      public String toString()
      {
          return firstDependentNode.toString();
      }
  }

  private Map<DbInt,DbInt> mSessStepRunCountMap;
  /** Return Step run number saved in Session cache
   * @throws Exception 
   * @throws SQLException 
   * @throws SecurityAccessException 
   */
  protected DbInt getStepRunCount(DbInt pStepNo) throws SecurityAccessException, SQLException, Exception
  {
    initStepRunNumbersForSession();
    if (mSessStepRunCountMap.containsKey(pStepNo))
    {
      return mSessStepRunCountMap.get(pStepNo);
    }
    // A step never seen in the parameter or the step logs counts as run 0. A new DbInt is
    // returned, not a cached entry.
    return new DbInt(0L);
  }

  /** set Step run number in Session cache 
   * @throws Exception 
   * @throws SQLException 
   * @throws SecurityAccessException 
   * @throws SnpsInexistantObjectException */
  protected void setStepRunCountInSessionCache(DbInt pStepNo, DbInt pStepRunCount) throws SnpsInexistantObjectException, SecurityAccessException, SQLException, Exception
  {
    initStepRunNumbersForSession();
    mSessStepRunCountMap.put(pStepNo, pStepRunCount);
  }


  private void setParamSessStepNbRunsValue(SnpsQuery qry_work, String stepNbRuns)
  { 
    // Binds the names used by the update in updateParamSessForStepRunCount: SESS_NO, PARAM_NAME
    // and PARAM_LONG_VALUE.
    qry_work.addParam(getSessNo(), 2, "SESS_NO");
    qry_work.addParam("SessionStepNbRuns", 12, "PARAM_NAME");
    qry_work.addParam(stepNbRuns.toString(), 12, "PARAM_LONG_VALUE");
  }

  /**
   * Stores the cache of the Session step run numbers in SNP_PARAM_SESS table
   * @throws Exception 
   * @throws SQLException 
   * @throws SecurityAccessException 
   */
  protected void updateParamSessForStepRunCount() throws SnpsInexistantObjectException, SecurityAccessException, SQLException, Exception
  {

    // Does nothing if the cache was never loaded, so no parameter row is created for sessions that
    // never asked for a run count.
    if (mSessStepRunCountMap != null)
    {

      // Update directly; insert the parameter when no row was updated.
      SnpsQuery qry_work = null;
      try
      {
        StringBuilder stepNbRuns = new StringBuilder();
        int i = 0;
        for (DbInt stepNo : mSessStepRunCountMap.keySet())
        {
          // Rebuilds the same format the loader reads: {12=3, 15=1} gives "12=3,15=1". An empty
          // map writes an empty string.
          if (i++ > 0)
          {
            stepNbRuns.append(","); 
          }
          stepNbRuns.append(stepNo.toString()).append("=").append(mSessStepRunCountMap.get(stepNo).toString());
        }
        qry_work = new SnpsQuery();
        qry_work.setDbConnection(getRepositoryConnection().getConnectConnection());
        // PARAM_VALUE is cleared so the list lives only in PARAM_LONG_VALUE.
        qry_work.setSqlTxt("update SNP_PARAM_SESS set PARAM_LONG_VALUE=:PARAM_LONG_VALUE, PARAM_VALUE=NULL where SESS_NO=:SESS_NO and PARAM_NAME=:PARAM_NAME");
        setParamSessStepNbRunsValue(qry_work, stepNbRuns.toString());
        int updateRowCount = qry_work.executeUpdate();
        // No row updated means the parameter does not exist yet, so it is inserted instead.
        if (updateRowCount == 0)
        {
          SnpSession.insertParamSess(getRepositoryConnection(), getSessNo(),
              "SessionStepNbRuns", stepNbRuns.toString(), true, null);
        }
      }
      finally
      {
        // The query is closed even when the update or insert throws.
        if (qry_work != null)
        {
          qry_work.close();
        }
      }
    }
  }

  private void initStepRunNumbersForSession() throws SecurityAccessException, Exception
  {
    if (mSessStepRunCountMap == null)
    {
      // Loaded once per executor. LinkedHashMap keeps insertion order, so the list written back
      // follows the order in which steps were first seen.
      mSessStepRunCountMap = new LinkedHashMap<DbInt, DbInt>();

      // Read the saved "stepNo=runCount" list from the session parameter
      try
      {
        SnpParamSess lpSessionParam = (SnpParamSess) SnpParamSess.getObjectBySessNoName(new SnpsParam[] {
          new SnpsParam(getSessNo(), 2, "SESS_NO"),
          new SnpsParam("SessionStepNbRuns", 12, "PARAM_NAME") },
          getRepositoryConnection(), getSecurityConnection(), getSecurityToken());
        String nbStepNbRunCsvString = lpSessionParam.getValue();
        if (nbStepNbRunCsvString != null)
        {
          // The value is a comma list of "stepNo=runCount" pairs, such as "12=3,15=1".
          StringTokenizer nbRunForSteptokenizer = new StringTokenizer(nbStepNbRunCsvString,",");

          while (nbRunForSteptokenizer.hasMoreTokens())
          {
            String stepNbRunString = nbRunForSteptokenizer.nextToken();
            StringTokenizer nbRunCountTokenizer = new StringTokenizer(stepNbRunString, "=");

            // A token without exactly two '='-separated parts, such as "12" or "12=3=4", is
            // skipped silently.
            if (nbRunCountTokenizer.countTokens() == 2)
            {
              try
              {
                mSessStepRunCountMap.put(new DbInt( Long.parseLong(nbRunCountTokenizer.nextToken()) ), new DbInt(Long.parseLong(nbRunCountTokenizer.nextToken())));
              }
              catch (NumberFormatException nfe)
              {
                // A pair with a non-numeric part is logged at FINE and dropped. The remaining
                // pairs are still loaded.
                AgentLogger.log(Level.FINE, "Invalid StenNo/NbRun value ignored: " + stepNbRunString, nfe);
              }
            }
          }
        }
      }
      catch (SnpsInexistantObjectException e)
      {
      }

      // Take the step logs into account when they hold a higher run number
      // than the one saved in the session parameter
      SnpsQuery qry_work = null;
      try
      {
        qry_work = new SnpsQuery();
        qry_work.setDbConnection(getRepositoryConnection().getConnectConnection());
        // Highest run number per step already logged for this session, used to correct a stale or
        // missing saved list.
        qry_work.setSqlTxt("select NNO, max(NB_RUN) from SNP_STEP_LOG where SESS_NO=:SESS_NO group by NNO");
        qry_work.addParam(getSessNo(), 2, "SESS_NO");
        ResultSet rs = qry_work.executeQuery();
        while (rs.next())
        {
          DbInt stepNoKey = new DbInt(rs.getLong(1));
          Long stepRunNo = rs.getLong(2);
          DbInt savedRunNo = mSessStepRunCountMap.get(stepNoKey);
          // A saved count that is absent or SQL-null is treated as missing. A saved count is only
          // ever raised here, never lowered: saved 12=3 with a step-log maximum of 5 becomes 12=5,
          // while saved 12=7 stays 7.
          if (savedRunNo == null || savedRunNo.isIsNull() || (savedRunNo.getLongValue() < stepRunNo.longValue()))
          {
            mSessStepRunCountMap.put(stepNoKey, new DbInt(stepRunNo.longValue()));
          }
        }
      }
      finally
      {
        if (qry_work != null)
        {
          qry_work.close();
        }
      }
    }
  }

  public String getIdentifier()
  {
    // Session 42 gives "O_D_I_DBG_SESSION.42". getSessNo() must not be null here.
    return "O_D_I_DBG_SESSION." + getSessNo().getLongValue();
  }

  /**
   * The steps that need to executed using same connections and transactions as the current session
   */
  private Stack<SessionStep> m_CleanUpSteps = null;

  /**
   * m_CleanUpSteps must be set before this is called. Steps come out last-pushed first, and null
   * signals that none remain.
   */
  private SessionStep getNextCleanUpStep()
  {
    if (m_CleanUpSteps.empty())
    {
      return null;
    }
    return m_CleanUpSteps.pop();
  }  
  
  /**
   * Sets the SnpSessionTaskLog with all the informations related to On-Connect/On-Disconnect sessiontask.
   * 
   * @param conPreparationCmd
   * @throws Exception
   */
  @Override
  public void createConnectionPreparationTaskLog(OnConnectOnDisconnectCommand conPreparationCmd) throws Exception 
  {
    SnpSessTask conPreparationTask = createConnectionPreparationTask(conPreparationCmd);
    // Run number 1. The log starts as waiting with all row counters at zero and a fresh global id.
    SnpSessTaskLog snpSessTaskLog = new SnpSessTaskLog(conPreparationTask, new DbInt(1L,false));
    // Set the status as W to indicate initial status as waiting status
    snpSessTaskLog.setTaskStatus("W");
    snpSessTaskLog.setNbRow(new DbInt(0L,false));
    snpSessTaskLog.setNbIns(new DbInt(0L,false));
    snpSessTaskLog.setNbUpd(new DbInt(0L,false));
    snpSessTaskLog.setNbDel(new DbInt(0L,false));
    snpSessTaskLog.setNbErr(new DbInt(0L,false));
    snpSessTaskLog.setGlobalId(UUID.randomUUID().toString());
    
    // The log is inserted before it is attached to the task and the command, so both only ever see
    // a persisted log.
    snpSessTaskLog.insert();
    
    //Set the sesstask into the root In-Memory object.
    conPreparationTask.setCurrentSessTaskLog(snpSessTaskLog);
    conPreparationCmd.setOnConnectOnDisconnectSessTask(conPreparationTask);
  }

  private SnpSessStep onConnectSessStep;
  private SnpSessStep onDisconnectSessStep;

  private void createConnectionPreparationStepLog(SnpSessStep conPreparationStep, int preparationPhase) throws Exception 
  {
  	//Log the On-Connect/On-Disconnect step-log
  	SnpStepLog conPreparationStepLog = new SnpStepLog(getSecurityToken());
  	conPreparationStepLog.setRepositoryConnection(getRepositoryConnection());
  	conPreparationStepLog.setSecurityConnection(getSecurityConnection());
  	
  	conPreparationStepLog.setSessNo(getSessNo());
  	conPreparationStepLog.setNno(conPreparationStep.getNno());
  	conPreparationStepLog.setNbRun(conPreparationStep.getNbRun());
    // On-connect logs get execution order 0, below the first value 1 that
    // incrementStepExecutionOrder hands out. On-disconnect logs get Integer.MAX_VALUE, so the two
    // bracket the ordinary step logs.
    conPreparationStepLog.setExecutionOrder((preparationPhase == 0) ? 
                                                                new DbInt(0L, false) : 
                                                                 new DbInt(2147483647L, false));  	
  	conPreparationStepLog.setStepStatus("D");
  	conPreparationStepLog.setStepRc("0");
  	conPreparationStepLog.setNbUpd(new DbInt(0L,false));
  	conPreparationStepLog.setNbIns(new DbInt(0L,false));
  	conPreparationStepLog.setNbDel(new DbInt(0L,false));
  	conPreparationStepLog.setNbErr(new DbInt(0L,false));
  	conPreparationStepLog.setNbRow(new DbInt(0L,false));
    conPreparationStepLog.setErrorMessage(null);
  	conPreparationStepLog.setStepBeg(new Timestamp(getCurrentWorkRepTime()));
    
  	conPreparationStepLog.insert();
  	  	
  }

  private SnpSessStep createOrGetConnectionPreparationStep(OnConnectOnDisconnectCommand command) throws Exception 
  {
    SnpSessStep conPreparationStep = null;

    if(command.getPreparationPhase() == 0) 
    {
      //Create a step for on-connect actions. This step will log the status and duration of 
      //the on-connect actions in the SnpStepLog.
      if (onConnectSessStep != null)
      {
        conPreparationStep = onConnectSessStep;
      }
      else
      {
        try
        {

          // The on-connect step is keyed by NNO -1. Lookup and creation must use the same number,
          // or every run would insert a new step.
          conPreparationStep = (SnpSessStep)SnpSessStep.getObjectByIdent(new SnpsParam[] {
              new SnpsParam(getSessNo(), 2, "SESS_NO"),
              new SnpsParam(Long.valueOf(-1L), 2, "NNO") }  
                                                                                        ,getRepositoryConnection(),getSecurityConnection(),getSecurityToken());
        }
        catch(SnpsInexistantObjectException e)
        {
          conPreparationStep = new SnpSessStep(this.getSecurityToken());
          conPreparationStep.setRepositoryConnection(getRepositoryConnection());
          conPreparationStep.setSecurityConnection(getSecurityConnection());
          conPreparationStep.setStepName(ON_CONNECT_STEP_NAME);
          conPreparationStep.setStepType("OC");
          conPreparationStep.setNno(new DbInt(-1L, false));
          conPreparationStep.setSessNo(getSessNo());
          conPreparationStep.setNbRun(new DbInt(1L,false));
          conPreparationStep.setOkExit("1");
          conPreparationStep.setOkExitCode("0");
          conPreparationStep.setKoExit("1");
          
          conPreparationStep.insert();
          
          //Since this object was not existing, no step log either
          createConnectionPreparationStepLog(conPreparationStep, 0);
        }
      }
    }
    else //DisConnect Step
    {
      //Create a step for on-disconnect actions. This step will log the status and duration of 
      //the on-disconnect actions in the SnpStepLog.
      if (onDisconnectSessStep != null)
      {
        conPreparationStep = onDisconnectSessStep;
      }
      else
      {
        try
        {
          // The on-disconnect step is keyed by NNO 2147483647, the same value used when it is
          // created below.
          conPreparationStep = (SnpSessStep)SnpSessStep.getObjectByIdent(new SnpsParam[] {
              new SnpsParam(getSessNo(), 2, "SESS_NO"),
              new SnpsParam(Long.valueOf(2147483647L), 2, "NNO") }  
                                                                                       ,getRepositoryConnection(),getSecurityConnection(),getSecurityToken());
        }
        catch(SnpsInexistantObjectException e)
        {
          conPreparationStep = new SnpSessStep(this.getSecurityToken());
          conPreparationStep.setRepositoryConnection(getRepositoryConnection());
          conPreparationStep.setSecurityConnection(getSecurityConnection());
          conPreparationStep.setStepName(ON_DISCONNECT_STEP_NAME);
          conPreparationStep.setStepType("OD");
          conPreparationStep.setNno(new DbInt(2147483647L, false));
          conPreparationStep.setSessNo(getSessNo());
          conPreparationStep.setNbRun(new DbInt(1L,false));
          conPreparationStep.setOkExit("1");
          conPreparationStep.setOkExitCode("0");
          conPreparationStep.setKoExit("1");
          
          conPreparationStep.insert();
          
          //Since this object was not existing, no step log either
          createConnectionPreparationStepLog(conPreparationStep, 1);
        }
      }
    }
	return conPreparationStep;
  }
}
