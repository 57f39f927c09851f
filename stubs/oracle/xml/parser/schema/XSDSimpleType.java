// Stand-in for the XML parser and XML Schema object model, built on the JDK DOM parser: a simple type: built in, or a restriction, list or union.
package oracle.xml.parser.schema;

import javax.xml.namespace.QName;

import org.w3c.dom.Element;

public class XSDSimpleType extends XSDNode {
  private XSDSimpleType mBase;
  private boolean mBaseResolved;

  XSDSimpleType(XMLSchema pSchema, Element pDom, String pName, String pTargetNS) {
    super(pSchema, pDom, 2, pName, pTargetNS);
  }

  public static XSDSimpleType getBuiltInDatatype(QName pName) {
    return new XSDSimpleType(null, null, pName.getLocalPart(), XMLSchema.XSD_NS);
  }

  public boolean isBuiltInDataType() { return mDom == null; }

  @Override
  public boolean equals(Object pOther) {
    if (mDom == null && pOther instanceof XSDSimpleType && ((XSDSimpleType) pOther).mDom == null) {
      return mName.equals(((XSDSimpleType) pOther).mName);
    }
    return this == pOther;
  }

  @Override
  public int hashCode() { return mDom == null ? mName.hashCode() : System.identityHashCode(this); }

  public String getVariety() {
    if (mDom == null) {
      return "atomic";
    }
    for (Element child : XMLSchema.children(mDom)) {
      if ("list".equals(child.getLocalName()) || "union".equals(child.getLocalName())) {
        return child.getLocalName();
      }
    }
    return "atomic";
  }

  public XSDSimpleType getBase() {
    if (!mBaseResolved && mDom != null) {
      mBaseResolved = true;
      Element restriction = XMLSchema.child(mDom, "restriction");
      if (restriction == null) {
        mBase = getBuiltInDatatype(new QName(XMLSchema.XSD_NS, "anySimpleType"));
      } else if (restriction.hasAttribute("base")) {
        mBase = mSchema.simpleContentType(mSchema.resolveType(restriction, restriction.getAttribute("base")));
      } else {
        mBase = mSchema.simpleType(XMLSchema.child(restriction, "simpleType"), null);
      }
    }
    return mBase;
  }

  public XSDSimpleType getNamedBaseType() {
    XSDSimpleType type = this;
    while (type.getName() == null) {
      type = type.getBase();
    }
    return type;
  }
}
