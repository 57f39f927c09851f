package oracle.odi.domain.root;

import java.util.Date;

import oracle.odi.domain.adapter.AdapterBase;

/**
 * A FCONamedObject is a NamedObject with FCO support.
 */
public abstract class FCONamedObject
  extends NamedObject
  implements IFCORoot
{
  /**
   * Stays null until an adapter sets it.
   */
  private AdapterBase mAdapter = null;
  
  /**
   * Constructor for FCONamedObject.
   */
  protected FCONamedObject() {
    // Passes false as the sdkCreation flag.
    super(false);
  }
  
  protected FCONamedObject(boolean sdkCreation) {
    super(sdkCreation);
  }
  
  /**
   * 
   * Constructor for FCONamedObject.
   */
  public FCONamedObject(String name) {
    super(name);
  }

  /**
   * 
   * Constructor for FCONamedObject.
   */
  public FCONamedObject(boolean isPersistent, String name) {
    super(isPersistent,name);
  }

  /**
   * This method is called from adapter to give the created of any
   * object implemented by the adapter pattern
   */
  protected void internalSetAdapter(AdapterBase adapter)
  {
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
   * The version, users and dates are read from the base class; this class adds no storage for
   * them.
   */
  public int getInternalVersion() {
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
   * Always false, so no instance-level security is applied to this type.
   */
  public boolean isInstanceLevelSecurityNeeded() {
    return false;
  }
}
