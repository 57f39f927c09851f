package com.torrorix.jdbc.driver.xml.model.ns;

/**
 * A namespace of the XML model, known by its URI.
 */
public interface ISnpsXmlNamespace
{
    /**
     * Two different namespaces registered with one URI are a conflict.
     */
    public String getURI();
}
