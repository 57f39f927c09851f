/*
 * Reads the primary key of a table by running the technology's select through the inherited key
 * reverser, which builds the key as an SnpsRDBPK.
 */
package com.torrorix.rdb.model.factories.pk;

import com.torrorix.rdb.model.SnpsRDBPK;
import com.torrorix.rdb.model.SnpsRDBKey;
import com.torrorix.rdb.model.SnpsRDBTable;
import com.torrorix.rdb.model.factories.ISnpsRDBPKReverser;
import com.torrorix.rdb.model.factories.SnpsRDBKeyReverserWithSelect;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Reads the primary key of a table with the select given by the technology.
 */
public class SnpsRDBPKReverserWithSelect extends SnpsRDBKeyReverserWithSelect implements ISnpsRDBPKReverser
{
    public SnpsRDBPKReverserWithSelect(String pSelect)
    {
        super(pSelect);
    }

    public void reversePK(Connection pConnection, String pCatalog, String pSchema, SnpsRDBTable pTable) throws SQLException
    {
        // Only the schema and the table reach the inherited reverser; the catalog is not used.
        reverseKeys(pConnection, pSchema, pTable);
    }

    /**
     * Overrides the key factory so the keys made for this reverser are primary keys.
     */
    @Override
    protected SnpsRDBKey createKey(String pKeyName, SnpsRDBTable pTable)
    {
        return new SnpsRDBPK(pKeyName, pTable);
    }
}
