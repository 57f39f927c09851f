// Stand-in for the XML parser and XML Schema object model, built on the JDK DOM parser: an element declaration, or a reference to a global one.
package oracle.xml.parser.schema;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.w3c.dom.Element;

public class XSDElement extends XSDNode {
  static final int UNBOUNDED = 2147483640;

  private final Element mOccurs;
  private final XSDNode mParent;
  private final boolean mGlobal;
  private final String mRefLocalname;
  private XSDNode mType;

  XSDElement(XMLSchema pSchema, Element pOccurs, Element pDecl, XSDNode pParent, boolean pGlobal, String pRefLocalname, String pTargetNS) {
    super(pSchema, pDecl, 3, pDecl.getAttribute("name"), pTargetNS);
    mOccurs = pOccurs;
    mParent = pParent;
    mGlobal = pGlobal;
    mRefLocalname = pRefLocalname;
  }

  public int getMinOccurs() { return mGlobal && mOccurs == mDom ? 1 : occurs(mOccurs, "minOccurs"); }
  public int getMaxOccurs() { return mGlobal && mOccurs == mDom ? 1 : occurs(mOccurs, "maxOccurs"); }
  public String getDefaultVal() { return attr(mDom, "default"); }
  public String getFixedVal() { return attr(mDom, "fixed"); }
  public boolean isNillable() { return "true".equals(mDom.getAttribute("nillable")); }
  public boolean isElementGlobal() { return mGlobal; }
  public XSDNode getParent() { return mParent; }
  public String getRefLocalname() { return mRefLocalname; }

  public int getRefState() { return mRefLocalname != null ? 1 : mGlobal ? 0 : -1; }

  public synchronized XSDNode getType() {
    if (mType == null) {
      if (mDom.hasAttribute("type")) {
        mType = mSchema.resolveType(mDom, mDom.getAttribute("type"));
      } else if (XMLSchema.child(mDom, "complexType") != null) {
        mType = mSchema.complexType(XMLSchema.child(mDom, "complexType"), null);
      } else if (XMLSchema.child(mDom, "simpleType") != null) {
        mType = mSchema.simpleType(XMLSchema.child(mDom, "simpleType"), null);
      } else {
        mType = mSchema.anyType();
      }
    }
    return mType;
  }

  public int getContent() {
    XSDNode type = getType();
    return type instanceof XSDComplexType && ((XSDComplexType) type).isMixed() ? 13 : 0;
  }

  public XSDAnnotation getAnnotation() {
    Element annotation = XMLSchema.child(mDom, "annotation");
    return annotation == null ? null : new XSDAnnotation(annotation);
  }

  public Vector<XSDElement> getSubstitutionGroup() {
    return mGlobal ? mSchema.substitutes(this) : new Vector<XSDElement>();
  }

  public XSDElement[] getChildElements() {
    List<XSDElement> result = new ArrayList<XSDElement>();
    XSDNode type = getType();
    if (type instanceof XSDComplexType) {
      XSDGroup group = ((XSDComplexType) type).getTypeGroup();
      if (group != null) {
        collect(group, result);
      }
    }
    return result.toArray(new XSDElement[result.size()]);
  }

  private static void collect(XSDGroup pGroup, List<XSDElement> pResult) {
    for (XSDNode node : pGroup.getNodeVector()) {
      if (node instanceof XSDElement) {
        pResult.add((XSDElement) node);
      } else if (node instanceof XSDGroup) {
        collect((XSDGroup) node, pResult);
      }
    }
  }
}
