/*
 * Builds one XML text of a session from the repository. It reads the session's steps ordered by
 * NNO and all of its tasks ordered by NNO then SCEN_TASK_NO, in two queries, then nests under each
 * step the tasks with the same NNO. The helpers attr and text escape each value and drop a null
 * value entirely, so a missing column yields no attribute or element rather than an empty one.
 */
package com.torrorix.dwg.codeinterpretor;

import java.sql.Types;
import java.util.Vector;

import com.torrorix.dwg.dbobj.SnpSessStep;
import com.torrorix.dwg.dbobj.SnpSessTask;
import com.torrorix.dwg.dbobj.SnpSession;
import com.torrorix.sql.SnpsParam;
import com.torrorix.tools.core.SnpsStringTools;

/**
 * Writes a session as XML: the session, its steps (SNP_SESS_STEP) in order and, in each step, its
 * tasks (SNP_SESS_TASK) with their source and target texts.
 */
public class SnpSessionXMLOutputter {

    private final SnpSession mSession;

    public SnpSessionXMLOutputter(SnpSession pSession) {
        mSession = pSession;
    }

    /** Returns the XML of the session, read from the repository. */
    public String getOutputResult() throws Exception {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        // The same single SESS_NO parameter array feeds both queries below.
        SnpsParam[] sessNo = new SnpsParam[] { new SnpsParam(mSession.getSessNo(), Types.NUMERIC, "SESS_NO") };
        sb.append("<Session").append(attr("sessNo", mSession.getSessNo())).append(attr("name", mSession.getSessName()))
          .append(attr("contextCode", mSession.getContextCode())).append(">\n");
        Vector steps = SnpSessStep.getObjectLst(sessNo, mSession.getRepositoryConnection(), mSession.getSecurityConnection(),
                                                mSession.getSecurityToken(), "SESS_NO=:SESS_NO order by NNO");
        // All tasks are loaded once and then filtered per step, so each step scans the whole list;
        // filtering keeps the SCEN_TASK_NO order within a step.
        Vector tasks = SnpSessTask.getObjectLst(sessNo, mSession.getRepositoryConnection(), mSession.getSecurityConnection(),
                                                mSession.getSecurityToken(), "SESS_NO=:SESS_NO order by NNO, SCEN_TASK_NO");
        for (Object o : steps) {
            SnpSessStep step = (SnpSessStep) o;
            sb.append("  <Step").append(attr("nno", step.getNno())).append(attr("name", step.getStepName()))
              .append(attr("type", step.getStepType())).append(">\n");
            for (Object t : tasks) {
                SnpSessTask task = (SnpSessTask) t;
                // NNO values are compared as longs, not as objects; a step with no matching task
                // still gets an empty Step element, and a task whose NNO matches no step is never
                // written.
                if (task.getNno().getLongValue() != step.getNno().getLongValue()) {
                    continue;
                }
                sb.append("    <Task").append(attr("taskNo", task.getScenTaskNo())).append(attr("type", task.getTaskType()))
                  .append(attr("name1", task.getTaskName1())).append(attr("name2", task.getTaskName2()))
                  .append(attr("name3", task.getTaskName3())).append(">\n");
                sb.append(text("SourceTechnology", task.getColTechIntName())).append(text("SourceLogicalSchema", task.getColLschemaName()))
                  .append(text("SourceCommand", task.getColTxt()));
                sb.append(text("TargetTechnology", task.getDefTechIntName())).append(text("TargetLogicalSchema", task.getDefLschemaName()))
                  .append(text("TargetCommand", task.getDefTxt()));
                sb.append("    </Task>\n");
            }
            sb.append("  </Step>\n");
        }
        sb.append("</Session>\n");
        return sb.toString();
    }

    /**
     * For example, attr("nno", 3) gives ` nno="3"` with its leading space, and attr("name", null)
     * gives an empty string.
     */
    static String attr(String pName, Object pValue) {
        return pValue == null ? "" : " " + pName + "=\"" + SnpsStringTools.escapeXMLChars(String.valueOf(pValue)) + "\"";
    }

    static String text(String pName, String pValue) {
        return pValue == null ? "" : "      <" + pName + ">" + SnpsStringTools.escapeXMLChars(pValue) + "</" + pName + ">\n";
    }
}
