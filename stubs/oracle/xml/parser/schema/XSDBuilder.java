// Stand-in for the XML parser and XML Schema object model, built on the JDK DOM parser: reads a schema document (with its includes and imports).
package oracle.xml.parser.schema;

import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.xml.parser.v2.XMLDocument;

import org.xml.sax.InputSource;

public class XSDBuilder {
  private final DocumentBuilderFactory mFactory;

  public XSDBuilder() throws XSDException {
    mFactory = DocumentBuilderFactory.newInstance();
    mFactory.setNamespaceAware(true);
  }

  public XMLSchema build(InputSource pInput) throws XSDException {
    try {
      XMLSchema schema = new XMLSchema(mFactory);
      schema.load(mFactory.newDocumentBuilder().parse(pInput).getDocumentElement(), pInput.getSystemId());
      return schema;
    } catch (XSDException e) {
      throw e;
    } catch (Exception e) {
      throw new XSDException("Cannot read schema " + pInput.getSystemId(), e);
    }
  }

  public XMLSchema build(XMLDocument pDocument, URL pBase) throws XSDException {
    XMLSchema schema = new XMLSchema(mFactory);
    schema.load(pDocument.getDocumentElement(), pBase == null ? null : pBase.toString());
    return schema;
  }
}
