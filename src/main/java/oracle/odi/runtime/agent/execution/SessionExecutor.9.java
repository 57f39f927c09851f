package oracle.odi.runtime.agent.execution;

import com.torrorix.core.SecurityAccessException;
import com.torrorix.dwg.SQLMasterReposException;
import com.torrorix.dwg.SQLWorkReposException;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpSession;
import com.torrorix.dwg.snpreference.SnpReference;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;
import com.torrorix.sql.SnpsQuery;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import oracle.odi.agent.logging.AgentLogger;
import oracle.odi.agent.logging.AgentTracker;
import oracle.odi.agent.logging.logFramework.OdiAgentException;
import oracle.odi.agent.logging.logFramework.OdiSessionMessage;
import oracle.odi.agent.logging.resources.AgentEventKey;
import oracle.odi.agent.logging.resources.AgentExceptionKey;
import oracle.odi.core.exception.OdiRuntimeException;
import oracle.odi.core.persistence.dwgobject.DwgRepositoryConnectConnectionUtils;
import oracle.odi.logging.LoggerUtils;
import oracle.odi.runtime.agent.exec.ISessionInformation;
import oracle.odi.runtime.agent.execution.debug.IDebuggableSession;
import oracle.odi.runtime.agent.processor.impl.RepositoryDownException;

/**
 * Runs one session and tracks its progress in the work repository. Failures are recorded on the
 * SnpSession as a return code, a full error message, an error status and a failure exception.
 * Callers can block in awaitTermination until sessionEnd is set.
 */
public class SessionExecutor implements ISessionContext, IDebuggableSession,ISessionNavigator
{
  
  private SessionRun                  sessRun;
  private SnpSession                  session;
  private SessionBluePrint            sb;
  private ISessionInformation         sessInfo;
  
  private SessionStep          curSessStep;
  
  /**
   * Read by awaitTermination only while holding sessionCompletionLock.
   */
  boolean                      sessionEnd;
  /**
   * Session completion lock used while waiting for the session to complete
   */
  private  ReentrantLock sessionCompletionLock = new ReentrantLock();
  
  /**
   * Session termination condition
   */
  private  Condition     sessionTerminated     = sessionCompletionLock.newCondition();
  
  /**
   * First failure recorded in the session.
   */
  private FailureInfo firstFailure ;  
  
  /***
   * Treats global session exeptions.
   * 
   * @param pexcept The global exception.
   */
  public void treatException(Exception pexcept)
  {
    treatException(pexcept, null);
  }

  /***
   * Treats global session exeptions.
   * 
   * @param pexcept The global exception.
   * @param returnCode Return code associated with the exception.
   */
  public void treatException(Exception pexcept, String returnCode)
  {
    // Log the exception   
    AgentLogger.log(Level.FINE, LoggerUtils.getNonNullExceptionMessage(pexcept),pexcept);

    if (returnCode != null)
    {
      session.setSessRc(returnCode);
    } else
    {
      // Any failure reported without its own return code is stored as "7000".
      session.setSessRc(new String("7000"));
    }
    
    // The toString value is replaced by the full stack trace. That trace already starts with the
    // exception's toString line, so nothing is lost.
    String fullmsg = new String(pexcept.toString());
    StringWriter str = new StringWriter();
    pexcept.printStackTrace(new PrintWriter(str));
    fullmsg = str.toString();
    session.setErrorMessage(fullmsg);
    session.setSessStatus(SnpSession.STATUS_ERROR_CODE);
    session.setFailureException(pexcept);
  }

