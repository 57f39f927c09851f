/*
 * Builds a GROUP BY command from an aggregate component's physical node. The constructor runs
 * init, which walks every attribute of the node's logical connector point. It skips attributes
 * with blank expressions and sorts each remaining one into one of four groups: group-by, simple
 * aggregate, complex aggregate or direct map. init then reads the component's HAVING condition.
 * Aggregate attributes go through categorizeAggrAttr, which strips the outer function call and
 * classifies the attribute by the shape of the function's first argument. Each group is a set of
 * parallel lists kept index-aligned by the add helpers, and copyFrom copies the expression,
 * function and alias lists plus the HAVING condition from another GroupCmd, either by reference or
 * into new lists.
 */
package oracle.odi.mapping.generation;

import java.util.ArrayList;
import java.util.List;

import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.component.AggregateComponent;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.expression.parser.tree.ExpressionNode;
import oracle.odi.domain.mapping.expression.parser.tree.FreeFormExpression;
import oracle.odi.domain.mapping.expression.parser.tree.FunctionNode;
import oracle.odi.domain.mapping.expression.parser.tree.StringNode;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;

/**
 * A sub class of Command that represents Aggregate(GROUP BY) component.
 *
 * @see Command
 */
public class GroupCmd extends CustomizableCommand {

  /**
   * Group-by attributes, their expressions and their names as aliases; index i in all three lists
   * refers to the same attribute, because addGroupByAttr appends to all of them together.
   */
  protected List<MapAttribute> groupByAttrs = new ArrayList<MapAttribute>();
  private List<MapExpression> groupByExprs = new ArrayList<MapExpression>();
  private List<String> groupByAliases = new ArrayList<String>();

  /**
   * Attributes whose expression is a simple aggregate call; the parallel lists hold the function
   * name, the argument expression with the function stripped, and the attribute name.
   */
  protected List<MapAttribute> simpleAggrAttrs =
    new ArrayList<MapAttribute>();
  private List<MapExpression> simpleAggrExprs =
    new ArrayList<MapExpression>();
  private List<String> simpleAggrFuncs = new ArrayList<String>();
  private List<String> simpleAggrAliases = new ArrayList<String>();

  /**
   * Same layout as the simple aggregate lists, for aggregate calls whose first argument has more
   * than one child node in the parse tree.
   */
  protected List<MapAttribute> complexAggrAttrs =
    new ArrayList<MapAttribute>();
  private List<MapExpression> complexAggrExprs =
    new ArrayList<MapExpression>();
  private List<String> complexAggrFuncs = new ArrayList<String>();
  private List<String> complexAggrAliases = new ArrayList<String>();

  /**
   * Attributes that have no aggregation function and are not forced into the group-by list; their
   * expressions are kept unchanged.
   */
  protected List<MapAttribute> directMapAttrs = new ArrayList<MapAttribute>();
  private List<MapExpression> directMapExprs = new ArrayList<MapExpression>();
  private List<String> directMapAliases = new ArrayList<String>();

  /**
   * Stays null when the component has no HAVING condition or its text is blank, so callers can
   * test for null alone.
   */
  private MapExpression havingCond = null;

  /**
   * Property key names exposed as constants; this class does not read them itself.
   */
  public static final String PIG_PROPKEY_USE_COLLECTED = "USE_COLLECTED";
  public static final String PIG_PROPKEY_PARTITIONER_CLASS =
      "PARTITIONER_CLASS";
  public static final String PIG_PROPKEY_PARALLEL_DEGREE = "PARALLEL_DEGREE";

  /**
   * init needs the physical node set by the superclass constructor, so it must run after super;
   * any retrieval or parse failure surfaces here as a GenerationException.
   */
  public GroupCmd(TemplateUtils templateUtils, MapPhysicalNode physicalNode)
      throws GenerationException {
    super(templateUtils, physicalNode);

    init();

  }

