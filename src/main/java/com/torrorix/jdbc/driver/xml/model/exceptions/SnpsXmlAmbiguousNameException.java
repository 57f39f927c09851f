package com.torrorix.jdbc.driver.xml.model.exceptions;

/**
 * Thrown when a name matches more than one object of the XML model.
 */
public class SnpsXmlAmbiguousNameException extends Exception
{
    public SnpsXmlAmbiguousNameException(String pMessage)
    {
        // The model writes the message as the owner's QName, ": ", then the raw name.
        super(pMessage);
    }
}
