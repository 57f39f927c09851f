// Stand-in for the XML parser and XML Schema object model, built on the JDK DOM parser: an attribute declaration or use.
package oracle.xml.parser.schema;

import org.w3c.dom.Element;

public class XSDAttribute extends XSDNode {
  private final Element mUse;

  XSDAttribute(XMLSchema pSchema, Element pUse, Element pDecl, String pTargetNS) {
    super(pSchema, pDecl, 4, pDecl.getAttribute("name"), pTargetNS);
    mUse = pUse;
  }

  public XSDNode getType() {
    if (mDom.hasAttribute("type")) {
      return mSchema.resolveType(mDom, mDom.getAttribute("type"));
    }
    Element inline = XMLSchema.child(mDom, "simpleType");
    return inline == null ? XSDSimpleType.getBuiltInDatatype(new javax.xml.namespace.QName(XMLSchema.XSD_NS, "anySimpleType"))
        : mSchema.simpleType(inline, null);
  }

  public String getDefaultVal() { return attr(mUse, "default") != null ? attr(mUse, "default") : attr(mDom, "default"); }
  public String getFixedVal() { return attr(mUse, "fixed") != null ? attr(mUse, "fixed") : attr(mDom, "fixed"); }
  public boolean isRequired() { return "required".equals(mUse.getAttribute("use")); }
}
