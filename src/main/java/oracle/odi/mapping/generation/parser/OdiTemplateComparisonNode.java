/*
 * A template parse-tree node for a comparison. Each side is held either as a literal or as a
 * template variable, and each side has its own negation flag; the node also holds an operator code
 * and a stored boolean result. The deparser writes the left side, then the symbol from
 * getOpString, then the right side, preferring the literal over the variable on each side.
 */
package oracle.odi.mapping.generation.parser;

import java.util.ArrayList;

public class OdiTemplateComparisonNode extends OdiTemplateNode {

	private String leftLiteral = null;
	private OdiTemplateVariable leftVar = null;
	private boolean leftIsNot = false;

	private String rightLiteral = null;
	private OdiTemplateVariable rightVar = null;
	private boolean rightIsNot = false;

	/**
	 * Stays 0 until setOp is called; getOpString turns codes 1 to 5 into symbols.
	 */
	private int op = 0;
	private boolean result = false;

	public OdiTemplateComparisonNode() {
		setNodeType(OdiTemplateNode.COMP);
	}

	// Overriding this here just to give it a more specific return type
	@Override
	public ArrayList<OdiTemplateNode> getChildren() {
		return children;
	}

	public void setLeftLiteral(String leftLiteral) {
		this.leftLiteral = leftLiteral;
	}

	public String getLeftLiteral() {
		return leftLiteral;
	}

	public void setLeftVar(OdiTemplateVariable leftVar) {
		this.leftVar = leftVar;
	}

	public OdiTemplateVariable getLeftVar() {
		return leftVar;
	}

	public void setRightLiteral(String rightLiteral) {
		this.rightLiteral = rightLiteral;
	}

	public String getRightLiteral() {
		return rightLiteral;
	}

	public void setRightVar(OdiTemplateVariable rightVar) {
		this.rightVar = rightVar;
	}

	public OdiTemplateVariable getRightVar() {
		return rightVar;
	}

	public void setLeftIsNot(boolean value) {
		leftIsNot = value;
	}

	public boolean isLeftNot() {
		return leftIsNot;
	}

	public void setRightIsNot(boolean value) {
		rightIsNot = value;
	}

	public boolean isRightNot() {
		return rightIsNot;
	}

	public void setOp(int op) {
		this.op = op;
	}

	public int getOp() {
		return op;
	}

	public void setResult(boolean result) {
		this.result = result;
	}

	public boolean getResult() {
		return result;
	}

	public String getOpString() {
		String result = "==";

		// Codes 1 to 5 map to "==", "!=", ">", "<" and "!"; 0 and any other code fall back to
		// "==", so an unset op prints as equality.
		switch (op) {
		case 1:
			result = "==";
			break;
		case 2:
			result = "!=";
			break;
		case 3:
			result = ">";
			break;
		case 4:
			result = "<";
			break;
		case 5:
			result = "!";
			break;
		default:
			break;
		}

		return result;
	}
	
	@Override
    public void accept(
    	OdiTemplateNodeVisitor expressionVisitor) 
	{
        // Calls the visitor overload for comparison nodes, so each visitor decides how a
        // comparison is handled.
        expressionVisitor.visit(this);
    }
}
