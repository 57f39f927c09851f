package com.torrorix.tools.task;

/**
 * Told of the progress of a task by messages and by the part done, from 0 to 100.
 */
public interface ISnpsPredictableProgressListener {

    /**
     * Text for display only; it carries no progress value.
     */
    void notifyMessage(String pMessage);

    /**
     * @param pWorkDone the part of the task done, from 0 to 100.
     */
    void notifyProgress(double pWorkDone);
}
