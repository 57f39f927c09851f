package oracle.odi.domain.project.interfaces;

/**
 * <p>
 * This interface indicates that an object can be either persisted (and therefore committed to the repository)
 * or only temporarily created.
 * </p>
 * <p>
 * It is used when we want to replace the full list of a persistable object during an update operation.
 * This interface indicates that the object is only present for the time of the manipulation
 * ({@link #setPersisted(boolean)} to <code>false</code>) and therefore must not be committed. 
 * </p>
 *
 *
 */
public interface IOptionnallyPersistedObject
{

  /**
   * Returns true if and only if the object must be committed to the repository.
   * @return <code>true</code> if the object must be committed
   */
  public boolean isPersisted();

  /**
   * Sets the persistence status of the object. Set to <code>true</code> if the object must be committed to the repository.
   * If set to <code>false</code>, the object won't actually be part of the object referencing it.
   * @param pPersisted <code>true</code> if the object must be part of the owner,
   * <code>false</code> otherwise.
   */
  public void setPersisted(boolean pPersisted);
}
