package oracle.odi.interfaces.interactive;

import oracle.odi.domain.project.interfaces.IInterfaceSubComponent;

/**
 * <p>This object encapsulates a modification to an
 * {@link IInterfaceSubComponent}.</p>
 * 
 * <br><br>
 * 
 */
public class InterfaceObjectModification
{
  /**
   * <p>{@code Modification} defines the type of modification done to an object.</p>
   * 
   */
  public enum Modification
  {
    /**
     * The object was added.
     */
    OBJECT_ADDED,
    
    /**
     * The object was removed.
     */
    OBJECT_REMOVED,
    
    /**
     * A property of the object was changed.
     */
    PROPERTY_CHANGED,
    
    /** 
     * A text was added to an object.
     */
    TEXT_ENABLED
  }
  
  // The object that changed.
  private IInterfaceSubComponent mModifiedObject;
  
  // The kind of modification done to the object.
  private Modification mModification;
  
  /**
   * Neither argument is checked here; equals and hashCode dereference both, so a null object or
   * kind makes them throw NullPointerException.
   */
  public InterfaceObjectModification( IInterfaceSubComponent pModifiedObject,
                                      Modification pModification
                                    )
  {
    mModifiedObject = pModifiedObject;
    mModification = pModification;
  }
  
  /**
   * @return the kind of modification.
   */
  public Modification getModification( )
  {
    return mModification;
  }
  
  /**
   * @return the object that was modified.
   */
  public IInterfaceSubComponent getModifiedObject( )
  {
    return mModifiedObject;
  }
  
  /**
   * <p>Two modifications are equal when they concern the same object and are of the
   * same kind.</p>
   */
  @Override
  public boolean equals( Object pObj  )
  {
    // Any subclass instance also passes this test, and a null argument fails it and yields false.
    if (pObj instanceof InterfaceObjectModification) {
      InterfaceObjectModification modif = (InterfaceObjectModification) pObj;
      // Compares the other instance against this one, so only this modification's fields need be
      // non-null for the call itself to start.
      return modif.getModifiedObject().equals( getModifiedObject() )
             && modif.getModification().equals( getModification() );
    } else {
      return false;
    }
  }

  @Override
  public int hashCode( )
  {
    // XOR of the two hashes keeps the contract with equals, which compares exactly these two
    // fields.
    return mModifiedObject.hashCode()  ^ mModification.hashCode();
  }
  
}
