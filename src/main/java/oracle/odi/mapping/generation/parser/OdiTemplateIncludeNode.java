/*
 * A template parse-tree node naming a subtemplate to include. The deparser writes it back as an
 * include declaration built from that name.
 */
package oracle.odi.mapping.generation.parser;

import java.util.ArrayList;

public class OdiTemplateIncludeNode extends OdiTemplateNode {

	private String subtemplateName = null;

	public OdiTemplateIncludeNode() {
		setNodeType(OdiTemplateNode.INCLUDE);
	}

	@Override
	public ArrayList<OdiTemplateNode> getChildren() {
		return children;
	}

	public void setSubtemplateName(String subtemplate) {
		this.subtemplateName = subtemplate;
	}

	public String getSubtemplateName() {
		return subtemplateName;
	}

	@Override
	public void accept(OdiTemplateNodeVisitor expressionVisitor) {
		expressionVisitor.visit(this);
	}
}
