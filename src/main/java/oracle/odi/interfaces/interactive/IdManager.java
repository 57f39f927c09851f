package oracle.odi.interfaces.interactive;

import oracle.odi.interfaces.interactive.exceptions.DuplicateIdException;

/**
 * <p>Object generating new IDs. This interface specifies IDs to be any instance of
 * {@link Object}, but they are almost always expected to be {@link String}s
 * for serialization purposes.</p>
 * 
 *
 */
public interface IdManager
{
  /**
   * <p>Tells the ID associated to an object if any. If the object does not exist or no
   * ID was associated, then <s>null</s> is returned.</p>
   * 
   * @param pObject the object for which the ID is sought.
   * @return the ID of the object or <s>null</s> if none.
   */
  public Object getIdForObject( Object pObject );

  /**
   * <p>Tells the object associated to an ID if any. If the ID does not exist or no
   * object was associated, then <s>null</s> is returned.</p>
   * 
   * @param pObject the ID for which the object is sought.
   * @return the object for the ID or <s>null</s> if none.
   */
  public Object getObjectForId( Object pObject );

  /**
   * <p>Registers an ID for an object.</p>
   * 
   * @param pObject the object to register for a new ID.
   * @param pId the ID for the given object.
   * @exception DuplicateIdException <p>if an object with the
   * given ID already exists</p>
   */
  public void registerIdForObject( Object pObject, Object pId ) throws DuplicateIdException;
}
