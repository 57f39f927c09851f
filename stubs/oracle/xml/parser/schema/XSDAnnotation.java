// Stand-in for the XML parser and XML Schema object model, built on the JDK DOM parser: an annotation: its appinfo and documentation elements and its attributes.
package oracle.xml.parser.schema;

import java.util.Vector;

import oracle.xml.parser.v2.XMLAttr;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * The appinfo, documentation and attribute values returned here are proxies over JDK DOM nodes
 * made by XMLSchema.wrap, not XDK parser nodes.
 */
public class XSDAnnotation {
  private final Vector<XMLElement> mAppInfo = new Vector<XMLElement>();
  private final Vector<XMLElement> mDocumentation = new Vector<XMLElement>();
  private final Vector<XMLAttr> mAttributes = new Vector<XMLAttr>();

  XSDAnnotation(Element pDom) {
    for (Element child : XMLSchema.children(pDom)) {
      if ("appinfo".equals(child.getLocalName())) {
        mAppInfo.add(XMLSchema.wrap(child, XMLElement.class));
      } else if ("documentation".equals(child.getLocalName())) {
        mDocumentation.add(XMLSchema.wrap(child, XMLElement.class));
      }
    }
    NamedNodeMap attrs = pDom.getAttributes();
    for (int i = 0; i < attrs.getLength(); i++) {
      Node attr = attrs.item(i);
      if (!"http://www.w3.org/2000/xmlns/".equals(attr.getNamespaceURI())) {
        mAttributes.add(XMLSchema.wrap(attr, XMLAttr.class));
      }
    }
  }

  public Vector<XMLElement> getApplicationInformation() { return mAppInfo; }
  public Vector<XMLElement> getUserInformation() { return mDocumentation; }
  public Vector<XMLAttr> getAttributes() { return mAttributes; }
}
