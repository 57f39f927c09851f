package oracle.odi.debugfwk.client.api.request;

/**
 * Thrown to indicate that a particular step request had certain immutable properties modified.
 */
public class InvalidRequestStateException extends RuntimeException {
  /**
   * Fixed serial id keeps serialized instances compatible across builds.
   */
  private static final long serialVersionUID = -1574849614153913714L;

  public InvalidRequestStateException(String message) {
    super(message);
  }
}
