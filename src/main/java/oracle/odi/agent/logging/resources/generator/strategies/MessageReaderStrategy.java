package oracle.odi.agent.logging.resources.generator.strategies;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Create a list of messages from an XML file
 */

public interface MessageReaderStrategy
{

  /**
   * Returns one entry per message element in document order; parse and format errors propagate to
   * the caller.
   */
  public ArrayList<AgentMessage> createMessageList(String xmlFile)
    throws ParserConfigurationException, SAXException, IOException, Exception;

}
