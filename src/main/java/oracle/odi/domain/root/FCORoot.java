package oracle.odi.domain.root;

import java.util.Date;
import java.util.logging.Logger;

import oracle.odi.domain.adapter.AdapterBase;
import oracle.odi.domain.mapping.MappingUtils;

/**
 * Base class for all FCORoot.
 * All FCO object will have FCO information (version, first/last user and date).
 */
public abstract class FCORoot
  extends Root
  implements IRoot, IFCORoot
{
  /**
   * Shares the mapping logger instead of creating its own.
   */
  public static final Logger JAVA_LOGGER = MappingUtils.JAVA_LOGGER;

  /**
   * Private so that every subclass has to choose sdkCreation explicitly.
   */
  private FCORoot() {
    // Cannot call default constructor
  }
  
  private AdapterBase mAdapter = null;
  
  /**
   * Always persistent; use the two-argument form to create a non-persistent object.
   */
  public FCORoot(boolean sdkCreation) {
    super(sdkCreation, true);
  }
  public FCORoot(boolean sdkCreation, boolean isPersistent) {
    super(sdkCreation, isPersistent);
  }

  /**
   * This method is called from adapter to give the created of any
   * object implemented by the adapter pattern
   */
  protected void internalSetAdapter(AdapterBase adapter)
  {
    // Overwrites any earlier adapter, so getAdapter returns the most recent one.
    mAdapter = adapter;
  }
  
  /**
   * This method is used to get the adapter of the current object.
   * 
   * Returns the last adapter set on this object, or null if none was set.
   */
  public AdapterBase getAdapter()
  {
    return mAdapter;
  }
  
  /**
   * Returns the version of the object.
   */
  public int getInternalVersion() {
    // Base FCO information are stored in the framework
    return internalGetVersion();
  }

  public String getFirstUser() {
    return internalGetFirstUser();
  }
  public String getLastUser() {
    return internalGetLastUser();
  }
  public Date getFirstDate() {
    return internalGetFirstDate();
  }
  public Date getLastDate() {
    return internalGetLastDate();
  }
  /**
   * Always false, so no instance-level security is applied.
   */
  public boolean isInstanceLevelSecurityNeeded() {
    return false;
  }
}
