// Stand-in for the XML parser and XML Schema object model, built on the JDK DOM parser: the schema of one target namespace.
package oracle.xml.parser.schema;

import java.util.ArrayList;
import java.util.List;

public class XMLSchemaNode {
  private final String mTargetNS;
  final List<XSDElement> mElements = new ArrayList<XSDElement>();

  XMLSchemaNode(String pTargetNS) {
    mTargetNS = pTargetNS;
  }

  public String getTargetNS() { return mTargetNS; }

  public XSDNode[] getElementSet() { return mElements.toArray(new XSDNode[mElements.size()]); }
}
