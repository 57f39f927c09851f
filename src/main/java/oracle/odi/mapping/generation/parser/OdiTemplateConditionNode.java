/*
 * A template parse-tree node for a condition. It holds an operator string, a flag marking a simple
 * variable condition, a negation flag and a stored result.
 */
package oracle.odi.mapping.generation.parser;

import java.util.ArrayList;

public class OdiTemplateConditionNode extends OdiTemplateNode {

	private String op = null;
	private boolean isSimpleVarCondition = false;
	/**
	 * The result reads as true until setResult is called, so a condition that is never evaluated
	 * counts as satisfied.
	 */
	private boolean result = true;  // default to true
	private boolean isNot = false; // Is result negated?

	public OdiTemplateConditionNode() {
		setNodeType(OdiTemplateNode.CONDITION);
	}

	// Overriding this here just to give it a more specific return type
	@Override
	public ArrayList<OdiTemplateNode> getChildren() {
		return children;
	}

	public void setOp(String op) {
		this.op = op;
	}

	public String getOp() {
		return op;
	}

	public void setIsSimpleVarCondition(boolean value) {
		this.isSimpleVarCondition = value;
	}

	public boolean isSimpleVarCondition() {
		return isSimpleVarCondition;
	}

	public void setIsNot(boolean value) {
		isNot = value;
	}

	public boolean isNot() {
		return isNot;
	}

	public void setResult(boolean result) {
		this.result = result;
	}

	public boolean getResult() {
		return result;
	}

	@Override
    public void accept(
    	OdiTemplateNodeVisitor expressionVisitor) 
	{
        // Calls the visitor overload for condition nodes.
        expressionVisitor.visit(this);
    }
}
