/*
 * Builds the names of the XML log files written for Oozie workflow tasks, steps and sequence
 * tasks. The instance methods start from an SnpSessTaskLog or SnpStepLog, take extra task detail
 * from the session blueprint reached through the stored step context, and prefix the workflow
 * action name from OdiOozieProperties. The static methods build the same underscore-separated
 * parts from a WorkflowActionIdArg through the same two formatters. Begin and end names for an
 * item differ only in their suffix.
 */
package oracle.odi.oozie.util;

import com.torrorix.dwg.dbobj.SnpSessTaskLog;
import com.torrorix.dwg.dbobj.SnpStepLog;
import com.torrorix.tools.core.SnpsStringTools;

import oracle.odi.generation.workflow.WorkflowActionIdArg;
import oracle.odi.runtime.agent.execution.ISessionStepContext;
import oracle.odi.runtime.agent.execution.ITaskNode;
import oracle.odi.runtime.agent.execution.SessionBluePrint;
import oracle.odi.runtime.agent.execution.TaskNode;
import oracle.odi.runtime.oozie.util.IOdiOozieConstants;

public class OdiOozieLogFileUtil implements IOdiOozieConstants {
    
    /**
     * Step context whose session blueprint supplies task nodes and whose log method supplies the
     * step log indicator.
     */
    private ISessionStepContext mSessStepCtx;
    
    /**
     * A null context is caught only when assertions are enabled; otherwise the later blueprint
     * lookups fail.
     */
    public OdiOozieLogFileUtil(ISessionStepContext pSessStepCtx) {
        assert pSessStepCtx != null;
        mSessStepCtx = pSessStepCtx;
    }
    
    /**
     * XMl log file - for Task Begin
     * 
     * @param pTaskLog
     * @return OdiOozieProperties.getWfActionName() + "." + getSessTaskFilePart(pTaskLog) + ".BEGIN.xml"
     * 
     * @see #getSessTaskFilePart
     */
    public String buildOozieTaskLogFilenameCreate(SnpSessTaskLog pTaskLog) {
        return OdiOozieProperties.getWfActionName() + "." + getSessTaskFilePart(pTaskLog) + ".BEGIN.xml";
    }
    
    /**
     * 
     * XMl log file - for Task End
     * 
     * @param pTaskLog
     * @return OdiOozieProperties.getWfActionName() + "." + getSessTaskFilePart(pTaskLog) + ".END.xml"
     * 
     * @see #getSessTaskFilePart
     */
    public String buildOozieTaskLogFilenameUpdate(SnpSessTaskLog pTaskLog) {
        return OdiOozieProperties.getWfActionName() + "." + getSessTaskFilePart(pTaskLog) + ".END.xml";
    }
    
    /**
     * XMl log file - for Step Begin
     * 
     * @param pStepLog
     * @return OdiOozieProperties.getWfActionName() + "." + getSessStepFilePart(pStepLog) + ".LV_START.xml"
     * 
     * @see #getSessStepFilePart
     */
    public String buildOozieVarLogFilenameCreate(SnpStepLog pStepLog) {
        return OdiOozieProperties.getWfActionName() + "." + getSessStepFilePart(pStepLog) + ".LV_START.xml";
    }
    
    /**
     * XMl log file - for Step End
     * 
     * @param pStepLog
     * @return OdiOozieProperties.getWfActionName() + "." + getSessStepFilePart(pStepLog) + ".LV_END.xml"
     * 
     * @see #getSessStepFilePart
     */
    public String buildOozieVarLogFilenameUpdate(SnpStepLog pStepLog) {
        return OdiOozieProperties.getWfActionName() + "." + getSessStepFilePart(pStepLog) + ".LV_END.xml";
    }
    
    /**
     * XMl log file - for Sequence Task Begin
     * 
     * @param pTaskLog
     * @return OdiOozieProperties.getWfActionName() + "." + getSessTaskFilePart(pTaskLog) + ".LS_START.xml";
     * 
     * @see #getSessTaskFilePart
     */
    public String buildOozieSeqLogFilenameCreate(SnpSessTaskLog pTaskLog) {
        return OdiOozieProperties.getWfActionName() + "." + getSessTaskFilePart(pTaskLog) + ".LS_START.xml";
    }
    
