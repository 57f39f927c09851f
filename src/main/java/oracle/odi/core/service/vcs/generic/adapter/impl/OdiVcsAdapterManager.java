package oracle.odi.core.service.vcs.generic.adapter.impl;

import java.util.Hashtable;

import oracle.odi.core.service.vcs.generic.adapter.IOdiVcsAdapter;
import oracle.odi.core.service.vcs.generic.adapter.OdiVcsAdapterType;
import oracle.odi.core.service.vcs.generic.exceptions.OdiVcsAdapterException;

/**
 * This is the adapter manager which will keep track of the adapters for the specific type.
 * 
 */

public class OdiVcsAdapterManager {
  
  // Key is the adapter name, Value is the adapter instance
  private Hashtable<String, IOdiVcsAdapter> adapterMap = new Hashtable<String, IOdiVcsAdapter>();
  
  private static OdiVcsAdapterManager theInstance = new OdiVcsAdapterManager();
  
  private OdiVcsAdapterManager() {
  }
  
  public static OdiVcsAdapterManager getInstance() {
    return theInstance;
  }  
    
  /**
   * Each call builds and caches a new adapter, replacing any earlier one for that name. A failed
   * creation throws and leaves the cache unchanged.
   */
  public IOdiVcsAdapter createAdapter(OdiVcsAdapterType adapterType) throws OdiVcsAdapterException {
    IOdiVcsAdapter adapter = OdiVcsAdapterFactory.getInstance().createVcsAdapter(adapterType);
    if (adapter != null) {
      adapterMap.put(adapterType.getAdapterName(), adapter);
    }
    return adapter;
  }
  
  public IOdiVcsAdapter getAdapter(OdiVcsAdapterType adapterType) {
    // Returns null when no adapter of this type has been created yet.
    return adapterMap.get(adapterType.getAdapterName());
  }
 
}
