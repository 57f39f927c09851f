package com.torrorix.jdbc.driver.xml.model.exceptions;

/**
 * Thrown when an element is not found in the XML model.
 */
public class SnpsXmlElementNotFoundException extends Exception
{
    public SnpsXmlElementNotFoundException(String pMessage)
    {
        // The message is the sought name, e.g. {uri}local, or owner: name.
        super(pMessage);
    }
}
