// Stand-in for the XML parser and XML Schema object model, built on the JDK DOM parser: error reading a schema.
package oracle.xml.parser.schema;

public class XSDException extends Exception {
  public XSDException(String pMessage, Throwable pCause) { super(pMessage, pCause); }
}
