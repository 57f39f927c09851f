package com.torrorix.dwg.function;

/**
 * Raised when a tool is not known or is given a parameter it does not know.
 */
public class SnpsFunctionBaseException extends Exception {

    /**
     * The message is already formatted, with the tool or parameter name filled in.
     */
    public SnpsFunctionBaseException(String pMessage) {
        super(pMessage);
    }
}