    /**
     * XMl log file - for Sequence Task End
     * 
     * @param pTaskLog
     * @return OdiOozieProperties.getWfActionName() + "." + getSessTaskFilePart(pTaskLog) + ".LS_END.xml";
     * 
     * @see #getSessTaskFilePart
     */
    public String buildOozieSeqLogFilenameUpdate(SnpSessTaskLog pTaskLog) {
        return OdiOozieProperties.getWfActionName() + "." + getSessTaskFilePart(pTaskLog) + ".LS_END.xml";
    }
    
    /**
     * Collects six name parts: session blueprint number, run count, step number, step log
     * indicator, the task's log detail and its path in the task tree. The task node is located by
     * the step number and the scenario task number. No action name or suffix is passed, because
     * the public builders add those around the result.
     */
    private String getSessTaskFilePart(SnpSessTaskLog pTaskLog)  {
        String sbid = pTaskLog.getSbNo().toString();
        String taskNumberOfRuns = pTaskLog.getNbRun().toString();
        String stepid = pTaskLog.getNno().toString();
        String steploglevel = getStepLogInd();
        // task log details and task path are taken from the task node
        SessionBluePrint sb = getSessionStepContext().getSessionContext().getSessionBluePrint();
        String tasklogDetails = getTasklogDetails(sb, pTaskLog.getNno().getLongValue(), pTaskLog.getScenTaskNo().getLongValue());
        String taskpath = getTaskHierarchy(sb, pTaskLog.getNno().getLongValue(), pTaskLog.getScenTaskNo().getLongValue());
        
        return formatTaskFilename(sbid, taskNumberOfRuns, stepid, steploglevel, tasklogDetails, taskpath, null, null);
    }
    
    /**
     * Step names stop after the log indicator and carry no task detail or path.
     */
    private String getSessStepFilePart(SnpStepLog pStepLog) {
        String sbid = pStepLog.getSbNo().toString();
        String taskNumberOfRuns = pStepLog.getNbRun().toString();
        String stepid = pStepLog.getNno().toString();
        String steploglevel = getStepLogInd();
        
        return formatStepLogFilename(sbid, taskNumberOfRuns, stepid, steploglevel, null, null);
    }
    
    
    /**
     * Concatenates the task's log detail with its log number, treating a null number as empty.
     * Example: detail "5" with number "2" gives "52", and with no number gives "5".
     */
    private String getTasklogDetails(SessionBluePrint pSb, Long pTaskId, Long pScenTaskNo) {
        TaskNode tasknode = (TaskNode)pSb.getTask(pTaskId, pScenTaskNo);
        String indLogNb = (tasknode.getIndLogNb() != null)? tasknode.getIndLogNb(): "";
        return tasknode.getSnpSessTask().getLogLevDet() + indLogNb;
    }
    
    /**
     * Recurses through parent task numbers so that the path lists ids from the root down, joined
     * by underscores; a parent number of 0 or less ends the walk. Example: a task with id 7 whose
     * ancestors have ids 1 and 3 gives 1_3_7.
     */
    private String getTaskHierarchy(SessionBluePrint pSb, Long pStepId, Long pTaskId) {
        StringBuffer sbuf = new StringBuffer();
        TaskNode task = (TaskNode)pSb.getTask(pStepId, pTaskId);
        if (task.getParentTaskNo() > 0) {
            sbuf.append(getTaskHierarchy(pSb, pStepId, task.getParentTaskNo())).append("_");
        }
        return sbuf.append(task.getId()).toString();
    }
    
    private ISessionStepContext getSessionStepContext() {
        return mSessStepCtx;
    }
    
