/*
 * Common JAXB-mapped base for workflow action nodes, carrying the action's name attribute and its
 * ok and error transitions, which subclasses inherit. Transitions default to the shared end and
 * fail node names. An action therefore goes to the workflow end on success and to the kill node on
 * error unless a setter redirects it.
 */
package oracle.odi.generation.workflow;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;

import org.eclipse.persistence.oxm.annotations.XmlPath;

/**
 * Base class for all Oozie actions
 */
@XmlTransient
public class OozieAction extends OozieNode
{
  @XmlAttribute(name="name")
  private String actionName = "";

  /**
   * The EclipseLink XmlPath writes this as the to attribute of a nested ok element rather than as
   * its own element.
   */
  @XmlPath("ok/@to")
  private String okNode = END_NODE_NAME;  // "endWf"

  @XmlPath("error/@to")
  private String errorNode = FAIL_NODE_NAME;  // "odiFailWf"

  public OozieAction()
  {
    super();
  }

  public OozieAction(String pName)
  {
    super();
    actionName = pName;
  }

  public void setName(String pActionName)
  {
    actionName = pActionName;
  }

  public String getName()
  {
    return actionName;
  }

  public void setOkNode(String pOkNode)
  {
    this.okNode = pOkNode;
  }

  public String getOkNode()
  {
    return okNode;
  }

  public void setErrorNode(String pErrorNode)
  {
    this.errorNode = pErrorNode;
  }

  public String getErrorNode()
  {
    return errorNode;
  }


  /**
   * The kill node element, which is not an OozieNode but reads its constants as a nested member.
   * Its name defaults to the same fail node name that actions use as their error target, so
   * default error routes land here.
   */
  public static class OozieKillAction
  {
    @XmlAttribute
    String name = FAIL_NODE_NAME;

    /**
     * Java only joins the two literals; the ${...} expression is left for the workflow engine to
     * evaluate at run time.
     */
    @XmlElement
    String message = "Action failed, error message" +
      "[${wf:errorMessage(wf:lastErrorNode())}]";

    public OozieKillAction()
    {
      super();
    }

    public OozieKillAction(String pMessage)
    {
      super();
      this.message = pMessage;
    }
  }

}
