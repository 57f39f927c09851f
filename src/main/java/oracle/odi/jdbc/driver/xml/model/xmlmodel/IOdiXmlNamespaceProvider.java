package oracle.odi.jdbc.driver.xml.model.xmlmodel;

/**
 * This interface is used by ODI JDBC XML driver to expose namespace to prefix mappings.
 */
public interface IOdiXmlNamespaceProvider {

    /**
     * Return fully qualified XML namespace for a requested prefix. If such mapping is not
     * known or defined <code>null</code> will be returned.
     *
     * @param prefix prefix to look up.
     *
     * @return fully qualified XML namespace.
     */
    String  lookupNamespaceURIForPrefix(String prefix);

    /**
     * Lookup prefix for a gven fully qualified XML namespace. If such prefix doesn't
     * exists <code>null</code> wil be returned. 
     *
     * @param namespaceURI fully qualified XML namespace.
     *
     * @return prefix.
     */
    String lookupPrefixForNamespaceURI(String namespaceURI);

    /**
     * Get prefix used to refer entity XSD, used in elements referring elements declared in 
     * that XSD.  Adding prefix will guarantee that entity XSD will be resolved and imported
     * by DOM parser, when parsing XML, generated using XSD for that entity. Returning 
     * <code>null</code> will result in the case when no lookup will be performed by DOM 
     * parser. 
     * 
     * @return prefix, will be used in XML while referring elements that declared in XSD for 
     *         entity.
     */
    String getXSDPrefixForEntityNamespace();
}
