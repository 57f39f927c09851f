package com.torrorix.dwg.function;

import oracle.odi.runtime.agent.invocation.StopType;

/**
 * A tool that a session step or a command line can run and stop.
 */
public interface SnpsFunction {

    /**
     * Runs the tool with the parameters already set.
     */
    void execute() throws Exception;

    /**
     * Asks the running tool to stop.
     * @param pStopType how to stop.
     * @param pUser the user asking for the stop.
     */
    void stop(StopType pStopType, String pUser);
}
