package oracle.odi.runtime.agent.execution;

import com.torrorix.sql.DbInt;

import java.util.Comparator;
import java.util.List;

/**
 * Node in the execution tree.
 */
public interface IExecNode {

  /* The id of the node, used to order nodes */
  long getId();

  /* The fully qualified id of the node */
  String getFQId();

  String getName();

  /* Get the parent node of this node */
  IExecNode getParent();

  void setParent(IExecNode pParent);

  /* Get the ordered list of children nodes of this node */
  List<IExecNode> getChildren();

  /* Allow checking if this node is a serial group */
  boolean isSerial();

  /* Allow checking if this node is a parallel group */
  boolean isParallel();

  /* Allow checking if this node is a container */
  boolean isContainer();

  /* Allow checking if this node is a step node */
  boolean isStep();

  /* Add a child node to this node */
  void addChild(IExecNode pChild);

  /* Returns the node to execute once node pChild is over. Returns null if this was the last node. */
  IExecNode getNextChild(IExecNode pChild);

  /**
   * Orders nodes by ascending getId(); equal ids compare as equal.
   */
  public static class OrderComparator implements Comparator<IExecNode> {

    @Override
    public int compare(IExecNode o1, IExecNode o2) {
      long o1Id = o1.getId();
      long o2Id = o2.getId();
      if (o1Id < o2Id) {
        return -1;
      } else if (o1Id > o2Id) {
        return 1;
      } else {
        return 0;
      }
    }
  }

  DbInt getSbNo();

  /* For debugging */
  String toString();
}
