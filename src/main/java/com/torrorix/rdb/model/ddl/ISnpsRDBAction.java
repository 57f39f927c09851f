package com.torrorix.rdb.model.ddl;

/**
 * A change to make on a relational model: its type, the table and the object of the table
 * (column, key, index or check) it is on. The DDL is built from the model the action is on.
 */
public interface ISnpsRDBAction
{
    /**
     * The codes are not contiguous: UNKNOWN is -1, the foreign key codes are 22 and 23, and begin
     * and end are 31 and 32. Only the importer's framing emits BEGIN and END, once per non-empty
     * action list.
     */
    public static final int UNKNOWN = -1;
    public static final int ADD_COLUMN = 1;
    public static final int DROP_COLUMN = 2;
    public static final int MODIFY_COLUMN = 3;
    public static final int ADD_PK = 4;
    public static final int DROP_PK = 5;
    public static final int ADD_TABLE = 6;
    public static final int ADD_AK = 7;
    public static final int DROP_AK = 8;
    public static final int ADD_INDEX = 9;
    public static final int DROP_INDEX = 10;
    public static final int DROP_TABLE = 11;
    public static final int ADD_CHECK = 12;
    public static final int DROP_CHECK = 13;
    public static final int MODIFY_TABLE_COMMENT = 14;
    public static final int DROP_FK = 22;
    public static final int ADD_FK = 23;
    public static final int BEGIN = 31;
    public static final int END = 32;

    public int getActionType();

    /**
     * @return the table the action is on, null for the begin and end actions
     */
    public String getTableName();

    /**
     * @return the column, key, index or check the action is on, null for a table action
     */
    public String getObjectName();
}
