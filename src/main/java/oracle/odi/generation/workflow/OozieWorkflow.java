/*
 * Root object marshalled to a workflow-app document with a global section, a start transition, the
 * node list, one kill node and an end node. Callers set the start target and add actions and
 * control nodes, and list order becomes element order in the output. The global section fixes job
 * tracker, name node and one configuration property that gives the user classpath precedence.
 */
package oracle.odi.generation.workflow;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;

import org.eclipse.persistence.oxm.annotations.XmlPath;

/**
 * Oozie Workflow resource
 */
@XmlAccessorType(XmlAccessType.NONE)
@XmlRootElement(name = "workflow-app")
public class OozieWorkflow
{
  @XmlAttribute(name="xmlns")
  private String xmlns = "uri:oozie:workflow:0.4";

  @XmlAttribute(name="name")
  private String workflowName = "";

  @XmlPath("global/job-tracker/text()")
  private String jobTracker = "${jobTracker}";

  @XmlPath("global/name-node/text()")
  private String nameNode = "${nameNode}";

  @XmlPath("global/configuration/property/name/text()")
  private String configPropertyName =
    "oozie.launcher.mapreduce.task.classpath.user.precedence";

  @XmlPath("global/configuration/property/value/text()")
  private String configPropertyValue = "true";

  /**
   * Stays empty until setStartAction is called, so the start element would otherwise carry an
   * empty to attribute.
   */
  @XmlPath("start/@to")
  private String startAction = "";

  /**
   * Three Java classes share the element name action; the runtime class of each list entry selects
   * which mapping writes it.
   */
  @XmlElements({
    @XmlElement(name = "action", type = OozieJavaAction.class)
    , @XmlElement(name = "action", type = OozieHiveAction.class)
    , @XmlElement(name = "action", type = OoziePigAction.class)
    , @XmlElement(name = "fork",   type = OozieForkControl.class)
    , @XmlElement(name = "join",   type = OozieJoinControl.class)
    , @XmlElement(name = "decision", type = OozieDecisionControl.class)
  })
  private List<OozieNode> nodes = new ArrayList<OozieNode>();

  @XmlElement(name = "kill")
  private OozieAction.OozieKillAction killAction =
    new OozieAction.OozieKillAction();

  /**
   * Set to the same literal as END_NODE_NAME, which actions, joins and decisions use as their
   * default target. The two must stay equal for those defaults to reach this end node.
   */
  @XmlPath("end/@name")
  private String endAction = "endWf";

  public OozieWorkflow()
  {
    super();
  }

  public OozieWorkflow(String name)
  {
    super();
    this.workflowName = name;
  }

  public void setName(String pWorkflowName)
  {
    this.workflowName = pWorkflowName;
  }

  public String getName()
  {
    return workflowName;
  }

  public void setXmlns(String pXmlns)
  {
    this.xmlns = pXmlns;
  }

  public String getXmlns()
  {
    return xmlns;
  }

  public void setStartAction(String pStartAction)
  {
    startAction = pStartAction;
  }

  public String getStartAction()
  {
    return startAction;
  }

  /**
   * addAction and addControl append to the same list, so actions and control nodes interleave in
   * call order.
   */
  public void addAction(OozieAction pAction)
  {
    nodes.add(pAction);
  }

  public void addControl(OozieControlFlow pControl)
  {
    nodes.add(pControl);
  }

  public List<OozieNode> getNodes()
  {
    return nodes;
  }

  public void setKillAction(OozieAction.OozieKillAction pKillAction)
  {
    killAction = pKillAction;
  }

  public OozieAction.OozieKillAction getKillAction()
  {
    return killAction;
  }

}
