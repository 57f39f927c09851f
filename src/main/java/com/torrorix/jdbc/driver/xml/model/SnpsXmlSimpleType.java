package com.torrorix.jdbc.driver.xml.model;

import com.torrorix.jdbc.driver.xml.SnpsXmlUnsupportedException;

import javax.xml.namespace.QName;

/**
 * A simple type of the XML model. Its basic type says how values are stored: 0 string,
 * 1 integer, 3 floating point, 4 boolean, 5 decimal.
 */
public class SnpsXmlSimpleType implements ISnpsXmlType
{
    private QName mQName;
    /**
     * The basic type is 0, string, until setBasicType is called.
     */
    private int mBasicType;

    public SnpsXmlSimpleType(QName pQName)
    {
        mQName = pQName;
    }

    public QName getQName()
    {
        return mQName;
    }

    public String getLocalName()
    {
        return mQName.getLocalPart();
    }

    public int getBasicType()
    {
        return mBasicType;
    }

    public void setBasicType(int pBasicType)
    {
        mBasicType = pBasicType;
    }

    /**
     * A simple type has no attributes.
     */
    public void addAttr(SnpsXmlModelAttr pModelAttr) throws SnpsXmlUnsupportedException
    {
        // This always throws. The message names the type and the rejected attribute.
        throw new SnpsXmlUnsupportedException(mQName + ": " + pModelAttr.getQName());
    }
}
