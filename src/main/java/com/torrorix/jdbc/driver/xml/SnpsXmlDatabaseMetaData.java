package com.torrorix.jdbc.driver.xml;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;

/**
 * The metadata of an XML connection: the product and driver names of the XML driver, over the
 * metadata of the internal database that holds the data of the XML file.
 */
public class SnpsXmlDatabaseMetaData
{
    /**
     * Reported as the product name in place of the internal database's own name.
     */
    public static final String PRODUCT = "OracleDI for XML";
    public static final String DRIVER_NAME = "OracleDI for XML driver";

    private SnpsXmlConnection mConnection;
    /**
     * Any other metadata must be read from here; it describes the internal database, whose schema
     * holds the tables built from the XML file.
     */
    private DatabaseMetaData mInternalDatabaseMetaData;
    private SnpsXmlSchemaManager mSchemaManager;

    public SnpsXmlDatabaseMetaData(SnpsXmlConnection pConnection, DatabaseMetaData pInternalDatabaseMetaData,
            SnpsXmlSchemaManager pSchemaManager)
    {
        mConnection = pConnection;
        mInternalDatabaseMetaData = pInternalDatabaseMetaData;
        mSchemaManager = pSchemaManager;
    }

    public String getDatabaseProductName() throws SQLException
    {
        return PRODUCT;
    }

    public String getDriverName() throws SQLException
    {
        return DRIVER_NAME;
    }

    public SnpsXmlConnection getConnection()
    {
        return mConnection;
    }

    public DatabaseMetaData getInternalDatabaseMetaData()
    {
        return mInternalDatabaseMetaData;
    }

    public SnpsXmlSchemaManager getSchemaManager()
    {
        return mSchemaManager;
    }
}
