package oracle.odi.debugfwk.client.api.request;

/**
 * Resume request basically serves as an execution bookkeeping request. It is a shadow request for
 * a client thread representing a particular stage of execution.
 *
 */
public interface IResumeRequest extends IThreadBasedEventRequest {

}
