/*
 * Describes one element of an XML model: its URI and local name, occurrence bounds, type and
 * linked relational element. Its attributes and child-element answers are derived from the current
 * type on every call, so a later setType changes them at once. A complex type supplies the
 * declared attributes. The shared PCDATA attribute is added whenever a content type exists. Child
 * queries are delegated to a type implementing ISnpsXmlReferencee. Attribute lookups take either a
 * QName or a raw "prefix:local" name resolved through a namespace manager.
 */
package com.torrorix.jdbc.driver.xml.model;

import com.torrorix.jdbc.driver.xml.model.exceptions.SnpsXmlAmbiguousNameException;
import com.torrorix.jdbc.driver.xml.model.exceptions.SnpsXmlElementNotFoundException;
import com.torrorix.jdbc.driver.xml.model.exceptions.SnpsXmlMalformedQNameException;
import com.torrorix.jdbc.driver.xml.model.exceptions.SnpsXmlUnknownNSPrefixException;
import com.torrorix.jdbc.driver.xml.model.ns.ISnpsXmlNamespaceManager;
import com.torrorix.jdbc.driver.xml.model.ns.SnpsXmlNamespacedObjectManager;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

/**
 * An element of the XML model with its type and occurrence bounds. Its attributes are those of
 * its complex type; when its content is simple, the text is one more attribute named
 * {@link #getPCDataName()}. Child elements are those its complex type references.
 */
public abstract class SnpsXmlModelElt implements ISnpsXmlReferencee
{
    /** Local name of the attribute holding the text of the element. */
    public static final String PCDATA_NAME = "#PCDATA";

    /**
     * Both bounds default to 1 and have no setter here; only subclasses change them.
     */
    protected long mMinOccurs = 1;
    /** -1 for unbounded. */
    protected long mMaxOccurs = 1;

    /**
     * Never null, since the constructor maps null to "", so getURI always returns a string.
     */
    private String mURI;
    private String mLocalName;
    private ISnpsXmlType mType;
    private ISnpsXmlModel2RDB mLinkedRDBElement;
    /**
     * Built once per element; getAttrs returns it only while getContentType is non-null.
     */
    private SnpsXmlModelAttr mPCDataAttr;

    public SnpsXmlModelElt(String pURI, String pLocalName)
    {
        mURI = pURI == null ? "" : pURI;
        mLocalName = pLocalName;
        mPCDataAttr = new PCDataAttr();
    }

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

    public long getMinOccurs()
    {
        return mMinOccurs;
    }

    public long getMaxOccurs()
    {
        return mMaxOccurs;
    }

    public ISnpsXmlType getType()
    {
        return mType;
    }

    public void setType(ISnpsXmlType pType)
    {
        mType = pType;
    }

    public void setSimpleType(SnpsXmlSimpleType pSimpleType)
    {
        setType(pSimpleType);
    }

    public ISnpsXmlModel2RDB getLinkedRDBElement()
    {
        return mLinkedRDBElement;
    }

    public void setLinkedRDBElement(ISnpsXmlModel2RDB pLinkedRDBElement)
    {
        mLinkedRDBElement = pLinkedRDBElement;
    }

    /**
     * Unprefixed and namespace-less, so it equals the QName of mPCDataAttr and is the key under
     * which the unloader reads an element's text.
     */
    public QName getPCDataName()
    {
        return new QName("", PCDATA_NAME);
    }

    /**
     * The simple type of the text, or null when the element has no simple content.
     */
    public SnpsXmlSimpleType getContentType()
    {
        // A simple type is the content type itself; a complex type yields whatever its base type
        // is.
        if (mType instanceof SnpsXmlSimpleType)
        {
            return (SnpsXmlSimpleType) mType;
        }
        if (mType instanceof SnpsXmlComplexType)
        {
            return ((SnpsXmlComplexType) mType).getBaseType();
        }
        // Also reached before any type is set.
        return null;
    }

