package com.torrorix.wsinvocation.client;

import com.torrorix.wsinvocation.SnpsWSInvocationException;

import java.util.List;

/**
 * Reads the WSDL of a web service and builds the request messages of its operations. An
 * implementation has a public constructor taking the WSDL URL.
 */
public abstract class WebServiceParser {

    /**
     * @return a new request message for an operation of a port, with its parts.
     */
    public abstract WebServiceMessage getWebServiceRequestByOperation(String pPortName, String pOperationName)
            throws SnpsWSInvocationException;

    /**
     * @return the types of the parts of the output message of an operation.
     */
    public abstract List getOutputPartTypes(String pPortName, String pOperationName) throws SnpsWSInvocationException;

    /**
     * @return true if the operation has no output message.
     */
    public abstract boolean isOneWayOperation(String pPortName, String pOperationName) throws SnpsWSInvocationException;
}
