/*
 * Describes a pivot step for Spark code generation: group-by expressions, aliases and indexes,
 * plus parallel lists of subgroup values, expressions and aliases, with a match expression, match
 * alias and aggregate function name. Setters fill the fields, copyFrom transfers them from another
 * pivot command, and getPlaceholderMap turns them into template placeholders. Besides the raw
 * values, the placeholder map groups subgroup entries by distinct value. Each distinct value gets
 * a generated name and a comma-separated text of alias-to-safeExpr pairs. Selector and decorator
 * flags are both false.
 */
package oracle.odi.mapping.generation.spark;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.mapping.generation.AbstractSyntaxTree;
import oracle.odi.mapping.generation.GenerationException;
import oracle.odi.mapping.generation.TemplateUtils;

@AbstractSyntaxTree.ASTClass(descriptionKey = "ASTClass.SparkPivotCmd")
@AbstractSyntaxTree.SubstitutionVariable(name = "CMD", type = SparkPivotCmd.class)
public class SparkPivotCmd extends SparkCommand {
	private List<MapExpression> groupByExprs;
	private List<String> groupByAliases;

	/**
	 * subGrpValues, subGrpExprs and subGrpAliases are read at the same index in getPlaceholderMap,
	 * so they must have equal length there. Repeated values are allowed and are merged into one
	 * group.
	 */
	private List<String> subGrpValues;
	private List<MapExpression> subGrpExprs;
	private List<String> subGrpAliases;
	private MapExpression subGrpMatchExpr;
	private String subGrpAggrFunc;
	private String subGrpMatchAlias;

	/**
	 * Passed unchanged to the GROUPBY_INDEXES placeholder; nothing here checks the indexes against
	 * the group-by lists.
	 */
	private List<Integer> groupByIndexes;

	public SparkPivotCmd(TemplateUtils templateUtils,
			MapPhysicalNode physicalNode) {
		super(templateUtils, physicalNode);
	}

	@AbstractSyntaxTree.SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkPivotCmd.getGroupByExprs")
	public List<MapExpression> getGroupByExprs() {
		return groupByExprs;
	}

	public void setGroupByExprs(List<MapExpression> groupByExprs) {
		this.groupByExprs = groupByExprs;
	}

	@AbstractSyntaxTree.SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkPivotCmd.getGroupByAliases")
	public List<String> getGroupByAliases() {
		return groupByAliases;
	}

	public void setGroupByAliases(List<String> groupByAliases) {
		this.groupByAliases = groupByAliases;
	}

	@AbstractSyntaxTree.SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkPivotCmd.getSubGrpValues")
	public List<String> getSubGrpValues() {
		return subGrpValues;
	}

	public void setSubGrpValues(List<String> subGrpValues) {
		this.subGrpValues = subGrpValues;
	}

	@AbstractSyntaxTree.SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkPivotCmd.getSubGrpExprs")
	public List<MapExpression> getSubGrpExprs() {
		return subGrpExprs;
	}

	public void setSubGrpExprs(List<MapExpression> subGrpExprs) {
		this.subGrpExprs = subGrpExprs;
	}

	@AbstractSyntaxTree.SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkPivotCmd.getSubGrpAliases")
	public List<String> getSubGrpAliases() {
		return subGrpAliases;
	}

	public void setSubGrpAliases(List<String> subGrpAliases) {
		this.subGrpAliases = subGrpAliases;
	}

	@AbstractSyntaxTree.SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkPivotCmd.getSubGrpMatchExpr")
	public MapExpression getSubGrpMatchExpr() {
		return subGrpMatchExpr;
	}

	public void setSubGrpMatchExpr(MapExpression subGrpMatchExpr) {
		this.subGrpMatchExpr = subGrpMatchExpr;
	}

	@AbstractSyntaxTree.SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkPivotCmd.getSubGrpAggrFunc")
	public String getSubGrpAggrFunc() {
		return subGrpAggrFunc;
	}

	public void setSubGrpAggrFunc(String subGrpAggrFunc) {
		this.subGrpAggrFunc = subGrpAggrFunc;
	}

	@AbstractSyntaxTree.SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkPivotCmd.getSubGrpMatchAlias")
	public String getSubGrpMatchAlias() {
		return subGrpMatchAlias;
	}

	public void setSubGrpMatchAlias(String subGrpMatchAlias) {
		this.subGrpMatchAlias = subGrpMatchAlias;
	}

	@AbstractSyntaxTree.SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkPivotCmd.isSelector")
	public List<Integer> getGroupByIndexes() {
		return groupByIndexes;
	}

	public void setGroupByIndexes(List<Integer> groupByIndexes) {
		this.groupByIndexes = groupByIndexes;
	}

	@Override
	@AbstractSyntaxTree.SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkPivotCmd.isSelector")
	public boolean isSelector() {
		return false;
	}

	@Override
	@AbstractSyntaxTree.SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkPivotCmd.isDecorator")
	public boolean isDecorator() {
		return false;
	}

