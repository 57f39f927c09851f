/*
 * Records a check constraint, named by its table and check name, whose condition differs between
 * the two models; toString appends the check name to the table description.
 */
package com.torrorix.rdb.model.comparison.impl.diff;

/**
 * A check constraint whose condition differs between the models.
 */
public class SnpsRDBDiffWithTableCheck extends SnpsRDBDiffTableBase
{
    private String mCheckName;

    public SnpsRDBDiffWithTableCheck(String pTableName, String pCheckName)
    {
        super(pTableName);
        mCheckName = pCheckName;
    }

    public String getCheckName()
    {
        return mCheckName;
    }

    @Override
    public String toString()
    {
        return super.toString() + "." + mCheckName;
    }
}
