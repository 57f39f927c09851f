package com.torrorix.data.transform;

import com.torrorix.data.transform.exceptions.DataTransformationException;

/**
 * Converts a value from one representation to another.
 */
public interface IDataTransformer {

    /**
     * @return the converted value (null for null).
     * @throws DataTransformationException if the value cannot be converted.
     */
    Object to(Object pValue) throws DataTransformationException;
}
