package oracle.odi.debugfwk.client.api.request;

/**
 * Shared header of every message sent from the client to the server.
 */
public interface IRequest {
 
  /**
   * Gets the unique identifier of the session associated with this request.
   *
   * @return
   */
  public long getSessionId();

  /**
   * Gets the identifier of the client that constructed a particular request.
   *
   * @return String
   */
  public String getClientId();

  /**
   * Gets the unique identifier for this request type.
   *
   * @return short
   */
  public short getRequestType();

  /**
   * Gets the unique identifier for this particular request instance.
   *
   * @return
   */
  public int getRequestId();

}
