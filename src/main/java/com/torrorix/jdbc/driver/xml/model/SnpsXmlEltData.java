package com.torrorix.jdbc.driver.xml.model;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * The data of one occurrence of an element: the values of its attributes and of its text
 * ({@link SnpsXmlModelElt#getPCDataName()}), keyed by attribute name, and the occurrence of its
 * parent element.
 */
public class SnpsXmlEltData
{
    private SnpsXmlModelElt mModelElt;
    private SnpsXmlEltData mParent;
    /**
     * Insertion order is kept. A key mapped to null means the value is null and not missing;
     * hasValue tells the two apart, getValue does not.
     */
    private Map<QName, Object> mValues = new LinkedHashMap<QName, Object>();

    public SnpsXmlEltData(SnpsXmlModelElt pModelElt, SnpsXmlEltData pParent)
    {
        mModelElt = pModelElt;
        mParent = pParent;
    }

    public SnpsXmlModelElt getModelElt()
    {
        return mModelElt;
    }

    public SnpsXmlEltData getParent()
    {
        return mParent;
    }

    public void putValue(QName pName, Object pValue)
    {
        mValues.put(pName, pValue);
    }

    public Object getValue(QName pName)
    {
        return mValues.get(pName);
    }

    public boolean hasValue(QName pName)
    {
        return mValues.containsKey(pName);
    }

    /**
     * Returns the live map, not a copy, so changes to it change this occurrence.
     */
    public Map<QName, Object> getValues()
    {
        return mValues;
    }
}
