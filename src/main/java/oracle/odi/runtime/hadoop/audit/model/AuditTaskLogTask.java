/*
 * Imports ODI task log XML files written by Oozie actions into the audit model.
 * performTaskBasedAction loads one task log into an existing MR job task, plus variable and
 * sequence data when tracking is enabled. performSessionBasedAction lists a workflow's task log
 * files, imports each one not skipped as a duplicate, wraps it in a new AuditTaskLogTask and
 * attaches it through placeInHierarchy to the session step with matching step number and run
 * count, creating that step if needed. Both methods take the app path and workflow id from -D
 * options in the java opts string and pass an errored task log up to the parent step via
 * setInOdiError.
 */
package oracle.odi.runtime.hadoop.audit.model;

import com.torrorix.dwg.dbobj.SnpSessTaskLog;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;

import oracle.odi.agent.logging.AgentLogger;
import oracle.odi.generation.workflow.WorkflowActionIdArg;
import oracle.odi.oozie.util.OdiOozieLogFileUtil;
import oracle.odi.oozie.util.OdiOozieProperties;

/**
 * audit data container of a xml task log file
 */
public class AuditTaskLogTask extends AuditSessionTask
{
  /**
   * Session searched and extended by placeInHierarchy when finding or creating the parent step.
   */
  private AuditSession m_Session;
  
  /**
   * Only performSessionBasedAction creates instances, and only with a non-null imported task log.
   */
  private AuditTaskLogTask(AuditSession pSession, SnpSessTaskLog pTaskLog)
  {
    // TODO check NNO is stored in step -> as step assignment relies on it
    m_Session = pSession;
    setTaskLog(pTaskLog);
  }
  
