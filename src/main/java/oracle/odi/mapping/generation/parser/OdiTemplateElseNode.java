package oracle.odi.mapping.generation.parser;

/**
 * Else node reuses the if node's fields under its own node type.
 */
public class OdiTemplateElseNode extends OdiTemplateIfNode {

	public OdiTemplateElseNode() {
		setNodeType(5);
	}

	@Override
    public void accept(
    	OdiTemplateNodeVisitor expressionVisitor) 
	{
        expressionVisitor.visit(this);
    }
	
}
