/*
 * Returns one adapter per adapter name and creates it on the first request. The name is first
 * resolved to an adapter type, and an unknown type is rejected. The shared adapter manager's cache
 * is checked next. On a miss, the manager builds the adapter through the factory and stores it
 * under the adapter name.
 */
package oracle.odi.core.service.vcs.generic.adapter.impl;

import oracle.odi.core.service.vcs.generic.adapter.IOdiVcsAdapter;
import oracle.odi.core.service.vcs.generic.adapter.OdiVcsAdapterType;
import oracle.odi.core.service.vcs.generic.exceptions.OdiVcsAdapterException;
import oracle.odi.core.service.vcs.resources.Messages;
import oracle.odi.internal.util.OdiLogger;

/**
 * This is OdiVcsAdapter locator . This finds the appropriate adapter and returns.
 * If they do not exists, it creates it and reurn back.
 *
 */

public class OdiVcsAdapterLocator {
  
  OdiLogger logger = OdiLogger.getLogger("oracle.odi.core.service.vcs");

  /**
   * These equal "svnkit" and "jgit", the names that getAdapter accepts.
   */
  public static final String ADAPTER_TYPE_SVN_SVNKIT = OdiVcsAdapterType.Subversion_SvnKit.getAdapterName();
  public static final String ADAPTER_TYPE_GIT_JGIT = OdiVcsAdapterType.Git_Jgit.getAdapterName();
  
  
  private static OdiVcsAdapterLocator theInstance = new OdiVcsAdapterLocator();
  
  private OdiVcsAdapterLocator() {
    
  }
  
  public static OdiVcsAdapterLocator getInstance() {
    return theInstance;
  }
  
  public IOdiVcsAdapter getAdapter(String adapterTypeName) throws OdiVcsAdapterException {
    OdiVcsAdapterType adapterType = OdiVcsAdapterType.getAdapterType(adapterTypeName);
    if (adapterType == OdiVcsAdapterType.Unknown) {
      logger.error(Messages.VCS_INVALID_ADAPTER_TYPE);
      throw new OdiVcsAdapterException(Messages.VCS_INVALID_ADAPTER_TYPE);
    }
    OdiVcsAdapterManager adapterManager = getAdapterManager();
    IOdiVcsAdapter adapter = adapterManager.getAdapter(adapterType);
    // On a miss the manager creates, initializes and caches the adapter, so later calls with the
    // same name get that same instance.
    if ( adapter == null) {
      adapter = adapterManager.createAdapter( adapterType);
    }
    return adapter;
  }
  
  private OdiVcsAdapterManager getAdapterManager() {
    return OdiVcsAdapterManager.getInstance();
  }
}
