package oracle.odi.domain.mapping.expression.parser.tree;

import java.util.ArrayList;
import java.util.List;

import oracle.odi.domain.mapping.expression.parser.ExpressionParseException;

/**
 * FreeFormExpressions are the collection point for all expression nodes. Other nodes in the expression are stored
 * in whatever order they are encountered as they get parsed.  Sub-expressions are stored as sub-FreeFormExpressions.
 */
public class FreeFormExpression extends ExpressionNode {
    /**
     * Shared by every dump in the process, so nested dump calls indent by nesting depth. Each
     * incIndent must be paired with a decIndent.
     */
    private static String mCurrentDumpIndent = "";

    // Each "chunk" of text
    private ArrayList<ExpressionNode> mNodes = new ArrayList<ExpressionNode>();

    // In the parsing phase, all nodes are parsed and added to the expressions
    // list.  This relationship will be added to.
    private ExpressionNode mParentNode = null;
    /**
     * Set through setIsPartOfWhitespace, which also pushes the value down to all children.
     */
    private boolean partOfWhitespace = false;

    /*
     * Indicates that this node is the root of a subtree that is in a different set of quotes than the previous
     * expression node (in the sense of single quotes vs. double quotes)
     */
    private boolean mIsQuotedSubtree = false;

    /**
     * Starts empty, with no parent. Children are attached with addNode or addAllNodes.
     */
    public FreeFormExpression() {
        super();
    }

    /**
     * Deep copy: each child is cloned and re-parented to this copy. The copy itself has no parent,
     * so the caller must attach it.
     */
    protected FreeFormExpression(FreeFormExpression node) {
        // Resets the shared dump indent for every dump in progress, not just for this instance.
        mCurrentDumpIndent = "";
        mNodes = new ArrayList<ExpressionNode>();

        for(ExpressionNode childNode : node.mNodes) {
            ExpressionNode clonedChildNode = childNode.cloneTree();
            clonedChildNode.setParentNode(this);

            mNodes.add(clonedChildNode);
        }

        mParentNode = null;
        partOfWhitespace = node.partOfWhitespace;
        mIsQuotedSubtree = node.mIsQuotedSubtree;
    }

    public ExpressionNode cloneTree() {
        return new FreeFormExpression(this);
    }

    public void accept(ExpressionVisitor expressionVisitor) {
        expressionVisitor.visit(this);
    }

    /**
     * Returns all of the contained nodes in a list for checking and fixing.
     * Modifying the list will not affect this FreeFormExpression. CAREFUL!
     */
    public List<ExpressionNode> getNodes() {
        // Shallow copy: adding or removing entries does not change this expression, but the
        // returned nodes are the same objects as the children.
        return (List<ExpressionNode>) mNodes.clone();
    }

    /**
     * Add a node to end of the list.
     */
    public void addNode(ExpressionNode expressionNode) {
        // The node becomes a child here, so its parent pointer is changed even if another node
        // still lists it.
        mNodes.add(expressionNode);
        expressionNode.setParentNode(this);
    }

    public void removeNode(ExpressionNode node) {
        // Removes only the first equal entry and does nothing if the node is absent. The removed
        // node's parent pointer is left as it was.
        mNodes.remove(node);
    }

    public void addAllNodes(FreeFormExpression ffExpr) {
        // Works on a snapshot, so passing this expression itself does not loop. The source still
        // lists the moved nodes.
        List<ExpressionNode> nodes = ffExpr.getNodes();

        mNodes.addAll(nodes);

        for ( ExpressionNode child : nodes ) {
            child.setParentNode(this);
        }
    }

    public String dump() {
        StringBuffer resultBuffer = new StringBuffer();
        dump(resultBuffer);

        return resultBuffer.toString();
    }

    public void dump(StringBuffer resultBuffer) {
        // Writes this node at the current depth, then writes its children one tab deeper.
        resultBuffer.append(getIndent()+"FreeFormExpression:\n");

        incIndent();
        for (ExpressionNode node : mNodes) {
            node.dump(resultBuffer);
        }

        decIndent();
    }

    public static void appendIndent(StringBuffer buffer) {
        buffer.append(mCurrentDumpIndent);
    }
    public static String getIndent() {
        return mCurrentDumpIndent;
    }

    public static void incIndent() {
        mCurrentDumpIndent = mCurrentDumpIndent + "\t";
    }
    public static void decIndent() {
        // Guarded so that an extra decIndent leaves the indent empty instead of failing on
        // substring.
        if (mCurrentDumpIndent.length() > 0 ) {
            mCurrentDumpIndent = mCurrentDumpIndent.substring(0, mCurrentDumpIndent.length()-1);
        }
    }

