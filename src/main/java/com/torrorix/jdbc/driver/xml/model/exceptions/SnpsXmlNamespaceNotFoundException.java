package com.torrorix.jdbc.driver.xml.model.exceptions;

/**
 * Thrown when a namespace URI is not registered in the XML model.
 */
public class SnpsXmlNamespaceNotFoundException extends Exception
{
    public SnpsXmlNamespaceNotFoundException(String pMessage)
    {
        // The message is the URI that has no alias in the namespace manager.
        super(pMessage);
    }
}
