package com.torrorix.jdbc.driver.xml.model.exceptions;

/**
 * Thrown when a type declares the same attribute twice.
 */
public class SnpsXmlDuplicateAttrException extends Exception
{
    public SnpsXmlDuplicateAttrException(String pMessage)
    {
        // A checked exception, so each method that raises it must declare it.
        super(pMessage);
    }
}
