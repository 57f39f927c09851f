package com.torrorix.wsinvocation.client;

/**
 * Names the classes of an implementation of the web service invocation: its client and its WSDL
 * parser.
 */
public interface WebServiceInfo {

    /**
     * Each name must be a class loadable by Class.forName with a no-argument constructor.
     */
    String getClientClassName();

    String getParserClassName();
}
