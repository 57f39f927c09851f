package oracle.odi.domain;

import java.io.Serializable;

/**
 * This interface defines the base contract which all repository entities should adhere to.
 */
public interface IRepositoryEntity {

  /**
   * Returns the internal ID of the entity..
   * 
   * @return entity ID.
   */
  Serializable getInternalId();

  /**
   * Returns the security container of this entity.
   * 
   * @return security container.
   */
  IRepositoryEntity getSecurityContainer();

  /**
   * Returns the Global ID of the entity. If the entity does not have a global ID (since its persisted at a different repository
   * level) it returns null.
   * 
   * @return entity's Global ID
   */
  String getGlobalId();

  /**
   * Perform a custom persistence operation if supported.
   * 
   * @param pPersistenceManager
   *          persistence manager that the operation must use. This provides access to all the persistence methods and metadata.
   * 
   * @param pMethodName
   *          method name to invoke.
   * 
   * @param pParam
   *          parameters to be passed to the method.
   * 
   * @return return value
   */
  <T> T invokeCustomizedPersistenceMethodFor(Object pPersistenceManager, String pMethodName, Object pParam);

  /**
   * Returns whether any special handling is needed for this entity, based on a key or hint. If a key is provided the entity
   * should return <code>true</code> if the {@linkplain #invokeCustomizedPersistenceMethodFor(Object pPersistenceManager, String, Object)
   * } method is able to perform the operation.
   * 
   * @param pLookupKey
   *          the lookup key or hint
   * @return <code>true</code> if the entity can handle the method, <code>false</code> otherwise.
   */
  boolean hasCustomizedPersistenceMethodFor(String pLookupKey);

  /**
   * Returns the "parent"/"aggregate root" object of this object. For example, ITaskAttributeValue belongs to ITask which belongs
   * to IPackage. For sub-objects, this should point to the parent object. For top-level objects, this will be the object itself
   * (getParent() == this).
   * 
   * @return the parent (or aggregate) object for this object.
   */
  IRepositoryEntity getParent();
}
