// Stand-in for the native-format (nXSD) translation framework; the translation engine is not rebuilt, so creating a translator fails clearly.
package oracle.tip.pc.services.translation.framework;

import oracle.xml.parser.schema.XMLSchema;
import oracle.xml.parser.schema.XSDElement;

public final class TranslatorFactory {
  private TranslatorFactory() {
  }

  public static TranslatorFactory getInstance() {
    return new TranslatorFactory();
  }

  public Translator createTranslator(XMLSchema pSchema, XSDElement pRoot) throws TranslationException {
    return createTranslator(pSchema, pRoot, TranslatorType.DEFAULT);
  }

  public Translator createTranslator(XMLSchema pSchema, XSDElement pRoot, TranslatorType pType) throws TranslationException {
    throw new TranslationException("Native format translation is not available in this build (translator " + pType + ")");
  }
}
