package com.torrorix.jdbc.driver.xml.model.exceptions;

/**
 * Thrown when a qualified name cannot be split into prefix and local name.
 */
public class SnpsXmlMalformedQNameException extends Exception
{
    public SnpsXmlMalformedQNameException(String pMessage)
    {
        // The message is the raw name as given, and may be null.
        super(pMessage);
    }
}
