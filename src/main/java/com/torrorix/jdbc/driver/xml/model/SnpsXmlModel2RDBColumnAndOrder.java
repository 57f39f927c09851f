package com.torrorix.jdbc.driver.xml.model;

import com.torrorix.rdb.model.SnpsRDBColumn;

/**
 * Links a repeatable XML element to the column that stores its value, where the column keeps
 * the order of the occurrences too.
 */
public class SnpsXmlModel2RDBColumnAndOrder extends SnpsXmlModel2RDBColumn
{
    /**
     * Adds no state; the subclass type alone marks a column that also keeps the occurrence order.
     */
    public SnpsXmlModel2RDBColumnAndOrder(SnpsRDBColumn pLinkedColumn)
    {
        super(pLinkedColumn);
    }
}
