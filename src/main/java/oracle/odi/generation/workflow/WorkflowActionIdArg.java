package oracle.odi.generation.workflow;

import com.torrorix.tools.core.SnpsStringTools;

import java.util.Arrays;
import java.util.List;

import oracle.odi.domain.runtime.session.blueprint.OdiSessionBlueprint;
import oracle.odi.domain.runtime.session.blueprint.OdiSessionBlueprintStep;
import oracle.odi.domain.runtime.session.blueprint.OdiSessionBlueprintTask;
import oracle.odi.domain.runtime.step.StepLoggingMethod;
import oracle.odi.runtime.oozie.util.IOdiOozieConstants;

/**
 * This class encapsulates all the arguments that
 * need to be passed to a workflow Java Action.
 */
public class WorkflowActionIdArg implements oracle.odi.runtime.oozie.util.IOdiOozieConstants
{
  /**
   * Arguments are written as name=value pairs joined by commas, for example
   * "sbid=12,sid=3,slog=E,tpath=1/4/2,tlog=51".
   */
  private static final String ARG_SEP         = ",";
  private static final String ARG_EQUALS      = "=";
  private static final String ARG_SB_ID       = "sbid";
  private static final String ARG_STEP_ID     = "sid";
  private static final String ARG_STEP_LOG    = "slog";
  private static final String ARG_TASK_LOG    = "tlog";
  /**
   * "tpath" has "tlog" as a prefix only in the other direction; parseArgument matches by
   * startsWith, so a new name must not start with an existing one checked earlier.
   */
  private static final String ARG_TASK_PATH   = "tpath";
  private static final String ARG_TASK_PATH_SEP   = "/";
  private String m_SB_Id = null;
  private String m_Step_Id = null;
  private String m_Step_Log = null;
  private String m_Task_Log = null;
  private String m_Task_Log_Ind = null;
  private String m_Task_Path = null;
  private String m_NbRun = null;
  private String m_ActionName = null;
  private String m_Suffix = null;

  /**
   * Constructor based on OdiSessionBlueprint, OdiSessionStep and OdiSessionTask
   * @param pSb The session blueprint
   * @param pStep The step
   * @param pTask The task
   * @throws IllegalArgumentException If the session blueprint is null, or the step is null while a task is given
   */
  public WorkflowActionIdArg(OdiSessionBlueprint pSb, OdiSessionBlueprintStep pStep, OdiSessionBlueprintTask pTask)
  {
      if (pSb == null)
      {
          throw new IllegalArgumentException("pSb must not be null.");
      }
      if (pStep == null && pTask != null)
      {
          throw new IllegalArgumentException("pStep must not be null when pTask is specified.");
      }

      // The constructor leaves the step fields null for a session action and the task fields null
      // for a step action; the is...ExecMode methods rely on that.
      m_SB_Id = pSb.getSessionBlueprintId().toString();
      
      if (pStep != null)
      {
          m_Step_Id = Integer.toString(pStep.getStepNumber());
      
          // A logging method other than these three leaves m_Step_Log null, so getValue then
          // writes "slog=null".
          if (pStep.getLogMethod().equals(StepLoggingMethod.KEEP_LOG_ON_ERROR))
          {
              m_Step_Log = "E";
          }
          else if (pStep.getLogMethod().equals(StepLoggingMethod.ALWAYS_REMOVE_LOG))
          {
              m_Step_Log = "N";
          }
          else if (pStep.getLogMethod().equals(StepLoggingMethod.ALWAYS_KEEP_LOG))
          {
              m_Step_Log = "Y";
          }
      
          if (pTask != null)
          {
               // The path holds the task orders from the root task down, for example "1/4/2" for a
               // task of order 2 under 4 under 1.
               m_Task_Path = this.getHierarchy(pTask);
               // The level and the persisted counter are stored apart but written together as
               // tlog, for example level 5 and counter 1 give "51".
               this.setTasklogDetails(Integer.toString(pTask.getLogLevel().intValue()), pTask.getLogCounter().getPersistedValue());
          }
       }
  }
  
