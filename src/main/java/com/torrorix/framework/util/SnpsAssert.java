package com.torrorix.framework.util;

/**
 * Checks of arguments.
 */
public class SnpsAssert {

    /**
     * @throws IllegalArgumentException if the object is null.
     */
    public static void notNull(Object pObject) {
        // Only null fails; an empty string or an empty collection passes.
        if (pObject == null) {
            throw new IllegalArgumentException("The argument must not be null");
        }
    }
}
