/*
 * A template parse-tree node for a loop. It holds a loop variable name, a property name with an
 * argument array, a list of template variables and a separator string.
 */
package oracle.odi.mapping.generation.parser;

import java.util.ArrayList;

public class OdiTemplateForNode extends OdiTemplateNode {

	private String varName;
	private String propName;
	/**
	 * Stays null until setArgList is called; the array is stored as given, not copied.
	 */
	private String[] argList;
	private ArrayList<OdiTemplateVariable> varList;
	private String separator;

	public OdiTemplateForNode() {
		setNodeType(OdiTemplateNode.FOR);
		// The variable list is created empty here, so addVar works on a new node, and getVarList
		// returns this same live list.
		varList = new ArrayList<OdiTemplateVariable>();
	}

	// Overriding this here just to give it a more specific return type
	@Override
	public ArrayList<OdiTemplateNode> getChildren() {
		return children;
	}

	public ArrayList<OdiTemplateVariable> getVarList() {
		return varList;
	}

	public void addVar(OdiTemplateVariable var) {
		this.varList.add(var);
	}

	public void setVarName(String varName) {
		this.varName = varName;
	}

	public String getVarName() {
		return varName;
	}

	public void setPropName(String propName) {
		this.propName = propName;
	}

	public String getPropName() {
		return propName;
	}

	public void setArgList(String[] argList) {
		this.argList = argList;
	}

	public String[] getArgList() {
		return argList;
	}

	public void setSeparator(String sep) {
		this.separator = sep;
	}

	public String getSeparator() {
		return separator;
	}

	@Override
    public void accept(
    	OdiTemplateNodeVisitor expressionVisitor) 
	{
        expressionVisitor.visit(this);
    }
	
}
