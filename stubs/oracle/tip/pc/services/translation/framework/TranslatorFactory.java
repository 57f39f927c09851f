// Stand-in for the native-format (nXSD) translation framework: makes the translator for a root element of an nXSD schema.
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
    return new NXSDTranslator(pRoot);
  }
}
