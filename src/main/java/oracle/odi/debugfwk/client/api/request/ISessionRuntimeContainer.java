package oracle.odi.debugfwk.client.api.request;

/**
 * Works out which of the client's breakpoint and step requests apply to the current session.
 */
public interface ISessionRuntimeContainer {

  /**
   * Various breakpoint and step requests originating from the client (and applicable to the current
   * debug session) requested breakpoints which are active during the current debug session
   *
   * @param theRequest
   * @return
   */
  public java.util.List<IEventRequest> getEffectiveRequest(IRequest theRequest);

}
