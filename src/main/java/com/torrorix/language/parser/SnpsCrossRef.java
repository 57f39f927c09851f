package com.torrorix.language.parser;

/**
 * An occurrence, in an expression, of the name of an expression tag: where it is, the text found
 * and the object the tag references.
 */
public class SnpsCrossRef {

    /**
     * Index in the scanned text of the first character of the name.
     */
    private final int mStringPosition;
    /**
     * The name as written in the text, keeping its own case even when the tag is matched without
     * case.
     */
    private final String mStringElement;
    private final Object mObjectReference;

    public SnpsCrossRef(int pStringPosition, String pStringElement, Object pObjectReference) {
        mStringPosition = pStringPosition;
        mStringElement = pStringElement;
        mObjectReference = pObjectReference;
    }

    public int getStringPosition() {
        return mStringPosition;
    }

    public String getStringElement() {
        return mStringElement;
    }

    public Object getObjectReference() {
        return mObjectReference;
    }
}
