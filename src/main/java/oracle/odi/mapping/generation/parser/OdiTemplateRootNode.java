/*
 * Top node of a parsed template tree; it has type ROOT and adds no state of its own.
 */
package oracle.odi.mapping.generation.parser;

/**
 * ODI Template Root node
 * 
 */
public class OdiTemplateRootNode extends OdiTemplateNode {

    public OdiTemplateRootNode() {
        super();
        setNodeType(OdiTemplateNode.ROOT);
    }

    public void accept(OdiTemplateNodeVisitor expressionVisitor) {
        expressionVisitor.visit(this);
    }
}
