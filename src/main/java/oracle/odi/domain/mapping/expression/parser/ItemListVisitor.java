/*
 * Callback that receives an ExpressionListNode through visit.
 */
package oracle.odi.domain.mapping.expression.parser;

import oracle.odi.domain.mapping.expression.parser.tree.ExpressionListNode;

public interface ItemListVisitor {
  void visit(ExpressionListNode itemListNode);
}