    /**
     * Joins the parts with underscores after an optional "action." prefix. A blank action name or
     * suffix is left out, the suffix is appended without a separator, and a null middle part
     * appears as the text null. Example: action A with parts 10, 1, 2, Y, 5 and 1_3 gives
     * A.10_1_2_Y_5_1_3.
     */
    public static String formatTaskFilename(String pSbId, String pNbRun, String pStepId, String pStepLog, String pTaskLogDetails, String pTaskPath, String pActionName, String pSuffix) {
        StringBuffer buff = new StringBuffer();
        if (!SnpsStringTools.isEmptyOrBlank(pActionName)) {
            buff.append(pActionName).append(".");
        }
        buff.append(pSbId)
            .append("_")
            .append(pNbRun)
            .append("_")
            .append(pStepId)
            .append("_")
            .append(pStepLog)
            .append("_")
            .append(pTaskLogDetails)
            .append("_")
            .append(pTaskPath);
        
        if (!SnpsStringTools.isEmptyOrBlank(pSuffix)) {
            buff.append(pSuffix);
        }
        return buff.toString();
    }
    
    /**
     * Same layout as formatTaskFilename, without the task detail and path parts.
     */
    public static String formatStepLogFilename(String pSbId, String pNbRun, String pStepId, String pStepLog, String pActionName, String pSuffix) {
        StringBuffer buff = new StringBuffer();
        if (!SnpsStringTools.isEmptyOrBlank(pActionName)) {
            buff.append(pActionName).append(".");
        }
        buff.append(pSbId)
            .append("_")
            .append(pNbRun)
            .append("_")
            .append(pStepId)
            .append("_")
            .append(pStepLog);
        
        if (!SnpsStringTools.isEmptyOrBlank(pSuffix)) {
            buff.append(pSuffix);
        }
        return buff.toString();
    }
    
    /**
     * Sequence tasks are named exactly like ordinary tasks.
     */
    public static String getSeqLogFilePart(WorkflowActionIdArg pWf) {
        return getTaskLogFilePart(pWf);
    }
    
    /**
     * Rejects a null argument or a blank action name with IllegalArgumentException. A blank run
     * count defaults to 1.
     */
    public static String getVarLogFilePart(WorkflowActionIdArg pWf) {
        String logFileFormat = null;       
        if (null != pWf && !SnpsStringTools.isEmptyOrBlank(pWf.getActionName())) {
            String nbRun = SnpsStringTools.isEmptyOrBlank(pWf.getNbRun()) ? "1" : pWf.getNbRun();
            logFileFormat = formatStepLogFilename(pWf.getSBId(), nbRun, pWf.getStepId(),
                                                  pWf.getStepLog(), pWf.getActionName(), null);    
            return logFileFormat;
        }        
        throw new IllegalArgumentException("WorkflowActionIdArg instance passed is either null or Oozie WF ActionName value is not set");
    }
    
    public static String getTaskLogFilePart(WorkflowActionIdArg pWf) {
        String logFileFormat = null;        
        if (null != pWf && !SnpsStringTools.isEmptyOrBlank(pWf.getActionName())) {
            String nbRun = SnpsStringTools.isEmptyOrBlank(pWf.getNbRun()) ? "1" : pWf.getNbRun();
            // Slashes in the workflow task path become underscores, so a path such as 1/3/7 yields
            // the same 1_3_7 that getTaskHierarchy builds.
            logFileFormat = formatTaskFilename(pWf.getSBId(), nbRun, pWf.getStepId(),
                                               pWf.getStepLog(), pWf.getTasklogDetails(),
                                               pWf.getTaskPath().replaceAll("/", "_"), pWf.getActionName(), null);         
            return logFileFormat;
        }
        throw new IllegalArgumentException("WorkflowActionIdArg instance passed is either null or its ActionName value is not set");
    }


    /**
     * Looks up the task node by step number and scenario task number in the current blueprint and
     * reports whether it contains other tasks.
     */
    public boolean isContainerTask(SnpSessTaskLog pTaskLog) {
        SessionBluePrint sb = getSessionStepContext().getSessionContext().getSessionBluePrint();
        ITaskNode tasknode = sb.getTask(Long.valueOf(pTaskLog.getNno().getLongValue()), Long.valueOf(pTaskLog.getScenTaskNo().getLongValue()));        
        return tasknode.isContainer();
    }
    
    /**
     * Falls back to Y when the context gives no log method, so the indicator part is never blank.
     */
    private String getStepLogInd() {
        String stepLogInd = getSessionStepContext().getIndLogMethod();             
        return (SnpsStringTools.isEmptyOrBlank(stepLogInd)) ? "Y" : stepLogInd;        
    }
}
