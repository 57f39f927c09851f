package oracle.odi.mapping.generation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;

/**
 * A pivot PigCommand.
 */
public class PigPivotCmd extends PigCommand {

  // ------------------------
  // Fields
  // ------------------------

  /**
   * These expressions are used to generate the group by fields.
   */
  private List<MapExpression> groupByExprs;

  /**
   * These aliases are used to generate names of the group by fields.
   */
  private List<String> groupByAliases;

  /**
   * These values may be duplicated, they define the pivot field values.
   */
  private List<String> subGrpValues;

  /**
   * These expressions are used to generate the output expressions for each of the subgroups.
   */
  private List<MapExpression> subGrpExprs;

  /**
   * These aliases define the output attribute names for each of the sub group expressions.
   */
  private List<String> subGrpAliases;

  /**
   * This expression is used to match the pivot field.  The return value must match one of the subGrpValues entries.
   */
  private MapExpression subGrpMatchExpr;

  /**
   * The function used to aggregate multiple matching rows for each pivot row.
   */
  private String subGrpAggrFunc;

  // ------------------------
  // Methods
  // ------------------------

  /**
   * Constructor.
   */
  public PigPivotCmd(TemplateUtils templateUtils, MapPhysicalNode physicalNode) {
    super(templateUtils, physicalNode);
  }

  /**
  * Get the type of this command as PigCommandType enum.
  */
  public PigCommandType getTypeEnum() {
    return PigCommand.PigCommandType.PIVOT;
  }

  public List<MapExpression> getGroupByExprs() {
    return groupByExprs;
  }

  public void setGroupByExprs(List<MapExpression> groupByExprs) {
    this.groupByExprs = groupByExprs;
  }

  public List<String> getGroupByAliases() {
    return groupByAliases;
  }

  public void setGroupByAliases(List<String> groupByAliases) {
    this.groupByAliases = groupByAliases;
  }

  public List<String> getSubGrpValues() {
    return subGrpValues;
  }

  public void setSubGrpValues(List<String> subGrpValues) {
    this.subGrpValues = subGrpValues;
  }

  public List<MapExpression> getSubGrpExprs() {
    return subGrpExprs;
  }

  public void setSubGrpExprs(List<MapExpression> subGrpExprs) {
    this.subGrpExprs = subGrpExprs;
  }

  public List<String> getSubGrpAliases() {
    return subGrpAliases;
  }

  public void setSubGrpAliases(List<String> subGrpAliases) {
    this.subGrpAliases = subGrpAliases;
  }

  public MapExpression getSubGrpMatchExpr() {
    return subGrpMatchExpr;
  }

  public void setSubGrpMatchExpr(MapExpression subGrpMatchExpr) {
    this.subGrpMatchExpr = subGrpMatchExpr;
  }

  public String getSubGrpAggrFunc() {
    return subGrpAggrFunc;
  }

  public void setSubGrpAggrFunc(String subGrpAggrFunc) {
    this.subGrpAggrFunc = subGrpAggrFunc;
  }

