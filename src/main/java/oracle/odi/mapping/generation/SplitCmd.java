/*
 * Holds the data for a split step on a physical node: a list of conditions, a list of target
 * aliases and one further alias, each stored and returned as given without copying. It reports
 * itself as a SPLIT command that is a selector and not a decorator.
 */
package oracle.odi.mapping.generation;

import java.util.List;

import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;

public class SplitCmd extends CustomizableCommand {

	private List<MapExpression> splitConditions;
	
	private List<String> ifTargetAliases;
	
	private String owTargetAlias;
	
	public SplitCmd(TemplateUtils templateUtils, MapPhysicalNode physicalNode) {
		super(templateUtils, physicalNode);
	}

	public List<MapExpression> getSplitConditions() {
		return splitConditions;
	}

	public void setSplitConditions(List<MapExpression> splitConditions) {
		this.splitConditions = splitConditions;
	}

	public List<String> getIfTargetAliases() {
		return ifTargetAliases;
	}

	public void setIfTargetAliases(List<String> ifTargetAliases) {
		this.ifTargetAliases = ifTargetAliases;
	}

	public String getOWTargetAlias() {
		return owTargetAlias;
	}

	public void setOWTargetAlias(String owTargetAlias) {
		this.owTargetAlias = owTargetAlias;
	}

	@Override
	public CommandType getTypeEnum() {
		return CommandType.SPLIT;
	}
	
	@Override
	public boolean isSelector() {
		return true;
	}
	
	@Override
	public boolean isDecorator() {
		return false;
	}
}
