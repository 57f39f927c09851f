package oracle.odi.debugfwk.client.api.request;

/**
 * Suspend request basically serves to suspend the thread from where the request was delivered.
 * Since only a single thread tree is associated with a suspend request the scope of the suspension
 * is just the current thread and its children 
 *
 */
public interface ISuspendRequest extends IThreadBasedEventRequest {

}
