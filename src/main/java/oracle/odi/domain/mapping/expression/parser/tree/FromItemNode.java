/*
 * Declares alias access and visitor dispatch for items that can appear in a from clause.
 */
package oracle.odi.domain.mapping.expression.parser.tree;

public interface FromItemNode {
    public void accept(FromItemVisitor fromItemVisitor);
    public void setAlias(String alias);
    public String getAlias();
}
