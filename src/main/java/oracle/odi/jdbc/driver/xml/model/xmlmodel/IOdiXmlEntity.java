package oracle.odi.jdbc.driver.xml.model.xmlmodel;

import oracle.odi.rdb.metadata.IXmlEntityMetadata;

/**
 * An XML entity that resolves namespace prefixes and exposes the metadata the user attached
 * through annotations.
 */
public interface IOdiXmlEntity
{
    //Namespace management

    /**
     * Give a prefix lookup the namespace it corresponds to. At the level of the entity the
     * value can include the XSD namespace prefix
     * @param prefix
     * @return
     */
    public String lookupNamespaceURIForPrefix(String prefix);


    /**
     * Retrieve the prefix corresponding to a namespace
     * @param namespaceURI
     * @return
     */
    public String lookupPrefixForNamespaceURI(String namespaceURI);


    /**
     * Retrieve the prefix that corresponds to the XSD namespace
     * @return
     */
    public String getXSDPrefixForEntityNamespace();

    /**
     * Retrieve metadata set by the user using an annotation for the element
     * @return
     */
    public IXmlEntityMetadata getMetadata();
}
