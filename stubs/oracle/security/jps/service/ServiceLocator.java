// Stand-in for the platform security API (JPS): looks up a service of the default context.
package oracle.security.jps.service;

import oracle.security.jps.JpsException;

public interface ServiceLocator {
  <T> T lookup(Class<T> pServiceClass) throws JpsException;
}
