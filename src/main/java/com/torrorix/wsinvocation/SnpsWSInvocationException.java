package com.torrorix.wsinvocation;

/**
 * Raised when a web service cannot be described, called or its answer read.
 */
public class SnpsWSInvocationException extends Exception {

    public SnpsWSInvocationException(String pMessage) {
        super(pMessage);
    }

    /**
     * The message of the exception is taken from the cause.
     */
    public SnpsWSInvocationException(Throwable pCause) {
        super(pCause);
    }
}
