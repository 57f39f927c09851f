package com.torrorix.rdb.model.exceptions;

/**
 * Thrown when a table is not found in a relational model.
 */
public class SnpsRDBTableNotFoundException extends Exception
{
    public SnpsRDBTableNotFoundException(String pTableName)
    {
        // The table name is the whole exception message.
        super(pTableName);
    }
}
