package oracle.odi.domain.mapping.expression.parser.tree;

/**
 * Interface for working with Expression nodes.
 * 
 */
public interface ExpressionVisitor {
    /**
     * Method to handle FreeFormExpression instances
     * @param freeFormExpression the ExpressionNode instance to be handled
     */
    public void visit(FreeFormExpression freeFormExpression);

    
    /**
     * Method to handle FunctionNode instances. Interpretation 
     * is left to the implementing class. Requires an ExpressionVisitor
     * instance to be passed to accept. This method should implement the
     * visitor-handling logic.
     * 
     * @param functionNode The class upon which the visitor is operating.
     */
    public void visit(FunctionNode functionNode);
    
    /**
     * Method to handle ColumnNode instances. Interpretation 
     * is left to the implementing class. Requires an ExpressionVisitor
     * instance to be passed to accept. This method should implement the
     * visitor-handling logic.
     * 
     * @param columnNode node to visit
     */
    public void visit(ColumnNode columnNode);
    
    /**
     * Method to handle ObjectRefNode instances. Interpretation 
     * is left to the implementing class. Requires an ExpressionVisitor
     * instance to be passed to accept. This method should implement the
     * visitor-handling logic.
     * 
     * @param objectRefNode node to visit
     */
    public void visit(ObjectRefNode objectRefNode);
    
    /**
     * Method to handle StringNode instances. Interpretation 
     * is left to the implementing class. Requires an ExpressionVisitor
     * instance to be passed to accept. This method should implement the
     * visitor-handling logic.
     * 
     * @param stringNode node to visit
     */
    public void visit(StringNode stringNode);
    
    /**
     * Method to handle ExpressionListNode instances. Interpretation 
     * is left to the implementing class. Requires an ExpressionVisitor
     * instance to be passed to accept. This method should implement the
     * visitor-handling logic.
     * 
     * @param expressionListNode node to visit
     */
    public void visit(ExpressionListNode expressionListNode);
}