  /**
   * Get the placeholder map to be used while rendering the template for this command.
   */
  protected Map<String, Object> getPlaceholderMap() throws GenerationException {
    Map<String, Object> placeholderMap = super.getPlaceholderMap();

    placeholderMap.put("GROUPBY_EXPRS", convertExprs(null, getGroupByExprs(), false));
    placeholderMap.put("GROUPBY_ALIASES", getGroupByAliases());

    placeholderMap.put("SUBGRP_VALUES", getSubGrpValues());
    placeholderMap.put("SUBGRP_ALIASES", getSubGrpAliases());

    placeholderMap.put("SUBGRP_EXPR", getExprText(null, getSubGrpMatchExpr()));
    placeholderMap.put("SUBGRP_AGGR_FUNC", getSubGrpAggrFunc());

    // subGrpValues, subGrpExprs and subGrpAliases are parallel lists indexed together and must be
    // the same length.
    List<String> uniqueSubGrpNames = new ArrayList<String>();
    List<String> uniqueSubGrpValues = new ArrayList<String>();
    Map<String, String> subGrpValueToUniqueSubGrpNameMap = new HashMap<String, String>();
    Map<String, StringBuilder> uniqueSubGrpNameToOutputExprTextMap = new HashMap<String, StringBuilder>();
    List<String> subGrpNames = new ArrayList<String>();
    int idx = 0;
    // Equal values share one sub group name, numbered in order of first appearance: values X, Y, X
    // give SUBGRP_0, SUBGRP_1, SUBGRP_0.
    for (int i=0; i < getSubGrpValues().size(); i++) {
      String subGrpValue = getSubGrpValues().get(i);
      String subGrpName = subGrpValueToUniqueSubGrpNameMap.get(subGrpValue);
      if (subGrpName == null) {
        subGrpName = "SUBGRP_"+(idx++);
        uniqueSubGrpNames.add(subGrpName);
        uniqueSubGrpValues.add(subGrpValue);
        subGrpValueToUniqueSubGrpNameMap.put(subGrpValue, subGrpName);
      }
      subGrpNames.add(subGrpName);

      StringBuilder outputExprText = uniqueSubGrpNameToOutputExprTextMap.get(subGrpName);
      if (outputExprText == null) {
        outputExprText = new StringBuilder();
        uniqueSubGrpNameToOutputExprTextMap.put(subGrpName, outputExprText);
      }
      // The output text of each unique sub group joins all its expressions in order, such as "e1
      // as A, e3 as C" for SUBGRP_0 above.
      String subGrpExprText = getExprText(null, getSubGrpExprs().get(i));
      if (outputExprText.length() > 0) {
        outputExprText.append(", ");
      }
      outputExprText.append(subGrpExprText);
      outputExprText.append(" as ");
      outputExprText.append(getSubGrpAliases().get(i));
    }
    placeholderMap.put("UNIQUE_SUBGRP_NAMES", uniqueSubGrpNames);
    placeholderMap.put("UNIQUE_SUBGRP_VALUES", uniqueSubGrpValues);
    placeholderMap.put("SUBGRP_NAMES", subGrpNames);

    List<String> subGrpOutputExprTexts = new ArrayList<String>();
    // Output texts follow the order of the unique names so they line up with UNIQUE_SUBGRP_NAMES
    // and UNIQUE_SUBGRP_VALUES.
    for (String uniqueSubGrpName : uniqueSubGrpNames) {
      subGrpOutputExprTexts.add(uniqueSubGrpNameToOutputExprTextMap.get(uniqueSubGrpName).toString());
    }
    placeholderMap.put("SUBGRP_OUTPUT_EXPRS", subGrpOutputExprTexts);

    List<String> groupIdxs = new ArrayList<String>();
    // Each group-by expression becomes a positional reference into the group key: two expressions
    // give group.$0 and group.$1.
    for (int i=0; i < getGroupByExprs().size(); i++) {
      groupIdxs.add("group.$"+i);
    }
    placeholderMap.put("GROUP_IDXS", groupIdxs);

    return placeholderMap;
  }

  /**
   * Create a new PigCommand of the same type (for a physical clone).
   */
  protected PigCommand createNewPigCommand() {
    return new PigPivotCmd(getTemplateUtils(), getPhysicalNode());
  }