  /**
   * Constructor with argument string
   * @param pArg The argument string
   */
  public WorkflowActionIdArg(String pArg)
  {
      this.parseArgument(pArg);
  }

  
  /**
   * Constructor with argument string and actionName
   * @param pActionName The workflow action name
   * @param pActionArg The argument string
   */
  public WorkflowActionIdArg(String pActionName, String pActionArg)
  {
      // The name is set after parsing, so a string argument never supplies the action name.
      this(pActionArg);
      m_ActionName = pActionName;
  }
  

  /**
   * Constructor
   */
  private WorkflowActionIdArg()
  {}
  
  /**
   * Builds an instance from a log file name.
   * @param pLogFilenameArg The log file name
   * @return The arguments parsed from the log file name
   */
  public static WorkflowActionIdArg getWorkflowActionIdArgInstFromLogFile (String pLogFilenameArg)
  {
      WorkflowActionIdArg wf = new WorkflowActionIdArg();
      wf.parseLogFileName(pLogFilenameArg);
      return wf;
  }
  
  /**
   * @return The string representation of this object
   */
  public String getValue()
  {
      // Field order here is sbid, sid, slog, tpath, tlog; parseArgument accepts any order, so only
      // the presence of each name matters.
      StringBuffer buff = new StringBuffer();
      buff.append(this.getComponent(ARG_SB_ID, m_SB_Id));
      
      if (m_Step_Id != null)
      {
          buff.append(ARG_SEP).append(this.getComponent(ARG_STEP_ID, m_Step_Id))
            .append(ARG_SEP).append(this.getComponent(ARG_STEP_LOG, m_Step_Log));

          // A task path is only written when a step id exists, which matches the rule
          // parseArgument enforces on read.
          if (m_Task_Path != null)
          {
              buff.append(ARG_SEP).append(this.getComponent(ARG_TASK_PATH, m_Task_Path))
                .append(ARG_SEP).append(this.getComponent(ARG_TASK_LOG, this.getTasklogDetails()));
          }
      }
      
      return buff.toString();
  }
  
  /**
   * @return The session blueprint id
   */
  public String getSBId() 
  {
      return m_SB_Id;
  }
  
  /**
   * @return The step id. Can be null
   */
  public String getStepId()
  {
      return m_Step_Id;
  }
  
  /**
   * @return The task id. Can be null
   */
  public String getTaskId()
  {
      if (m_Task_Path == null)
      {
          return null;
      }
      
      // A path without a separator is a single root task, so the whole path is the task id.
      if (m_Task_Path.indexOf(ARG_TASK_PATH_SEP) == -1)
      {
          return m_Task_Path;
      }
      
      return m_Task_Path.substring(m_Task_Path.lastIndexOf(ARG_TASK_PATH_SEP) + 1);
  }

  /**
   * @return The task path. Can be null
   */
  public String getTaskPath()
  {
    return m_Task_Path;
  }

  /**
   * @return The step log level value. Can be null
   */
  public String getStepLog()
  {
      return m_Step_Log;
  }
  
  /**
   * @return The task level value. Can be null.
   */
  public String getTasklog()
  {
      return m_Task_Log;
  }

  /**
   * @return The task level increment value. Can be null.
   */
  public String getTasklogInd()
  {
      return m_Task_Log_Ind;
  }
  
  /**
   * @return The task level details in the form of <level><indent_level>
   */
  public String getTasklogDetails()
  {
      // m_Task_Log must be set here; in task mode it always is, since a task path is written
      // together with tlog.
      StringBuffer buff = new StringBuffer(m_Task_Log);
      return buff.append(m_Task_Log_Ind != null ? m_Task_Log_Ind: "").toString();
  }
  
  /**
   * @return The number of run for a given workflow task
   */
  public String getNbRun()
  {
      // A missing run count, as from a parsed argument string, counts as the first run.
      return m_NbRun == null ? "1" : m_NbRun; 
  }
  
  /**
   * @return The workflow action name ( oaname property )
   */
  public String getActionName()
  {
      return m_ActionName;
  }
  
