package com.torrorix.dwg.dbobj;

import com.torrorix.dwg.DwgScenSource;
import com.torrorix.security.DwgSecurityManager;

/**
 * Source of a scenario made of a mapping and one of its physical designs (deployment specifications).
 */
public class DwgMapDeploySpec<T extends SnpMapping> extends DwgScenSource {

  /** The mapping. */
  public T mMapping;

  /** The physical design of the mapping that the scenario runs. */
  public final SnpDeploySpec mDeploySpec;

  public DwgMapDeploySpec(T pMapping, SnpDeploySpec pDeploySpec) {
    // The scenario source starts with the mapping's security token.
    super(pMapping.getSecurityToken());
    mMapping = pMapping;
    mDeploySpec = pDeploySpec;
    // These setters are overridden below, so the mapping's connections also reach the physical
    // design, and are set on the mapping again.
    setRepositoryConnection(pMapping.getRepositoryConnection());
    setSecurityConnection(pMapping.getSecurityConnection());
  }

  /** Gives the new security state to the mapping and the physical design too. */
  public void setSecurityToken(DwgSecurityManager pSecurityToken) {
    // Keeps the source, the mapping and the physical design on one security state; the two
    // connection setters below do the same.
    super.setSecurityToken(pSecurityToken);
    mMapping.setSecurityToken(pSecurityToken);
    mDeploySpec.setSecurityToken(pSecurityToken);
  }

  /** Gives the new repository connection to the mapping and the physical design too. */
  public void setRepositoryConnection(DwgConnectConnection pRepositoryConnection) {
    super.setRepositoryConnection(pRepositoryConnection);
    mMapping.setRepositoryConnection(pRepositoryConnection);
    mDeploySpec.setRepositoryConnection(pRepositoryConnection);
  }

  /** Gives the new security connection to the mapping and the physical design too. */
  public void setSecurityConnection(DwgConnectConnection pSecurityConnection) {
    super.setSecurityConnection(pSecurityConnection);
    mMapping.setSecurityConnection(pSecurityConnection);
    mDeploySpec.setSecurityConnection(pSecurityConnection);
  }
}