  private void init() throws GenerationException {
    List<MapAttribute> attributes = null;
    try {
      attributes =
          getPhysicalNode().getLogicalConnectorPoint().getAttributes();
    } catch (Exception e) {
      // Any failure reaching the connector point's attributes is wrapped, with the original as the
      // cause.
      throw new GenerationException("Failed to retrieve " +
                                    "attributes of aggregate component.", e);
    }

    for (MapAttribute attr : attributes) {
      MapExpression expr = attr.getExpression();

      // Attributes without expression text land in none of the lists, so they produce no output
      // column.
      if (expr == null || expr.getText() == null ||
          expr.getText().trim().length() == 0)
        continue;

      String isGroupByAttr = attr.isGroupFunction();
      // YES is checked before the aggregate search, so a forced group-by attribute is never
      // parsed, even if its expression contains an aggregate function.
      if ("YES".equals(isGroupByAttr)) {
        // explicitly configured to be group by attributes
        addGroupByAttr(attr);
        continue;
      }

      // check if expression contains aggregation function
      boolean aggrFuncFound = false;
      try {
        aggrFuncFound = expr.containsAggregationFunction(null);
      } catch (Exception e) {
        throw new GenerationException("Failed searching for aggregate " +
                                      "function in expression: " +
                                      expr.getText(), e);
      }

      // An aggregate function takes priority over the AUTO flag. With AUTO, SUM(SAL) goes to the
      // aggregate lists and DEPTNO to group-by. Without YES or AUTO (including a null flag),
      // DEPTNO goes to direct map.
      if (aggrFuncFound) {
        categorizeAggrAttr(attr, expr);
      } else if ("AUTO".equals(isGroupByAttr)) {
        addGroupByAttr(attr);
      } else {
        addDirectMapAttr(attr);
      }
    }

    try {
      // If the delegate is not an AggregateComponent, the ClassCastException is caught below and
      // rethrown as a GenerationException.
      AggregateComponent aggrComp =
          (AggregateComponent)getPhysicalNode().getLogicalComponent().getDelegate();
      havingCond = aggrComp.getHaving();
      if (havingCond != null &&
          (havingCond.getText() == null || havingCond.getText().trim().length() == 0)) {
        havingCond = null;
      }
    } catch (Exception e) {
      throw new GenerationException("Failed to retrieve " +
                                    "having condition for aggregate component", e);
    }
  }

  /**
   * Accepts only an expression that, after flattening, is a single top-level function call;
   * anything else throws a GenerationException carrying the expression text.
   */
  private void categorizeAggrAttr(MapAttribute attr, MapExpression expr)
                   throws GenerationException {
    boolean isSimpleAggr = true;

    ExpressionNode topNode = null;
    try {
      topNode = expr.getParseTree();
    } catch (Exception e) {
      throw new GenerationException("Failed to get parse tree for expression: " +
                                    expr.getText());
    }

    List<ExpressionNode> childNodes = new ArrayList<ExpressionNode>();
    // Flattening drops FreeFormExpression wrappers and blank StringNodes, so trailing spaces
    // around a function call still leave exactly one node.
    for (ExpressionNode childNode : flattenChildNodes(topNode)) {
      if (childNode instanceof StringNode &&
          childNode.getText().trim().length() == 0) {
        // Skip space(s) node which may be inserted by parser
        continue;
      }
      childNodes.add(childNode);
    }

    // Zero nodes, or several nodes, are rejected. For example, SUM(A)+1 leaves the function node
    // plus further nodes.
    if (childNodes == null || childNodes.size() != 1) {
      throw new GenerationException("Invalid aggregation expression: " +
                                    expr.getText());
    }

    if (childNodes.get(0) instanceof FunctionNode) {
      FunctionNode func = (FunctionNode)childNodes.get(0);

      List<ExpressionNode> paramNodes = func.getParameters().getExpressions();
      // A call with no parameters is treated as simple.
      if (paramNodes.size() == 0) {
        // count(*)
        isSimpleAggr = true;
      } else {
        // Only the first parameter is inspected. It counts as simple when it has no children list
        // or at most one child node.
        List<ExpressionNode> firstParamNodeComponents =
            paramNodes.get(0).getChildren();

        isSimpleAggr = firstParamNodeComponents == null ||
                         firstParamNodeComponents.size() <= 1;
      }

      // exclude aggregation function from the expression text
      String exprText = expr.getText();
      // Keeps the text between the first opening and the last closing parenthesis. For example,
      // "SUM(A + B)" becomes "A + B" and "COUNT(*)" becomes "*". The function name is stored
      // separately through func.getName().
      exprText = exprText.substring(exprText.indexOf("(") + 1,
                                    exprText.lastIndexOf(")"));

      MapExpression exprWithoutAggrFunc = null;
      try {
        // The stripped argument becomes a new expression attached to the same attribute.
        exprWithoutAggrFunc = new MapExpression(attr, exprText);
      } catch (Exception e) {
        throw new GenerationException("Fail to create expression for: " +
                                      exprText, e);
      }
      if (isSimpleAggr) {
        addSimpleAggrAttr(attr, func.getName(), exprWithoutAggrFunc);
      } else {
        addComplexAggrAttr(attr, func.getName(), exprWithoutAggrFunc);
      }
    } else {
      throw new GenerationException("Invalid aggregation expression: " +
                                    expr.getText());
    }
  }

