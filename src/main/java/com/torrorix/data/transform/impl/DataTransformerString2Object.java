package com.torrorix.data.transform.impl;

import com.torrorix.data.transform.exceptions.DataTransformationException;

import java.sql.Clob;
import java.sql.SQLException;

/**
 * Gives the text of values read from a database.
 */
public class DataTransformerString2Object {

    /**
     * @return the text of the value: the whole content of a CLOB (or NCLOB), else toString; null
     *         for null.
     * @throws DataTransformationException if the CLOB cannot be read.
     */
    public static String stringValue(Object pValue) throws DataTransformationException {
        if (pValue == null) {
            return null;
        }
        // NClob extends Clob, so an NCLOB takes this branch too.
        if (pValue instanceof Clob) {
            Clob clob = (Clob) pValue;
            try {
                // CLOB positions start at 1, so this reads the whole content as one string.
                return clob.getSubString(1, (int) clob.length());
            } catch (SQLException e) {
                throw new DataTransformationException("Unable to read the CLOB", e);
            }
        }
        return pValue.toString();
    }
}
