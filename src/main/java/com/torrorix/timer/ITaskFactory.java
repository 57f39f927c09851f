package com.torrorix.timer;

/**
 * Creates a new task for each scheduled execution.
 */
public interface ITaskFactory {

    /**
     * @return a new task.
     */
    ISnpsTask createTask();

    /**
     * @return the identifier of the tasks created by this factory.
     */
    String getID();
}
