package com.torrorix.wsinvocation.client;

import com.torrorix.wsinvocation.SnpsWSInvocationException;

import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.net.URL;

/**
 * Creates the client and the WSDL parsers of the web service invocation, from the classes that
 * {@link #WEB_SERVICE_INFO} names.
 */
public class WebServiceFactory {

    /** The implementation of the web service invocation in use. */
    public static final String WEB_SERVICE_INFO = "oracle.odi.wsinvocation.client.impl.jaxws.JaxwsRIInfo";

    /**
     * A new info object is created on each call.
     */
    private static WebServiceInfo getInfo() throws SnpsWSInvocationException {
        return (WebServiceInfo) newInstance(WEB_SERVICE_INFO, null);
    }

    /**
     * With a null argument the no-argument constructor is used; otherwise a public constructor
     * taking one String. Any reflection failure is wrapped.
     */
    private static Object newInstance(String pClassName, String pArgument) throws SnpsWSInvocationException {
        try {
            Class implementation = Class.forName(pClassName);
            return pArgument == null ? implementation.newInstance()
                    : implementation.getConstructor(String.class).newInstance(pArgument);
        } catch (Exception e) {
            throw new SnpsWSInvocationException(e);
        }
    }

    /**
     * @return a new web service client.
     */
    public static WebServiceClient getClientInstance() throws SnpsWSInvocationException {
        return (WebServiceClient) newInstance(getInfo().getClientClassName(), null);
    }

    /**
     * @return a new parser of the WSDL at the URL.
     */
    public static WebServiceParser getParserIstance(String pWsdlUrl) throws SnpsWSInvocationException {
        return (WebServiceParser) newInstance(getInfo().getParserClassName(), pWsdlUrl);
    }

    /**
     * @return a new parser of the WSDL at the URL, read with the user and password given (HTTP
     *         authentication, answered for the host of the URL by the default authenticator of
     *         the JVM, which this sets); with no user, as {@link #getParserIstance(String)}.
     */
    public static WebServiceParser getParserIstance(String pWsdlUrl, final String pUser, final char[] pPassword)
            throws SnpsWSInvocationException {
        // With a null or empty user, no authenticator is set and any earlier default stays.
        if (pUser != null && pUser.length() > 0) {
            final String host;
            try {
                host = new URL(pWsdlUrl).getHost();
            } catch (Exception e) {
                throw new SnpsWSInvocationException(e);
            }
            // This replaces the JVM-wide default authenticator, so it also answers later HTTP
            // authentication requests from the whole JVM.
            Authenticator.setDefault(new Authenticator() {
                @Override
                protected PasswordAuthentication getPasswordAuthentication() {
                    // It answers only the URL's host, compared without regard to case. Other hosts
                    // get null.
                    return host.equalsIgnoreCase(getRequestingHost()) ? new PasswordAuthentication(pUser, pPassword) : null;
                }
            });
        }
        return getParserIstance(pWsdlUrl);
    }
}
