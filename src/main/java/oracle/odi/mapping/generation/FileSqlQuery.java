package oracle.odi.mapping.generation;

import java.util.ArrayList;

/**
 * Internal class use for file system queries.
 * All class members are internal and are subject to change in future releases.
 */
public class FileSqlQuery extends SqlQuery
{
    private String mJDBCMetadata        = "";
    
    
    
    /**
     * @param templateUtils
     */
    public FileSqlQuery(TemplateUtils templateUtils)
    {
        super(templateUtils);
    }

    /**
     * @param templateUtils
     * @param select
     * @param alias
     * @param from
     */
    public FileSqlQuery(
            TemplateUtils templateUtils,
            ArrayList<ISelectItem> select,
            ArrayList<StringExpression> alias,
            ArrayList<FromClause> from)
    {
        super(templateUtils, select, alias, from );
    }

    /**
     * @param templateUtils
     * @param select
     * @param alias
     * @param from
     * @param where
     */
    public FileSqlQuery(
            TemplateUtils templateUtils,
            ArrayList<ISelectItem> select,
            ArrayList<StringExpression> alias,
            ArrayList<FromClause> from,
            ArrayList<ArrayExpression> where)
    {
        super(templateUtils, select, alias, from, where  );
    }

    /**
     * Copy constructor
     *  
     * @param pOtherQuery
     */
    public FileSqlQuery(FileSqlQuery pOtherQuery)
    {
        super( pOtherQuery );
        // The JDBC metadata is copied here, so clone keeps it.
        this.mJDBCMetadata = pOtherQuery.mJDBCMetadata;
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
       
    @Override
    public SqlQuery clone() {
        return new FileSqlQuery(this);
    }
    
    @Override
    public void copyFields(SqlQuery pQuery) {
        super.copyFields(pQuery);
        
        // The metadata is pushed from this query into the given query, which is the reverse of the
        // direction the name copyFields suggests, and this happens only when the target is also a
        // file query.
        if ( pQuery instanceof FileSqlQuery){
            internalCopyFields( (FileSqlQuery )pQuery);
        }
    }

    private final void internalCopyFields(FileSqlQuery toQuery) {
        toQuery.mJDBCMetadata = this.mJDBCMetadata;
    }
 
}