  /***
   * Logs session completion specific message
   */
  private void notifyComplete()
  {
    try
    {
      // Only a return code of exactly "0" sends a completion event; any other code sends nothing.
      // A null return code throws here and is handled by the catch below.
      if (session.getSessRc().equals("0"))
      {
        // A session started without a scenario name gets the event without a scenario argument.
        // Otherwise the scenario name is inserted after the session number.
        if (getScenName() == null)
        {
          AgentTracker.notify(
            new OdiSessionMessage(session, AgentEventKey.AGENT_COMPLETED_SESSION,
              getAgentName(), getSessName(), "" + getSessNo().getLongValue(),
              getRepositoryConnection().getDefaultConnectDefinition().getConName(),
              getContextCode(), "" + session.getNbRow().getLongValue(), "" +
              session.getNbIns().getLongValue(), "" + session.getNbUpd().getLongValue(),
              "" + session.getNbDel().getLongValue(), "" + session.getNbErr().getLongValue()));
        }
        else
        {
          AgentTracker.notify(
            new OdiSessionMessage(session, AgentEventKey.AGENT_COMPLETED_SESSION_FROM_SCENARIO,
              getAgentName(), getSessName(), "" + getSessNo().getLongValue(), getScenName(),
              getRepositoryConnection().getDefaultConnectDefinition().getConName(),
              getContextCode(), "" + session.getNbRow().getLongValue(), "" +
              session.getNbIns().getLongValue(), "" + session.getNbUpd().getLongValue(),
              "" + session.getNbDel().getLongValue(), "" + session.getNbErr().getLongValue()));
        }
      }
    }
    catch(Exception e)
    {
      // Failures while building the event are logged at FINE and swallowed, so a notification
      // problem never changes the session outcome.
      AgentLogger.log(Level.FINE, e.getMessage());
    }
  }

  
  private void handleSqlExceptionCheckRepoIsDown(SQLException e)
  {
    // check first whether a repository (master or work) is down; if so, a repository down event is processed,
    // otherwise the exception itself is recorded on the session
    boolean masterRepoDown = false;
    boolean workRepoDown = false;
    // A connection that is no longer valid in its pool counts as a down repository. Both
    // repositories are checked, so the event can report both as down.
    if (!(getSecurityConnection().isValidInPool()))
    {
      masterRepoDown = true;
   }
    if (!(getRepositoryConnection().isValidInPool()))
    {
      workRepoDown = true;
    }
             
    if (masterRepoDown || workRepoDown)
    {
      // phase 2: during execution
      processRepositoryDownEvent(e, 2, masterRepoDown, workRepoDown, getOdiInstance().getConfig().getWorkRepositoryDbInfo().getWorkName()); 
    }
    else
    {
      // the repositories are up: record the error itself on the session
      if (e instanceof SQLWorkReposException)
      {
        SQLWorkReposException ex = (SQLWorkReposException) e;
        // Repository-specific exceptions are converted into their exec form, and the SQL error
        // code becomes the return code. For example, error code 1017 is stored as "1017".
        treatException(ex.createExecException(getRepositoryConnection().getDefaultConnectDefinition().getConName()), "" + e.getErrorCode());
      }
      else if (e instanceof SQLMasterReposException)
      {
        SQLMasterReposException ex = (SQLMasterReposException) e;
        treatException(ex.createExecException(), "" + e.getErrorCode());
      }
      else
      {
        treatSqlException(e);
      }
    }        
  }

  /***
   * Treats SQL exceptions global session exeptions.
   * 
   * @param pexcept The global exception.
   */
  public void treatSqlException(SQLException pexcept)
  {
    // Log the exception
    AgentLogger.log(Level.FINE, LoggerUtils.getNonNullExceptionMessage(pexcept),pexcept);

    String fullMsg = new String();
    // The return code comes only from the first exception in the chain.
    session.setSessRc(new String("" + pexcept.getErrorCode()));

    SQLException ptexcept = pexcept;
    // Every chained exception is appended as "code : state : text", so the message lists the whole
    // getNextException chain in order.
    while (ptexcept != null)
    {
      fullMsg += ptexcept.getErrorCode() + " : " + ptexcept.getSQLState() + " : " +
        ptexcept;
      ptexcept = ptexcept.getNextException();
    }

    StringWriter str = new StringWriter();
    pexcept.printStackTrace(new PrintWriter(str));
    // Only the first exception's stack trace is appended.
    fullMsg += "\n" + str.toString();

    session.setErrorMessage(fullMsg);
    session.setSessStatus(SnpSession.STATUS_ERROR_CODE);
    session.setFailureException(pexcept);
  }
  
