/*
 * Pairs a table name with one column's metadata, building both from raw strings. The column's
 * type, length and scale checks therefore run in this constructor, and their exceptions pass
 * straight out of it.
 */
package oracle.odi.rdb.metadata.impl;

import oracle.odi.rdb.metadata.IColumnMetadata;
import oracle.odi.rdb.metadata.ICompositeMetadata;
import oracle.odi.rdb.metadata.ITableMetadata;
import oracle.odi.rdb.metadata.IXmlEntityMetadata;

/**
 * Support EntityType.COMPOSITE MetaData for supporting user interactions e.g.
 * in a common panel
 * 
 */
public class CompositeMetadata implements ICompositeMetadata {

    private IColumnMetadata mColumnMetadata;
    private ITableMetadata mTableMetadata;

    public CompositeMetadata(String pIdentifier, String pTableName,
                             String pColumnName, String pColDataType,
                             String pColLength, String pColScale) {
        mTableMetadata = new TableMetadata(pTableName);
        mColumnMetadata =
                new ColumnMetadata(pIdentifier, pColumnName, pColDataType, pColLength, pColScale);

    }

    /**
     * A composite has no name of its own; callers reach the table and column names through
     * getTableMetadata and getColumnMetadata.
     */
    @Override
    public String getName() {
        return null;
    }

    @Override
    public IXmlEntityMetadata.Type getType() {
        return IXmlEntityMetadata.Type.COMPOSITE;
    }

    @Override
    public IColumnMetadata getColumnMetadata() {
        return mColumnMetadata;
    }

    @Override
    public ITableMetadata getTableMetadata() {
        return mTableMetadata;
    }

}
