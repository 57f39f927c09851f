package oracle.odi.agent.logging.resources.generator.strategies;

/**
 * AgentMessage Parameter bean class
 * 
 * <PRE>
 *  Simply keeps the message parameter as part of an error
 *  
 * </PRE>
 */

class AgentMessageParameter
{
  /**
   * Values are stored as read from XML and may be null when a tag is missing.
   */
  String name;
  String description;
  String order;

  AgentMessageParameter(String name, String order, String description)
  {
    this.name = name;
    this.description = description;
    this.order = order;
  }

}
