package com.torrorix.jdbc.driver.xml.model;

import com.torrorix.rdb.model.exceptions.SnpsRDBTableNotFoundException;

import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * An attribute of the XML model, with its simple type, default value and, for each table that
 * holds it, the column that stores it.
 */
public abstract class SnpsXmlModelAttr
{
    private String mURI;
    private String mLocalName;
    private SnpsXmlSimpleType mSimpleType;
    private Object mDefaultValue;
    /** 1 required, -1 optional. */
    private int mRequired = -1;
    /**
     * Keyed by table name, because one attribute may be stored in several tables, with one link
     * per table.
     */
    private Map<String, ISnpsXmlModel2RDB> mLinkedRDBElements = new HashMap<String, ISnpsXmlModel2RDB>();

    public SnpsXmlModelAttr(String pURI, String pLocalName)
    {
        // A null URI is stored as "", so getQName never carries a null namespace.
        mURI = pURI == null ? "" : pURI;
        mLocalName = pLocalName;
    }

    /**
     * A new QName is built on each call, so compare results with equals, not ==.
     */
    public QName getQName()
    {
        return new QName(mURI, mLocalName);
    }

    public String getURI()
    {
        return mURI;
    }

    public String getLocalName()
    {
        return mLocalName;
    }

    public int getRequired()
    {
        return mRequired;
    }

    public void setRequired(int pRequired)
    {
        mRequired = pRequired;
    }

    public SnpsXmlSimpleType getSimpleType()
    {
        return mSimpleType;
    }

    public void setSimpleType(SnpsXmlSimpleType pSimpleType)
    {
        mSimpleType = pSimpleType;
    }

    public Object getDefaultValue()
    {
        return mDefaultValue;
    }

    public void setDefaultValue(Object pDefaultValue)
    {
        mDefaultValue = pDefaultValue;
    }

    /**
     * @return the column storing this attribute in the given table
     * @throws SnpsRDBTableNotFoundException when the attribute is not stored in that table
     */
    public ISnpsXmlModel2RDB getLinkedRDBElement(String pTableName) throws SnpsRDBTableNotFoundException
    {
        // An unknown table throws instead of returning null.
        ISnpsXmlModel2RDB link = mLinkedRDBElements.get(pTableName);
        if (link == null)
        {
            throw new SnpsRDBTableNotFoundException(pTableName);
        }
        return link;
    }

    public void setLinkedRDBElement(String pTableName, ISnpsXmlModel2RDB pLink)
    {
        mLinkedRDBElements.put(pTableName, pLink);
    }

    @Override
    public String toString()
    {
        return getQName().toString();
    }
}
