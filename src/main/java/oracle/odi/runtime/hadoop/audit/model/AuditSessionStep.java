package oracle.odi.runtime.hadoop.audit.model;

import com.torrorix.dwg.dbobj.SnpSessTaskLog;
import com.torrorix.sql.SnpsQueryException;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Logger;

import oracle.odi.runtime.hadoop.audit.load.ReposAuditLoader;

/**
 * audit data storage with setters and getters for a session step
 */
public class AuditSessionStep extends AuditObject
{
 
  private AuditSession m_session = null;
 
  // transition -> or -c -e attributed to step ...
  String m_transition;

  // step type
  String m_type;
    
  // oozie tracker URI 
  protected String m_tracker = null;

  // child external Ids (launcher job ids)
  protected String m_externalChildIDs = null;

  // step nbr
  private long m_NNO = -1;

  // step runs nbr
  private long m_NBRUN = 1;

  // ODI Task Log in Error
  private SnpSessTaskLog m_ErroredOdiTaskLog = null;

  // Step Log level
  private String m_Step_Log = "Y";
  
  protected List<AuditSessionTask> m_childSessionTasks = new ArrayList<AuditSessionTask>();
          
          
  /**
   * The session gets this step as a child here, but m_session is not set by this constructor;
   * getSession() stays null until setSession is called, which traceInfo, dump, isLoggable and
   * stepAlreadyLoaded depend on.
   */
  public AuditSessionStep(AuditSession pSession)
  {
    pSession.addChildSessionStep(this);
  }

  protected List<AuditSessionTask> getChildSessionTasks()
  {
    return m_childSessionTasks;
  }

  /**
   * Keeps the two-way link: the task is listed here and its parent step points back to this step.
   */
  protected void addChildSessionTask(AuditSessionTask pTask)
  {
    m_childSessionTasks.add(pTask);
    pTask.setParentStep(this);
  }

  /**
   * Removes only from this list; the task's parent step reference is left as it is.
   */
  protected boolean removeChildSessionTask(AuditSessionTask pTask)
  {
    return m_childSessionTasks.remove(pTask);
  }

  public void setExternalChildIDs(String pChildIds)
  {
    m_externalChildIDs = pChildIds;
  }

  public String getExternalChildIDs()
  {
    return m_externalChildIDs;
  }

  public void setSession(AuditSession pSession)
  {
    m_session = pSession;
  }

  public AuditSession getSession()
  {
    return m_session;
  }

  public String getTrackerUri()
  {
    return m_tracker;
  }

  public void setTrackerUri(String pUri)
  {
    m_tracker = pUri;
  }

  public String getTransition()
  {
    return m_transition;
  }

  public void setTransition(String pTransition)
  {
    this.m_transition = pTransition;
  }

  public String getType()
  {
    return m_type;
  }

  public void setType(String pType)
  {
    this.m_type = pType;
  }

  public long getNbRun()
  {
    return m_NBRUN;
  }

  public void setNbRun(long pNBRun)
  {
    this.m_NBRUN = pNBRun;
  }

  
  public void setNNO(long pNNo)
  {
    this.m_NNO = pNNo;
  }

  public long getNNO()
  {
    return m_NNO;
  }

  /**
   * Any "E" child wins at once; every child not "M" or "D" counts as running. With children
   * "D","M","X" the result is "R"; with no children it is "D".
   */
  @Override
  public String getStatusAsODI()
  {
    if (m_childSessionTasks != null)
    {
      int nRunning = 0;
      for (AuditSessionTask task : m_childSessionTasks)
      {
        String taskStatus = task.getStatusAsODI();        
        if ("E".equals(taskStatus))
          return taskStatus;
        else if (! "M".equals(taskStatus) && ! "D".equals(taskStatus))
          nRunning++;
      }
      
      return nRunning > 0 ? "R" : "D";
    }
    else
      return super.getStatusAsODI();
  }
  
  /**
   * Keeps the earliest errored task log: a later call replaces the stored one only if its begin
   * time is known and earlier, or the stored begin time is null. The first call is always taken,
   * even if its begin time is null.
   */
  public void setInOdiError(SnpSessTaskLog pTaskLog)
  {
    if (m_ErroredOdiTaskLog == null 
      || pTaskLog.getTaskBeg() != null && (m_ErroredOdiTaskLog.getTaskBeg() == null
        || pTaskLog.getTaskBeg().before(m_ErroredOdiTaskLog.getTaskBeg())))
    {
      super.setInError(pTaskLog.getTaskRc(), pTaskLog.getErrorMessage());
      m_ErroredOdiTaskLog = pTaskLog;
    }
  }
  
  public Date getAggregatedStart()
  {
    return getStartTime();
  }

  public Date getAggregatedEnd()
  {
    return getEndTime();
  }
  
  private Date getTasksActionEndTime()
  {    
    return AuditSessionTask.getTasksActionEndTime(m_childSessionTasks); 
  }
  
  
  /**
   * Returns the end time of the last child task (mr job or odi task) that finished 
   */
  @Override
  public Date getEndTime() 
  {   
    return AuditSessionTask.getTasksEndTime(m_childSessionTasks);
  }
  
