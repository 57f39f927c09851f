package oracle.odi.agent.logging.resources.generator.strategies;

import java.util.ArrayList;

/**
 * A simple bean representation of an AgentMessage extracted from the XML file
 * <PRE>
 *  1. AgentMessages are identified by key (java variable name), ID (unique number in component)
 *  2. They always have text
 *  3. They can have parameters
 *  4. They can have additional description
 *  
 * </PRE>
 */

public class AgentMessage
{
  /**
   * Example: with id "1234", getPrefix returns "ODI-1234".
   */
  static String ODI_PREFIX = "ODI";
  String key;
  String id;
  String text;
  String cause;
  String action;
  String description;
  String severity;
  String type;
  /**
   * Fields are package-visible and set directly by the readers, and may be null when the XML tag
   * is missing.
   */
  String notifyType;

  ArrayList<AgentMessageParameter> AgentMessageParameters = new ArrayList<AgentMessageParameter>();

  public AgentMessage(String key, String id, String text)
  {
    this.key = key;
    this.id = id;
    this.text = text;
  }

  /**
   * Leaves id null, so getPrefix would yield "ODI-null".
   */
  public AgentMessage(String key, String text)
  {
    this.key = key;
    this.text = text;
  }

  public void addCauseAction(String cause, String action)
  {
    this.cause = cause;
    this.action = action;
  }

  public void setType(String type)
  {
    this.type = type;
  }

  public void setNotifyType(String type)
  {
    this.notifyType = type;
  }

  public void addDescription(String description)
  {
    this.description = description;
  }

  public void addAgentMessageParameter(String name, String order,
    String description)
  {
    AgentMessageParameters.add(new AgentMessageParameter(name, order,
      description));
  }

  public boolean hasParams()
  {
    return AgentMessageParameters.size() > 0;
  }

  public ArrayList<AgentMessageParameter> getParameters()
  {
    return AgentMessageParameters;
  }

  public String getPrefix()
  {
    return ODI_PREFIX + "-" + id;
  }

  /**
   * The id appears twice here: once inside the prefix and once appended after it.
   */
  public String toString()
  {
    return getPrefix()+id + ":" + text + " (" + severity + "," + type + ")";
  }
}
