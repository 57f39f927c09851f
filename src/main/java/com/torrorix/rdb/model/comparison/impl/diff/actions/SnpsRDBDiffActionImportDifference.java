package com.torrorix.rdb.model.comparison.impl.diff.actions;

/**
 * The action that imports a difference into one of the two models, so that this model becomes
 * like the other one on that point: what it misses is added to it and, unless kept, what it has
 * in addition is dropped from it.
 */
public class SnpsRDBDiffActionImportDifference
{
    private int mTargetModelNumber;
    private boolean mKeepAdditional;

    /**
     * @param pTargetModelNumber the model (1 or 2) the difference is imported into
     * @param pKeepAdditional objects that the target model has in addition are kept
     */
    public SnpsRDBDiffActionImportDifference(int pTargetModelNumber, boolean pKeepAdditional)
    {
        // Must be 1 or 2, because the importer indexes its model array with this number minus one.
        mTargetModelNumber = pTargetModelNumber;
        // Only affects objects the target has in addition; changed objects are still replaced.
        mKeepAdditional = pKeepAdditional;
    }

    public int getTargetModelNumber()
    {
        return mTargetModelNumber;
    }

    public boolean isKeepAdditional()
    {
        return mKeepAdditional;
    }
}
