/*
 * Adapts a stored PasswordCredential to IAgentCredential, reading the name and password from it on
 * each call and always reporting run-as.
 */
package oracle.odi.runtime.agent;

import oracle.security.jps.service.credstore.PasswordCredential;

public class JPSCredential
  implements IAgentCredential
{
  PasswordCredential credential;
  
  public JPSCredential(PasswordCredential credential)
  {
    this.credential = credential;
  }
  
  @Override
  public String getOdiUser()
  {
    return this.credential.getName();
  }
  
  @Override
  public char[] getOdiPassword()
  {
    return this.credential.getPassword();
  }
  
  @Override
  public boolean isRunAsStrategy()
  {
    return true;
  }
}
