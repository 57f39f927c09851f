/*
 * Reads the indexes of a table by running the technology's select through the inherited key
 * reverser, which builds each key as an SnpsRDBIndex.
 */
package com.torrorix.rdb.model.factories.index;

import com.torrorix.rdb.model.SnpsRDBIndex;
import com.torrorix.rdb.model.SnpsRDBKey;
import com.torrorix.rdb.model.SnpsRDBTable;
import com.torrorix.rdb.model.factories.ISnpsRDBIndexReverser;
import com.torrorix.rdb.model.factories.SnpsRDBKeyReverserWithSelect;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Reads the indexes of a table with the select given by the technology.
 */
public class SnpsRDBIndexReverserWithSelect extends SnpsRDBKeyReverserWithSelect implements ISnpsRDBIndexReverser
{
    public SnpsRDBIndexReverserWithSelect(String pSelect)
    {
        super(pSelect);
    }

    public void reverseIndex(Connection pConnection, String pCatalog, String pSchema, SnpsRDBTable pTable) throws SQLException
    {
        // Only the schema and the table reach the inherited reverser; the catalog is not used.
        reverseKeys(pConnection, pSchema, pTable);
    }

    /**
     * Overrides the key factory so the keys made for this reverser are indexes.
     */
    @Override
    protected SnpsRDBKey createKey(String pKeyName, SnpsRDBTable pTable)
    {
        return new SnpsRDBIndex(pKeyName, pTable);
    }
}