  /**
   * Processes a repository down event. Logs the exception to ODI Log. 
   */
  public void processRepositoryDownEvent(Exception pCause, int taskPhase, boolean pMasterRepoDown, boolean pWorkRepoDown, String pWorkRepoName)
  {
    RepositoryDownException repoDownException = null;
    if( pCause!=null)
    {
      // The cause is wrapped only when one is given. A null cause builds the exception from the
      // two flags alone.
      repoDownException = new RepositoryDownException(pCause, pMasterRepoDown, pWorkRepoDown);
    }
    else
    {
      repoDownException = new RepositoryDownException(pMasterRepoDown, pWorkRepoDown);       
    }
    
    OdiAgentException agentException = null;
    // phase 1: before execution
    if( taskPhase == 1 )
    {
      // A down master repository takes precedence over the work repository. Its messages do not
      // include pWorkRepoName.
      if( pMasterRepoDown==true)
      {
        agentException = new OdiAgentException(AgentExceptionKey.SESSION_PREPARED_MASTER_REPODOWN_BEFORE_EXECUTION, repoDownException, getSessName(), getSessNo().toString());
        repositoryWentDown(agentException, pMasterRepoDown, pWorkRepoDown);

      }
      else
      {
        agentException = new OdiAgentException(AgentExceptionKey.SESSION_PREPARED_WORK_REPODOWN_BEFORE_EXECUTION, repoDownException, getSessName(), getSessNo().toString(), pWorkRepoName);        
        repositoryWentDown(agentException, pMasterRepoDown, pWorkRepoDown);
      }
    }
    else
    {
      if( pMasterRepoDown==true)
      {
        agentException = new OdiAgentException(AgentExceptionKey.SESSION_EXECUTION_ERROR_MASTER_REPO_DOWN, repoDownException, getSessName(), getSessNo().toString());
        repositoryWentDown(agentException, pMasterRepoDown, pWorkRepoDown);
      }
      else
      {
        agentException = new OdiAgentException(AgentExceptionKey.SESSION_EXECUTION_ERROR_WORK_REPO_DOWN, repoDownException, getSessName(), getSessNo().toString(), pWorkRepoName);
        repositoryWentDown(agentException, pMasterRepoDown, pWorkRepoDown);
      }
    }
    // repositoryWentDown has already set this failure exception. treatException sets it again and
    // also sets the error status, the full message and the default return code "7000".
    treatException(agentException);
  }
  
  /**
   * This method is called when it is known that the Repository has been seen as down.
   * Its logs the event and message via AgentLogger.
   * It also registers this session and its repository in the agent's set of stale sessions and repositories
   * @param pAgentException
   * @param pMasterRepoDown true if the master repo is down, or false if the master repo is up.
   * @param pWorkRepoDown true if the work repo is down, or false if the work repo is up.
   */
  public void repositoryWentDown(OdiAgentException pAgentException, boolean pMasterRepoDown, boolean pWorkRepoDown)
  {
    // The repositories and the stale session are registered before the failure is recorded and
    // logged.
    registerAndNotifyWorkRepoFailure(pMasterRepoDown, pWorkRepoDown);
    
    session.setFailureException(pAgentException);
    
    AgentLogger.log(pAgentException);
  }
  
  /**
   * Registers the repositories that went down for the current work repository
   * and registers the current session as stale.
   * @param pMasterRepoDown true if master repo is down, false if master repo is up.
   * @param pWorkRepoDown true if work repo is down, false if work repo is up
   */
  protected void registerAndNotifyWorkRepoFailure(boolean pMasterRepoDown, boolean pWorkRepoDown)
  {
    // Everything is keyed by the work repository name from the instance configuration, even when
    // only the master repository is down.
    String workRepoName = getOdiInstance().getConfig().getWorkRepositoryDbInfo().getWorkName();

    if( pWorkRepoDown==true)
    {
      sessInfo.workRepositoryWentDown(workRepoName, session.getAgentName(), true);
    }
    
    if( pMasterRepoDown==true)
    {
      sessInfo.masterRepositoryWentDown(workRepoName, session.getAgentName(), true);
    }
    // store the session as stale for this work repository
    
    sessInfo.addStaleSession(workRepoName, getSessNo().getLongValue());
  }

