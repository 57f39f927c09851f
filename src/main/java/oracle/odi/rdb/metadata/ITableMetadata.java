package oracle.odi.rdb.metadata;

/**
 * TableMetadata. A placeholder for the table metadata structure.
 * It essentially corresponds to the <code>IXmlEntityMetadata</code>.
 * Though <code>ITableMetadata</code> can be use for better clarity and type checking.
 * @see IXmlEntityMetadata
 */
public interface ITableMetadata extends IXmlEntityMetadata {
}
