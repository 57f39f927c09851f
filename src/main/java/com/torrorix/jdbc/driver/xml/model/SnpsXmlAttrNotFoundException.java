package com.torrorix.jdbc.driver.xml.model;

/**
 * Thrown when an element of the XML model has no attribute of the requested name.
 */
public class SnpsXmlAttrNotFoundException extends Exception
{
    /**
     * When bad attributes are ignored, the loader catches this exception and drops the attribute.
     */
    public SnpsXmlAttrNotFoundException(String pMessage)
    {
        super(pMessage);
    }
}
