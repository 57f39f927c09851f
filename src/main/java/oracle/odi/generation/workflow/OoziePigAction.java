/*
 * Pig action node, mapped inside a pig element below the action with job tracker, name node, job
 * XML, script and one archive. Unlike the Hive node, it has no namespace field. The archive
 * defaults to the shared library zip on HDFS, and setArchive replaces that single entry rather
 * than adding another.
 */
package oracle.odi.generation.workflow;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

import org.eclipse.persistence.oxm.annotations.XmlPath;

/**
 * Oozie pig action node
 */
@XmlAccessorType(XmlAccessType.NONE)
@XmlType(
  propOrder={
    "jobTracker", 
    "nameNode", 
    "jobXml",
    "script",
    "archive"
  })
public class OoziePigAction extends OozieAction
{
  // These placeholders are resolved from workflow parameters when the workflow runs.
  @XmlPath("pig/job-tracker/text()")
  private String jobTracker = "${jobTracker}";

  @XmlPath("pig/name-node/text()")
  private String nameNode = "${nameNode}";

  @XmlPath("pig/job-xml/text()")
  private String jobXml;

  @XmlPath("pig/script/text()")
  private String script;

  // odi_lib.zip via hdfs
  @XmlPath("pig/archive/text()")
  private String archive =
    "${nameNode}${odiHdfsRoot}/odi_${odiVersion}/odi_lib.zip#odi_lib.zip";

  public OoziePigAction()
  {
    super();
  }

  public OoziePigAction(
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

  public void setArchive(String pArchive)
  {
    archive = pArchive;
  }

  public String getArchive()
  {
    return archive;
  }

}