	@Override
	protected void copyFrom(SparkCommand fromCmd, boolean deep)
			throws GenerationException {
		// Any source that is not a pivot command is ignored, superclass state included. In the
		// shallow branch every field, lists included, points at the source's objects.
		if (fromCmd instanceof SparkPivotCmd) {
			super.copyFrom(fromCmd, deep);
			SparkPivotCmd fromPivotCmd = (SparkPivotCmd) fromCmd;
			if (!deep) {
				this.setGroupByExprs(fromPivotCmd.getGroupByExprs());
				this.setGroupByAliases(fromPivotCmd.getGroupByAliases());
				this.setSubGrpValues(fromPivotCmd.getSubGrpValues());
				this.setSubGrpExprs(fromPivotCmd.getSubGrpExprs());
				this.setSubGrpAliases(fromPivotCmd.getSubGrpAliases());
				this.setSubGrpMatchExpr(fromPivotCmd.getSubGrpMatchExpr());
				this.setSubGrpAggrFunc(fromPivotCmd.getSubGrpAggrFunc());
				this.setSubGrpMatchAlias(fromPivotCmd.getSubGrpMatchAlias());
				this.setGroupByIndexes(fromPivotCmd.getGroupByIndexes());
			} else {
				// The deep branch gives each list field a fresh ArrayList holding the same element
				// objects, and a null source list stays null.
				List<MapExpression> clonedGroupByExprs = null;
				if (fromPivotCmd.getGroupByExprs() != null) {
					clonedGroupByExprs = new ArrayList<MapExpression>();
					clonedGroupByExprs.addAll(fromPivotCmd.getGroupByExprs());
				}
				this.setGroupByExprs(clonedGroupByExprs);

				List<String> clonedGroupByAliases = null;
				if (fromPivotCmd.getGroupByAliases() != null) {
					clonedGroupByAliases = new ArrayList<String>();
					clonedGroupByAliases.addAll(fromPivotCmd
							.getGroupByAliases());
				}
				this.setGroupByAliases(clonedGroupByAliases);

				List<String> clonedSubGrpValues = null;
				if (fromPivotCmd.getSubGrpValues() != null) {
					clonedSubGrpValues = new ArrayList<String>();
					clonedSubGrpValues.addAll(fromPivotCmd.getSubGrpValues());
				}
				this.setSubGrpValues(clonedSubGrpValues);

				List<MapExpression> clonedSubGrpExprs = null;
				if (fromPivotCmd.getSubGrpExprs() != null) {
					clonedSubGrpExprs = new ArrayList<MapExpression>();
					clonedSubGrpExprs.addAll(fromPivotCmd.getSubGrpExprs());
				}
				this.setSubGrpExprs(clonedSubGrpExprs);

				List<String> clonedSubGrpAliases = null;
				if (fromPivotCmd.getSubGrpAliases() != null) {
					clonedSubGrpAliases = new ArrayList<String>();
					clonedSubGrpAliases.addAll(fromPivotCmd.getSubGrpAliases());
				}
				this.setSubGrpAliases(clonedSubGrpAliases);

				List<Integer> clonedGroupByIndexes = null;
				if (fromPivotCmd.getGroupByIndexes() != null) {
					clonedGroupByIndexes = new ArrayList<Integer>();
					clonedGroupByIndexes.addAll(fromPivotCmd.getGroupByIndexes());
				}
				this.setGroupByIndexes(clonedGroupByIndexes);

				// These three single values are assigned by reference in both branches; only the
				// list fields get new containers.
				this.setSubGrpMatchExpr(fromPivotCmd.getSubGrpMatchExpr());
				this.setSubGrpAggrFunc(fromPivotCmd.getSubGrpAggrFunc());
				this.setSubGrpMatchAlias(fromPivotCmd.getSubGrpMatchAlias());
			}
		}
	}

