/*
 * Visitor callback for from-clause items, with SourceNode as its only visit target.
 */
package oracle.odi.domain.mapping.expression.parser.tree;

public interface FromItemVisitor {
    public void visit(SourceNode sourceNode);
}
