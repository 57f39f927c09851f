package com.torrorix.tools.task;

/**
 * The listener of a sub-task: passes its messages to the listener of the parent task, prefixed
 * by the name of the sub-task (for example "Compiling: Generate WSDL files").
 */
public class SnpsUnpredictableProgressListenerNested implements ISnpsUnpredictableProgressListener {

    private ISnpsUnpredictableProgressListener mParent;

    private String mTaskName;

    /**
     * pParent must not be null; every message is sent to it.
     */
    public SnpsUnpredictableProgressListenerNested(ISnpsUnpredictableProgressListener pParent, String pTaskName) {
        mParent = pParent;
        mTaskName = pTaskName;
    }

    public void notifyMessage(String pMessage) {
        // Prefixes stack: a sub-task of a sub-task gives "Outer: Inner: message".
        mParent.notifyMessage(mTaskName + ": " + pMessage);
    }
}
