/*
 * Java action node that launches a fixed bootstrap main class, supplying system properties,
 * arguments, files and an archive drawn from workflow parameters. The two-argument constructor
 * fills, in order, the java options, the three common leading arguments, the file list for pSbId
 * and the library archive. The no-argument constructor leaves them empty. Callers then append
 * their own arguments after the common ones.
 */
package oracle.odi.generation.workflow;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

import org.eclipse.persistence.oxm.annotations.XmlPath;

/**
 * Java action node
 */
@XmlAccessorType(XmlAccessType.NONE)
@XmlType(
  propOrder={
    "mainClass", 
    "javaOptions",
    "args",
    "fileElements",
    "archives"
  })
public class OozieJavaAction extends OozieAction
{
  @XmlPath("java/main-class/text()")
  private String mainClass = "oracle_odi_OozieOdiBootstrap";

  @XmlPath("java/java-opts/text()")
  private String javaOptions = "";

  // populateCommonArgs puts log level, context and engine name at positions 0 to 2, so
  // addArguments with a pos below 3 inserts ahead of them.
  @XmlPath("java/arg/text()")
  private List<String> args = new ArrayList<String>();

  @XmlPath("java/file/text()")
  private List<String> fileElements = new ArrayList<String>();

  @XmlPath("java/archive/text()")
  private List<String> archives = new ArrayList<String>();

  public OozieJavaAction ()
  {
    super();
  }

  public OozieJavaAction(
    String pName, 
    long   pSbId
  )
  {
    super(pName);
    populateJavaOptions();
    populateCommonArgs();
    populateFileElements(pSbId);
    populateArchives();
  }

  public void setMainClass(String pMainClass)
  {
    mainClass = pMainClass;
  }

  public String getMainClass()
  {
    return mainClass;
  }

  public void addArgument(String arg)
  {
    args.add(arg);
  }

  public void addArguments(List<String> argList, int pos)
  {
    args.addAll(pos, argList);
  }

  public void addArguments(List<String> argList)
  {
    args.addAll(argList);
  }

  public List<String> getArguments()
  {
    return args;
  }

  public String getJavaOptions()
  {
    return javaOptions;
  }


  // Builds one space-separated string of -D options, each with a value the workflow engine
  // resolves, for example -Dodi.version=${odiVersion}. The string ends with a trailing space.
  private void populateJavaOptions()
  {
    StringBuffer sb = new StringBuffer();
    sb.append("-D")
      .append("odi.hdfs.root")
      .append("=${")
      .append("odiHdfsRoot")
      .append("}")
      .append(" ");

    sb.append("-D")
      .append("odi.version")
      .append("=${")
      .append("odiVersion")
      .append("}")
      .append(" ");

    sb.append("-D")
      .append("odi.oozie.wf.app.path")
      .append("=")
      .append("${wf:appPath()}")
      .append(" ");

    sb.append("-D")
      .append("odi.oozie.wf.id")
      .append("=")
      .append("${wf:id()}")
      .append(" ");

    sb.append("-D")
      .append("odi.oozie.wf.run")
      .append("=")
      .append("${wf:run()}")
      .append(" ");

    sb.append("-D")
      .append("odi.oozie.wf.user")
      .append("=")
      .append("${wf:user()}")
      .append(" ");

    // give the user classpath precedence in the Oozie launcher
    sb.append("-D")
      .append("oozie.launcher.mapreduce.task.classpath.user.precedence")
      .append("=")
      .append("true")
      .append(" ");

    javaOptions = sb.toString();
  }

  private void populateFileElements(long pSbId)
  {
    // For pSbId 42 this yields ../sb_42/sb.xml, a relative path.
    fileElements.add
      ("../sb_"
        + String.valueOf(pSbId)
        + "/"
        + "sb.xml");
    fileElements.add
      ("${nameNode}${odiHdfsRoot}/odi_${odiVersion}/oracle_odi_OozieOdiBootstrap.class");
  }


  private void populateCommonArgs()
  {
    args.add("${odiLogLevel}");
    args.add("${odiContext}");
    args.add("${odiEngineName}");
  }

  private void populateArchives()
  {
    // The #odi_lib.zip suffix sets the link name under which the archive appears in the task's
    // working directory.
    archives.add("${nameNode}${odiHdfsRoot}/odi_${odiVersion}/odi_lib.zip#odi_lib.zip");
  }
  
}
