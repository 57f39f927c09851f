// Stand-in for the native-format (nXSD) translation framework: the kinds of translator (only the default nXSD one here).
package oracle.tip.pc.services.translation.framework;

public enum TranslatorType {
  DEFAULT;

  public static TranslatorType getTranslatorTypeForVersion(String pVersion) {
    return valueOf(pVersion);
  }
}
