/*
 * Holds an action's type, table name and object name exactly as given, without checking them.
 * toString prints the numeric type, then the table, then ".object" when there is one; for example,
 * ADD_COLUMN on table T and column C prints "1 T.C".
 */
package com.torrorix.rdb.model.ddl.impl;

import com.torrorix.rdb.model.ddl.ISnpsRDBAction;

/**
 * An action of a given type on a table or on an object of a table.
 */
public class SnpsRDBActionBasic implements ISnpsRDBAction
{
    private int mActionType;
    private String mTableName;
    private String mObjectName;

    public SnpsRDBActionBasic(int pActionType, String pTableName, String pObjectName)
    {
        mActionType = pActionType;
        mTableName = pTableName;
        mObjectName = pObjectName;
    }

    public int getActionType()
    {
        return mActionType;
    }

    public String getTableName()
    {
        return mTableName;
    }

    public String getObjectName()
    {
        return mObjectName;
    }

    @Override
    public String toString()
    {
        // A null table name is printed as "null", so a BEGIN action prints "31 null".
        return mActionType + " " + mTableName + (mObjectName == null ? "" : "." + mObjectName);
    }
}