  // Copy from the passed parameter which must be a PigPivotCmd.
  protected void copyFrom(PigCommand fromCmd, boolean deep) throws GenerationException {
    if (fromCmd instanceof PigPivotCmd) {
      super.copyFrom(fromCmd, deep);
      PigPivotCmd fromPigPivotCmd  = (PigPivotCmd)fromCmd;
      // A shallow copy shares the lists with the source, so changing one list changes both
      // commands.
      if (!deep) {
        setGroupByExprs(fromPigPivotCmd.getGroupByExprs());
        setGroupByAliases(fromPigPivotCmd.getGroupByAliases());
        setSubGrpValues(fromPigPivotCmd.getSubGrpValues());
        setSubGrpExprs(fromPigPivotCmd.getSubGrpExprs());
        setSubGrpAliases(fromPigPivotCmd.getSubGrpAliases());
        setSubGrpMatchExpr(fromPigPivotCmd.getSubGrpMatchExpr());
        setSubGrpAggrFunc(fromPigPivotCmd.getSubGrpAggrFunc());
      }
      else {
        // The lists are copied; the expressions themselves are shared
        List<MapExpression> clonedGroupByExprs = null;
        if (fromPigPivotCmd.getGroupByExprs() != null) {
          clonedGroupByExprs = new ArrayList<MapExpression>();
          clonedGroupByExprs.addAll(fromPigPivotCmd.getGroupByExprs());
        }
        setGroupByExprs(clonedGroupByExprs);
        List<String> clonedGroupByAliases = null;
        if (fromPigPivotCmd.getGroupByAliases() != null) {
          clonedGroupByAliases = new ArrayList<String>();
          clonedGroupByAliases.addAll(fromPigPivotCmd.getGroupByAliases());
        }
        setGroupByAliases(clonedGroupByAliases);

        List<String> clonedSubGrpValues = null;
        if (fromPigPivotCmd.getSubGrpValues() != null) {
          clonedSubGrpValues = new ArrayList<String>();
          clonedSubGrpValues.addAll(fromPigPivotCmd.getSubGrpValues());
        }
        setSubGrpValues(clonedSubGrpValues);
        List<MapExpression> clonedSubGrpExprs = null;
        if (fromPigPivotCmd.getSubGrpExprs() != null) {
          clonedSubGrpExprs = new ArrayList<MapExpression>();
          clonedSubGrpExprs.addAll(fromPigPivotCmd.getSubGrpExprs());
        }
        setSubGrpExprs(clonedSubGrpExprs);
        List<String> clonedSubGrpAliases = null;
        if (fromPigPivotCmd.getSubGrpAliases() != null) {
          clonedSubGrpAliases = new ArrayList<String>();
          clonedSubGrpAliases.addAll(fromPigPivotCmd.getSubGrpAliases());
        }
        setSubGrpAliases(clonedSubGrpAliases);
        setSubGrpMatchExpr(fromPigPivotCmd.getSubGrpMatchExpr());
        setSubGrpAggrFunc(fromPigPivotCmd.getSubGrpAggrFunc());
      }
    }
  }

  /**
   * Is this PigCommand a selector?  Selectors are filters, group bys, order bys, joins, etc.
   */
  protected boolean isSelector() {
    return false;
  }

  /**
   * Is this PigCommand a decorator?  Decorators are commands which do not produce output records. Dump and store are examples.
   */
  protected boolean isDecorator () {
    return false;
  }

  protected PigField createProjectorFieldForOutputAttribute(PigSchema owningSchema, MapAttribute outputAttr) throws GenerationException {
    try {
      PigField result = super.createProjectorFieldForOutputAttribute(owningSchema, outputAttr);
      // A blank function counts as none, so an aggregation function of spaces also gives a bag.
      if (outputAttr.getPivotMatchingRow() != null && (getSubGrpAggrFunc() == null || getSubGrpAggrFunc().trim().length() == 0)) {
        // Without an aggregation function the matching rows are kept, so wrap the field in a bag
        PigField bagField = new PigField(owningSchema, PigField.PigFieldKind.BAG);
        // The bag takes over the name and prefix of the inner field, and the inner field's prefix
        // is cleared so it is not applied twice.
        bagField.setName(result.getName());
        bagField.setPrefix(result.getPrefix());
        result.setPrefix(null);
        bagField.addChildField(result);
        result = bagField;
      }
      return result;
    }
    catch (Exception e) {
      // Failures are reported as a GenerationException with the cause kept.
      throw new GenerationException("Failed creating projector field.", e);
    }
  }
}
