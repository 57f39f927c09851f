package oracle.odi.debugfwk.core.api.event;

/**
 * Raised when a thread ends its execution of the scenario.
 */
public interface IThreadEndEvent extends ILocatableEvent
{
    
    /**
     * Only the thread id is kept, as the thread has already finished.
     */
    public String getId();
    

}
