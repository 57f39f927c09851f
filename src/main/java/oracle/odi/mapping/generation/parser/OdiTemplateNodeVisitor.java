/*
 * Visitor over the template parse tree with one overload per node class; the shown nodes implement
 * accept as visit(this), so the chosen overload matches the node's concrete class without type
 * checks.
 */
package oracle.odi.mapping.generation.parser;

/**
 * Visitor interface to Template parse tree
 * 
 */
public interface OdiTemplateNodeVisitor {

    public void visit(OdiTemplateRootNode node);

    public void visit(OdiTemplateTextNode node);

    public void visit(OdiTemplateIfNode node);

    public void visit(OdiTemplateVarNode node);

    public void visit(OdiTemplateElsifNode node);

    public void visit(OdiTemplateElseNode node);

    public void visit(OdiTemplateForNode node);
    
    public void visit(OdiTemplateConditionNode node);

    public void visit(OdiTemplateComparisonNode node);
    
    public void visit(OdiTemplateIncludeNode node);
    
    public void visit(OdiTemplateListNode node);
    
    public void visit(OdiTemplateTemplateNode node);
    
}
