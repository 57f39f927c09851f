/*
 * Common base for the fork, join and decision nodes, holding only the node name, which is written
 * as the name attribute; subclasses add their own routing fields.
 */
package oracle.odi.generation.workflow;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlTransient;

/**
 * Base class for Control flow nodes
 */
@XmlTransient
public class OozieControlFlow extends OozieNode
{
  @XmlAttribute(name="name")
  private String controlName = "";

  public OozieControlFlow()
  {
    super();
  }

  public OozieControlFlow(String pName)
  {
    super();
    controlName = pName;
  }

  public void setName(String pControlName)
  {
    this.controlName = pControlName;
  }

  public String getName()
  {
    return controlName;
  }

}