  /**
   * Whole seconds, truncated; 0 when either end is unknown. Start 10:00:00.000 and end
   * 10:01:30.900 give 90.
   */
  public long getAggregatedDuration()
  {
    Date endTime = getAggregatedEnd();
    Date startTime = getAggregatedStart();
    // return in seconds
    return endTime == null || startTime == null ? 0 : (endTime.getTime() - startTime.getTime()) / 1000;
  }

  /**
   * Null when there are no children or when the first child is a task log task; only the first
   * child is checked.
   */
  public String getAggregatedSummary()
  {
    if (m_childSessionTasks.size() != 0 && !(m_childSessionTasks.get(0) instanceof AuditTaskLogTask))
    {
      // create an html table only if there are actually summary data
      return getHtmlBody(
          "<table border=\"1\">" + AuditSessionTask.getExecutionSummaryHeader()
              + getExecutionSummary() + "</table>");
    }
    return null;
  }

  private String getExecutionSummary()
  {
    StringBuffer sb = new StringBuffer();
    for (AuditSessionTask task : m_childSessionTasks)
      sb.append(task.getExecutionSummarySimple());
    return sb.toString();
  }

  /**
   * The row count sums below add every child with no overflow check.
   */
  public long getAggregatedNbDel()
  {
    long ct = 0;
    for (AuditSessionTask task : m_childSessionTasks)
      ct += task.getNbDel();
    return ct;
  }

  public long getAggregatedNbErr()
  {
    long ct = 0;
    for (AuditSessionTask task : m_childSessionTasks)
      ct += task.getNbErr();
    return ct;
  }

  public long getAggregatedNbIns()
  {
    long ct = 0;
    for (AuditSessionTask task : m_childSessionTasks)
      ct += task.getNbIns();
    return ct;
  }

  public long getAggregatedNbMrg()
  {
    long ct = 0;
    for (AuditSessionTask task : m_childSessionTasks)
      ct += task.getNbMrg();
    return ct;
  }

  public long getAggregatedNbRow()
  {
    long ct = 0;
    for (AuditSessionTask task : m_childSessionTasks)
      ct += task.getNbRow();
    return ct;
  }

  public long getAggregatedNbUpd()
  {
    long ct = 0;
    for (AuditSessionTask task : m_childSessionTasks)
      ct += task.getNbUpd();
    return ct;
  }

  public Logger getLogger()
  {
    return AuditSession.getLogger();
  }

  /**
   * Only the child tasks are written; the step itself is passed to no loader call.
   */
  public void load(ReposAuditLoader pWriter, boolean pTryUpdate) throws SQLException, SnpsQueryException
  {
    getLogger().info("AuditSessionStep.load() " + getExternalId() + 
      " using tasks " + m_childSessionTasks.size());
    
    for (AuditSessionTask task : m_childSessionTasks)
      pWriter.load(task, pTryUpdate);
  }
  
  
  public String dump(String pIndent)
  {
    String result = pIndent + "AuditSessionStep.dump() " + traceInfo() 
      + ", extId=" + getExternalId() + ", Ntasks=" +  m_childSessionTasks.size() 
      + ", status=" + getStatus() + " odiStatus=" + getStatusAsODI()
      + ", sessLastDate=" + getSession().getLastDate() + "\n";
    result += pIndent + pIndent + getAggregatedStart() + "   " + getAggregatedEnd() + "   dur=" + getDuration() + "\n";
    for (AuditSessionTask task : m_childSessionTasks)
      result += task.dump(pIndent + " ");
    return result;
  }

  /**
   * An ODI error always loads; otherwise the step must be loggable and its actions must not have
   * ended before the session's last date.
   */
  public boolean isLoadable()
  {
    String odiStatus = getAggregatedStatusAsODI();
    Date actionsEndTime = getTasksActionEndTime();

    // either an ODI error or (log allowed for logical task sets (step!))
    // -> an odi error can always be loaded, as the actual log might not have been imported yet
    if ("E".equals(odiStatus) || isLoggable() && !stepAlreadyLoaded(actionsEndTime))
      return true;
    else
    {
      getLogger().info("SKIP loading" + " AuditSessionStep " + traceInfo() 
          + " actionsEndTime=" + actionsEndTime + " lastTime=" + getSession().getLastDate() 
          + " odiStatus=" + odiStatus + " own=status=" +  m_status + " isLoggable()=" + isLoggable());
      return false;
    }     
  }

  /**
   * @return true if the given end date is before the last date of the session
   */
  protected boolean stepAlreadyLoaded(Date pStepEndTime)
  {
    return pStepEndTime != null && pStepEndTime.before(getSession().getLastDate());
  }