  /***
   * Updates statistics for the current session.
   * 
   * @throws SQLException
   * @throws Exception
   */
  private void updateSessionStatistics() throws
    SQLException,  SecurityAccessException, Exception
  {

    SnpsQuery updateQuery = new SnpsQuery();
    SnpsQuery infoQuery = new SnpsQuery();
    DbInt nbRow = null;
    DbInt nbIns = null;
    DbInt nbUpd = null;
    DbInt nbDel = null;
    DbInt nbErr = null;

    // Sums the step log counters of this session into one row. A session without step log rows
    // yields no row.
    final String queryStmnt =
      "SELECT SUM(NB_ROW), SUM(NB_INS), SUM(NB_UPD), SUM(NB_DEL), SUM(NB_ERR) FROM SNP_STEP_LOG STLOG WHERE STLOG.SESS_NO= :SESS_NO GROUP BY STLOG.SESS_NO";
    final String updStmnt =
      "UPDATE SNP_SESSION SET NB_ROW=:NB_ROW, NB_INS=:NB_INS, NB_UPD=:NB_UPD, NB_DEL=:NB_DEL, NB_ERR=:NB_ERR WHERE SESS_NO = :SESS_NO";

    ResultSet rs = null;
    try {
      infoQuery.setDbConnection(getRepositoryConnection().getConnectConnection());
      infoQuery.setSqlTxt(queryStmnt);
      infoQuery.addParam(new SnpsParam(getSessNo(), Types.NUMERIC, "SESS_NO"));
      rs = infoQuery.executeQuery();

      // With no row, every counter stays null. Both the update and the session then receive null
      // counters. getLong returns 0 for a SQL NULL sum.
      if (rs.next()) {
        nbRow = new DbInt(rs.getLong(1));
        nbIns = new DbInt(rs.getLong(2));
        nbUpd = new DbInt(rs.getLong(3));
        nbDel = new DbInt(rs.getLong(4));
        nbErr = new DbInt(rs.getLong(5));
      }

      updateQuery.setDbConnection(getRepositoryConnection().getConnectConnection());
      updateQuery.setSqlTxt(updStmnt);
      updateQuery.addParam(new SnpsParam(getSessNo(), Types.NUMERIC, "SESS_NO"));
      updateQuery.addParam(new SnpsParam(nbRow, Types.NUMERIC, "NB_ROW"));
      updateQuery.addParam(new SnpsParam(nbIns, Types.NUMERIC, "NB_INS"));
      updateQuery.addParam(new SnpsParam(nbUpd, Types.NUMERIC, "NB_UPD"));
      updateQuery.addParam(new SnpsParam(nbDel, Types.NUMERIC, "NB_DEL"));
      updateQuery.addParam(new SnpsParam(nbErr, Types.NUMERIC, "NB_ERR"));
      updateQuery.executeUpdate();
    } finally {
      if (rs != null) {
        try {
          rs.close();
        } catch (SQLException e) {
          // closure exceptions are ignored
        }
      }

      try {
        infoQuery.close();
      } catch (SQLException e) {
        // closure exceptions are ignored
      }
      
      try {
        updateQuery.close();
      } catch (SQLException e) {
        // closure exceptions are ignored
      }
      
    }

    // The session counters change only after the update has succeeded. If either query throws,
    // they keep their previous values.
    session.setNbRow(nbRow);
    session.setNbIns(nbIns);
    session.setNbUpd(nbUpd);
    session.setNbDel(nbDel);
    session.setNbErr(nbErr);
  }

  /**
   * Waits for the session to be terminated.
   */
  public void awaitTermination()
  {
    sessionCompletionLock.lock() ;
    try {
      // The loop re-checks the flag after every wakeup, so a spurious wakeup does not end the
      // wait.
      while (!sessionEnd) {
        try {
          sessionTerminated.await();
        } catch(InterruptedException ie) {
          // An interrupt ends the wait even if the session has not ended. The interrupt status is
          // not set again.
          return;
        }
      }
    } finally {
      sessionCompletionLock.unlock();
    }

  }

   private IExecInfo createAlreadyDoneExecInfo(
    SessionExecutor sessExecutor,
    IExecNode curNode,
    IExecInfo parentExecInfo,
    SessionStep sessStep)
  {
    // Nodes completed in a previous run get a task whose execution, logging and post-processing do
    // nothing. They are registered as done without running again.
    IExecInfo execInfo =
            new AbstractSessionTask(
                    null, sessExecutor, sessStep, parentExecInfo, (TaskNode) curNode)
            {

              public void executeOdiCommand(
                      String pOdiCommand,
                      boolean pAlreadySubstituted
              ) throws Exception
              {
              }

              public String codeInterpretation(
                      String pCode,
                      String pOrderType
              ) throws Exception
              {
                return null;
              }

              public SnpReference getSnpReference()
              {
                return null;
              }              

              public void scripting(
                      String pScriptingCode,
                      String pCodeLocation
              ) throws Exception
              {
              }

              protected void updateTaskAndTaskLog(
                      int phase
              ) throws Exception
              {
              }

              protected boolean doPostProcess(
                      String status,
                      String returnCode,
                      String errorMessage
              )
              {
                return false;
              }

              protected void doExecuteTask() throws Throwable
              {
              }
            };

    // set already completed status...
    execInfo.setStatus(Status.A);
    return execInfo;
  }

