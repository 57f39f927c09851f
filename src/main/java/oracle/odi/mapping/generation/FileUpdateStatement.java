/*
 * Update statement for file targets: adds a JDBC metadata string to SqlUpdateStatement, and the
 * annotations bind it to the FileUpdateStatement KM template with TARGET, QUERY and UPDATE as
 * substitution variables.
 */
package oracle.odi.mapping.generation;

import java.util.ArrayList;

@AbstractSyntaxTree.ASTClass
@AbstractSyntaxTree.KMTemplate(name="FileUpdateStatement")
@AbstractSyntaxTree.SubstitutionVariables({
  @AbstractSyntaxTree.SubstitutionVariable(name="TARGET", type=Table.class),
  @AbstractSyntaxTree.SubstitutionVariable(name="QUERY", type=SqlQuery.class),
  @AbstractSyntaxTree.SubstitutionVariable(name="UPDATE", type=SqlUpdateStatement.class)
})
public class FileUpdateStatement extends SqlUpdateStatement
{
    // Defaults to the empty string, so the getter returns null only after an explicit null is set.
    private String mJDBCMetadata        = "";

    public FileUpdateStatement(Table table, ArrayList<Column> columnList, SqlQuery query)
    {
        super(table, columnList, query);
    }
    
    public FileUpdateStatement()
    {
    }

    /**
     * @return Returns the JDBC Metadata.
     */
    public String getJDBCMetadata()
    {
        return mJDBCMetadata;
    }

    /**
     * @param pJDBCMetadata The JDBC Metadata to set.
     */
    public void setJDBCMetadata(String pJDBCMetadata)
    {
        mJDBCMetadata = pJDBCMetadata;
    }

}
