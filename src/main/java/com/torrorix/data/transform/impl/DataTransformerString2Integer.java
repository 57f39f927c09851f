/*
 * Parses a value's text, with surrounding spaces removed, as an Integer, passing null through.
 */
package com.torrorix.data.transform.impl;

import com.torrorix.data.transform.IDataTransformer;
import com.torrorix.data.transform.exceptions.DataTransformationException;

/**
 * Converts a text to an Integer.
 */
public class DataTransformerString2Integer implements IDataTransformer {

    public DataTransformerString2Integer() {
    }

    public Object to(Object pValue) throws DataTransformationException {
        if (pValue == null) {
            return null;
        }
        try {
            // " 42 " gives 42; text out of int range, such as "3000000000", raises
            // NumberFormatException, which is wrapped below.
            return Integer.valueOf(pValue.toString().trim());
        } catch (NumberFormatException e) {
            throw new DataTransformationException("Not an integer: " + pValue, e);
        }
    }
}
