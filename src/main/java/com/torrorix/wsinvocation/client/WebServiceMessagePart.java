package com.torrorix.wsinvocation.client;

import com.torrorix.wsinvocation.SnpsWSInvocationException;

/**
 * A part of a web service message: a named, typed element holding either a value or child
 * parts.
 */
public interface WebServiceMessagePart {

    /**
     * Child and message lookups match this name exactly and case-sensitively. The first part with
     * the name wins.
     */
    String getName();

    /**
     * @return the XSD type of the part.
     */
    String getType();

    /**
     * The value is text whatever the XSD type is. A part may hold a value and children at once.
     */
    String getValue() throws SnpsWSInvocationException;

    void setValue(String pValue) throws SnpsWSInvocationException;

    /**
     * @return true if the part holds child parts.
     */
    boolean hasChild();

    WebServiceMessagePart[] getChildParts() throws SnpsWSInvocationException;

    /**
     * @return the child part of the name, or null.
     */
    WebServiceMessagePart getChildPart(String pName) throws SnpsWSInvocationException;

    /**
     * Prepares the part before the message is sent; a complex part prepares its children.
     */
    void normalize() throws SnpsWSInvocationException;
}
