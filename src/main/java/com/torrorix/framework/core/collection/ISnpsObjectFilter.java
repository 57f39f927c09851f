package com.torrorix.framework.core.collection;

/**
 * Tells which objects of a collection to keep.
 */
public interface ISnpsObjectFilter {

    /**
     * @return true to keep the object.
     */
    boolean accepts(Object pObject);
}