  /**
   * Build the session task from an odi task xml file
   * 
   * @param pMRTask
   * @param pJavaOpts
   * @param pActionArgs
   * @throws IOException
   */
  protected static void performTaskBasedAction(AuditMRJobTask pMRTask, String pJavaOpts, WorkflowActionIdArg pActionArgs)
    throws IOException
  {
    String appPath = getAppPathNoScheme(pMRTask.getSession(), pJavaOpts);
    // Null means the app path could not be resolved against the session's HDFS root yet; the MR
    // task is then left without a task log.
    if (appPath == null)
      return;
    
    String wfId = getOozieWfId(pJavaOpts);
    // Uses the session's SB number, whereas performSessionBasedAction parses one from each log
    // file name.
    long sbId = pMRTask.getSession().getSBNo();

    getLogger().fine("  performTaskBasedAction has AppPath=" + appPath + " and jobId=" + wfId 
      + " TL filestub=" + OdiOozieLogFileUtil.getTaskLogFilePart(pActionArgs));      
    // Replaces the MR task's task log; the error check further down reads this newly set log.
    pMRTask.setTaskLog(OdiOozieProperties.importSessionTaskLog(sbId, appPath, wfId, 
      OdiOozieLogFileUtil.getTaskLogFilePart(pActionArgs))); 
    
    if (pMRTask.getSession().isTrackingEnabled())
    {
      pMRTask.setVariableData(OdiOozieProperties.importStepVariableData(sbId, appPath, wfId, OdiOozieLogFileUtil.getVarLogFilePart(pActionArgs)));
      pMRTask.setSequenceData(OdiOozieProperties.importStepSequenceData(sbId, appPath, wfId, OdiOozieLogFileUtil.getSeqLogFilePart(pActionArgs)));
    }
    
    // put the task's exception into the step
    if (pMRTask.getOdiTaskLog() != null && "E".equals(pMRTask.getOdiTaskLog().getTaskStatus()))
      pMRTask.getParentStep().setInOdiError(pMRTask.getOdiTaskLog()); 
  }
  
  
  /**
   * Attach the ODI tasks found in the task log files to the step hierarchy
   * 
   * @param pMRTask
   * @param pJavaOpts
   */
  protected static void performSessionBasedAction(AuditSessionTask pMRTask, String pJavaOpts)
    throws IOException
  {
    String appPath = getAppPathNoScheme(pMRTask.getSession(), pJavaOpts);
    if (appPath == null)
      return;
    
    String wfId = getOozieWfId(pJavaOpts);
    List<String> taskLogFiles = null;
    try
    {
      taskLogFiles = OdiOozieProperties.listTaskLogFiles(pMRTask.getSession().getSBNo(), appPath, wfId);
    }
    catch (Exception listEx)
    {
      // A listing failure caused by FileNotFoundException means the workflow wrote no task logs,
      // so it ends quietly; any other failure is rethrown.
      if (listEx.getCause() != null && listEx.getCause() instanceof FileNotFoundException)
      {
        AgentLogger.log(Level.INFO, " No task log xml files exist under logs for wf id " + wfId + " in " + appPath);
        return;
      }
      throw listEx;
    }

    // Sorting puts a file next to the files that share its stub, which the duplicate check below
    // depends on.
    Collections.sort(taskLogFiles);
    
    AuditSession session = pMRTask.getSession();
  
    for (int idx = 0; idx < taskLogFiles.size(); idx++)
    {
      String currFile = taskLogFiles.get(idx);
      WorkflowActionIdArg logFileActionArgs = WorkflowActionIdArg.getWorkflowActionIdArgInstFromLogFile(currFile);
      
      String taskLogFileStub = OdiOozieLogFileUtil.getTaskLogFilePart(logFileActionArgs);
  
      // Skip all dup e.g., session 101^1)
      if (idx != taskLogFiles.size() -1)
      {
        // If the next sorted name starts with the current stub, idx is advanced here and the
        // loop's own increment skips that next file; the current file is the one imported.
        String nextFile = taskLogFiles.get(idx + 1);
        if (nextFile.startsWith(taskLogFileStub))
          { idx++; }
      }
      
      // Throws NumberFormatException if the SB id in the file name is not numeric.
      long sbId = Long.parseLong(logFileActionArgs.getSBId());
      getLogger().info("  performSessionBasedAction has jobId=" + wfId 
        + " TL filestub=" + OdiOozieLogFileUtil.getTaskLogFilePart(logFileActionArgs));      
      
      SnpSessTaskLog snpTaskLog = OdiOozieProperties.importSessionTaskLog(
        sbId, appPath, wfId, OdiOozieLogFileUtil.getTaskLogFilePart(logFileActionArgs));
  
      // A file that yields no task log is skipped without any message.
      if (snpTaskLog != null)
      {
        AuditTaskLogTask taskLog = new AuditTaskLogTask(session, snpTaskLog);
        // Must come before getParentStep below, because the parent step is only assigned when
        // placeInHierarchy adds this task to a step.
        taskLog.placeInHierarchy(pMRTask, logFileActionArgs);
  
        if (session.isTrackingEnabled())
        {
          taskLog.setVariableData(OdiOozieProperties.importStepVariableData(sbId, appPath, wfId, OdiOozieLogFileUtil.getVarLogFilePart(logFileActionArgs)));
          taskLog.setSequenceData(OdiOozieProperties.importStepSequenceData(sbId, appPath, wfId, OdiOozieLogFileUtil.getSeqLogFilePart(logFileActionArgs)));
        }
        
        // put the odi task's exception into the step as relevant
        if ("E".equals(snpTaskLog.getTaskStatus()))
          taskLog.getParentStep().setInOdiError(snpTaskLog); 
      }
    }
  }

  
  /**
   * search hierarchy for step (by NNO/NBRun) and attach this task to it
   * 
   * @param pMRTask
   * @param pActionArgs
   */
  private void placeInHierarchy(AuditSessionTask pMRTask, WorkflowActionIdArg pActionArgs)
  {
    long NBRun = Long.parseLong(pActionArgs.getNbRun());
    long NNo = Long.parseLong(pActionArgs.getStepId());
    
    // Lookup by step number and run count; null means no task has reached this step yet.
    AuditSessionStep parentStep = m_Session.getStep(NNo, NBRun);
    if (parentStep == null)
    {
      // The constructor registers the step with the session; NNO and NbRun are set right after so
      // that later getStep calls for the same step find it.
      parentStep = new AuditSessionStep(m_Session);

      parentStep.setNNO(NNo);
      parentStep.setNbRun(NBRun);
      // A new step's start is this task's begin time, or the MR task's start when the log has
      // none.
      parentStep.setStartTime(getTaskBeg(pMRTask, getOdiTaskLog()));
      parentStep.setEndTime(getOdiTaskLog().getTaskEnd());
      parentStep.setStatus(getOdiTaskLog().getTaskStatus());
      parentStep.setActionEndTime(pMRTask.getActionEndTime());
    }
    else
    {
      // adapt step start/end date if origin of the oozie action task is already not the first part of the step
      // e.g. there is already a post action: assume that one MR in step case
      if (getTaskBeg(pMRTask, getOdiTaskLog()).before(parentStep.getStartTime()))
          parentStep.setStartTime(getTaskBeg(pMRTask, getOdiTaskLog()));
    }
    
    // Adds this task to the step's children and sets the step as its parent.
    parentStep.addChildSessionTask(this);

    setStepLogLevel(pActionArgs.getStepLog());
    setTaskLogLevel(pActionArgs.getTasklog());
    setTaskLogInd(pActionArgs.getTasklogInd());
        
    setScenTaskNo(getOdiTaskLog().getScenTaskNo().getLongValue());
    setStartTime(getTaskBeg(pMRTask, getOdiTaskLog()));
    setEndTime(getOdiTaskLog().getTaskEnd());
    setDuration(getOdiTaskLog().getTaskDur().getLongValue());
    setStatus(getOdiTaskLog().getTaskStatus());

    // A null or "0" return code leaves the error state as it is.
    if (getOdiTaskLog().getTaskRc() != null && !"0".equals(getOdiTaskLog().getTaskRc()))
      setInError(getOdiTaskLog().getTaskRc(), getOdiTaskLog().getErrorMessage());

    processTaskHierarchy(pActionArgs);
  }

  
  @Override
  public String getExecutionSummary()
  {
    // The summary comes from the imported task log rather than from MR job counters.
    return getOdiTaskLog().getExecutionSummary();
  }

