/*
 * Fork node that starts several named nodes in parallel. Each added string becomes the start
 * attribute of its own path element, in insertion order.
 */
package oracle.odi.generation.workflow;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

import org.eclipse.persistence.oxm.annotations.XmlPath;

/**
 * Oozie fork control flow node
 */
@XmlAccessorType(XmlAccessType.NONE)
public class OozieForkControl extends OozieControlFlow
{
  /**
   * Holds target node names, not node objects; setParallelActions swaps in the caller's list by
   * reference.
   */
  @XmlPath("path/@start")
  private List<String> parallelActions = new ArrayList<String>();

  public OozieForkControl()
  {
    super();
  }

  public OozieForkControl(String pName)
  {
    super(pName);
  }

  public void addParallelAction(String pAction)
  {
    parallelActions.add(pAction);
  }

  public void setParallelActions(List<String> pActions)
  {
    parallelActions = pActions;
  }

  public List<String> getParallelActions()
  {
    return parallelActions;
  }

}
