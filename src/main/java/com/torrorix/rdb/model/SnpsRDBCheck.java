package com.torrorix.rdb.model;

/**
 * A check constraint of a table: its name and condition.
 */
public class SnpsRDBCheck
{
    private String mCheckName;
    /**
     * Compared trimmed, with null equal to empty, so surrounding whitespace is no difference.
     */
    private String mCondition;

    public SnpsRDBCheck(String pCheckName, String pCondition)
    {
        mCheckName = pCheckName;
        mCondition = pCondition;
    }

    public String getCheckName()
    {
        return mCheckName;
    }

    public String getCondition()
    {
        return mCondition;
    }
}
