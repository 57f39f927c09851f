package com.torrorix.adh.rdb.model.factory;

import com.torrorix.rdb.model.SnpsRDBModel;

import java.sql.JDBCType;
import java.sql.Types;

/**
 * The relational model of a repository model: the datastores of the model as tables of the
 * catalog and schema the model reaches in its reverse context.
 */
public class DwgModel extends SnpsRDBModel
{
    public DwgModel(String pCatalog, String pSchema)
    {
        super(pCatalog, pSchema);
    }

    /**
     * The JDBC type of a technology datatype code, OTHER when the code is no JDBC type name; the
     * repository side and the database side of a comparison both take their types from here.
     */
    public static int getDataType(String pDtCode)
    {
        // A null code gives Types.OTHER.
        if (pDtCode == null)
        {
            return Types.OTHER;
        }
        try
        {
            // Matched against the java.sql.JDBCType names ignoring case, e.g. "varchar" gives
            // Types.VARCHAR (12) and "VARCHAR2" gives OTHER.
            return JDBCType.valueOf(pDtCode.toUpperCase()).getVendorTypeNumber().intValue();
        }
        catch (IllegalArgumentException e)
        {
            return Types.OTHER;
        }
    }
}
