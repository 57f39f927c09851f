package com.torrorix.rdb.model.ddl.impl.commands;

import com.torrorix.rdb.model.ddl.ISnpsRDBCommand;

/**
 * A command made of one SQL statement, with the type of the action it was built for
 * ({@link com.torrorix.rdb.model.ddl.ISnpsRDBAction#UNKNOWN} when not known).
 */
public class SnpsRDBCommandStringStatement implements ISnpsRDBCommand
{
    private int mOriginalActionType;
    private String mSQLStatement;

    /**
     * pOriginalActionType is ISnpsRDBAction.UNKNOWN when the action type is not known.
     */
    public SnpsRDBCommandStringStatement(int pOriginalActionType, String pSQLStatement)
    {
        mOriginalActionType = pOriginalActionType;
        mSQLStatement = pSQLStatement;
    }

    public int getOriginalActionType()
    {
        return mOriginalActionType;
    }

    public String getSQLStatement()
    {
        return mSQLStatement;
    }

    @Override
    public String toString()
    {
        // Prints only the SQL, so the action type does not appear in the text form.
        return mSQLStatement;
    }
}
