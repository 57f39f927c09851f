// Stand-in for the platform security API (JPS): identity store service; no directory server is built in, so its stores are not available.
package oracle.security.jps.service.idstore;

import oracle.igf.ids.IdentityDirectory;
import oracle.security.idm.IdentityStore;
import oracle.security.jps.JpsException;

public interface IdentityStoreService {
  IdentityStore getIdmStore() throws JpsException;
  IdentityDirectory getIdentityStore() throws JpsException;

  class NoIdentityStoreService implements IdentityStoreService {
    @Override
    public IdentityStore getIdmStore() throws JpsException {
      throw new JpsException("No identity store is available");
    }

    @Override
    public IdentityDirectory getIdentityStore() throws JpsException {
      throw new JpsException("No identity store is available");
    }
  }
}
