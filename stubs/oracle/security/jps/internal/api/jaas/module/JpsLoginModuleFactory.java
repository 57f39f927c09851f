// Stand-in for the platform security API (JPS): gives JAAS login contexts; the login modules come from the JAAS configuration entry named after the type.
package oracle.security.jps.internal.api.jaas.module;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

public final class JpsLoginModuleFactory {
  private JpsLoginModuleFactory() {
  }

  public static JpsLoginModuleFactory getLoginModuleFactory() {
    return new JpsLoginModuleFactory();
  }

  public LoginContext getLoginContext(JpsLoginModuleType pType, Subject pSubject, CallbackHandler pHandler) throws LoginException {
    return new LoginContext(pType.name(), pSubject, pHandler);
  }
}
