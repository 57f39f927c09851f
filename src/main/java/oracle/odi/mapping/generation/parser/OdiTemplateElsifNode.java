/*
 * An elsif node is an if node whose constructor then replaces the IF type with ELSIF.
 */
package oracle.odi.mapping.generation.parser;

public class OdiTemplateElsifNode extends OdiTemplateIfNode {

	public OdiTemplateElsifNode() {
		setNodeType(OdiTemplateNode.ELSIF);
	}
	
	@Override
    public void accept(
    	OdiTemplateNodeVisitor expressionVisitor) 
	{
        expressionVisitor.visit(this);
    }
	
}
