package oracle.odi.rdb.metadata;

/** The composite contains the hierarchy of Table ( which contains list of columns).
 * 
 */
public interface ICompositeMetadata extends IXmlEntityMetadata {
    /**
     * Method is used to get the column metadata.
     * @return Column metadata
     */
    public IColumnMetadata getColumnMetadata();
    
    /**
     * Method is used to get the table (as parent) metadata.
     * @return Table metadata
     */
    public ITableMetadata getTableMetadata();
}
