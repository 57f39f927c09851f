package com.torrorix.jdbc.driver.xml;

/**
 * Thrown when an XML model construct is not supported by the XML driver.
 */
public class SnpsXmlUnsupportedException extends Exception
{
    /**
     * Checked exception, so code that adds attributes or references must declare or handle it.
     */
    public SnpsXmlUnsupportedException(String pMessage)
    {
        super(pMessage);
    }
}