  /**
   * Returns the node's direct children in order, recursively replacing each FreeFormExpression
   * child by its own flattened children at any depth; other nodes are kept whole and not descended
   * into.
   */
  private List<ExpressionNode> flattenChildNodes(ExpressionNode node) {
    List<ExpressionNode> result = new ArrayList<ExpressionNode>();
    for (ExpressionNode child : node.getChildren()) {
      if (child instanceof FreeFormExpression) {
        // remove FreeFormExpression node
        result.addAll(flattenChildNodes(child));
      } else {
          result.add(child);
      }
    }

    return result;
  }

  /**
   * Each add helper appends to every list of its group in one step, which keeps the group's lists
   * the same length and aligned by index.
   */
  private void addGroupByAttr(MapAttribute attr) {
    groupByAttrs.add(attr);
    groupByExprs.add(attr.getExpression());
    groupByAliases.add(attr.getName());
  }

  private void addDirectMapAttr(MapAttribute attr) {
    directMapAttrs.add(attr);
    directMapExprs.add(attr.getExpression());
    directMapAliases.add(attr.getName());

  }

  /**
   * The stored expression is the function's argument only, paired at the same index with the
   * function name.
   */
  private void addSimpleAggrAttr(MapAttribute attr, String aggrFunc,
                                 MapExpression exprWithoutAggrFunc) {
    simpleAggrAttrs.add(attr);
    simpleAggrFuncs.add(aggrFunc);
    simpleAggrExprs.add(exprWithoutAggrFunc);
    simpleAggrAliases.add(attr.getName());
  }

  private void addComplexAggrAttr(MapAttribute attr, String aggrFunc,
                                 MapExpression exprWithoutAggrFunc) {
    complexAggrAttrs.add(attr);
    complexAggrFuncs.add(aggrFunc);
    complexAggrExprs.add(exprWithoutAggrFunc);
    complexAggrAliases.add(attr.getName());
  }

  /**
   * @param groupByAttrs the groupByAttrs to set
   */
  public void setGroupByAttrs(List<MapAttribute> groupByAttrs) {
    // Setters replace a whole list; after that, keeping it aligned with the other lists of its
    // group is the caller's job.
    this.groupByAttrs = groupByAttrs;
  }

  /**
   * @return the groupByAttrs
   */
  public List<MapAttribute> getGroupByAttrs() {
    return groupByAttrs;
  }

  /**
   * @param groupByExprs the groupByExprs to set
   */
  public void setGroupByExprs(List<MapExpression> groupByExprs) {
    this.groupByExprs = groupByExprs;
  }

  /**
   * @return the groupByExprs
   */
  public List<MapExpression> getGroupByExprs() {
    return groupByExprs;
  }

  /**
   * @param groupByAliases the groupByAliases to set
   */
  public void setGroupByAliases(List<String> groupByAliases) {
    this.groupByAliases = groupByAliases;
  }

  /**
   * @return the groupByAliases
   */
  public List<String> getGroupByAliases() {
    return groupByAliases;
  }

  /**
   * @param simpleAggrAttrs the simpleAggrAttrs to set
   */
  public void setSimpleAggrAttrs(List<MapAttribute> simpleAggrAttrs) {
    this.simpleAggrAttrs = simpleAggrAttrs;
  }

  /**
   * @return the simpleAggrAttrs
   */
  public List<MapAttribute> getSimpleAggrAttrs() {
    return simpleAggrAttrs;
  }

  /**
   * @param simpleAggrFuncs the simpleAggrFuncs to set
   */
  public void setSimpleAggrFuncs(List<String> simpleAggrFuncs) {
    this.simpleAggrFuncs = simpleAggrFuncs;
  }

  /**
   * @return the simpleAggrFuncs
   */
  public List<String> getSimpleAggrFuncs() {
    return simpleAggrFuncs;
  }

  /**
   * @param simpleAggrExprs the simpleAggrExprs to set
   */
  public void setSimpleAggrExprs(List<MapExpression> simpleAggrExprs) {
    this.simpleAggrExprs = simpleAggrExprs;
  }

