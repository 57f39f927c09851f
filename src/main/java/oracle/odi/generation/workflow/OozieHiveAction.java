/*
 * Hive action node whose content sits in a hive element beneath the action: a namespace attribute,
 * job tracker, name node, job XML and script path. Job tracker and name node are placeholders
 * filled from workflow parameters. Job XML and script stay null until the constructor or the
 * setters supply them.
 */
package oracle.odi.generation.workflow;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

import org.eclipse.persistence.oxm.annotations.XmlPath;

/**
 * Oozie Hive action node
 */
@XmlAccessorType(XmlAccessType.NONE)
@XmlType(
  propOrder={
    "jobTracker", 
    "nameNode", 
    "jobXml",
    "script"
  })
public class OozieHiveAction extends OozieAction
{
  // The XmlPath puts this namespace on the nested hive element, so it governs that element's
  // children rather than the action itself.
  @XmlPath("hive/@xmlns")
  @XmlAttribute(name="xmlns")
  private String xmlns = "uri:oozie:hive-action:0.2";

  @XmlPath("hive/job-tracker/text()")
  private String jobTracker = "${jobTracker}";

  @XmlPath("hive/name-node/text()")
  private String nameNode = "${nameNode}";

  @XmlPath("hive/job-xml/text()")
  private String jobXml;

  @XmlPath("hive/script/text()")
  private String script;

  public OozieHiveAction()
  {
    super();
  }

  public OozieHiveAction(
    String pName, 
    String pJobXml, 
    String pScriptPath)
  {
    super(pName);
    setJobXml(pJobXml);
    setScript(pScriptPath);
  }

  public void setJobXml(String pJobXml)
  {
    jobXml = pJobXml;
  }

  public String getJobXml()
  {
    return jobXml;
  }

  public void setScript(String pScript)
  {
    script = pScript;
  }

  public String getScript()
  {
    return script;
  }

}
