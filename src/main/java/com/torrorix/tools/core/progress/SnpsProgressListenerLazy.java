package com.torrorix.tools.core.progress;

/**
 * Progress listener for the work that runs with nobody watching (reverse engineering, DDL
 * generation, model comparison): it is handed to the workers and reports nothing.
 */
public class SnpsProgressListenerLazy {

    /**
     * It holds no state, so one instance can be shared by all workers.
     */
    public SnpsProgressListenerLazy() {
    }
}
