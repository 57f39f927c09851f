// Stand-in for the XML parser and XML Schema object model, built on the JDK DOM parser: a DOM attribute.
package oracle.xml.parser.v2;

import org.w3c.dom.Attr;

public interface XMLAttr extends Attr {
}
