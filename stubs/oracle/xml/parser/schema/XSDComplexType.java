// Stand-in for the XML parser and XML Schema object model, built on the JDK DOM parser: a complex type: its content model or simple content, and its attributes.
package oracle.xml.parser.schema;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.w3c.dom.Element;

/**
 * Unlike the XDK's compiled model, the content model and attributes are read again from the schema
 * DOM on each call, so getTypeGroup, getGroup and getAttributeDeclarations build new objects every
 * time they are called.
 */
public class XSDComplexType extends XSDNode {
  XSDComplexType(XMLSchema pSchema, Element pDom, String pName, String pTargetNS) {
    super(pSchema, pDom, 1, pName, pTargetNS);
  }

  private Element derivation() {
    Element content = XMLSchema.child(mDom, "complexContent");
    if (content == null) {
      content = XMLSchema.child(mDom, "simpleContent");
    }
    if (content == null) {
      return null;
    }
    Element derivation = XMLSchema.child(content, "extension");
    return derivation != null ? derivation : XMLSchema.child(content, "restriction");
  }

  private XSDComplexType complexBase() {
    Element derivation = derivation();
    if (derivation == null || !derivation.hasAttribute("base")) {
      return null;
    }
    XSDNode base = mSchema.resolveType(derivation, derivation.getAttribute("base"));
    return base instanceof XSDComplexType && ((XSDComplexType) base).mDom != null ? (XSDComplexType) base : null;
  }

  boolean isMixed() {
    if (mDom == null) {
      return true;
    }
    Element content = XMLSchema.child(mDom, "complexContent");
    return "true".equals(mDom.getAttribute("mixed")) || (content != null && "true".equals(content.getAttribute("mixed")));
  }

  public boolean isSimpleContent() { return mDom != null && XMLSchema.child(mDom, "simpleContent") != null; }

  public XSDSimpleType getSimpleType() {
    if (!isSimpleContent()) {
      return null;
    }
    Element derivation = derivation();
    return mSchema.simpleContentType(mSchema.resolveType(derivation, derivation.getAttribute("base")));
  }

  public XSDGroup getTypeGroup() {
    if (mDom == null || isSimpleContent()) {
      return null;
    }
    Element derivation = derivation();
    XSDGroup own = mSchema.modelGroup(derivation != null ? derivation : mDom);
    XSDComplexType base = complexBase();
    if (base == null || !"extension".equals(derivation.getLocalName()) || base.getTypeGroup() == null) {
      return own;
    }
    Vector<XSDNode> nodes = new Vector<XSDNode>();
    nodes.add(base.getTypeGroup());
    if (own != null) {
      nodes.add(own);
    }
    return new XSDGroup(mSchema, nodes);
  }

  public XSDGroup getGroup() {
    XSDGroup group = getTypeGroup();
    return group != null ? group : new XSDGroup(mSchema, new Vector<XSDNode>());
  }

  public XSDAttribute[] getAttributeDeclarations() {
    List<XSDAttribute> result = new ArrayList<XSDAttribute>();
    XSDComplexType base = complexBase();
    if (base != null) {
      for (XSDAttribute a : base.getAttributeDeclarations()) {
        result.add(a);
      }
    }
    if (mDom != null) {
      Element derivation = derivation();
      mSchema.attributes(derivation != null ? derivation : mDom, result);
    }
    return result.toArray(new XSDAttribute[result.size()]);
  }

  public XSDAny getAttributeWildcard() {
    if (mDom == null) {
      return null;
    }
    Element derivation = derivation();
    Element any = XMLSchema.child(derivation != null ? derivation : mDom, "anyAttribute");
    return any == null ? null : new XSDAny(mSchema, any);
  }
}
