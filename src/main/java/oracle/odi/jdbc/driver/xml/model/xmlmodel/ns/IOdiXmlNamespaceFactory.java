/*
 * Adds a factory method that builds a namespace from a URI together with its XML schema node.
 */
package oracle.odi.jdbc.driver.xml.model.xmlmodel.ns;

import com.torrorix.jdbc.driver.xml.model.ns.ISnpsXmlNamespaceFactory;

import oracle.xml.parser.schema.XMLSchemaNode;

public interface IOdiXmlNamespaceFactory extends ISnpsXmlNamespaceFactory
{
  public IOdiXmlNamespace createNamespace(String pURI, XMLSchemaNode pSchemaNode);
}
