package com.torrorix.rdb.model.factories;

import com.torrorix.rdb.model.SnpsRDBModel;
import com.torrorix.rdb.model.SnpsRDBTable;

import java.sql.SQLException;

/**
 * Reads the foreign keys of a table of a model and adds them to the table.
 */
public interface ISnpsRDBFKReverser
{
    /**
     * Takes the model rather than a connection; the factory calls it only after every table has
     * been read.
     */
    public void reverseFK(SnpsRDBModel pModel, SnpsRDBTable pTable) throws SQLException;
}
