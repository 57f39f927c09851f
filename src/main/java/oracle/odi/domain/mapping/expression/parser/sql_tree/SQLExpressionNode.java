package oracle.odi.domain.mapping.expression.parser.sql_tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Node of a parsed SQL condition: either a leaf holding text, or an inner node holding children
 * joined by connectors.
 */
public class SQLExpressionNode {

  /** Child nodes if this is a non-leaf node. */
  private List<SQLExpressionNode> childNodes = null;
  /** Connectors (i.e. AND, OR, or NOT) to be used to connect child nodes. null in case this is leaf node. */
  private List<String> connectors = null;
  /** Text associated with this node in case it is a leaf node. null in case this is non-leaf node. */
  private String text = null;

  /** XRef keys of this node. */
  private Set<String> xRefKeys = new HashSet<>();

  /** Relational operators (=, !=, etc.) contained in this node. */
  private List<String> relationalOps;

  /**
   * A null text makes an inner node with empty child and connector lists; any other text makes a
   * leaf with both lists null.
   */
  public SQLExpressionNode(String text) {
    if (text != null) {
      this.text = text;
    } else {
      this.childNodes = new ArrayList<>();
      this.connectors = new ArrayList<>();
    }
  }

  /**
   * Calls on a leaf are ignored, and so is a null connector once a child exists. The first child
   * always gets a null connector, so connectors.get(i) joins child i to child i-1.
   */
  public void addChildNode(SQLExpressionNode childNode, String connector) {
    if (childNodes == null) {
      return;
    }

    if ((connector == null) && !childNodes.isEmpty()) {
      return;
    }
    childNodes.add(childNode);
    connectors.add((childNodes.size() == 1) ? null : connector);
  }

  public String getText() {
    if (text != null) {
      return text;
    }

    // An inner node with no children throws here, because childNodes.get(0) is read next.
    if (childNodes.size() == 1) {
      return childNodes.get(0).getText();
    }

    StringBuilder result = new StringBuilder(childNodes.get(0).getText());
    for (int i=1; i<childNodes.size(); i++) {
      // Connectors are appended exactly as stored, with no added spaces; children "a" and "b"
      // joined by "AND" give "aANDb".
      result.append(connectors.get(i)).append(childNodes.get(i).getText());
    }

    return result.toString();
  }

  public List<SQLExpressionNode> getChildNodes() {
    return childNodes;
  }

  public List<String> getConnectors() {
    return connectors;
  }

  public void addXRefKey(String xRefKey) {
    xRefKeys.add(xRefKey);
  }

  public void addAllXRefKeys(Collection<String> xRefKeys) {
    this.xRefKeys.addAll(xRefKeys);
  }

  /**
   * Returns a new list each call. Inner nodes ignore their own xRefKeys and collect only from
   * leaves, and duplicates across leaves are kept.
   */
  public List<String> getXRefKeys() {
    List<String> result = new ArrayList<>();

    if (text != null) { // leaf
      result.addAll(this.xRefKeys);
    } else {
      for (SQLExpressionNode childNode : childNodes) {
        result.addAll(childNode.getXRefKeys());
      }
    }

    return result;
  }

  public void printTree(int level) {
    if (text != null) {
      // The width is indent plus the bracketed text length, so the text is right-aligned after
      // level*2 spaces; level 1 with "x=1" gives width 7.
      System.out.print(String.format("%" + (level*2+text.length()+2) + "s", "[" + text + "]"));
      String xrefKeys = "     XRefs: ";
      for (String xrefKey : xRefKeys) {
        // Keys are concatenated with no separator, in HashSet order.
        xrefKeys += xrefKey;
      }
      System.out.println(xrefKeys);
    } else {
      for (int i=0; i<childNodes.size(); i++) {
        // Connectors are printed on their own line, one indent step shallower than the children
        // they join.
        if (connectors.get(i) != null) {
          String connector = connectors.get(i);
          String opStr = String.format("%" + (level*2+connector.length()) + "s", connector);
          System.out.println(opStr);
        }
        childNodes.get(i).printTree(level+1);
      }
    }
  }

  /**
   * May be null; this node never fills it itself.
   */
  public List<String> getRelationalOps() {
    return this.relationalOps;
  }

  public void setRelationalOps(List<String> relationalOps) {
    this.relationalOps = relationalOps;
  }
}
