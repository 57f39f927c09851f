package oracle.odi.domain.runtime.session;

/**
 * Status for the OdiSession.
 */
public enum Status
{
    /** Session is waiting for something external (e.g. waiting for events) */
    WAITING,          
    /** Session aborted */
    ERROR,
    /** Session running */
    RUNNING,          
    /** Session terminated without error */
    DONE,             
    /** Session finished with warning */
    WARNING,
    /** Session is waiting to be started */
    QUEUED

}
