package com.torrorix.wsinvocation.client;

import com.torrorix.wsinvocation.SnpsWSInvocationException;

import org.w3c.dom.Document;

/**
 * Interface for Web Service client
 *
 */
public interface WebServiceClient {
	/**
	 * The simple name of Request message wrapper element
	 */
	public final static String REQUEST_WRAPPER_ROOT_ELEMENT_SUFFIX = "Request";
	
	/**
	 * The simple name of Response message wrapper element
	 */
	public final static String RESPONSE_WRAPPER_ROOT_ELEMENT_SUFFIX = "ResponseBodyWrapperSnps";
	
	/**
	 * The prefix of Response message wrapper namespace 
	 */
	public final static String RESPONSE_WRAPPER_PREFIX = "wrapperSnps";
	
	/**
	 * The suffix of Response message wrapper namespace 
	 */
	public final static String RESPONSE_WRAPPER_NAMESPACE_SUFFIX = "/WrapperSnps";
	
    /**
     * A generic method used to invoke a request response Web Service (not one-way)
     *
     * @param request the ws message request -- this param should not be null
     * @param timeout the timeout in millis seconds -- this param should be valid as it is
     * @param isSoapProtocol indicate if SOAP protocol will be used
     * @return the result of the method invocation
     * @throws SnpsWSInvocationException
     */
	public Document requestReply(WebServiceMessage request, int timeout, boolean isSoapProtocol)
			throws SnpsWSInvocationException;
	
	/**
	 * Overload that also takes an invocation URI and a user name for the call.
	 */
	public Document requestReply(WebServiceMessage request,
			String invocationUri, String username, int timeout,
			boolean isSoapProtocol) throws SnpsWSInvocationException;
}