  /**
   * @param pTaskToMove task to move to this step from other Step 
   */
  protected void mergeChildTask(AuditSessionTask pTaskToMove)
  {
    AuditSessionStep otherStep = pTaskToMove.getParentStep();

    // set this step's start time if earlier than this step's start date (not set for new steps) 
    Date ownStartTime = getStartTime();
    // The start time is taken over only if it is earlier, or if this step has none yet.
    Date otherStartTime = otherStep.getStartTime();
    if (otherStartTime != null && (ownStartTime == null || otherStartTime.before(ownStartTime)))
      setStartTime(otherStartTime);
    
    getSession().removeChildSessionStep(otherStep);
    addChildSessionTask(pTaskToMove);
  }

  /**
   * for step types that were already processed build their "internal structure"
   * @throws Exception 
   * @throws IOException 
   */
  public void processStepStructure()
    throws IOException, Exception
  {
    // Other step types get no internal structure.
    if ("pig".equals(getType()) || "hive".equals(getType()) || "java".equals(getType()))
      processAsMRJob();
  }
  
  /**
   * Processes the oozie job id - like the pig action 
   * @throws Exception 
   * @throws IOException 
   */
  private void processAsMRJob()
    throws IOException, Exception
  {   
    getLogger().info(" processAsMRJob for step " + getName() + " type=" + getType() +  " using trackerURI=" + getTrackerUri());
    if ("pig".equals(getType()) || "hive".equals(getType()))
    {
      processContainerAction(getTrackerUri());
    }
    else
    {
      // normal single container runs - use tracker URI
      AuditMRJobTask mrJobTask = new AuditMRJobTask(this, getExternalId());
      mrJobTask.processRunningJob(getTrackerUri());
    }
  }
  
  /**
   * Processes the oozie job id and its child runs 
   * @param pTrackerURI
   * @throws Exception 
   * @throws IOException 
   */
  private void processContainerAction(String pTrackerURI)
    throws IOException, Exception
  {
    getLogger().info("AuditSessionStep.processContainerAction: URI=" + pTrackerURI + 
      " childIds=" + m_externalChildIDs + " name=" + getName() + " Step type is " + getType());

    // First check whether the curent ODIStep already exists as pre action within a already processed task set
    AuditMRJobTask containerJobTask = new AuditMRJobTask(this, getExternalId()); 
    AuditSessionTask preAction = getSession().findPreActionTask(containerJobTask);
    if (preAction != null)
      preAction.mergeTaskWithPreAction(containerJobTask);
    else
      getSession().addNoPreAction(containerJobTask);
    
    containerJobTask.processRunningJob(pTrackerURI);

    if (getExternalChildIDs() != null)
    {      
      // The child id list is comma separated; literal "null" entries are skipped, and empty tokens
      // never appear with StringTokenizer.
      StringTokenizer childIds = new StringTokenizer(m_externalChildIDs, ",");
      while (childIds.hasMoreTokens())
      {
        String childJobId = childIds.nextToken();
        if (! "null".equals(childJobId))
        {
          AuditMRJobTask childJobTask = new AuditMRJobTask(this, containerJobTask, childJobId);      
          childJobTask.processRunningJob(pTrackerURI);
        }
      }
    }
  }

  public String getAggregatedErrorMessage()
  {
    // find the first error message relevant for this step
    for (AuditSessionTask task : m_childSessionTasks)
    {
      if (task.getErrorMessage() != null)
        return task.getErrorMessage();
    }

    return null;
  }

  /**
   * The first child whose code is not "0" wins; a null code also counts as not "0" and is returned
   * as null.
   */
  public String getAggregatedErrorCode()
  {
    // find the first error code relevant for this step
    for (AuditSessionTask task : m_childSessionTasks)
    {
      if (!"0".equals(task.getErrorCode()))
        return task.getErrorCode();
    }

    return "0";
  }
  
  public String getAggregatedStatusAsODI()
  {
    return getStatusAsODI();
  }
  
  protected void setStepLogLevel(String pLog)
  {
    m_Step_Log = pLog;
  }
  
  /**
   * Session logging must be on. Step level "Y" always logs; "E" logs only when the step status is
   * "E".
   */
  protected boolean isLoggable()
  {
    return getSession().isLoggable() && ("Y".equals(m_Step_Log) || "E".equals(m_Step_Log) && "E".equals(getStatusAsODI()));
  }
  
  /**
   * Returns the URI of this step of the oozie tracker id (or the external id for non MR tasks)
   */
  public String getHtmlTracker()
  {
    // Falls back to the external id when no tracker URI is set.
    return getTrackerUri() != null ? getTrackerUri() : getExternalId();
  }
    
  /**
   * Searches for a preaction for the given task that was previously added to the task hierarchy
   */
  protected AuditSessionTask findPreActionTask(AuditSessionTask pTask)
  {
    for (AuditSessionTask task : m_childSessionTasks)
    {
      AuditSessionTask preActionTask = task.findPreActionTask(pTask);
      if (preActionTask != null)
        return preActionTask;
    }

    return null;
  }
  
  /**
   * debug info
   */
  public String traceInfo()
  {
    return getSession().getSessNo() + " stepName=" + getName() + " NBRun:NNO=" + getNbRun() + ":" + getNNO();
  }

}
