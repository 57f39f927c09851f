/*
 * Join node that waits for the paths of a fork and then continues to a single node, named by the
 * to attribute, which defaults to the end node.
 */
package oracle.odi.generation.workflow;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * Oozie join control flow node
 */
@XmlAccessorType(XmlAccessType.NONE)
public class OozieJoinControl extends OozieControlFlow
{
  @XmlAttribute(name="to")
  private String toNode = END_NODE_NAME;

  public OozieJoinControl()
  {
    super();
  }

  public OozieJoinControl(String pName)
  {
    super(pName);
  }

  public void setToNode(String pToNode)
  {
    toNode = pToNode;
  }

  public String getToNode()
  {
    return toNode;
  }

}
