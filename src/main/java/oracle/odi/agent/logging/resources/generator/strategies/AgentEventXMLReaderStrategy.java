/*
 * Parses an events XML file into one AgentMessage per EVENT element found anywhere under the root,
 * in document order. Each field is read through getSingleValue. An absent tag therefore leaves its
 * field null, and a repeated tag throws and aborts the whole file. Events fill type from
 * MESSAGE_TYPE and leave notifyType null.
 */
package oracle.odi.agent.logging.resources.generator.strategies;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Create a list of AgentMessages from the XML definition file
 * 
 * <PRE>
 *  1. An AgentEvent consists of a text, ID, possibly a description and usually a cause and action
 *  
 * </PRE>
 */

public class AgentEventXMLReaderStrategy
  extends AbstractXMLReaderStrategy
{
  
  public ArrayList<AgentMessage> createMessageList(String xmlFile)
      throws ParserConfigurationException, SAXException, IOException, Exception {

    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    // do not resolve external entities
    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    // With external general and parameter entities and XInclude disabled, entity references
    // pointing outside the document are not expanded.
    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    factory.setXIncludeAware(false);
    DocumentBuilder builder = factory.newDocumentBuilder();
    Document doc = builder.parse(xmlFile);
    ArrayList<AgentMessage> AgentMessages = new ArrayList<AgentMessage>();
    
    NodeList errors = doc.getDocumentElement().getElementsByTagName("EVENT");
    
    for (int i=0; i < errors.getLength(); i++) {
      Element element = (Element) errors.item(i);
      AgentMessage em = new AgentMessage(
        getSingleValue(element, "KEY"),
        getSingleValue(element, "ID"),
        getSingleValue(element, "TEXT"));
      em.addCauseAction(getSingleValue(element, "CAUSE"), getSingleValue(element, "ACTION"));
      em.addDescription(getSingleValue(element, "DESCRIPTION"));
      addParameters(em, element);
      
      em.severity = getSingleValue(element, "SEVERITY");
      // type is written by EventKeyFileStrategy both as a constructor argument and in the
      // description comment. SEVERITY must equal a levelMapping key for the .msg writer to
      // succeed.
      em.type = getSingleValue(element, "MESSAGE_TYPE");
      AgentMessages.add(em);
    }
    
    return AgentMessages;
  }

}
