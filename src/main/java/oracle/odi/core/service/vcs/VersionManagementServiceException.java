package oracle.odi.core.service.vcs;

import oracle.odi.exception.OdiCheckedException;

/**
 * This exception will be thrown as a result of any Exceptions in 
 * version management service    
 */
public class VersionManagementServiceException extends OdiCheckedException {
  /**
   * Wraps any failure from the version management service; the original exception is kept as the
   * cause.
   */
  public VersionManagementServiceException(Throwable pCause) {
    super(pCause, null);
  }
}
