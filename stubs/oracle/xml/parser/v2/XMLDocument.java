// Stand-in for the XML parser and XML Schema object model, built on the JDK DOM parser: a DOM document that can print itself.
package oracle.xml.parser.v2;

import java.io.PrintWriter;

import org.w3c.dom.Document;

public interface XMLDocument extends Document {
  void print(PrintWriter pOut) throws java.io.IOException;
}
