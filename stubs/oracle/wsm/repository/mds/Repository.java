// Stand-in for the web-service policy manager (its policy store is not rebuilt; reaching it fails clearly): a file-based policy repository.
package oracle.wsm.repository.mds;

import java.io.File;

import oracle.wsm.audit.Auditor;
import oracle.wsm.repository.IRepository;

public class Repository implements IRepository {
  public Repository(File pLocation, Auditor pAuditor) {
    throw new UnsupportedOperationException("The web-service policy manager is not available in this build" + ": " + pLocation);
  }
}
