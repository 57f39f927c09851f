package com.torrorix.wsinvocation.client;

import com.torrorix.wsinvocation.SnpsWSInvocationException;

/**
 * A request to a web service operation, made of message parts to fill in before the call.
 */
public interface WebServiceMessage {

    /**
     * @return the part of the name, or null.
     */
    WebServiceMessagePart getMessagePart(String pName);

    /**
     * Prepares the parts before the message is sent.
     */
    void normalize() throws SnpsWSInvocationException;
}
