/*
 * Declares the operations shared by list-holding subtree nodes: dispatch to an ItemListVisitor,
 * and replacing or removing a direct child expression node.
 */
package oracle.odi.domain.mapping.expression.parser.tree;

import oracle.odi.domain.mapping.expression.parser.ExpressionParseException;
import oracle.odi.domain.mapping.expression.parser.ItemListVisitor;

// Base nodes for subtrees that contain lists
public interface ItemListNode {
    public void accept(ItemListVisitor itemListVisitor);

    public void replaceChildNode(ExpressionNode oldNode, ExpressionNode newNode) throws ExpressionParseException;

    public void removeChildNode(ExpressionNode node);

}