  /**
   * @return the simpleAggrExprs
   */
  public List<MapExpression> getSimpleAggrEpxrs() {
    // copyFrom reads the simple aggregate expressions through this getter in both copy modes.
    return simpleAggrExprs;
  }

  /**
   * @param simpleAggrAliases the simpleAggrAliases to set
   */
  public void setSimpleAggrAliases(List<String> simpleAggrAliases) {
    this.simpleAggrAliases = simpleAggrAliases;
  }

  /**
   * @return the simpleAggrAliases
   */
  public List<String> getSimpleAggrAliases() {
    return simpleAggrAliases;
  }

  /**
   * @param complexAggrAttrs the complexAggrAttrs to set
   */
  public void setComplexAggrAttrs(List<MapAttribute> complexAggrAttrs) {
    this.complexAggrAttrs = complexAggrAttrs;
  }

  /**
   * @return the complexAggrAttrs
   */
  public List<MapAttribute> getComplexAggrAttrs() {
    return complexAggrAttrs;
  }

  /**
   * @param complexAggrFuncs the complexAggrFuncs to set
   */
  public void setComplexAggrFuncs(List<String> complexAggrFuncs) {
    this.complexAggrFuncs = complexAggrFuncs;
  }

  /**
   * @return the complexAggrFuncs
   */
  public List<String> getComplexAggrFuncs() {
    return complexAggrFuncs;
  }

  /**
   * @param complexAggrExprs the complexAggrExprs to set
   */
  public void setComplexAggrExprs(List<MapExpression> complexAggrExprs) {
    this.complexAggrExprs = complexAggrExprs;
  }

  /**
   * @return the complexAggrExprs
   */
  public List<MapExpression> getComplexAggrExprs() {
    return complexAggrExprs;
  }

  /**
   * @param complexAggrAliases the complexAggrAliases to set
   */
  public void setComplexAggrAliases(List<String> complexAggrAliases) {
    this.complexAggrAliases = complexAggrAliases;
  }

  /**
   * @return the complexAggrAliases
   */
  public List<String> getComplexAggrAliases() {
    return complexAggrAliases;
  }

  /**
   * @param directMapAttrs the directMapAttrs to set
   */
  public void setDirectMapAttrs(List<MapAttribute> directMapAttrs) {
    this.directMapAttrs = directMapAttrs;
  }

  /**
   * @return the directMapAttrs
   */
  public List<MapAttribute> getDirectMapAttrs() {
    return directMapAttrs;
  }

  /**
   * @param directMapExprs the directMapExprs to set
   */
  public void setDirectMapExprs(List<MapExpression> directMapExprs) {
    this.directMapExprs = directMapExprs;
  }

  /**
   * @return the directMapExprs
   */
  public List<MapExpression> getDirectMapExprs() {
    return directMapExprs;
  }

  /**
   * @param directMapAliases the directMapAliases to set
   */
  public void setDirectMapAliases(List<String> directMapAliases) {
    this.directMapAliases = directMapAliases;
  }

  /**
   * @return the directMapAliases
   */
  public List<String> getDirectMapAliases() {
    return directMapAliases;
  }

  /**
   * @param havingCond the havingCond to set
   */
  public void setHavingCond(MapExpression havingCond) {
    this.havingCond = havingCond;
  }

  /**
   * @return the havingCond
   */
  public MapExpression getHavingCond() {
    return havingCond;
  }

  /**
   * Returns command type
   *
   * @return CommandType.GROUP
   */

  @Override
  public CommandType getTypeEnum() {
    // Identifies this command to generation code as an aggregate step.
    return CommandType.GROUP;
  }

  /**
   * @return false
   */
  public boolean isSelector() {
    return false;
  }

  /**
   * @return false
   */
  public boolean isDecorator() {
    return false;
  }

