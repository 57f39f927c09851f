/*
 * Lets a column reference pass itself to a ColumnReferenceVisitor for handling by node kind.
 */
package oracle.odi.domain.mapping.expression.parser.tree;

public interface ColumnReferenceNode {
    public void accept(ColumnReferenceVisitor visitor);
}
