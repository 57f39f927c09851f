// Stand-in for the web-service policy manager (its policy store is not rebuilt; reaching it fails clearly): gives the policy manager's beans.
package oracle.wsm.policymanager;

import java.util.Map;

import javax.security.auth.Subject;

public final class BeanFactory {
  private BeanFactory() {
  }

  public static Object getBean(Class<?> pType, Map<String, String> pInfo, Subject pSubject) throws Exception {
    throw new UnsupportedOperationException("The web-service policy manager is not available in this build" + " (" + pType.getName() + ")");
  }
}
