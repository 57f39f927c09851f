// Stand-in for the XML parser and XML Schema object model, built on the JDK DOM parser: a schema component (0 any, 1 complex type, 2 simple type, 3 element, 4 attribute, 5 group).
package oracle.xml.parser.schema;

import javax.xml.namespace.QName;

import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Element;

public class XSDNode {
  final XMLSchema mSchema;
  final Element mDom;
  final int mNodeType;
  String mName;
  String mTargetNS;

  XSDNode(XMLSchema pSchema, Element pDom, int pNodeType, String pName, String pTargetNS) {
    mSchema = pSchema;
    mDom = pDom;
    mNodeType = pNodeType;
    mName = pName;
    mTargetNS = pTargetNS == null ? "" : pTargetNS;
  }

  public String getName() { return mName; }
  public String getTargetNS() { return mTargetNS; }
  public QName getQName() { return new QName(mTargetNS, mName == null ? "" : mName); }
  public XMLElement getDomNode() { return mDom == null ? null : XMLSchema.wrap(mDom, XMLElement.class); }
  public int getNodeType() { return mNodeType; }
  public boolean isNodeType(int pType) { return mNodeType == pType; }

  static int occurs(Element pDom, String pAttr) {
    String value = pDom == null ? "" : pDom.getAttribute(pAttr);
    if ("unbounded".equals(value)) {
      return XSDElement.UNBOUNDED;
    }
    return value.length() == 0 ? 1 : Integer.parseInt(value.trim());
  }

  static String attr(Element pDom, String pName) {
    return pDom != null && pDom.hasAttribute(pName) ? pDom.getAttribute(pName) : null;
  }
}
