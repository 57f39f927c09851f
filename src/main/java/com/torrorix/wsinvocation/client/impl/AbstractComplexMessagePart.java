package com.torrorix.wsinvocation.client.impl;

import com.torrorix.wsinvocation.SnpsWSInvocationException;
import com.torrorix.wsinvocation.client.WebServiceMessagePart;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Base of the message parts of a complex XSD type: a named element in a namespace, with
 * attributes and child parts.
 */
public abstract class AbstractComplexMessagePart implements WebServiceMessagePart {

    /** The child parts, in order. */
    protected Vector mTabParts = new Vector();

    /** The attributes of the element, by name. */
    protected Map<String, String> mAttributes = new LinkedHashMap<String, String>();

    /** The namespace of the element, and its prefix. */
    protected String mNsUri;

    protected String mNsPrefix;

    private String mName;

    private String mType;

    /**
     * The value is independent of the children. It is null until set, and a part can have both.
     */
    private String mValue;

    public AbstractComplexMessagePart(String pName, String pType) {
        mName = pName;
        mType = pType;
    }

    /**
     * @return a new part of the class of this one.
     */
    public abstract AbstractComplexMessagePart createPart(String pName, String pType, Vector pChildParts);

    public String getName() {
        return mName;
    }

    public String getType() {
        return mType;
    }

    public String getNsUri() {
        return mNsUri;
    }

    public String getNsPrefix() {
        return mNsPrefix;
    }

    /**
     * @return the text value of the element, or null.
     */
    public String getValue() {
        return mValue;
    }

    public void setValue(String pValue) {
        mValue = pValue;
    }

    public boolean hasChild() {
        return !mTabParts.isEmpty();
    }

    public WebServiceMessagePart[] getChildParts() {
        return (WebServiceMessagePart[]) mTabParts.toArray(new WebServiceMessagePart[mTabParts.size()]);
    }

    public WebServiceMessagePart getChildPart(String pName) {
        // The first child with the name wins. A child with a null name throws.
        for (int i = 0; i < mTabParts.size(); i++) {
            WebServiceMessagePart part = (WebServiceMessagePart) mTabParts.get(i);
            if (part.getName().equals(pName)) {
                return part;
            }
        }
        return null;
    }

    /**
     * @return true if no child part has children of its own.
     */
    public boolean isAllSimple() {
        // Only one level is checked: children's own children are not looked at. A part with no
        // children returns true.
        for (int i = 0; i < mTabParts.size(); i++) {
            if (((WebServiceMessagePart) mTabParts.get(i)).hasChild()) {
                return false;
            }
        }
        return true;
    }

    public String[] getAttributeNames() {
        // Names come in the order the attributes were first put.
        return mAttributes.keySet().toArray(new String[mAttributes.size()]);
    }

    /**
     * @return the value of the attribute, or null.
     */
    public String getAttributeValue(String pName) {
        return mAttributes.get(pName);
    }

    public void normalize() throws SnpsWSInvocationException {
        // Children are normalized depth-first in order. This part's own value is not touched.
        for (int i = 0; i < mTabParts.size(); i++) {
            ((WebServiceMessagePart) mTabParts.get(i)).normalize();
        }
    }
}
