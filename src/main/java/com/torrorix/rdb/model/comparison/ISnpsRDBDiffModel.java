package com.torrorix.rdb.model.comparison;

/**
 * A difference seen from one of the two models (1 or 2): an object that this model has in
 * addition to the other, or that it misses. Each such difference is reported from both models.
 */
public interface ISnpsRDBDiffModel extends ISnpsRDBDiff
{
    /**
     * 1 or 2, the position of the model passed to the comparator.
     */
    public int getModelNumber();
}
