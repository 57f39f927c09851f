package com.torrorix.jdbc.driver.xml.model.exceptions;

/**
 * Thrown when a type references the same element twice.
 */
public class SnpsXmlDuplicateReferenceException extends Exception
{
    public SnpsXmlDuplicateReferenceException(String pMessage)
    {
        // A checked exception, so each method that raises it must declare it.
        super(pMessage);
    }
}
