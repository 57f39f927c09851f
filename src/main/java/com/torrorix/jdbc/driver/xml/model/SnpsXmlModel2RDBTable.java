package com.torrorix.jdbc.driver.xml.model;

import com.torrorix.rdb.model.SnpsRDBTable;

/**
 * Links an XML element to the table that stores its occurrences.
 */
public class SnpsXmlModel2RDBTable implements ISnpsXmlModel2RDB
{
    /**
     * Public and not final, so the linked table can be replaced after construction.
     */
    public SnpsRDBTable mLinkedTable;

    public SnpsXmlModel2RDBTable(SnpsRDBTable pLinkedTable)
    {
        mLinkedTable = pLinkedTable;
    }
}
