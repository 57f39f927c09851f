/*
 * Reads the alternate keys of a table by running the technology's select through the inherited key
 * reverser, which builds each key as an SnpsRDBAK.
 */
package com.torrorix.rdb.model.factories.ak;

import com.torrorix.rdb.model.SnpsRDBAK;
import com.torrorix.rdb.model.SnpsRDBKey;
import com.torrorix.rdb.model.SnpsRDBTable;
import com.torrorix.rdb.model.factories.ISnpsRDBAKReverser;
import com.torrorix.rdb.model.factories.SnpsRDBKeyReverserWithSelect;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Reads the alternate keys of a table with the select given by the technology.
 */
public class SnpsRDBAKReverserWithSelect extends SnpsRDBKeyReverserWithSelect implements ISnpsRDBAKReverser
{
    public SnpsRDBAKReverserWithSelect(String pSelect)
    {
        super(pSelect);
    }

    public void reverseAK(Connection pConnection, String pCatalog, String pSchema, SnpsRDBTable pTable) throws SQLException
    {
        // Only the schema and the table reach the inherited reverser; the catalog is not used.
        reverseKeys(pConnection, pSchema, pTable);
    }

    /**
     * Overrides the key factory so the keys made for this reverser are alternate keys.
     */
    @Override
    protected SnpsRDBKey createKey(String pKeyName, SnpsRDBTable pTable)
    {
        return new SnpsRDBAK(pKeyName, pTable);
    }
}
