package com.torrorix.timer;

import java.io.Serializable;

/**
 * A task that a scheduler starts at a scheduled date.
 */
public interface ISnpsTask {

    /**
     * Runs the task.
     * @throws SnpsTaskException if the task could not be started.
     */
    void startTask() throws SnpsTaskException;

    /**
     * Asks the task to stop at its next convenient point.
     */
    void requestStop();

    /**
     * Stops the task at once.
     */
    void kill();

    /**
     * @return the identifier of the task.
     */
    String getID();

    /**
     * @return the status of the job run by the task, as known by the task itself.
     */
    JobStatus getStatus();

    /**
     * @param pConnectInstance the connection (instance) through which the status may be read.
     * @return the status of the job run by the task.
     */
    JobStatus getStatus(Object pConnectInstance);

    /**
     * Status of the job run by a task: status code, job and run identifiers, begin and end times
     * in milliseconds (-1 when unknown).
     */
    public static class JobStatus implements Serializable {

        /**
         * Serializable, so renaming or retyping these public fields changes the serialized form.
         */
        public String status;

        /**
         * Boxed: null while unknown, unlike the times, which use -1.
         */
        public Long jobId;

        public Long runId;

        public long beginTime = -1L;

        public long endTime = -1L;

        /**
         * All fields unknown: status, jobId and runId null, times -1.
         */
        public JobStatus() {
        }

        public JobStatus(String pStatus) {
            status = pStatus;
        }
    }
}
