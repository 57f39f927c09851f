/*
 * Supplies the agent's user name, clear password and run-as flag.
 */
package oracle.odi.runtime.agent;

public abstract interface IAgentCredential
{
  public abstract String getOdiUser();
  
  public abstract char[] getOdiPassword();
  
  public abstract boolean isRunAsStrategy();
}
