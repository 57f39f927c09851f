package com.torrorix.jdbc.driver.xml.model.ns;

import com.torrorix.jdbc.driver.xml.model.exceptions.SnpsXmlUnknownNSPrefixException;

import java.util.Set;

/**
 * Keeps the prefixes (aliases) of the namespaces of one XML document: those declared in the
 * document read, or those used to write it.
 */
public interface ISnpsXmlNamespaceManager
{
    /**
     * Declares pPrefix for pURI. The first prefix declared for a URI stays its alias.
     */
    public void declarePrefix(String pPrefix, String pURI);

    /**
     * @return the URI declared for pPrefix
     * @throws SnpsXmlUnknownNSPrefixException when the prefix is not declared
     */
    public String getURI(String pPrefix) throws SnpsXmlUnknownNSPrefixException;

    /**
     * @return the alias of pURI, or null for a URI with none
     */
    public String getAlias(String pURI);

    /**
     * @return the URIs that have an alias
     */
    public Set<String> getAllURIs();
}
