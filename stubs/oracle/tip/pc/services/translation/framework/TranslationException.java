// Stand-in for the native-format (nXSD) translation framework; the translation engine is not rebuilt, so creating a translator fails clearly.
package oracle.tip.pc.services.translation.framework;

public class TranslationException extends Exception {
  public TranslationException(String pMessage) { super(pMessage); }
}
