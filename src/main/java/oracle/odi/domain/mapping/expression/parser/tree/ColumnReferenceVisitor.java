/*
 * Visitor with one visit overload for each column reference kind: ColumnNode and ObjectRefNode.
 */
package oracle.odi.domain.mapping.expression.parser.tree;

public interface ColumnReferenceVisitor {

    public void visit(ColumnNode columnNode);
    
   public void visit(ObjectRefNode columnNode);
}
