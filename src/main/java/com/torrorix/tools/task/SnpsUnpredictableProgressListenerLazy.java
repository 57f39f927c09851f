package com.torrorix.tools.task;

/**
 * A listener for callers that do not follow the progress: it drops every message.
 */
public class SnpsUnpredictableProgressListenerLazy implements ISnpsUnpredictableProgressListener {

    /**
     * It holds no state, so one instance can serve any number of tasks.
     */
    public SnpsUnpredictableProgressListenerLazy() {
    }

    public void notifyMessage(String pMessage) {
        // nobody follows the progress
    }
}
