/*
 * Namespace value holding only the URI it was created with, and printing as that URI.
 */
package com.torrorix.jdbc.driver.xml.model.ns;

/**
 * A namespace that holds its URI only.
 */
public class SnpsXmlNamespaceBasic implements ISnpsXmlNamespace
{
    private String mURI;

    public SnpsXmlNamespaceBasic(String pURI)
    {
        mURI = pURI;
    }

    public String getURI()
    {
        return mURI;
    }

    @Override
    public String toString()
    {
        return mURI;
    }
}
