package com.torrorix.security;

import oracle.odi.core.OdiInstance;

/**
 * Security state of work the product does for itself (install, upgrade, agent internals): a
 * supervisor bound to no repository user.
 */
public class InternalSecurityManager extends DwgSecurityManager {

  /**
   * No OdiInstance and no user name.
   */
  public InternalSecurityManager() {
    super();
  }

  public InternalSecurityManager(String pUserName) {
    super(null, pUserName);
  }

  public InternalSecurityManager(OdiInstance pOdiInstance) {
    super(pOdiInstance, null);
  }

  /**
   * Always a supervisor, yet getUser stays null, so getUserId gives null and getUserIdentifier
   * gives the user name.
   */
  public boolean isSupervisor() {
    return true;
  }
}
