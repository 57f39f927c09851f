// Stand-in for the XML parser and XML Schema object model, built on the JDK DOM parser: a model group (order 0 sequence, 1 choice, 2 all), possibly through a group reference.
package oracle.xml.parser.schema;

import java.util.Vector;

import org.w3c.dom.Element;

public class XSDGroup extends XSDNode {
  private final Element mOccurs;
  private final String mRefLocalname;
  private Vector<XSDNode> mNodes;

  XSDGroup(XMLSchema pSchema, Element pModel, Element pOccurs, String pRefLocalname) {
    super(pSchema, pModel, 5, pRefLocalname, pSchema.targetNS(pModel));
    mOccurs = pOccurs;
    mRefLocalname = pRefLocalname;
  }

  XSDGroup(XMLSchema pSchema, Vector<XSDNode> pNodes) {
    this(pSchema, null, null, null);
    mNodes = pNodes;
  }

  public int getMinOccurs() { return occurs(mOccurs, "minOccurs"); }
  public int getMaxOccurs() { return occurs(mOccurs, "maxOccurs"); }
  public String getRefLocalname() { return mRefLocalname; }

  public int getOrder() {
    String kind = mDom == null ? "sequence" : mDom.getLocalName();
    return "choice".equals(kind) ? 1 : "all".equals(kind) ? 2 : 0;
  }

  public synchronized Vector<XSDNode> getNodeVector() {
    if (mNodes == null) {
      mNodes = new Vector<XSDNode>();
      for (Element child : XMLSchema.children(mDom)) {
        XSDNode particle = mSchema.particle(child);
        if (particle != null) {
          mNodes.add(particle);
        }
      }
    }
    return mNodes;
  }
}
