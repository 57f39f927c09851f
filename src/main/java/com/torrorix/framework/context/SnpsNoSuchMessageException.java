package com.torrorix.framework.context;

/**
 * Raised when a message source has no message of a code.
 */
public class SnpsNoSuchMessageException extends RuntimeException {

    public SnpsNoSuchMessageException(String pCode) {
        // The code "x" gives the message "No message found under code 'x'".
        super("No message found under code '" + pCode + "'");
    }
}
