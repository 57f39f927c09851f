/*
 * Collects a complex type's attributes by qualified name and its child element references in
 * insertion order, rejecting a duplicate of either. A child is resolved by building a QName from a
 * URI and local name and returning the first reference whose element has that QName.
 */
package com.torrorix.jdbc.driver.xml.model;

import com.torrorix.jdbc.driver.xml.SnpsXmlUnsupportedException;
import com.torrorix.jdbc.driver.xml.model.exceptions.SnpsXmlDuplicateAttrException;
import com.torrorix.jdbc.driver.xml.model.exceptions.SnpsXmlDuplicateReferenceException;
import com.torrorix.jdbc.driver.xml.model.exceptions.SnpsXmlElementNotFoundException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * A complex type of the XML model: its attributes, the child elements it references in
 * document order and, for simple content, the simple type of its text.
 */
public abstract class SnpsXmlComplexType implements ISnpsXmlType, ISnpsXmlReferencee
{
    private QName mQName;
    /**
     * LinkedHashMap keeps the order in which attributes were added, which getAttrs returns.
     */
    private Map<QName, SnpsXmlModelAttr> mAttrs = new LinkedHashMap<QName, SnpsXmlModelAttr>();
    /**
     * A list keeps document order; duplicates are checked with contains, that is, with the
     * elements' equals.
     */
    private List<SnpsXmlModelElt> mReferencedElements = new ArrayList<SnpsXmlModelElt>();
    private SnpsXmlSimpleType mBaseType;

    public SnpsXmlComplexType(QName pQName)
    {
        mQName = pQName;
    }

    public SnpsXmlComplexType(String pURI, String pLocalName)
    {
        // A null URI becomes the empty one, the same rule getReferencedElement uses, so the QName
        // comparisons agree.
        this(new QName(pURI == null ? "" : pURI, pLocalName));
    }

    public QName getQName()
    {
        return mQName;
    }

    public void addAttr(SnpsXmlModelAttr pModelAttr) throws SnpsXmlUnsupportedException, SnpsXmlDuplicateAttrException
    {
        // Duplicates are judged by the attribute's QName, so the same local name in two namespaces
        // is allowed.
        if (mAttrs.containsKey(pModelAttr.getQName()))
        {
            throw new SnpsXmlDuplicateAttrException(mQName + ": " + pModelAttr.getQName());
        }
        mAttrs.put(pModelAttr.getQName(), pModelAttr);
    }

    public SnpsXmlModelAttr[] getAttrs()
    {
        return mAttrs.values().toArray(new SnpsXmlModelAttr[mAttrs.size()]);
    }

    /**
     * The simple type of the text of a type with simple content, else null.
     */
    public SnpsXmlSimpleType getBaseType()
    {
        return mBaseType;
    }

    public void setBaseType(SnpsXmlSimpleType pBaseType)
    {
        mBaseType = pBaseType;
    }

    /**
     * @throws SnpsXmlDuplicateReferenceException when the same element object is referenced already
     */
    public void addReferencedElement(SnpsXmlModelElt pElt) throws SnpsXmlDuplicateReferenceException, SnpsXmlUnsupportedException
    {
        if (mReferencedElements.contains(pElt))
        {
            throw new SnpsXmlDuplicateReferenceException(mQName + ": " + pElt.getQName());
        }
        mReferencedElements.add(pElt);
    }

    public SnpsXmlModelElt[] getReferencedElements()
    {
        return mReferencedElements.toArray(new SnpsXmlModelElt[mReferencedElements.size()]);
    }

    public QName[] getReferencedQNames()
    {
        QName[] result = new QName[mReferencedElements.size()];
        for (int i = 0; i < result.length; i++)
        {
            // Same order as getReferencedElements, so index i of both arrays names the same child.
            result[i] = mReferencedElements.get(i).getQName();
        }
        return result;
    }

    public boolean referencesElement(QName pQualifiedName)
    {
        for (SnpsXmlModelElt elt : mReferencedElements)
        {
            if (elt.getQName().equals(pQualifiedName))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * @return the first referenced element of that URI and local name
     */
    public SnpsXmlModelElt getReferencedElement(String pURI, String pEltName) throws SnpsXmlElementNotFoundException
    {
        // Built with the same null-to-empty rule as the constructor; the scan runs in reference
        // order, so the earliest match wins.
        QName name = new QName(pURI == null ? "" : pURI, pEltName);
        for (SnpsXmlModelElt elt : mReferencedElements)
        {
            if (elt.getQName().equals(name))
            {
                return elt;
            }
        }
        throw new SnpsXmlElementNotFoundException(name.toString());
    }

    @Override
    public String toString()
    {
        // Same text as the QName: {uri}local, or just local when the URI is empty.
        return mQName.toString();
    }
}
