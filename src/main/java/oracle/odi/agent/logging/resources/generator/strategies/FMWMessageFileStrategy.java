package oracle.odi.agent.logging.resources.generator.strategies;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Creates a messages file in the format FMW expects.
 */
public class FMWMessageFileStrategy implements FileStrategy
    {
      private static final String  MSG_SUFFIX = ".msgfile.xml";
      /**
       * Replaced on each createMessageDoc call, so one instance must not write two files at once.
       */
      private Document             doc        = null;

      @Override
      public void write(ArrayList<AgentMessage> messages, String fileName, String clazz)
          throws FileNotFoundException
        {
          write(messages, fileName);
        }

      /**
       * Create the xml file using messages provided.
       * @param messages the messages to write
       * @param fileName the file name, without the MSG_SUFFIX
       */
      public void write(ArrayList<AgentMessage> messages, String fileName)
          throws FileNotFoundException
        {
          // Any failure while building or writing is printed and swallowed, so callers never see
          // an exception and a partial or missing file is possible.
          try
            {
              // The document must exist before writeFile runs, since writeFile serializes the doc
              // field set here.
              createMessageDoc(messages);
              writeFile(fileName);
            }
          catch (Exception e)
            {
              e.printStackTrace();
            }

        }

      /**
       * Create an XML Documment with the proper children and attributes as FMW expects it.
       * @param messages the messages to add
       * @throws ParserConfigurationException
       */
      private void createMessageDoc(ArrayList<AgentMessage> messages) throws ParserConfigurationException
        {

          DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
          DocumentBuilder builder = factory.newDocumentBuilder();
          DOMImplementation impl = builder.getDOMImplementation();

          // Created with no root so that "component" can be appended as the single document
          // element just below.
          doc = impl.createDocument(null, null, null);

          Element compNode = doc.createElement("component");
          doc.appendChild(compNode);
          compNode.setAttribute("number", "42");

          // Each message is handled on its own: a failure skips only that entry, but its partly
          // filled message element stays attached.
          for (AgentMessage msg : messages)
            try
              {
                Element msgNode = doc.createElement("message"); //new <message> tag
                compNode.appendChild(msgNode);
                addNode(msgNode, "prefix", "ODI");

                addNode(msgNode, "number", msg.id);
                addNode(msgNode, "text", msg.text);
                addNode(msgNode, "category", "Other");
                addNode(msgNode, "type", getTypeString(msg.severity));
                // The level integer is turned into element text by string concatenation.
                addNode(msgNode, "level", "" + getLevelInteger(msg.severity));
                addNode(msgNode, "name", msg.key);
                addNode(msgNode, "documented", "Yes");

                // Always emitted, even when empty, so every message carries a causes element.
                Element causes = addNode(msgNode, "causes", "");
                // Action is written only alongside a cause; a null action becomes empty text so
                // the pair stays complete.
                if (msg.cause != null)
                  {
                    addNode(causes, "cause", msg.cause);
                    addNode(causes, "action", (msg.action == null) ? "" : msg.action);
                  }
              }
            catch (Exception e)
              {
                System.out.println("Error building entry " + msg.id + " " + msg.key);
                e.printStackTrace();
              }

        }

      /*
       * Write the XML document to a file with the MSG_SUFFIX.
       */
      private void writeFile(String fileName) throws TransformerConfigurationException, TransformerException
        {
          Source source = new DOMSource(doc);
          // The suffix is always appended, so callers pass the bare name; an existing file of that
          // name is overwritten.
          File file = new File(fileName + MSG_SUFFIX);
          Result result = new StreamResult(file);

          Transformer xformer = TransformerFactory.newInstance().newTransformer();

          // Output has no XML declaration and is indented two spaces per level.
          xformer.setOutputProperty("omit-xml-declaration", "yes");
          xformer.setOutputProperty("indent", "yes");
          xformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
          xformer.transform(source, result);
        }

      /**
       * Helper function for building XML DOM tree.
       * @param parent the element to append to
       * @param tag the tag of the new element
       * @param value the text content of the new element
       * @return the new element
       */
      private Element addNode(Element parent, String tag, String value)
        {
          Element attribute = doc.createElement(tag);
          attribute.appendChild(doc.createTextNode(value));
          parent.appendChild(attribute);
          return attribute;
        }

      private String getTypeString(String severity)
        {
          // An unmapped severity yields a null lookup and a NullPointerException, which the
          // per-message catch turns into a skipped entry.
          TypeLevel typeLevel = (TypeLevel) levelMapping.get(severity);
          return typeLevel.odlType;
        }

      private int getLevelInteger(String severity)
        {
          // Same lookup as getTypeString; both must agree on the severity keys.
          TypeLevel typeLevel = (TypeLevel) levelMapping.get(severity);
          return typeLevel.odlInt;
        }
    }