    public SnpsXmlModelAttr[] getAttrs()
    {
        // A fresh array each call: the complex type's attributes in their own order, then PCDATA
        // last.
        List<SnpsXmlModelAttr> attrs = new ArrayList<SnpsXmlModelAttr>();
        if (mType instanceof SnpsXmlComplexType)
        {
            for (SnpsXmlModelAttr attr : ((SnpsXmlComplexType) mType).getAttrs())
            {
                attrs.add(attr);
            }
        }
        // Example: a complex type with attributes id and lang gives [id, lang, #PCDATA] when its
        // base type is set, and [id, lang] when it is null.
        if (getContentType() != null)
        {
            attrs.add(mPCDataAttr);
        }
        return attrs.toArray(new SnpsXmlModelAttr[attrs.size()]);
    }

    public SnpsXmlModelAttr getAttr(QName pName) throws SnpsXmlAttrNotFoundException
    {
        for (SnpsXmlModelAttr attr : getAttrs())
        {
            if (attr.getQName().equals(pName))
            {
                return attr;
            }
        }
        throw new SnpsXmlAttrNotFoundException(getQName() + ": " + pName);
    }

    /**
     * Finds an attribute by its raw name, resolving the prefix with the namespace manager. An
     * unprefixed name matches the local names of all attributes.
     */
    public SnpsXmlModelAttr getAttr(ISnpsXmlNamespaceManager pNamespaceManager, String pRawName)
            throws SnpsXmlAttrNotFoundException, SnpsXmlUnknownNSPrefixException, SnpsXmlMalformedQNameException,
            SnpsXmlAmbiguousNameException
    {
        // The prefix is "" for a name without a colon; a malformed name throws before any lookup.
        String[] split = SnpsXmlNamespacedObjectManager.splitToPrefixAndLocalName(pRawName);
        if (split[0].length() > 0)
        {
            // A prefixed name must match both URI and local name; an undeclared prefix throws from
            // the manager.
            return getAttr(new QName(pNamespaceManager.getURI(split[0]), split[1]));
        }
        // An unprefixed name ignores namespaces: "id" against a:id and b:id is ambiguous, while
        // against a:id alone it returns that attribute.
        SnpsXmlModelAttr found = null;
        for (SnpsXmlModelAttr attr : getAttrs())
        {
            if (attr.getLocalName().equals(split[1]))
            {
                if (found != null)
                {
                    throw new SnpsXmlAmbiguousNameException(getQName() + ": " + pRawName);
                }
                found = attr;
            }
        }
        if (found == null)
        {
            throw new SnpsXmlAttrNotFoundException(getQName() + ": " + pRawName);
        }
        return found;
    }

    public SnpsXmlModelElt[] getReferencedElements()
    {
        // A null type, or one such as SnpsXmlSimpleType that does not implement
        // ISnpsXmlReferencee, has no children.
        if (mType instanceof ISnpsXmlReferencee)
        {
            return ((ISnpsXmlReferencee) mType).getReferencedElements();
        }
        return new SnpsXmlModelElt[0];
    }

    public QName[] getReferencedQNames()
    {
        if (mType instanceof ISnpsXmlReferencee)
        {
            return ((ISnpsXmlReferencee) mType).getReferencedQNames();
        }
        return new QName[0];
    }

    public boolean referencesElement(QName pQualifiedName)
    {
        return mType instanceof ISnpsXmlReferencee && ((ISnpsXmlReferencee) mType).referencesElement(pQualifiedName);
    }

    public SnpsXmlModelElt getReferencedElement(String pURI, String pEltName) throws SnpsXmlElementNotFoundException
    {
        if (mType instanceof ISnpsXmlReferencee)
        {
            return ((ISnpsXmlReferencee) mType).getReferencedElement(pURI, pEltName);
        }
        // Without a referencing type every name is missing; the message is the QName's
        // "{uri}local" form.
        throw new SnpsXmlElementNotFoundException(new QName(pURI, pEltName).toString());
    }

    @Override
    public String toString()
    {
        return getQName().toString();
    }

    /**
     * The text of the element, typed by the element's content type.
     */
    private class PCDataAttr extends SnpsXmlModelAttr
    {
        PCDataAttr()
        {
            super("", PCDATA_NAME);
        }

        @Override
        public SnpsXmlSimpleType getSimpleType()
        {
            // Read from the enclosing element on each call, so it follows later type changes.
            return getContentType();
        }
    }
}
