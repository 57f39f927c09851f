package com.torrorix.jdbc.driver.xml.model;

import com.torrorix.jdbc.driver.xml.SnpsXmlUnsupportedException;
import com.torrorix.jdbc.driver.xml.model.exceptions.SnpsXmlDuplicateAttrException;

import javax.xml.namespace.QName;

/**
 * A type of the XML model: a simple type, or a complex type that holds attributes.
 */
public interface ISnpsXmlType
{
    public QName getQName();

    /**
     * May refuse the attribute, for a duplicate name or an unsupported construct.
     */
    public void addAttr(SnpsXmlModelAttr pModelAttr) throws SnpsXmlUnsupportedException, SnpsXmlDuplicateAttrException;
}
