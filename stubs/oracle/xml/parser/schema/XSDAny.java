// Stand-in for the XML parser and XML Schema object model, built on the JDK DOM parser: an any or anyAttribute wildcard.
package oracle.xml.parser.schema;

import org.w3c.dom.Element;

public class XSDAny extends XSDNode {
  XSDAny(XMLSchema pSchema, Element pDom) {
    super(pSchema, pDom, 0, null, pSchema.targetNS(pDom));
  }

  public int getMinOccurs() { return occurs(mDom, "minOccurs"); }
  public int getMaxOccurs() { return occurs(mDom, "maxOccurs"); }
}
