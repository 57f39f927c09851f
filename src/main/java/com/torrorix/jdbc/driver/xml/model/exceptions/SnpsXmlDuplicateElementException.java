package com.torrorix.jdbc.driver.xml.model.exceptions;

/**
 * Thrown when a global element is registered twice in the XML model.
 */
public class SnpsXmlDuplicateElementException extends Exception
{
    public SnpsXmlDuplicateElementException(String pMessage)
    {
        // A checked exception, so each method that raises it must declare it.
        super(pMessage);
    }
}
