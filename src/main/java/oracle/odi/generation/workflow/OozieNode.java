/*
 * Abstract root of all workflow node types. It defines the shared end and fail node names and a
 * getName that returns null unless a subclass overrides it.
 */
package oracle.odi.generation.workflow;

import javax.xml.bind.annotation.XmlTransient;

import oracle.odi.runtime.oozie.util.IOdiOozieConstants;

/**
 * Base class for all Oozie Workflow nodes
 */
@XmlTransient
abstract public class OozieNode implements IOdiOozieConstants
{
  protected static final String END_NODE_NAME  = "endWf";
  protected static final String FAIL_NODE_NAME = "odiFailWf";

  public OozieNode()
  {
    super();
  }

  public String getName()
  {
    return null;
  }
}