	@Override
	protected Map<String, Object> getPlaceholderMap()
			throws GenerationException {
		Map<String, Object> placeholderMap = super.getPlaceholderMap();

		// Write the groupby expressions

		placeholderMap.put("GROUPBY_EXPRS",
				convertExprs(null, getGroupByExprs(), false));
		placeholderMap.put("GROUPBY_ALIASES", getGroupByAliases());
		placeholderMap.put("GROUPBY_INDEXES", getGroupByIndexes());

		// Converted once and kept, so the loop below can take each subgroup's expression text by
		// index, and the same list is published as SUBGRP_EXPRS.
		List<String> convertExprs = convertExprs(null, getSubGrpExprs(), false);

		placeholderMap.put("SUBGRP_VALUES", getSubGrpValues());
		placeholderMap.put("SUBGRP_ALIASES", getSubGrpAliases());
		placeholderMap.put("SUBGRP_EXPRS", convertExprs);
		placeholderMap.put("SUBGRP_MATCH_EXPR",
				getExprText(null, getSubGrpMatchExpr()));
		placeholderMap.put("SUBGRP_MATCH_ALIAS", getSubGrpMatchAlias());
		placeholderMap.put("SUBGRP_AGGR_FUNC", getSubGrpAggrFunc());

		// One generated name per distinct subgroup value
		List<String> uniqueSubGrpNames = new ArrayList<String>();
		List<String> uniqueSubGrpValues = new ArrayList<String>();

		// Gets one entry per input position, naming the distinct group that position belongs to.
		// The two maps are keyed by value and by generated name respectively.
		List<String> subGrpNames = new ArrayList<String>();
		Map<String, String> subGrpValueToUniqueSubGrpNameMap = new HashMap<String, String>();
		Map<String, StringBuilder> uniqueSubGrpNameToOutputExprTextMap = new HashMap<String, StringBuilder>();
		// idx counts distinct values only, so names run SUBGRP_0, SUBGRP_1 and so on in first-seen
		// order. Example: values A, B, A with aliases x, y, z and texts e0, e1, e2 give unique
		// names SUBGRP_0 and SUBGRP_1, and SUBGRP_NAMES SUBGRP_0, SUBGRP_1, SUBGRP_0. SUBGRP_0's
		// text becomes "x":safeExpr(lambda:e0,None), "z":safeExpr(lambda:e2,None).
		int idx = 0;
		// A null value list makes size() throw NullPointerException. An alias or converted-text
		// list shorter than the values throws IndexOutOfBoundsException at get(i).
		for (int i = 0; i < getSubGrpValues().size(); i++) {
			String subGrpValue = getSubGrpValues().get(i);
			String subGrpName = subGrpValueToUniqueSubGrpNameMap
					.get(subGrpValue);
			// HashMap accepts a null key, so null values also collapse into a single group.
			if (subGrpName == null) {
				subGrpName = "SUBGRP_" + idx++;
				uniqueSubGrpNames.add(subGrpName);
				uniqueSubGrpValues.add(subGrpValue);
				subGrpValueToUniqueSubGrpNameMap.put(subGrpValue, subGrpName);
			}
			subGrpNames.add(subGrpName);

			StringBuilder outputExprText = uniqueSubGrpNameToOutputExprTextMap
					.get(subGrpName);
			if (outputExprText == null) {
				outputExprText = new StringBuilder();
				uniqueSubGrpNameToOutputExprTextMap.put(subGrpName,
						outputExprText);
			}
			String convertExpr = convertExprs.get(i);

			String subGrpAlias = getSubGrpAliases().get(i);

			// The separator is added only before the second and later entries of a group, so each
			// group's text is a plain comma-separated list.
			if (outputExprText.length() > 0) {
				outputExprText.append(", ");
			}
			// Each entry has the form "alias":safeExpr(lambda:expr,None), with the alias inserted
			// as stored.
			outputExprText.append("\"");
			outputExprText.append(subGrpAlias);
			outputExprText.append("\":");

			// append safeExpr call
			outputExprText.append("safeExpr(lambda:");
			outputExprText.append(convertExpr);
			outputExprText.append(",None)");
		}

		placeholderMap.put("UNIQUE_SUBGRP_NAMES", uniqueSubGrpNames);
		placeholderMap.put("UNIQUE_SUBGRP_VALUES", uniqueSubGrpValues);
		placeholderMap.put("SUBGRP_NAMES", subGrpNames);
		int size = uniqueSubGrpNames.size();

		List<String> subGrpOutputExprTexts = new ArrayList<String>();
		// Texts are read back in uniqueSubGrpNames order, so SUBGRP_OUTPUT_EXPRS matches
		// UNIQUE_SUBGRP_NAMES and UNIQUE_SUBGRP_VALUES index for index.
		for (int i = 0; i < size; i++) {
			String uniqueSubGrpName = uniqueSubGrpNames.get(i);
			subGrpOutputExprTexts
					.add((uniqueSubGrpNameToOutputExprTextMap
							.get(uniqueSubGrpName)).toString());
		}
		placeholderMap.put("SUBGRP_OUTPUT_EXPRS", subGrpOutputExprTexts);
		// Requires the superclass map to hold a non-empty List<String> under SRC_RDD_SHAPE. A
		// missing key throws NullPointerException at get(0), another type fails the unchecked cast
		// with ClassCastException, and an empty list throws IndexOutOfBoundsException.
		placeholderMap.put("SRC_RDD_SHAPE_ONE",
				((List<String>) placeholderMap.get("SRC_RDD_SHAPE")).get(0));
		return placeholderMap;

	}

	@AbstractSyntaxTree.SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkPivotCmd.getTypeEnum")
	@Override
	public SparkCommandType getTypeEnum() {
		return SparkCommandType.PIVOT;
	}

	@Override
	protected SparkCommand createNewCommand() {
		// Creates a pivot command on the same template utilities and physical node, with every
		// pivot field still unset.
		return new SparkPivotCmd(getTemplateUtils(), getPhysicalNode());
	}
}
