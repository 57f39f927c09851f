package oracle.odi.debugfwk.client.api.request;

/**
 * Thrown to indicate that an illegal attempt has been made to issue a duplicate step request.
 */
public class DuplicateRequestException extends RuntimeException {
  /**
   * Fixed serial id keeps serialized instances compatible across builds.
   */
  private static final long serialVersionUID = -7888565210915771040L;

  /**
   * Only one step request per thread may exist at a time; a second one is rejected with this
   * exception.
   */
  public DuplicateRequestException(int threadID) {
    super("Duplicate step request for " + threadID);
  }
}
