package oracle.odi.domain.mapping.expression.parser.tree;

import java.util.ArrayList;
import java.util.List;

import oracle.odi.domain.mapping.expression.parser.ExpressionParseException;
import oracle.odi.domain.mapping.expression.parser.ItemListVisitor;
import oracle.odi.domain.mapping.expression.parser.Token;

/**
 * Used to format a list of expressions (e.g. parameters to a function) where
 * the expressions are separated by commas.
 * 
 */
public class ExpressionListNode extends ExpressionNode implements ItemListNode {

	private ArrayList<ExpressionNode> mExpressions = new ArrayList<ExpressionNode>();
	private ExpressionNode mParentNode = null;
	private Token lastToken = null;

	/**
	 * Creates an empty list.
	 */
	public ExpressionListNode() {
	}

	/**
	 * Construct based on the list provided.
	 * 
	 * @param expressions
	 *            parameters.
	 */
	public ExpressionListNode(List<ExpressionNode> expressions) {
		for (ExpressionNode exprNode : expressions) {
			exprNode.setParentNode(this);
		}
		mExpressions.addAll(expressions);
	}
	
	/**
	 * Clone constructor
	 * @param node Node to clone
	 */
	protected ExpressionListNode(ExpressionListNode node) {
		mExpressions = new ArrayList<ExpressionNode>();
		for (ExpressionNode listNode : node.mExpressions) {
			ExpressionNode clonedListNode = listNode.cloneTree();
			clonedListNode.setParentNode(this);
			mExpressions.add(clonedListNode);
		}
		mParentNode = node.getParentNode();
		lastToken = null;
	}

	/* (non-Javadoc)
	 * @see oracle.odi.domain.mapping.expression.parser.tree.ExpressionNode#cloneTree()
	 */
	public ExpressionNode cloneTree() {
		return new ExpressionListNode(this);
	}
	
	/**
	 * Get the list of expressions represented by this node.
	 * 
	 * @return a copy of the list of expressions.
	 */
	public List<ExpressionNode> getExpressions() {
		// Shallow copy: the list is new but the nodes are shared, so changing a node still changes
		// this tree.
		return (List<ExpressionNode>) mExpressions.clone();
	}

	/**
	 * 
	 * @return the number of expressions in this list.
	 */
	public int getExpressionCount() {
		return mExpressions.size();
	}

	/**
	 * Add the given expressions to the list represented by this node.
	 * 
	 * @param list
	 *            the expressions to add.
	 */
	public void setExpressions(List<ExpressionNode> list) {
		for (ExpressionNode exprNode : list) {
			exprNode.setParentNode(this);
		}
		mExpressions.addAll(list);
	}

	@Override
	public void replaceChildNode(ExpressionNode oldNode, ExpressionNode newNode)
			throws ExpressionParseException {

		int oldIndex = mExpressions.indexOf(oldNode);

		if (oldIndex < 0) {
			throw new ExpressionParseException(
					"Attempt to replace a ExpressionListNode child node that does not exist: "
							+ oldNode.getNodeType() + ", "
							+ newNode.getNodeType());
		}

		mExpressions.remove(oldIndex);
		mExpressions.add(oldIndex, newNode);

		// The new node takes the old node's recorded parent, which is this list only if the old
		// node's parent was set correctly.
		newNode.setParentNode(oldNode.getParentNode());
	}

	@Override
	public void insertChildNodeBefore(ExpressionNode existingChildNode,
			ExpressionNode newChildNode) throws ExpressionParseException {
		int oldIndex = mExpressions.indexOf(existingChildNode);

		if (oldIndex < 0) {
			throw new ExpressionParseException(
					"Attempt to insert a ExpressionListNode child node before a non-existint child node: "
							+ existingChildNode.getNodeType()
							+ ", "
							+ newChildNode.getNodeType());
		}

		newChildNode.setParentNode(this);
		mExpressions.add(oldIndex, newChildNode);
	}

	/**
	 * A node that is not present is ignored silently, and its parent link is left unchanged.
	 */
	public void removeChildNode(ExpressionNode node) {
		mExpressions.remove(node);
	}

	/**
	 * Call through to the visitor
	 * 
	 * @param itemListVisitor
	 *            the visitor to invoke
	 */
	public void accept(ItemListVisitor itemListVisitor) {
		itemListVisitor.visit(this);
	}

	/**
	 * Formats this list as a string. Output has the following format:
	 * expr1,expr2,...,exprN.
	 * 
	 * @return the formatted parameter list.
	 */
	public String getText() {
		StringBuffer out = new StringBuffer();

		boolean first = true;

		for (ExpressionNode node : mExpressions) {

			if (first) {
				first = false;
			} else {
				out.append(",");
			}

			out.append(node.getText());
		}

		return out.toString();
	}

	public String toString() {
		return getText();
	}

	@Override
	public void accept(ExpressionVisitor expressionVisitor) {

		if (mExpressions != null) {
			boolean first = true;
			for (ExpressionNode exprNode : mExpressions) {
				// To preserve white space, don't use a combined getText here
				// instead call accept on the string node
				if (first) {
					first = false;
				} else {
					new StringNode(",").accept(expressionVisitor);
				}
				exprNode.accept(expressionVisitor);
			}
		}
	}

	/**
	 * Indicates the type of sub-node, used to store serialized trees.
	 * 
	 * @return the node type
	 */
	public String getNodeType() {
		return ExpressionNode.LIST_NODE;
	}

	/**
	 * Returns the live list; trim in ExpressionNode removes elements through it directly.
	 */
	public List<ExpressionNode> getChildren() {
		return mExpressions;
	}

	public ExpressionNode getParentNode() {
		return mParentNode;
	}

	/**
	 * Set the parent of this node in the AST.
	 * 
	 * @param parentNode
	 *            the parent of this node
	 */
	public void setParentNode(ExpressionNode parentNode) {
		this.mParentNode = parentNode;
	}

	public void dump(StringBuffer resultBuffer) {
		// dump child subnodes, if any
		if (mExpressions != null) {
			for (ExpressionNode exprNode : mExpressions) {
				exprNode.dump(resultBuffer);
			}
		}
	}


	/* The ExpressionListNode does not capture 'loose' whitespace, and doesn't care about any
	 * that it holds in child expressions. 
	 */  
	public boolean isPartOfWhitespace() {
		return false;
	}
	
	/* The ExpressionListNode does not capture 'loose' whitespace, and doesn't care 
	 * to do anything in this method.  
	 */
	public void setIsPartOfWhitespace(boolean partOfWhitespace) {
	}
	
	/**
	 * Null tokens and tokens of kind 0 are ignored, so the previous last token is kept.
	 */
	public void setLastToken(Token token) {
		if (token != null && token.kind != 0) {
			lastToken = token;
		}
	}
	
	public Token getLastToken() {
		return lastToken;
	}
	
	public List<ExpressionNode> getOrderedNodeList() {

		List<ExpressionNode> result = new ArrayList<ExpressionNode>();

		for (ExpressionNode expr : mExpressions) {
			result.addAll(expr.getOrderedNodeList());
		}
		
		return result;
	}
	
}
