// Stand-in for the native-format (nXSD) translation framework: error translating native data.
package oracle.tip.pc.services.translation.framework;

public class TranslationException extends Exception {
  public TranslationException(String pMessage) { super(pMessage); }
  public TranslationException(String pMessage, Throwable pCause) { super(pMessage, pCause); }
}
