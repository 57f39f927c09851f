package com.torrorix.framework.core.collection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Collection helpers.
 */
public class SnpsCollections {

    /**
     * @return a new collection of the objects of pCollection that the filter accepts, in order.
     */
    public static Collection createFilteredCollection(Collection pCollection, ISnpsObjectFilter pFilter) {
        // Always a new list, even for empty input. The source collection is left unchanged, and
        // order and duplicates are kept.
        Collection result = new ArrayList();
        for (Iterator i = pCollection.iterator(); i.hasNext();) {
            Object object = i.next();
            if (pFilter.accepts(object)) {
                result.add(object);
            }
        }
        return result;
    }
}
