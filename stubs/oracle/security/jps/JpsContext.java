// Stand-in for the platform security API (JPS): a named context holding the service instances of this JVM (credential store, audit, identity store).
package oracle.security.jps;

import java.util.HashMap;
import java.util.Map;

import oracle.security.jps.service.audit.AuditService;
import oracle.security.jps.service.credstore.CredentialStore;
import oracle.security.jps.service.idstore.IdentityStoreService;

public class JpsContext {
  private static final Map<Class<?>, Object> SERVICES = new HashMap<Class<?>, Object>();
  static {
    SERVICES.put(CredentialStore.class, new CredentialStore.MapCredentialStore());
    SERVICES.put(AuditService.class, new AuditService.LoggingAuditService());
    SERVICES.put(IdentityStoreService.class, new IdentityStoreService.NoIdentityStoreService());
  }

  private final String mName;

  JpsContext(String pName) {
    mName = pName;
  }

  public String getName() {
    return mName;
  }

  public <T> T getServiceInstance(Class<T> pServiceClass) {
    return pServiceClass.cast(SERVICES.get(pServiceClass));
  }
}
