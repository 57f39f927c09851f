package com.torrorix.dwg.function;

import oracle.odi.runtime.agent.execution.SessionExecutor;
import oracle.odi.runtime.agent.execution.SessionStep;
import oracle.odi.runtime.agent.execution.SessionTask;

/**
 * A tool that needs the session, step and task running it; the session task gives them before
 * running the tool.
 */
public interface FunctionNeedsSession {

    /**
     * Called before execute, so the tool can use the session, step and task while it runs.
     */
    void setSessionInfo(SessionExecutor pSessionExecutor, SessionStep pSessionStep, SessionTask pSessionTask);
}
