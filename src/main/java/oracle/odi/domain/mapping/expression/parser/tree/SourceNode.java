/*
 * Names a table or view source in a FROM clause, as an optional schema, a name and an optional
 * alias. It accepts a FromItemVisitor and prints itself for debugging.
 */
package oracle.odi.domain.mapping.expression.parser.tree;

/**
 * The table (or view) a column is selected from: an optional schema name, the table name and an
 * optional alias.
 */
public class SourceNode implements FromItemNode {
    private String mSchemaName;
    private String mName;
    private String mAlias;

    public SourceNode(String schemaName, String name) {
        mSchemaName = schemaName;
        mName = name;
    }

    /**
     * The copy keeps the alias as well as the schema and name.
     */
    public SourceNode cloneNode() {
        SourceNode node = new SourceNode(mSchemaName, mName);
        node.mAlias = mAlias;
        return node;
    }

    public String getSchemaName() {
        return mSchemaName;
    }

    public String getName() {
        return mName;
    }

    public void accept(FromItemVisitor fromItemVisitor) {
        fromItemVisitor.visit(this);
    }

    public void setAlias(String alias) {
        mAlias = alias;
    }

    public String getAlias() {
        return mAlias;
    }

    public void dump(StringBuffer resultBuffer) {
        // Prints the qualified name, followed by the alias when one is set.
        resultBuffer.append(FreeFormExpression.getIndent() + "SourceNode: " + toString() + (mAlias == null ? "" : " " + mAlias) + "\n");
    }

    @Override
    public String toString() {
        // Gives "schema.name", or just the name when no schema is set. The alias is left out.
        return mSchemaName == null ? mName : mSchemaName + "." + mName;
    }
}
