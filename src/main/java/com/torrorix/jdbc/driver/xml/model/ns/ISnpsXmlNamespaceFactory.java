package com.torrorix.jdbc.driver.xml.model.ns;

/**
 * Creates the namespaces of an XML model.
 */
public interface ISnpsXmlNamespaceFactory
{
    /**
     * Lets the model pick the namespace class. The basic factory keeps only the URI.
     */
    public ISnpsXmlNamespace createNamespace(String pURI);
}
