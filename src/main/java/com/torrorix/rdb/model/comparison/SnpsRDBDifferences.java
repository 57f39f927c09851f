/*
 * Collects the differences between two models in the order a comparator adds them, and keeps both
 * models so a consumer can look names up in them.
 */
package com.torrorix.rdb.model.comparison;

import com.torrorix.rdb.model.SnpsRDBModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The differences found between two relational models.
 */
public class SnpsRDBDifferences
{
    private SnpsRDBModel mModel1;
    private SnpsRDBModel mModel2;
    /**
     * getAllDifferences returns this list itself, so callers see, and can change, the same list.
     */
    private List<ISnpsRDBDiff> mDifferences = new ArrayList<ISnpsRDBDiff>();

    public SnpsRDBDifferences(SnpsRDBModel pModel1, SnpsRDBModel pModel2)
    {
        mModel1 = pModel1;
        mModel2 = pModel2;
    }

    public SnpsRDBModel getModel1()
    {
        return mModel1;
    }

    public SnpsRDBModel getModel2()
    {
        return mModel2;
    }

    public void addDifference(ISnpsRDBDiff pDiff)
    {
        mDifferences.add(pDiff);
    }

    public List<ISnpsRDBDiff> getAllDifferences()
    {
        return mDifferences;
    }
}
