// Stand-in for the native-format (nXSD) translation framework; the translation engine is not rebuilt, so creating a translator fails clearly.
package oracle.tip.pc.services.translation.framework;

public enum TranslatorType {
  DEFAULT;

  public static TranslatorType getTranslatorTypeForVersion(String pVersion) {
    return valueOf(pVersion);
  }
}
