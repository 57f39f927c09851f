/*
 * Exposes a QName and accepts a SnpsXmlSimpleType through setSimpleType, pairing a name with the
 * type attached for it.
 */
package oracle.odi.jdbc.driver.xml.model.xmlmodel;

import com.torrorix.jdbc.driver.xml.model.SnpsXmlSimpleType;

import javax.xml.namespace.QName;

public interface IOdiXmlSimpleTypeReferencer
{
    public QName getQName();

    public void setSimpleType(SnpsXmlSimpleType simpleType);
}
