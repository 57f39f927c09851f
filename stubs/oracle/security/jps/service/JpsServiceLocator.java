// Stand-in for the platform security API (JPS): service locator over the default context.
package oracle.security.jps.service;

import oracle.security.jps.JpsContextFactory;
import oracle.security.jps.JpsException;

public final class JpsServiceLocator implements ServiceLocator {
  private JpsServiceLocator() {
  }

  public static ServiceLocator getServiceLocator() {
    return new JpsServiceLocator();
  }

  @Override
  public <T> T lookup(Class<T> pServiceClass) throws JpsException {
    return JpsContextFactory.getContextFactory().getContext().getServiceInstance(pServiceClass);
  }
}
