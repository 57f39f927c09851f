/*
 * Holds the settings of an unpivot command as plain properties: group-by expressions and their
 * aliases, sub-group values and alias, lists of transform expressions with their aliases, and a
 * flag for keeping nulls. Each property is set through its own setter, and getters hand back the
 * stored object. getTypeEnum reports UNPIVOT, and the two flags report that the command is neither
 * a selector nor a decorator. copyFrom fills this command from another UnpivotCmd, either sharing
 * the source's lists or copying them into new lists.
 */
package oracle.odi.mapping.generation;

import java.util.ArrayList;
import java.util.List;

import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;

public class UnpivotCmd extends CustomizableCommand {

	private List<MapExpression> groupByExprs;
	private List<String> groupByAliases;
	private List<String> subGrpValues;
	private List<MapExpression> subGrpExprs;
	private String subGrpAlias;
	/**
	 * Outer list of inner expression lists; an inner list may be null, and a deep copy keeps such
	 * entries as null.
	 */
	private List<List<MapExpression>> transformExprsList;
	private List<String> transformAliases;
	/**
	 * Defaults to false until setIncludingNulls is called; copyFrom copies it in both modes.
	 */
	private boolean includingNulls = false;

	public UnpivotCmd(TemplateUtils templateUtils, MapPhysicalNode physicalNode) {
		super(templateUtils, physicalNode);
	}

	/**
	 * Returns the stored list itself, so a caller that changes it changes this command's state.
	 */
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

	public String getSubGrpAlias() {
		return subGrpAlias;
	}

	public void setSubGrpAlias(String subGrpAlias) {
		this.subGrpAlias = subGrpAlias;
	}

	public List<List<MapExpression>> getTransformExprsList() {
		return transformExprsList;
	}

	public void setTransformExprsList(
			List<List<MapExpression>> transformExprsList) {
		this.transformExprsList = transformExprsList;
	}

	public List<String> getTransformAliases() {
		return transformAliases;
	}

	public void setTransformAliases(List<String> transformAliases) {
		this.transformAliases = transformAliases;
	}

	public boolean isIncludingNulls() {
		return includingNulls;
	}

	public void setIncludingNulls(boolean includingNulls) {
		this.includingNulls = includingNulls;
	}

	@Override
	public CommandType getTypeEnum() {
		return CommandType.UNPIVOT;
	}

	@Override
	public boolean isSelector() {
		return false;
	}

	@Override
	public boolean isDecorator() {
		return false;
	}

	@Override
	protected void copyFrom(Command fromCmd, boolean deep)
			throws GenerationException {
		// A source of another command type is ignored entirely, without calling super.copyFrom, so
		// both the base and the unpivot fields keep their current values.
		if (!(fromCmd instanceof UnpivotCmd)) {
			return;
		}
		super.copyFrom(fromCmd, deep);
		UnpivotCmd fromUnpivotCmd = (UnpivotCmd) fromCmd;
		// Shallow copy: the lists are shared with the source, so a later change to a list through
		// either command shows in both.
		if (!deep) {
			setGroupByExprs(fromUnpivotCmd.getGroupByExprs());
			setGroupByAliases(fromUnpivotCmd.getGroupByAliases());
			setSubGrpValues(fromUnpivotCmd.getSubGrpValues());
			setSubGrpAlias(fromUnpivotCmd.getSubGrpAlias());
			setTransformExprsList(fromUnpivotCmd.getTransformExprsList());
			setTransformAliases(fromUnpivotCmd.getTransformAliases());
			setIncludingNulls(fromUnpivotCmd.isIncludingNulls());
		} else {
			// Deep copy: each list becomes a new ArrayList holding the same elements, but the
			// MapExpression objects are still shared, and a null list on the source stays null
			// here rather than becoming empty.
			List<MapExpression> clonedGroupByExprs = null;
			if (fromUnpivotCmd.getGroupByExprs() != null) {
				clonedGroupByExprs = new ArrayList<MapExpression>();
				clonedGroupByExprs.addAll(fromUnpivotCmd.getGroupByExprs());
			}
			setGroupByExprs(clonedGroupByExprs);
			List<String> clonedGroupByAliases = null;
			if (fromUnpivotCmd.getGroupByAliases() != null) {
				clonedGroupByAliases = new ArrayList<String>();
				clonedGroupByAliases.addAll(fromUnpivotCmd.getGroupByAliases());
			}
			setGroupByAliases(clonedGroupByAliases);
			List<String> clonedSubGrpValues = null;
			if (fromUnpivotCmd.getSubGrpValues() != null) {
				clonedSubGrpValues = new ArrayList<String>();
				clonedSubGrpValues.addAll(fromUnpivotCmd.getSubGrpValues());
			}
			setSubGrpValues(clonedSubGrpValues);
			// The alias is a String, so it is assigned directly in both modes.
			setSubGrpAlias(fromUnpivotCmd.getSubGrpAlias());
			// Copied two levels deep: for a source of [[a, b], null], the result is a new outer
			// list holding a new list [a, b] and a null entry.
			List<List<MapExpression>> clonedTransformExprsList = null;
			if (fromUnpivotCmd.getTransformExprsList() != null) {
				clonedTransformExprsList = new ArrayList<List<MapExpression>>();
				for (List<MapExpression> transformExprs : fromUnpivotCmd
						.getTransformExprsList()) {
					List<MapExpression> clonedTransformExprs = null;
					if (transformExprs != null) {
						clonedTransformExprs = new ArrayList<MapExpression>();
						clonedTransformExprs.addAll(transformExprs);
					}
					clonedTransformExprsList.add(clonedTransformExprs);
				}
			}
			setTransformExprsList(clonedTransformExprsList);
			List<String> clonedTransformAliases = null;
			if (fromUnpivotCmd.getTransformAliases() != null) {
				clonedTransformAliases = new ArrayList<String>();
				clonedTransformAliases.addAll(fromUnpivotCmd
						.getTransformAliases());
			}
			setTransformAliases(clonedTransformAliases);
			setIncludingNulls(fromUnpivotCmd.isIncludingNulls());
		}
	}
}
