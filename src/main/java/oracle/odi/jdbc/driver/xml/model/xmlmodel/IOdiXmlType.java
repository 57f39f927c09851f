/*
 * Adds access to the XSDNode behind an ISnpsXmlType.
 */
package oracle.odi.jdbc.driver.xml.model.xmlmodel;

import com.torrorix.jdbc.driver.xml.model.ISnpsXmlType;

import oracle.xml.parser.schema.XSDNode;

public interface IOdiXmlType extends ISnpsXmlType
{
    public XSDNode getTypeNode();
}