  /**
   * @param pLevel
   * @return The task path element at the specified level
   */
  public String getTaskPathElement(int pLevel)
  {
      if(m_Task_Path == null)return null;
      
      // The separator is escaped because split takes a regular expression.
      List<String> eltList = Arrays.asList(m_Task_Path.split( "\\" + ARG_TASK_PATH_SEP));

      if (pLevel >= eltList.size())
      {
          return null;
      }
      
      return eltList.get(pLevel);
  }

  /**
   * @return true If this action execute an ODI session
   */
  public boolean isSessExecMode()
  {
      // A task path without a step is rejected by every constructor path, so exactly one of these
      // three modes holds.
      return m_Step_Id == null && m_Task_Path == null;
  }
  
  
  /**
   * @return true If this action execute an ODI step
   */
  public boolean isStepExecMode()
  {
     return m_Step_Id != null && m_Task_Path == null;
  }
  
  /**
   * @return true If this action execute an ODI task
   */
  public boolean isTaskExecMode()
  {
     return m_Step_Id != null && m_Task_Path != null;
  }
  
  /**
   * @param pTask The task
   * @return The orders of the task and its parents, from the root task down, separated by ARG_TASK_PATH_SEP
   */
  private String getHierarchy(OdiSessionBlueprintTask pTask)
  {
      StringBuffer result = new StringBuffer();
      
      if(pTask.getParentTask() != null) 
          result.append(getHierarchy(pTask.getParentTask())).append(ARG_TASK_PATH_SEP);
      
      return result.append(pTask.getOrder()+"").toString();
  }
  
  /**
   * @param pName The argument name
   * @param pValue The argument value
   * @return The argument in the form name=value
   */
  private String getComponent(String pName, String pValue)
  {
      return pName + ARG_EQUALS + pValue;  
  }
  
  /**
   * Parses a comma separated list of name=value arguments.
   * @param pArg The argument string
   */
  private void parseArgument(String pArg)
  {
     // All spaces are dropped, so values can never contain spaces.
     String args = pArg.replace( " ", "");
     List<String> argList = Arrays.asList(args.split(ARG_SEP));
     String arg;
     
     for (int i=0; i < argList.size();  i++)
     {
         arg = argList.get(i);

         // Names are matched by prefix, so the order of these tests matters: "sid" must not catch
         // "slog" and each name here is not a prefix of a later one.
         if(arg.startsWith(ARG_SB_ID))
         {
             // The +1 skips the '=' sign; a value is everything after it, for example "sbid=12"
             // gives "12".
             m_SB_Id = arg.substring(ARG_SB_ID.length()+1);
         }
         else if(arg.startsWith(ARG_STEP_ID))
         {
             m_Step_Id = arg.substring(ARG_STEP_ID.length()+1);
         }
         else if(arg.startsWith(ARG_STEP_LOG))
         {
             m_Step_Log = arg.substring(ARG_STEP_LOG.length()+1);
         }
         else if(arg.startsWith(ARG_TASK_LOG))
         {
             this.setTasklogDetailsFromArg(arg.substring(ARG_TASK_LOG.length()+1));
         }
         else if(arg.startsWith(ARG_TASK_PATH))
         {
             m_Task_Path = arg.substring(ARG_TASK_PATH.length()+1);
         }
         else
         {
             // Any unknown name, or an empty item from a trailing or doubled comma, is rejected.
             throw new IllegalArgumentException("Incorrect arguments have been passed for an ODI Java Action: (" + arg  + ") " + args + " i=" + i + " size=" + argList.size());
         }        
     }
     
     if (SnpsStringTools.isEmptyOrBlank(m_SB_Id))
     {
         throw new IllegalArgumentException(ARG_SB_ID + " must be specified: " + pArg);
     }
     
     if (SnpsStringTools.isEmptyOrBlank(m_Step_Id) && !SnpsStringTools.isEmptyOrBlank(m_Task_Path))
     {
         throw new IllegalArgumentException(ARG_STEP_ID + " must be specified when " + ARG_TASK_PATH + " is specified: " + pArg);
     }
  }

