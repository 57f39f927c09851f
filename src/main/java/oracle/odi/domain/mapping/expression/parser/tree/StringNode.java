/*
 * Holds one run of literal text as a leaf in an expression tree, with its own parent link and
 * whitespace flag. getText and toString both return the stored value unchanged, and
 * getOrderedNodeList yields the node itself, so flattened node lists end in these leaves. Every
 * call that would edit children throws ExpressionParseException.
 */
package oracle.odi.domain.mapping.expression.parser.tree;

import java.util.ArrayList;
import java.util.List;

import oracle.odi.domain.mapping.expression.parser.ExpressionParseException;

public class StringNode extends ExpressionNode {
    private String mValue = null;

    // In the parsing phase, all nodes are parsed and added to the expressions
    // list.  This relationship will be added to.
    private ExpressionNode mParentNode = null;
    private boolean partOfWhitespace = false;

    public StringNode() {
        super();
    }

    public StringNode(String value) {
        mValue = value;
    }

    /**
     * The copy starts detached with a null parent; the container that receives it must set the
     * parent.
     */
    protected StringNode(StringNode node) {
        mValue = node.mValue;
        mParentNode = null;
        partOfWhitespace = node.partOfWhitespace;
    }

    public ExpressionNode cloneTree() {
        return new StringNode(this);
    }

    public void append(String text) {
        // Extends the stored text in place, so later getText calls return the combined value.
        mValue = mValue + text;
    }

    public String getStringValue() {
        return mValue;
    }

    public void accept(ExpressionVisitor expressionVisitor) {
        expressionVisitor.visit(this);
    }

    @Override
    public String toString() {
        return mValue;
    }

    public void dump(StringBuffer resultBuffer) {
        resultBuffer.append(FreeFormExpression.getIndent() + "StringNode: " + this.toString() + "\n");
    }

    public String getNodeType() {
        return "STRING";
    }

    public List<ExpressionNode> getChildren() {
        // A null child list marks this node as a leaf for tree walks.
        return null;
    }

    public ExpressionNode getParentNode() {
        return mParentNode;
    }

    public void setParentNode(ExpressionNode parentNode) {
        mParentNode = parentNode;
    }

    public void replaceChildNode(ExpressionNode oldNode, ExpressionNode newNode) throws ExpressionParseException {
        throw new ExpressionParseException("Attempt to replace child node of StringNode instance: "+ this.toString()+ ", "+ newNode.getNodeType());
    }

    @Override
    public void insertChildNodeBefore(ExpressionNode existingChildNode, ExpressionNode newChildNode) throws ExpressionParseException {
        throw new ExpressionParseException("Attempt to insert child node for StringNode instance: "+ this.toString()+ ", "+ newChildNode.getNodeType());
    }

    @Override
    public void removeChildNode(ExpressionNode node) throws ExpressionParseException {
        throw new ExpressionParseException("Attempt to remove child node from StringNode, which has no child nodes.  StringNode= "+ getStringValue() +", to be removed="+node.toString());
    }

    public boolean isPartOfWhitespace() {
        return partOfWhitespace;
    }

    public void setIsPartOfWhitespace(boolean partOfWhitespace) {
        // Unlike FreeFormExpression, there is nothing below this node to pass the flag on to.
        this.partOfWhitespace = partOfWhitespace;
    }

    @Override
    public String getText() {
        return mValue;
    }

    public void setValue(String value){
        mValue = value;
    }

    @Override
    public List<ExpressionNode> getOrderedNodeList(){
        List<ExpressionNode> result = new ArrayList<ExpressionNode>();
        // The list holds this node itself, not a copy, so callers reach the live leaf in the tree.
        result.add(this);
        return result;
    }
}
