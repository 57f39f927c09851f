/*
 * Lets the agent's name be passed to an object that needs it.
 */
package oracle.odi.runtime.agent;

public abstract interface IAgentNameAware
{
  public abstract void setAgentName(String pAgentName);
}
