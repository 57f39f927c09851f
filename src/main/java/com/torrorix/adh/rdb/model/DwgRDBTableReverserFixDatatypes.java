package com.torrorix.adh.rdb.model;

import com.torrorix.adh.rdb.model.factory.DwgModel;
import com.torrorix.dwg.dbobj.SnpDt;
import com.torrorix.dwg.dbobj.SnpTechno;
import com.torrorix.rdb.model.SnpsRDBColumn;
import com.torrorix.rdb.model.SnpsRDBKey;
import com.torrorix.rdb.model.SnpsRDBTable;
import com.torrorix.rdb.model.factories.ISnpsRDBTableReverser;
import com.torrorix.rdb.model.factories.table.SnpsRDBTableReverserJDBC;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reads a table through a JDBC table reverser, then gives each column whose type is a datatype of
 * the technology the code and JDBC type the repository model uses for it (the same
 * for every technology: the datatype cache holds the technology's own datatypes), so that both models
 * compare on the same types.
 */
public class DwgRDBTableReverserFixDatatypes implements ISnpsRDBTableReverser
{
    private SnpsRDBTableReverserJDBC mReverser;
    private Map<String, SnpDt> mDataTypes;

    public DwgRDBTableReverserFixDatatypes(SnpsRDBTableReverserJDBC pReverser, Map<String, SnpDt> pDataTypes, SnpTechno pTechno)
    {
        mReverser = pReverser;
        mDataTypes = pDataTypes;
    }

    public SnpsRDBTable reverseTable(String pCatalog, String pSchema, String pTableName) throws SQLException
    {
        SnpsRDBTable table = mReverser.reverseTable(pCatalog, pSchema, pTableName);
        if (table == null)
        {
            return null;
        }
        // Iterates over a copy, because table.addColumn is called inside the loop.
        for (SnpsRDBColumn col : new ArrayList<SnpsRDBColumn>(table.getColumns()))
        {
            // The lookup is done on the upper-cased type name, whatever case the driver returns.
            String typeName = col.getTypeName() == null ? null : col.getTypeName().toUpperCase();
            // Columns with no type, or a type the technology does not have, are kept as read.
            if (typeName == null || !mDataTypes.containsKey(typeName))
            {
                continue;
            }
            // Name, length, scale, nullability and comment are kept. The type becomes the
            // upper-cased code, with the JDBC type the repository side gets for it.
            SnpsRDBColumn fixed = new SnpsRDBColumn(col.getColName(), DwgModel.getDataType(typeName), typeName, col.getLength(),
                    col.getScale(), col.isNullable());
            fixed.setComment(col.getComment());
            table.addColumn(fixed);
            // Keys hold column objects, so the new column takes the old one's place in each key,
            // at the same position.
            for (SnpsRDBKey key : table.getKeys())
            {
                List<SnpsRDBColumn> keyCols = key.getColumns();
                int i = keyCols.indexOf(col);
                if (i >= 0)
                {
                    keyCols.set(i, fixed);
                }
            }
        }
        return table;
    }
}
