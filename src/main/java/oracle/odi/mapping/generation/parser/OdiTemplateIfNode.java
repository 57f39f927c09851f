/*
 * A template parse-tree node for a conditional. Each side of its test is described by a literal, a
 * variable name, or a property name with arguments, and the node also holds an operator code and
 * an optional condition node. Else and elsif nodes extend this class and reuse these fields.
 */
package oracle.odi.mapping.generation.parser;

import java.util.ArrayList;

public class OdiTemplateIfNode extends OdiTemplateNode {

	/**
	 * Left-side fields start null, and each has its own setter with no link to the others.
	 */
	private String leftLiteral = null;
	private String leftVarName = null;
	private String leftPropName = null;
	private String[] leftArgList = null;

	private String rightLiteral = null;
	private String rightVarName = null;
	private String rightPropName = null;
	private String[] rightArgList = null;

	/**
	 * Kept as a plain int starting at 0; this class defines no symbol for it.
	 */
	private int op = 0;
	/**
	 * Null until setCondition is called, so getCondition returns null for a node with no condition
	 * attached.
	 */
	private OdiTemplateConditionNode conditionNode = null;

	public OdiTemplateIfNode() {
		// Subclass constructors run after this one and replace the IF type with their own.
		setNodeType(OdiTemplateNode.IF);
	}

	@Override
	public ArrayList<OdiTemplateNode> getChildren() {
		// Returns the inherited children list itself, typed as ArrayList, so changes made through
		// it change the node.
		return children;
	}

	public void setCondition(OdiTemplateConditionNode node) {
		this.conditionNode = node;
	}

	public OdiTemplateConditionNode getCondition() {
		return this.conditionNode;
	}

	public void setLeftLiteral(String leftLiteral) {
		this.leftLiteral = leftLiteral;
	}

	public String getLeftLiteral() {
		return leftLiteral;
	}

	public void setLeftVarName(String leftVarName) {
		this.leftVarName = leftVarName;
	}

	public String getLeftVarName() {
		return leftVarName;
	}

	public void setLeftPropName(String leftPropName) {
		this.leftPropName = leftPropName;
	}

	public String getLeftPropName() {
		return leftPropName;
	}

	public void setLeftArgList(String[] leftArgList) {
		this.leftArgList = leftArgList;
	}

	public String[] getLeftArgList() {
		return leftArgList;
	}

	public void setRightLiteral(String rightLiteral) {
		this.rightLiteral = rightLiteral;
	}

	public String getRightLiteral() {
		return rightLiteral;
	}

	public void setRightVarName(String rightVarName) {
		this.rightVarName = rightVarName;
	}

	public String getRightVarName() {
		return rightVarName;
	}

	public void setRightPropName(String rightPropName) {
		this.rightPropName = rightPropName;
	}

	public String getRightPropName() {
		return rightPropName;
	}

	public void setRightArgList(String[] rightArgList) {
		this.rightArgList = rightArgList;
	}

	public String[] getRightArgList() {
		return rightArgList;
	}

	public void setOp(int op) {
		this.op = op;
	}

	public int getOp() {
		return op;
	}

	@Override
	public void accept(OdiTemplateNodeVisitor expressionVisitor) {
		expressionVisitor.visit(this);
	}
}