  private void addExecNodeInfoAlreadyDone(
    IExecNode execNode)
  {
    // The parent's exec info is looked up in sessRun, so the parent must be registered before this
    // node.
    IExecInfo execInfo =
      createAlreadyDoneExecInfo(this, execNode, sessRun.getExecInfo(execNode.getParent()),
      curSessStep);

    sessRun.addExecInfo(execInfo);

    AgentLogger.log(Level.FINE, execNode.toString() +
      " already completed in a previous session run " +
      " session=" + session.getSessNo().getLongValue() +
      " node=" + execNode.getFQId() +
      " parent=" + ((execNode.getParent() == null ? "null" : execNode.getParent().
      getFQId())));
  }
  
  
  private void addExecNodeInfoStarted(IExecNode execNode, IExecInfo execInfo ,Status status)
  {
    AgentLogger.log(Level.FINE, execNode.toString() +
          " started execution" + 
          " session=" + session.getSessNo().getLongValue() +
          " node=" + execNode.getFQId() +
          " parent=" + ((execNode.getParent() == null ? "null" : execNode.getParent().
          getFQId())));
    
     sessRun.addExecInfo(execInfo);
    
  }  

  private void updateExecNodeInfoCompleted(IExecNode execNode, Status status)
  {
    AgentLogger.log(Level.FINE, execNode.toString() +
        " completed with " + status +
        " session=" + session.getSessNo().getLongValue() +
        " node=" + execNode.getFQId() +
        " parent=" + ((execNode.getParent() == null ? "null" : execNode.getParent().
        getFQId())));
    
    sessRun.updateStatus(execNode, status);
  }

  public boolean processContainerNodeCompleted(
    IExecNode parentNode,
    IExecNode childNode,
    Status status,
    String returnCode,
    String errorMessage,
    int noOfChildsInError,
    String childTasksInError,
    boolean errorInParallelBranch,
    boolean pStepIsCleanedUp)
  {
    boolean postProcessSuccessful = false;
    IExecInfo parentExecInfo = sessRun.getExecInfo(parentNode);
    // Step-level nodes are post-processed by their SessionStep. Any exception there counts as an
    // unsuccessful post-process rather than propagating.
    if (parentExecInfo instanceof SessionStep)
    {
      try
      {
        postProcessSuccessful =
                ((SessionStep) parentExecInfo).postProcess(status, returnCode, errorMessage, pStepIsCleanedUp);
      } catch (Exception e)
      {
        postProcessSuccessful = false;
      }
    }
    else
    {
      // For an errored composite task, the child's error is replaced by one that names the parent.
      // Its code and full text then replace returnCode and errorMessage.
      if (status == Status.E && getFirstFailedTaskNode() != null)
      {
        IExecInfo childExecInfo = sessRun.getExecInfo(childNode);
        // The child's exec info must be an AbstractSessionTask.
        Throwable cause = ((AbstractSessionTask) childExecInfo).getFailureException();  // get task that caused the exception
        OdiAgentException ex = null;
        if (errorInParallelBranch)
        {         
          // overriding the exception set by child task(s), to indicate the parent task exception
          // and the first child task in error (we are only showing the first task)         
          ex = new OdiAgentException(AgentExceptionKey.SESS_PARALLEL_BRANCH_TASK_ERROR,
                                     firstFailure.getFailureException(),
                                     String.valueOf(firstFailure.getTaskName()) );
        }
        else
        {
          if ((parentNode.isSerial()))
          {
            ex = new OdiAgentException(AgentExceptionKey.SESS_SERIAL_TASK_ERROR,
                                       cause, String.valueOf(parentNode), String.valueOf(childNode));
          }
          else if(parentNode.isParallel())
          {
            ex = new OdiAgentException(AgentExceptionKey.SESS_PARALLEL_TASK_ERROR,
                                       cause, String.valueOf(parentNode),String.valueOf(noOfChildsInError),childTasksInError.toString());
          }
        }             

        ((AbstractSessionTask) parentExecInfo).setFailureException(ex);
        returnCode = ex.getStringOdiErrorCode();
        errorMessage = ex.getFullMessageText();
      }
      // A parent that is not a SessionStep must be a CompositeSessionTask.
      postProcessSuccessful =
              ((CompositeSessionTask) parentExecInfo).postProcess(status.toString(), returnCode, errorMessage);
    }
    return postProcessSuccessful;
  }