  /**
   * Does nothing unless fromCmd is a GroupCmd. Neither branch touches the four attribute lists, so
   * they keep whatever this command already held.
   */
  @Override
  protected void copyFrom(Command fromCmd, boolean deep) {
    if (fromCmd instanceof GroupCmd) {
      GroupCmd fromGroupCmd = (GroupCmd)fromCmd;
      if (!deep) {
        // copy reference
        setGroupByExprs(fromGroupCmd.getGroupByExprs());
        setGroupByAliases(fromGroupCmd.getGroupByAliases());
        setSimpleAggrExprs(fromGroupCmd.getSimpleAggrEpxrs());
        setSimpleAggrFuncs(fromGroupCmd.getSimpleAggrFuncs());
        setSimpleAggrAliases(fromGroupCmd.getSimpleAggrAliases());
        setComplexAggrExprs(fromGroupCmd.getComplexAggrExprs());
        setComplexAggrFuncs(fromGroupCmd.getComplexAggrFuncs());
        setComplexAggrAliases(fromGroupCmd.getComplexAggrAliases());
        setDirectMapExprs(fromGroupCmd.getDirectMapExprs());
        setDirectMapAliases(fromGroupCmd.getDirectMapAliases());
        setHavingCond(fromGroupCmd.getHavingCond());

      } else {
        // Deep mode creates a new list for each non-null source list but shares the elements: two
        // commands holding [E1, E2] hold separate lists that point to the same E1 and E2
        // expressions. A null source list stays null.
        List<MapExpression> clonedGroupByExprs = null;
        if (fromGroupCmd.getGroupByExprs() != null) {
          clonedGroupByExprs = new ArrayList<MapExpression>();
          clonedGroupByExprs.addAll(fromGroupCmd.getGroupByExprs());
        }
        setGroupByExprs(clonedGroupByExprs);

        List<String> clonedGroupByAliases = null;
        if (fromGroupCmd.getGroupByAliases() != null) {
          clonedGroupByAliases = new ArrayList<String>();
          clonedGroupByAliases.addAll(fromGroupCmd.getGroupByAliases());
        }
        setGroupByAliases(clonedGroupByAliases);

        List<MapExpression> clonedSimpleAggrEXprs = null;
        if (fromGroupCmd.getSimpleAggrEpxrs() != null) {
          clonedSimpleAggrEXprs = new ArrayList<MapExpression>();
          clonedSimpleAggrEXprs.addAll(fromGroupCmd.getSimpleAggrEpxrs());
        }
        setSimpleAggrExprs(clonedSimpleAggrEXprs);

        List<String> clonedSimpleAggrFuncs = null;
        if (fromGroupCmd.getSimpleAggrFuncs() != null) {
          clonedSimpleAggrFuncs = new ArrayList<String>();
          clonedSimpleAggrFuncs.addAll(fromGroupCmd.getSimpleAggrFuncs());
        }
        setSimpleAggrFuncs(clonedSimpleAggrFuncs);

        List<String> clonedSimpleAggrAliases = null;
        if (fromGroupCmd.getSimpleAggrAliases() != null) {
          clonedSimpleAggrAliases = new ArrayList<String>();
          clonedSimpleAggrAliases.addAll(fromGroupCmd.getSimpleAggrAliases());
        }
        setSimpleAggrAliases(clonedSimpleAggrAliases);

        List<MapExpression> clonedComplexAggrExprs = null;
        if (fromGroupCmd.getComplexAggrExprs() != null) {
          clonedComplexAggrExprs = new ArrayList<MapExpression>();
          clonedComplexAggrExprs.addAll(fromGroupCmd.getComplexAggrExprs());
        }
        setComplexAggrExprs(clonedComplexAggrExprs);

        List<String> clonedComplexAggrFuncs = null;
        if (fromGroupCmd.getComplexAggrFuncs() != null) {
          clonedComplexAggrFuncs = new ArrayList<String>();
          clonedComplexAggrFuncs.addAll(fromGroupCmd.getComplexAggrFuncs());
        }
        setComplexAggrFuncs(clonedComplexAggrFuncs);

        List<String> clonedComplexAggrAliases = null;
        if (fromGroupCmd.getComplexAggrAliases() != null) {
          clonedComplexAggrAliases = new ArrayList<String>();
          clonedComplexAggrAliases.addAll(fromGroupCmd.getComplexAggrAliases());
        }
        setComplexAggrAliases(clonedComplexAggrAliases);

        List<MapExpression> clonedDirectMapExprs = null;
        if (fromGroupCmd.getDirectMapExprs() != null) {
          clonedDirectMapExprs = new ArrayList<MapExpression>();
          clonedDirectMapExprs.addAll(fromGroupCmd.getDirectMapExprs());
        }
        setDirectMapExprs(clonedDirectMapExprs);

        List<String> clonedDirectMapAliases = null;
        if (fromGroupCmd.getDirectMapAliases() != null) {
          clonedDirectMapAliases = new ArrayList<String>();
          clonedDirectMapAliases.addAll(fromGroupCmd.getDirectMapAliases());
        }
        setDirectMapAliases(clonedDirectMapAliases);

        // copy reference
        setHavingCond(fromGroupCmd.getHavingCond());
      }

    }
  }

}
