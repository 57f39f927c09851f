/*
 * Source from which the agent obtains its credential on demand.
 */
package oracle.odi.runtime.agent;

public abstract interface IAgentCredentialProvider
{
  public abstract IAgentCredential getCredential();
}