  /**
   * Falls back to the MR task's start time when the log records no begin time.
   */
  private Date getTaskBeg(AuditSessionTask pMRTask, SnpSessTaskLog pTaskLog)
  {
    Date tskBeg = pTaskLog.getTaskBeg();
    if (tskBeg != null)
      return tskBeg;
    else 
      return pMRTask.getStartTime();
  }
  
  private static String getAppPathNoScheme(AuditSession session, String pJavaOpts)
  {
    String appPath = getJavaOpt(pJavaOpts, "-Dodi.oozie.wf.app.path");
    String odiHdfsRootPath = session.getAppOdiHdfsRootPath();
    // Null here causes both perform methods to return without doing anything.
    String appPathNoScheme = OdiOozieProperties.getAppPathNoScheme(appPath, odiHdfsRootPath);
    
    if (appPathNoScheme == null)
      getLogger().info("AppPath has not been expanded yet [appPath=" + appPath + "] [OdiHdfsRoot=" + odiHdfsRootPath + "]");
    
    return appPathNoScheme;
  }

  private static String getOozieWfId(String pJavaOpts)
  {
    return getJavaOpt(pJavaOpts, "-Dodi.oozie.wf.id");
  }

  // value of the given -D option, up to the next blank
  private static String getJavaOpt(String pJavaOpts, String pProp)
  {
    // Skips the option name plus one character, its '='; for "-Dodi.oozie.wf.id=ab -Dx=1" and that
    // option it keeps "ab -Dx=1", and the next line cuts this to "ab".
    String value = pJavaOpts.substring(pJavaOpts.indexOf(pProp) + pProp.length() + 1);
    return value.indexOf(" ") < 0 ? value : value.substring(0, value.indexOf(" "));
  }

}
