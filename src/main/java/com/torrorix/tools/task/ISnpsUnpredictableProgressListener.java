package com.torrorix.tools.task;

/**
 * Told of the progress of a task whose length is not known in advance, by messages.
 */
public interface ISnpsUnpredictableProgressListener {

    /**
     * The only report possible, since no completed fraction can be given.
     */
    void notifyMessage(String pMessage);
}
