package com.torrorix.jdbc.driver.xml.model.exceptions;

/**
 * Thrown when a namespace prefix is not declared.
 */
public class SnpsXmlUnknownNSPrefixException extends Exception
{
    /**
     * The message is the undeclared prefix alone.
     */
    public SnpsXmlUnknownNSPrefixException(String pMessage)
    {
        super(pMessage);
    }
}
