package oracle.odi.domain.mapping.expression.parser.tree;

/**
 * Interface for working with Expression nodes.
 * 
 */
public interface ExpressionVisitor {
    /**
     * Method to handle FreeFormExpression instances
     * @param rfetNode the ExpressionNode instance to be handled
     */
    public void visit(FreeFormExpression rfetNode);

    
    /**
     * Method to handle FunctionNode instances. Interpretation 
     * is left to the implementing class. Requires an ExpressionVisitor
     * instance to be passed to accept. This method should implement the
     * visitor-handling logic.
     * 
     * @param rfstNode The class upon which the visitor is operating.
     */
    public void visit(FunctionNode rfstNode);
    
    /**
     * Method to handle ColumnNode instances. Interpretation 
     * is left to the implementing class. Requires an ExpressionVisitor
     * instance to be passed to accept. This method should implement the
     * visitor-handling logic.
     * 
     * @param rcvn node to visit
     */
    public void visit(ColumnNode rcvn);
    
    /**
     * Method to handle ObjectRefNode instances. Interpretation 
     * is left to the implementing class. Requires an ExpressionVisitor
     * instance to be passed to accept. This method should implement the
     * visitor-handling logic.
     * 
     * @param ornn node to visit
     */
    public void visit(ObjectRefNode ornn);
    
    /**
     * Method to handle StringNode instances. Interpretation 
     * is left to the implementing class. Requires an ExpressionVisitor
     * instance to be passed to accept. This method should implement the
     * visitor-handling logic.
     * 
     * @param rvnn node to visit
     */
    public void visit(StringNode rvnn);
    
    /**
     * Method to handle ExpressionListNode instances. Interpretation 
     * is left to the implementing class. Requires an ExpressionVisitor
     * instance to be passed to accept. This method should implement the
     * visitor-handling logic.
     * 
     * @param renn node to visit
     */
    public void visit(ExpressionListNode renn);
}
