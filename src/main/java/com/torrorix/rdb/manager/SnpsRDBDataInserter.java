package com.torrorix.rdb.manager;

/**
 * Inserts rows in a relational database.
 */
public class SnpsRDBDataInserter
{
    /**
     * How rows are inserted: with literal values in a statement, or with bound parameters in a
     * prepared statement. Large objects can be bound only.
     */
    public static enum InserterType
    {
        STATEMENT, PREPARED_STATEMENT
    }
}
