// Stand-in for the web-services runtime: kinds of SOAP implementation.
package oracle.webservices;

public enum ImplType { JRF }
