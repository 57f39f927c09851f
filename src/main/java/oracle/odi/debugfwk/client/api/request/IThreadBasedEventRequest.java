package oracle.odi.debugfwk.client.api.request;

import oracle.odi.debugfwk.core.api.bean.IThreadBean;

/**
 * Request aimed at a single thread, identified by the bean it carries.
 */
public interface IThreadBasedEventRequest extends IEventRequest {

  // load the thread associated with the event request
  public IThreadBean getThread();

}
