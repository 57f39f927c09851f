package oracle.odi.domain.mapping.expression.parser.tree;

import java.util.List;

import oracle.odi.domain.mapping.expression.parser.ExpressionParseException;

/**
 * Representation of an expression element. This is an abstract class that
 * should never be used directly. See the child classes to determine the
 * proper nodes to use.
 *
 */
abstract public class ExpressionNode {
    public static final String FREE_FORM_EXPRESSION_NODE = "FREE_FORM_EXPRESION";
    public static final String COLUMN_NODE = "COLUMN";
    public static final String FUNCTION_NODE = "FUNCTION";
    public static final String LIST_NODE = "LIST";
    public static final String OBJECT_REF_NODE = "OBJECT_REF";
    public static final String STRING_NODE = "STRING";
    
    /**
     * Used to implement the Visitor Pattern
     * @param expressionVisitor instance of the ExpressionVisitor
     */
    abstract public void accept(ExpressionVisitor expressionVisitor);
    
    /*
     * for serialization (and subclass simple identification) 
     */
    abstract public String getNodeType();
    
    /**
     * Return a list of child nodes. Use with caution.
     */
    abstract public List<ExpressionNode> getChildren();
    
    /**
     * Get the parent node
     */
    abstract public ExpressionNode getParentNode();

    /**
     * Create a clone (copy) of this node.  Does not link to parent.
     * @return New node, cloned from this
     */
    public abstract ExpressionNode cloneTree();
    
    /**
     * Set the parent of the node in the AST
     * @param parentNode
     */
    abstract void setParentNode(ExpressionNode parentNode);
    
    /**
     * Override in subclass to allow for mutation
     */
    abstract public void replaceChildNode(ExpressionNode oldNode, ExpressionNode newNode) throws ExpressionParseException;
    
    /**
     * Override in subclass to allow for mutation
     */
    abstract public void insertChildNodeBefore(ExpressionNode existingChildNode, ExpressionNode newChildNode) throws ExpressionParseException;
    
    /**
     * Override in subclass to allow for mutation
     */
    abstract void removeChildNode(ExpressionNode nodeToBeRemoved) throws ExpressionParseException;
    
    /**
     * Return a list of nodes in order they appear in the text.  
     */
    abstract public List<ExpressionNode> getOrderedNodeList();
    
    /**
     * Write a dump of this node into the given buffer.
     */
    abstract public void dump(StringBuffer resultBuffer);
    
    abstract public boolean isPartOfWhitespace();
    
    abstract public void setIsPartOfWhitespace(boolean partOfWhitespace);
    
    /**
     * Override in subclas to return text for the node.  A function node 
     * will return the entire function text including arguments (recursive).
     */
    abstract public String getText();
    
    /**
     * Depth first search for the parent for specified input child node.
     * 
     * If the childNode is a direct child of the current node, 'this' will be
     * returned as the result. If the childNode is not the current node or a child
     * node, null will be returned.
     * 
     * @param childNode Child to find parent for
     */
    public ExpressionNode getParentInTree(ExpressionNode childNode) {
        List<ExpressionNode> children = getChildren();
        if (children == null) 
            return null;
        
        if (children.contains(childNode))
            return this;
        
        ExpressionNode result = null;
        
        for (ExpressionNode myChild : children) {
            result = myChild.getParentInTree(childNode);
            if (result != null)
                return result;
        }
        
        return null;
    }

    /**
     * Simply climb up tree until no parent exists.
     * @return the top-most ancestor, or this node if it has no parent
     */
    public ExpressionNode getTopLevelParentNode() {
        ExpressionNode parentNode = getParentNode();
        
        if ( parentNode == null)
                return this;
        
        return parentNode.getTopLevelParentNode();
    }


   /**
     * Indicates if an ancestor of this node is a string node that is inside quotes
     *   (single or double) and so will need 'special handling' if manipulations 
     *   occur on this node or its sub-ordinates.
     * 
     * @return true if an ancestor of this node is a quoted subtree.
     */
    public boolean isInsideReparsedQuotedString() {
        ExpressionNode parentNode = getParentNode();
        
        if ( parentNode == null)
            return false;
        
        if (parentNode.isQuotedSubtree())
                return true;
            
        return parentNode.isInsideReparsedQuotedString();
    }
    
    /**
     * Override in subclass to return whether this node
     *   (and everything below it) is a quoted string node. 
     * @return true if this node is a quoted subtree
     */
    public boolean isQuotedSubtree() {
        return false;
    }
    
    /**
     * Returns the total number of nodes removed from both ends: the left end is trimmed first,
     * then the right.
     */
    public int trim() {
       return trim(true) + trim(false);
    }
    
    /**
     * Removes blank string children from one end, repeating until a non-blank child is reached.
     * For non-string children it recurses first, then drops the child if it is a
     * FreeFormExpression left with no children. It stops at the first child it cannot remove, so
     * blanks in the middle are kept.
     */
    private int trim(boolean isFromLeft) {
        int numTrimmed = 0;
        
        while (getChildren() != null && getChildren().size() > 0) {
            int idx = isFromLeft ? 0 : getChildren().size() - 1;
            ExpressionNode childNode = getChildren().get(idx);
            
            if (childNode instanceof StringNode) {
                StringNode stringChildNode = (StringNode) childNode;
                String childNodeText = stringChildNode.getText();
                
                // A null text counts as blank and is removed.
                if (childNodeText == null || childNodeText.trim().length() == 0) {
                    getChildren().remove(idx);
                    numTrimmed++;
                    continue;
                }
            }
            else {
                // non-leaf node
                
                // Recurse 'down' the tree
                numTrimmed += childNode.trim(isFromLeft);
                
                // Try to remove child node if all of its children were removed
                if (childNode instanceof FreeFormExpression 
                          && childNode.getChildren().size() == 0) {
                    getChildren().remove(idx);
                    numTrimmed++;
                    continue;
                }
            }
            break;
       }        
       return numTrimmed;
    }
}
