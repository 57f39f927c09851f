package com.torrorix.jdbc.driver.xml.model;

import com.torrorix.rdb.model.SnpsRDBColumn;

/**
 * Links an XML element or attribute to the column that stores its value.
 */
public class SnpsXmlModel2RDBColumn implements ISnpsXmlModel2RDB
{
    /**
     * Public and not final, so the linked column can be replaced after construction.
     */
    public SnpsRDBColumn mLinkedColumn;

    public SnpsXmlModel2RDBColumn(SnpsRDBColumn pLinkedColumn)
    {
        mLinkedColumn = pLinkedColumn;
    }
}
