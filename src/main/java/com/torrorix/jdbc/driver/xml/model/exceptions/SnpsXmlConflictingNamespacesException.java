package com.torrorix.jdbc.driver.xml.model.exceptions;

/**
 * Thrown when two different namespaces are registered with the same URI.
 */
public class SnpsXmlConflictingNamespacesException extends Exception
{
    public SnpsXmlConflictingNamespacesException(String pMessage)
    {
        // A checked exception, so each method that raises it must declare it.
        super(pMessage);
    }
}
