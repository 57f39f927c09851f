/*
 * Builds the XML text of a session entity in one StringBuilder, in document order. The root
 * Session element carries the session id, name and context code. Each runtime step becomes a Step
 * element with its number, name and type. Each step's tasks become Task elements with their type
 * and three names. Each Task holds the source technology, logical schema and command, then the
 * same three for the target. SnpSessionXMLOutputter's attr and text helpers format every attribute
 * and child element.
 */
package com.torrorix.dwg.codeinterpretor;

import oracle.odi.domain.runtime.common.IRuntimeStep;
import oracle.odi.domain.runtime.session.OdiSession;
import oracle.odi.domain.runtime.session.OdiSessionStep;
import oracle.odi.domain.runtime.session.OdiSessionTask;

/**
 * Writes a session entity as XML, in the form of {@link SnpSessionXMLOutputter}: the session, its
 * steps and, in each step, its tasks with their source and target commands.
 */
public class OdiSessionXMLOutputter {

    /**
     * Read on every call of getOutputResult and never cached, so each call reflects the entity's
     * state at that moment.
     */
    private final OdiSession mSession;

    public OdiSessionXMLOutputter(OdiSession pSession) {
        mSession = pSession;
    }

    /** Returns the XML of the session. */
    public String getOutputResult() {
        // Each nesting level is indented two spaces more than its parent: Session at zero, Step at
        // two, Task at four.
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        sb.append("<Session").append(SnpSessionXMLOutputter.attr("sessNo", mSession.getSessionId()))
          .append(SnpSessionXMLOutputter.attr("name", mSession.getName()))
          .append(SnpSessionXMLOutputter.attr("contextCode", mSession.getContextCode())).append(">\n");
        for (IRuntimeStep s : mSession.getSteps()) {
            // The cast requires every runtime step of the session to be an OdiSessionStep; any
            // other kind throws ClassCastException.
            OdiSessionStep step = (OdiSessionStep) s;
            sb.append("  <Step").append(SnpSessionXMLOutputter.attr("nno", step.getStepNumber()))
              .append(SnpSessionXMLOutputter.attr("name", step.getStepName()))
              .append(SnpSessionXMLOutputter.attr("type", step.getStepType())).append(">\n");
            // getTasks is walked as plain Objects, so each element is cast, and tasks are written
            // in the order the collection yields them.
            for (Object t : step.getTasks()) {
                OdiSessionTask task = (OdiSessionTask) t;
                sb.append("    <Task").append(SnpSessionXMLOutputter.attr("taskNo", task.getTaskNumber()))
                  .append(SnpSessionXMLOutputter.attr("type", task.getTaskType()))
                  .append(SnpSessionXMLOutputter.attr("name1", task.getTaskName1()))
                  .append(SnpSessionXMLOutputter.attr("name2", task.getTaskName2()))
                  .append(SnpSessionXMLOutputter.attr("name3", task.getTaskName3())).append(">\n");
                // Source elements always precede target ones, each group in technology, logical
                // schema, command order.
                sb.append(SnpSessionXMLOutputter.text("SourceTechnology", task.getSourceTechnologyCode()))
                  .append(SnpSessionXMLOutputter.text("SourceLogicalSchema", task.getSourceLogicalSchemaName()))
                  .append(SnpSessionXMLOutputter.text("SourceCommand", task.getSouceCommand()));
                sb.append(SnpSessionXMLOutputter.text("TargetTechnology", task.getTargetTechnologyCode()))
                  .append(SnpSessionXMLOutputter.text("TargetLogicalSchema", task.getTargetLogicalSchemaName()))
                  .append(SnpSessionXMLOutputter.text("TargetCommand", task.getTargetCommand()));
                sb.append("    </Task>\n");
            }
            sb.append("  </Step>\n");
        }
        sb.append("</Session>\n");
        return sb.toString();
    }
}
