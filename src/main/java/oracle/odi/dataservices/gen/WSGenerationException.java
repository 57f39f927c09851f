/*
 * Exception for web service generation failures. Each constructor passes its message, its cause or
 * both unchanged to SnpsAbstractException.
 */
package oracle.odi.dataservices.gen;

import com.torrorix.tools.core.exception.SnpsAbstractException;

public class WSGenerationException extends SnpsAbstractException {
  public WSGenerationException(
      String pMessage
      , Throwable pCause) {
    super(pMessage, pCause);
  }

  public WSGenerationException(String pMessage) {
    super(pMessage);
  }

  public WSGenerationException(Throwable pCause) {
    super(pCause);
  }

}