  /**
   * Parses a log file name of the form
   * action.sbid_nbrun_sid_slog[_tlog_taskpathelement...].suffix
   * @param pLogFilenameArg The log file name
   */
  private void parseLogFileName(String pLogFilenameArg)
  {
      // Only the underscore is checked; a name without two dots fails below with an array index
      // error.
      if (!pLogFilenameArg.contains("_")) throw new IllegalArgumentException("Log filename is not in the right format: "+ pLogFilenameArg);
      
      // Splitting on every dot means the action name, the argument part and the suffix must not
      // contain dots themselves.
      String[] firstSplit = pLogFilenameArg.split("\\.");
      m_ActionName = firstSplit[0];
      
    String[] argList = firstSplit[1].split("_");
    // Positions 0 to 3 are sbid, nbrun, sid and slog, 4 is tlog, and 5 onward are task path
    // elements.
    int taskPathStart = 5;
    
    m_Suffix = firstSplit[2];
    m_SB_Id = argList[0];
    m_NbRun = argList[1];
    m_Step_Id = argList[2];
    m_Step_Log = argList[3];
    
    if (SnpsStringTools.isEmptyOrBlank(m_SB_Id))
        throw new IllegalArgumentException(ARG_SB_ID + " must be present in log file: " + pLogFilenameArg);

    if (SnpsStringTools.isEmptyOrBlank(m_NbRun))
        throw new IllegalArgumentException("NbRun must be present in log file: " + pLogFilenameArg);
    
    // With only the four step fields the name describes a step log and no task details are set.
    if (argList.length <= taskPathStart -1) {
        return;
    }

    setTasklogDetailsFromArg(argList[4]);

    StringBuffer sbuf = new StringBuffer();
    for (int i=taskPathStart; i < argList.length;  i++) {
        sbuf.append(argList[i]).append(ARG_TASK_PATH_SEP);
    }
    
    // Drops the trailing separator, for example elements 1, 4, 2 give "1/4/2"; with tlog but no
    // path elements this throws, since no separator was appended.
    m_Task_Path = sbuf.substring(0, sbuf.lastIndexOf(ARG_TASK_PATH_SEP));
         
    if ( SnpsStringTools.isEmptyOrBlank(m_Step_Id) && !SnpsStringTools.isEmptyOrBlank(m_Task_Path))
         throw new IllegalArgumentException("step id must be present when tpath is specified: "+ pLogFilenameArg);
  }

  /**
   * @return true If the log file suffix is LS_START or LS_END
   */
  public boolean isSeqLog()
  {
    // The suffix is the text between the first and second dots, so these compare against
    // "LS_START" and "LS_END".
    return m_Suffix != null && (  ".LS_START.xml".split("\\.")[1].equals(m_Suffix) || ".LS_END.xml".split("\\.")[1].equals(m_Suffix));
  }
  
  /**
   * @return true If the log file suffix is LV_START or LV_END
   */
  public boolean isVarLog()
  {
    return m_Suffix != null && (  ".LV_START.xml".split("\\.")[1].equals(m_Suffix) || ".LV_END.xml".split("\\.")[1].equals(m_Suffix));
  }

  /**
   * @return true If a log file suffix is set and it is neither a variable nor a sequence log suffix
   */
  public boolean isTaskLog() {
	  return m_Suffix != null && !isVarLog() && !isSeqLog();
  }
  

  /**
   * Extract the level and index in pArgValue and set m_Task_Log.
   * @param pArgValue The combined level and index
   */
  private void setTasklogDetailsFromArg(String pArgValue)
  {
      // The level is always one character; anything after it is the counter, for example "512"
      // gives level "5" and counter "12". An empty value throws.
      String logLevel = pArgValue.substring(0, 1);
      String logIndNb = pArgValue.length() == 1 ? null : pArgValue.substring(1);

      this.setTasklogDetails (logLevel, logIndNb);
  }
  
  /**
   * Set the level and index
   * @param pLogLevel The level
   * @param pLogInd The index
   */
  private void setTasklogDetails(String pLogLevel, String pLogInd)
  {
      m_Task_Log = pLogLevel;
      m_Task_Log_Ind = pLogInd;
  }
}
