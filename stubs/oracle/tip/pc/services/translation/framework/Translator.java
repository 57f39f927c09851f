// Stand-in for the native-format (nXSD) translation framework: translates native data to XML and back, as an nXSD schema describes it.
package oracle.tip.pc.services.translation.framework;

import java.io.InputStream;
import java.io.Writer;

import javax.xml.transform.Result;
import javax.xml.transform.Source;

public interface Translator {
  void translateFromNative(InputStream pNative, Result pXml, TranslationContext pContext) throws TranslationException;
  void translateToNative(Source pXml, Writer pNative, TranslationContext pContext) throws TranslationException;
}
