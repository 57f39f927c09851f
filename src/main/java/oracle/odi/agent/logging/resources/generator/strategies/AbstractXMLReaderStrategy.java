/*
 * Shared helpers for the XML message readers: getSingleValue returns the trimmed text of one tag
 * under an element, and addParameters uses it to copy each PARAMETER element's NAME, ORDER and
 * DESCRIPTION into a message.
 */
package oracle.odi.agent.logging.resources.generator.strategies;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

abstract class AbstractXMLReaderStrategy
  implements MessageReaderStrategy
{
  public abstract ArrayList<AgentMessage> createMessageList(String xmlFile)
    throws ParserConfigurationException, SAXException, IOException, Exception;

  protected String getSingleValue(Element element, String tag)
    throws Exception
  {
    // getElementsByTagName searches all descendants, not only direct children, so a tag nested
    // inside a PARAMETER also counts toward the one-match limit. A missing tag yields null, and
    // two or more matches throw.
    NodeList TagNodes = element.getElementsByTagName(tag);
    if (TagNodes == null || TagNodes.getLength() == 0) {
      return null;
    }
    else if (TagNodes.getLength() > 1) {
      throw new Exception("More than one tag found for " + tag);
    }
    else {
      return ((Element) TagNodes.item(0)).getTextContent().trim();
    }
  }

  protected void addParameters(AgentMessage em, Element messageElement)
    throws Exception
  {
    // Get Parameters of the Message
    NodeList params = messageElement.getElementsByTagName("PARAMETER");
    if (params != null)
    {
      for (int p = 0; p < params.getLength(); p++)
      {
        Element param = (Element) params.item(p);
        em.addAgentMessageParameter(getSingleValue(param, "NAME"),
          getSingleValue(param, "ORDER"), getSingleValue(param, "DESCRIPTION"));
      }
    }
  }
}
