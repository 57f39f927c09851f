package oracle.odi.domain.root;

import java.util.Date;

import oracle.odi.domain.adapter.AdapterBase;
import oracle.odi.domain.mapping.exception.MappingException;

/**
 * A FCOPropertyOwner is a PropertyOwner with FCO support.
 */
public abstract class FCOPropertyOwner
  extends PropertyOwner
  implements IFCORoot
{
  /**
   * Package-private access means only classes in this package can set or read the adapter.
   */
  private AdapterBase mAdapter = null;
  
  /**
   * Constructor for FCOPropertyOwner.
   */
  protected FCOPropertyOwner() {
    super();
  }
  
  /**
   * The flag is passed to PropertyOwner unchanged.
   */
  protected FCOPropertyOwner(boolean sdkCreation) {
    super(sdkCreation);
  }
  
  /**
   * 
   * Constructor for FCOPropertyOwner.
   */
  public FCOPropertyOwner(IMappingObject mappingObject, String name) throws MappingException {
    // Throws MappingException when the base constructor rejects the mapping object or the name.
    super(mappingObject, name);
  }

  /**
   * This method is called from adapter to give the created of any
   * object implemented by the adapter pattern
   */
  void internalSetAdapter(AdapterBase adapter)
  {
    mAdapter = adapter;
  }
  
  /**
   * This method is used to get the adapter of the current object.
   * 
   * Returns the last adapter set on this object, or null if none was set.
   */
  AdapterBase internalGetAdapter()
  {
    return mAdapter;
  }
  /**
   * These getters only delegate to the internal accessors of the base class.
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
   * Always false for this type.
   */
  public boolean isInstanceLevelSecurityNeeded() {
    return false;
  }
}
