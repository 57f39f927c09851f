package com.torrorix.rdb.model.comparison;

/**
 * One difference found between two relational models.
 */
public interface ISnpsRDBDiff
{
}
