// Stand-in for the native-format (nXSD) translation framework; the translation engine is not rebuilt, so creating a translator fails clearly.
package oracle.tip.pc.services.translation.framework;

import java.io.InputStream;
import java.io.Writer;

import javax.xml.transform.Result;
import javax.xml.transform.Source;

public interface Translator {
  void translateFromNative(InputStream pNative, Result pXml, TranslationContext pContext) throws TranslationException;
  void translateToNative(Source pXml, Writer pNative, TranslationContext pContext) throws TranslationException;
}
