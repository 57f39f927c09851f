package com.torrorix.rdb.model.comparison.impl.diff;

/**
 * A key or index of the same name but of another kind (primary, alternate, foreign key or index) in the two models.
 */
public class SnpsRDBDiffKeyTypes extends SnpsRDBDiffTableBase
{
    private String mKeyName;

    /**
     * The importer drops the target's key of this name, then adds the other model's key of the
     * same name.
     */
    public SnpsRDBDiffKeyTypes(String pTableName, String pKeyName)
    {
        super(pTableName);
        mKeyName = pKeyName;
    }

    public String getKeyName()
    {
        return mKeyName;
    }

    @Override
    public String toString()
    {
        return super.toString() + "." + mKeyName;
    }
}
