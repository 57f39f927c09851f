package com.torrorix.jdbc.driver.xml;

/**
 * Knows which schema of the internal database of an XML connection holds the data of which XML
 * file.
 */
public class SnpsXmlSchemaManager
{
    private String mSchema;
    private String mFile;

    /**
     * Holds one schema and file pair; both are kept as given, null included.
     */
    public SnpsXmlSchemaManager(String pSchema, String pFile)
    {
        mSchema = pSchema;
        mFile = pFile;
    }

    public String getSchema()
    {
        return mSchema;
    }

    public String getFile()
    {
        return mFile;
    }
}
