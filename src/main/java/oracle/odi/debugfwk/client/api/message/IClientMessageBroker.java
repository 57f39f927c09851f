package oracle.odi.debugfwk.client.api.message;

import oracle.odi.debugfwk.client.api.request.IRequest;
import oracle.odi.debugfwk.client.api.response.IResponse;

/**
 * Sends requests to the server and carries the connection; init and start must run before connect.
 */
public interface IClientMessageBroker {

  /**
   * Timeout limits for requests, in the unit the implementation applies, bounded from 5 to 300.
   */
  public static final int    MAX_TIMEOUT_TIME             = 300;
  public static final int    MIN_TIMEOUT_TIME             = 5;
  /**
   * Pause between retries while waiting for an observer to become available.
   */
  public static final int    RETRY_GET_OBSERVER_SLEEP_TIME = 2;
  /**
   * Status strings the remote side returns to mark success or failure.
   */
  public static final String REMOTE_SUCCESS_STRING        = "SUCCESS";
  public static final String REMOTE_FAILURE_STRING        = "FAILURE";

  public void init();

  public void start();

  public void connect(String sessionId, String clientId, String scrambledPass, long requestTimeOut)
    throws Exception;

  /**
   * When the flag is false the server is not told that the connection ended.
   */
  public void disconnect(boolean notifyServerConnectionTermination) throws Exception;

  public boolean isConnected();

  /**
   * Interface method for sending the various decorated requests that the client/server can send one another
   *
   * @param request
   * @return
   */
  public IResponse send(IRequest request) throws Exception;

  /**
   * Non-ofiicial method used to teardown the client-connection
   */
  public void close();
}
