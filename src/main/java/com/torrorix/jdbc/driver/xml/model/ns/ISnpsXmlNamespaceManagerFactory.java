package com.torrorix.jdbc.driver.xml.model.ns;

/**
 * Creates a namespace manager for each document read.
 */
public interface ISnpsXmlNamespaceManagerFactory
{
    /**
     * One manager per document read, since prefixes belong to that document.
     */
    public ISnpsXmlNamespaceManager createNamespaceManager();
}