  /**
   * Retrieves runnable task children under a specific step without executing the step.
   */
  public List<ITaskNode> getRunnableChildren(Long stepId, Long taskId)
                                 throws SQLException,
                                        OdiRuntimeException, Exception{
    // Initialize connections if they have not been initialized
    DwgConnectConnection masterRepository = null;
    DwgConnectConnection workRepository = null;
        
    try{
      // Connections are opened only when missing. The finally block disconnects and clears only
      // those opened here, so connections supplied by the caller stay in place.
      if(getSecurityConnection()==null){
        masterRepository = 
          DwgRepositoryConnectConnectionUtils.doGetMasterDwgConnectConnection(getOdiInstance().getMasterRepository(), true);
        setSecurityConnection(masterRepository);
      }
            
      if(getRepositoryConnection()==null){
        workRepository = 
          DwgRepositoryConnectConnectionUtils.doGetWorkDwgConnectConnection(getSecurityConnection(), getOdiInstance().getWorkRepository(), true);        
        setRepositoryConnection(workRepository);
      }
      
      IStepNode step = sb.getStepWithValidation(stepId);
      if(taskId!=null){
        // The task is looked up before the step check, so an unknown taskId fails first.
        TaskNode taskNode = sb.getTask(step, taskId.longValue());
        // Tasks can only be listed for the step currently being executed.
        if(!curSessStep.getId().equals(String.valueOf(step.getId()))){
          throw new OdiRuntimeException("Incorrect stepId: " + 
              stepId + " was passed. Expected stepId is: " + 
              curSessStep.getId());          
        }
        return this.getRunnableChildren(taskNode);
      }else{
        return this.getRunnableChildren(step);
      }
    }
    finally{
      if(masterRepository!=null){
        try {
          masterRepository.getConnectConnection().disconnect();
        } catch (Exception e) {
          // A disconnect failure is logged, and the connection is still cleared.
          AgentLogger.logStackTrace(Level.SEVERE, e);
        }
        this.clearSecurityConnection();
      }
      if(workRepository!=null){
        try {
          workRepository.getConnectConnection().disconnect();
        } catch (Exception e) {
          AgentLogger.logStackTrace(Level.SEVERE, e);
        }
        this.clearRepositoryConnection();
      }
    }    
  }
  
  /**
   * Retrieves runnable task children under a specific step without executing the step.
   */
  public List<ITaskNode> getRunnableChildren(Long stepId) throws SQLException,
                                                                 Exception{
    return this.getRunnableChildren(stepId, null);
  }
  
  /**
   * Returns runnable step children with specified parent tasks, 
   *   parent task can be step.
   * @param taskNode
   * @return list of runnable children tasks.
   */
  private List<ITaskNode> getRunnableChildren(IExecNode taskNode) throws SQLException,
                                                                         Exception{
    List<ITaskNode> firstChildren = null;
    // Returns null when the node has no children. Returns an empty list when it has children but
    // none needs to run.
    List<IExecNode> children = taskNode.getChildren();
    if (children != null && children.size() > 0) {
      firstChildren = new ArrayList<ITaskNode>();
      boolean parentIsSerial = taskNode.isSerial();
      // A parallel parent returns every child that needs to run, in child order.
      for (IExecNode child : children) {
        if(curSessStep.needsToRun(child)){
          firstChildren.add((TaskNode)child);
          // a serial parent only returns its first runnable child
          if(parentIsSerial){
            return firstChildren;
          }
        }
      }
    }
    return firstChildren;
  }

  /**
   * Collects the children that no longer need to run, descending into the children that still do.
   */
  private List<ITaskNode> getAlreadyDoneChildren(IExecNode parentTaskNode) throws SQLException,
                                                                                  Exception{
    List<ITaskNode> alreadyDoneChildren = new ArrayList<ITaskNode>();
    // A child that still needs to run is not listed itself, but its done descendants are. A node
    // without children gives an empty list.
    List<IExecNode> children = parentTaskNode.getChildren();
    if (children != null) {
      for (IExecNode child : children) {
        if(!curSessStep.needsToRun(child)){
          alreadyDoneChildren.add((TaskNode)child);
        }else{
          alreadyDoneChildren.addAll(getAlreadyDoneChildren(child));
        }
      }
    }
    return alreadyDoneChildren;
  }
  
  public ITaskNode getNextSibling(Long stepId, Long taskId){
    return sb.getNextSibling(stepId, taskId);
  }

  public List<IStepNode> getSuccessors(Long stepId){
    return sb.getSuccessors(stepId);
  }
  
  public ITaskNode getParentTask(Long stepId, Long taskId) throws OdiAgentException{
    return sb.getParentTask(stepId, taskId);
  }
}
