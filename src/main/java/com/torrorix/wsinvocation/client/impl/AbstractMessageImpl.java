package com.torrorix.wsinvocation.client.impl;

import com.torrorix.wsinvocation.SnpsWSInvocationException;
import com.torrorix.wsinvocation.client.WebServiceMessage;
import com.torrorix.wsinvocation.client.WebServiceMessagePart;

import java.util.Vector;

import javax.xml.soap.SOAPMessage;
import javax.xml.ws.Dispatch;

/**
 * Base of the request messages: keeps the top-level parts; the implementation builds the SOAP
 * request from them.
 */
public abstract class AbstractMessageImpl implements WebServiceMessage {

    /** The top-level parts, in order. */
    protected Vector mParts = new Vector();

    public AbstractMessageImpl() {
    }

    public void addMessagePart(WebServiceMessagePart pPart) {
        mParts.add(pPart);
    }

    /**
     * @return the top-level part of the name, or null.
     */
    public WebServiceMessagePart getMessagePart(String pName) {
        // The first part with the name wins. Only top-level parts are searched, not their
        // children.
        for (int i = 0; i < mParts.size(); i++) {
            WebServiceMessagePart part = (WebServiceMessagePart) mParts.get(i);
            if (part.getName().equals(pName)) {
                return part;
            }
        }
        return null;
    }

    public WebServiceMessagePart[] getMessagesParts() {
        return (WebServiceMessagePart[]) mParts.toArray(new WebServiceMessagePart[mParts.size()]);
    }

    /**
     * @return true if the message has no part, or only parts with neither a value nor children.
     */
    public boolean isEmpty() {
        for (int i = 0; i < mParts.size(); i++) {
            WebServiceMessagePart part = (WebServiceMessagePart) mParts.get(i);
            try {
                // A value of "" counts as empty, the same as null.
                if (part.hasChild() || (part.getValue() != null && part.getValue().length() > 0)) {
                    return false;
                }
            } catch (SnpsWSInvocationException e) {
                // A part whose value cannot be read counts as filled, so the message is not
                // treated as empty.
                return false;
            }
        }
        return true;
    }

    public void normalize() throws SnpsWSInvocationException {
        for (int i = 0; i < mParts.size(); i++) {
            ((WebServiceMessagePart) mParts.get(i)).normalize();
        }
    }

    /**
     * @return the SOAP request built from the parts, validated against the WSDL if asked.
     */
    public abstract SOAPMessage getRequestElement(boolean pValidate) throws SnpsWSInvocationException;

    /**
     * @return the SOAP request built from the parts, validated against the WSDL.
     */
    public SOAPMessage getRequestElement() throws SnpsWSInvocationException {
        // Validation against the WSDL is on by default.
        return getRequestElement(true);
    }

    /**
     * @return the dispatch through which the request is sent.
     */
    public abstract Dispatch getDispatch();

    public abstract String getSoapAction();

    public abstract boolean isRPCStyle();

    public abstract boolean isEncoded();

    public abstract boolean isOneWayOperation();
}
