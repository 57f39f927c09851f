package com.torrorix.data.transform.exceptions;

/**
 * Raised when a value cannot be converted by a data transformer.
 */
public class DataTransformationException extends Exception {

    public DataTransformationException(String pMessage) {
        super(pMessage);
    }

    /**
     * Keeps the cause, for example the NumberFormatException of a failed parse.
     */
    public DataTransformationException(String pMessage, Throwable pCause) {
        super(pMessage, pCause);
    }
}
