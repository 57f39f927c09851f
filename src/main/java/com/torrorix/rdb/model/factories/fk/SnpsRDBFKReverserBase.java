package com.torrorix.rdb.model.factories.fk;

import com.torrorix.rdb.model.SnpsRDBColumn;
import com.torrorix.rdb.model.SnpsRDBFK;
import com.torrorix.rdb.model.SnpsRDBModel;
import com.torrorix.rdb.model.SnpsRDBTable;
import com.torrorix.rdb.model.factories.ISnpsRDBFKReverser;
import com.torrorix.rdb.model.factories.ISnpsRDBTableReverser;

import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the foreign keys of a table from rows of foreign key columns. A foreign key that
 * references a table outside of the model is kept only when such tables are processed: the
 * referenced table is then reversed and added to the model.
 */
public abstract class SnpsRDBFKReverserBase implements ISnpsRDBFKReverser
{
    private ISnpsRDBTableReverser mTableReverser;
    private boolean mProcessTablesOutsideOfModel;

    protected SnpsRDBFKReverserBase(ISnpsRDBTableReverser pTableReverser, boolean pProcessTablesOutsideOfModel)
    {
        mTableReverser = pTableReverser;
        mProcessTablesOutsideOfModel = pProcessTablesOutsideOfModel;
    }

    /**
     * Adds the foreign keys of the rows, each row giving, in this order, the foreign key name, the
     * column, the referenced table and the referenced column; the columns of a key come in order.
     */
    protected void addFKs(SnpsRDBModel pModel, SnpsRDBTable pTable, List<String[]> pRows) throws SQLException
    {
        // The map gathers the rows of one key under its name. Being linked, it keeps the keys in
        // the order their first row came, and the table receives them in that order.
        Map<String, SnpsRDBFK> fks = new LinkedHashMap<String, SnpsRDBFK>();
        for (String[] row : pRows)
        {
            String fkName = row[0];
            SnpsRDBColumn col = pTable.getColumn(row[1]);
            String refTableName = row[2];
            // A row whose column the table lacks is dropped alone, so a key can end up with fewer
            // columns than in the database. An unknown referenced table drops every row of the
            // key, since its rows all name the same table.
            if (col == null || !knowsTable(pModel, refTableName))
            {
                continue;
            }
            // The first row of a key creates it; each later row with the same name adds one column
            // pair.
            SnpsRDBFK fk = fks.get(fkName);
            if (fk == null)
            {
                fk = new SnpsRDBFK(fkName, pTable, refTableName);
                fks.put(fkName, fk);
            }
            fk.addColumn(col, row[3]);
        }
        for (SnpsRDBFK fk : fks.values())
        {
            pTable.addKey(fk);
        }
    }

    /**
     * Tells whether the table is, or can be made, part of the model. Reversing an outside table
     * adds it to the model, so later rows naming it find it there and do not reverse it again.
     */
    private boolean knowsTable(SnpsRDBModel pModel, String pTableName) throws SQLException
    {
        if (pModel.getTable(pTableName) != null)
        {
            return true;
        }
        if (!mProcessTablesOutsideOfModel)
        {
            return false;
        }
        // The referenced table is looked up in the catalog and schema of the model, not in any
        // other schema.
        SnpsRDBTable table = mTableReverser.reverseTable(pModel.getCatalog(), pModel.getSchema(), pTableName);
        if (table == null)
        {
            return false;
        }
        // The table joins the model here, before the key that references it is added to pTable.
        pModel.addTable(table);
        return true;
    }
}
