package oracle.odi.rdb.metadata.impl;

import oracle.odi.rdb.metadata.ITableMetadata;
import oracle.odi.rdb.metadata.IXmlEntityMetadata;

/**
 * Table Metadata corresponds to Database SnpDataStore e.g. table or file. It is
 * useful to support COMPOSITE datastore descriptor to capture columns of each
 * datastore/resources.
 * 
 */
public class TableMetadata implements ITableMetadata {

    /**
     * Taken as given, with no check for null or blank.
     */
    private String mName;

    public TableMetadata(String pName) {
        mName = pName;
    }

    @Override
    public String getName() {
        return mName;
    }

    /**
     * Always TABLE, which sets it apart from the COLUMN and COMPOSITE entries.
     */
    @Override
    public IXmlEntityMetadata.Type getType() {

        return IXmlEntityMetadata.Type.TABLE;
    }

}
