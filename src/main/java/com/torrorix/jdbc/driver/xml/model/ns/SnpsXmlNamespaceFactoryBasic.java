/*
 * Factory that returns a new SnpsXmlNamespaceBasic for each URI asked for, keeping no state.
 */
package com.torrorix.jdbc.driver.xml.model.ns;

/**
 * Creates {@link SnpsXmlNamespaceBasic} namespaces.
 */
public class SnpsXmlNamespaceFactoryBasic implements ISnpsXmlNamespaceFactory
{
    public SnpsXmlNamespaceFactoryBasic()
    {
    }

    public ISnpsXmlNamespace createNamespace(String pURI)
    {
        return new SnpsXmlNamespaceBasic(pURI);
    }
}