    @Override
    public String getNodeType() {
        return "FREE_FORM_EXPRESION";
    }

    @Override
    public List<ExpressionNode> getChildren() {
        // Returns the live list, so callers can change this expression's children directly.
        return mNodes;
    }

    @Override
    public ExpressionNode getParentNode() {
        return mParentNode;
    }

    @Override
    public void setParentNode(ExpressionNode parentNode) {
        mParentNode = parentNode;
    }

    @Override
    public void replaceChildNode(ExpressionNode oldNode, ExpressionNode newNode) throws ExpressionParseException {
        // Found with equals, so the first equal child is the one replaced.
        int oldIndex = mNodes.indexOf(oldNode);
        if ( oldIndex < 0 ) {
            throw new ExpressionParseException("Attempt to replace a FreeFormExpression child node that does not exist: "+ oldNode.getNodeType()+ ", "+ newNode.getNodeType());
        }

        mNodes.remove(oldIndex);
        mNodes.add(oldIndex, newNode);
        // The new node takes the old node's recorded parent, not this expression.
        newNode.setParentNode(oldNode.getParentNode());
    }

    @Override
    public void insertChildNodeBefore(ExpressionNode existingChildNode, ExpressionNode newChildNode) throws ExpressionParseException {
        int oldIndex = mNodes.indexOf(existingChildNode);
        if ( oldIndex < 0 ) {
            throw new ExpressionParseException("Attempt to insert a FreeFormExpression child before a non-existent child node: "+ existingChildNode.getNodeType()+ ", "+ newChildNode.getNodeType());
        }

        // Putting the node at the existing child's index moves that child and everything after it
        // one place right.
        mNodes.add(oldIndex, newChildNode);
        newChildNode.setParentNode(this);
    }

    @Override
    public void removeChildNode(ExpressionNode node) throws ExpressionParseException {
        // Unlike the other node types, removing an absent node here is not an error.
        mNodes.remove(node);
    }

    /**
     * Removes whitespace nodes from the tree, recursing into the child nodes
     */
    public static ExpressionNode trimWhitespaceNodes(ExpressionNode tree ) throws ExpressionParseException {
        // Leaf nodes return null children and are returned unchanged.
        if (tree.getChildren() == null) {
            return tree;
        }

        List<ExpressionNode> childNodes = new ArrayList<ExpressionNode>();
        // Iterates over a copy, because removeChildNode changes the tree's live child list.
        childNodes.addAll(tree.getChildren());
        List<ExpressionNode> whiteSpaceNodeList = new ArrayList<ExpressionNode>();
        for (ExpressionNode node : childNodes) {
            if (node.isPartOfWhitespace()) {
                tree.removeChildNode(node);
            }
            // Recurses into every child, including ones just removed.
            trimWhitespaceNodes(node);
        }

        // Remove the whitespace nodes
        for (ExpressionNode whiteSpaceNode : whiteSpaceNodeList) {
            tree.removeChildNode(whiteSpaceNode);
        }

        return tree;

    }

    public boolean isPartOfWhitespace() {
        return partOfWhitespace;
    }

    public void setIsPartOfWhitespace(boolean partOfWhitespace) {
        this.partOfWhitespace = partOfWhitespace;

        // Should also propagate the whitespace setting down the tree, in case this node
        // is the root of a whitespace sub-tree
        for (ExpressionNode childNode : getChildren()) {
            // getChildren is never null here, so the loop always runs over the current children.
            childNode.setIsPartOfWhitespace(partOfWhitespace);
        }
    }

    @Override
    public String getText() {
        StringBuilder sb = new StringBuilder();
        for(ExpressionNode childNode : mNodes) {
            // The text is the children's text joined with no separator. No children give "".
            sb.append(childNode.getText());
        }

        return sb.toString();
    }

    @Override
    public List<ExpressionNode> getOrderedNodeList(){
        List<ExpressionNode> result = new ArrayList<ExpressionNode>();

        for(ExpressionNode childNode : mNodes) {
            // Flattens the children depth-first, in order, down to leaf nodes.
            result.addAll(childNode.getOrderedNodeList());
        }

        return result;
    }

    public void setIsQuotedSubtree(boolean value) {
        mIsQuotedSubtree = value;
    }

    @Override
    public boolean isQuotedSubtree() {
        return mIsQuotedSubtree;
    }
}
