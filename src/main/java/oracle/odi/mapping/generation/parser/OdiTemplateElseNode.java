/*
 * An else node is an if node whose constructor then replaces the IF type with ELSE.
 */
package oracle.odi.mapping.generation.parser;

public class OdiTemplateElseNode extends OdiTemplateIfNode {

	public OdiTemplateElseNode() {
		setNodeType(OdiTemplateNode.ELSE);
	}

	@Override
    public void accept(
    	OdiTemplateNodeVisitor expressionVisitor) 
	{
        expressionVisitor.visit(this);
    }
	
}
