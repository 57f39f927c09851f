// Stand-in for the platform security API (JPS): credential store keyed by map name and key; kept in memory for this JVM.
package oracle.security.jps.service.credstore;

import java.util.HashMap;
import java.util.Map;

public interface CredentialStore {
  Credential getCredential(String pMap, String pKey) throws CredStoreException;
  boolean containsCredential(String pMap, String pKey) throws CredStoreException;
  void setCredential(String pMap, String pKey, Credential pCredential) throws CredStoreException;
  void resetCredential(String pMap, String pKey, Credential pCredential) throws CredStoreException;

  class MapCredentialStore implements CredentialStore {
    private final Map<String, Credential> mCredentials = new HashMap<String, Credential>();

    private static String key(String pMap, String pKey) { return pMap + '\u0000' + pKey; }

    @Override
    public synchronized Credential getCredential(String pMap, String pKey) {
      return mCredentials.get(key(pMap, pKey));
    }

    @Override
    public synchronized boolean containsCredential(String pMap, String pKey) {
      return mCredentials.containsKey(key(pMap, pKey));
    }

    @Override
    public synchronized void setCredential(String pMap, String pKey, Credential pCredential) throws CredStoreException {
      if (containsCredential(pMap, pKey)) {
        throw new CredStoreException("Credential already exists: " + pMap + "/" + pKey);
      }
      mCredentials.put(key(pMap, pKey), pCredential);
    }

    @Override
    public synchronized void resetCredential(String pMap, String pKey, Credential pCredential) {
      mCredentials.put(key(pMap, pKey), pCredential);
    }
  }
}
