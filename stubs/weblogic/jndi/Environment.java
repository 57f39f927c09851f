// Stand-in for the application server's JNDI environment builder: a plain JNDI InitialContext from the JDK.
package weblogic.jndi;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class Environment {
  private final Hashtable<String, Object> mEnv = new Hashtable<String, Object>();

  public void setProviderUrl(String pUrl) { mEnv.put(Context.PROVIDER_URL, pUrl); }
  public void setInitialContextFactory(String pFactory) { mEnv.put(Context.INITIAL_CONTEXT_FACTORY, pFactory); }
  public void setSecurityPrincipal(String pPrincipal) { mEnv.put(Context.SECURITY_PRINCIPAL, pPrincipal); }
  public void setSecurityCredentials(Object pCredentials) { mEnv.put(Context.SECURITY_CREDENTIALS, pCredentials); }

  /**
   * Unset keys stay absent here, whereas the server's Environment supplies a default factory and
   * provider URL.
   */
  public Context getInitialContext() throws NamingException {
    return new InitialContext(mEnv);
  }
}
