package oracle.odi.domain.root;

import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.mapping.IPropertyDefinitionOwner;
import oracle.odi.domain.mapping.MapRootContainer;
import oracle.odi.domain.mapping.exception.MappingException;

/**
 * <p>Mapping Object represents an object that wants to implement the mapping capabilities.<br>
 * It is typically a Model, an Interface or an OdiStep class.</p>
 * 
 */
public interface IMappingObject 
{
  /**
   * Is the state of the object in sync with the model.
   * This is mostly used to be sure that the node needs to be remaped.
   */
  public enum SyncState
  {
    /**
     * Used when the relation between the object and the model has not been worked out.
     */
    UNKNOWN,
    /**
     * Nothing to remap.
     */
    IN_SYNC,
    /**
     * The model object changed after mapping, so the node needs to be remapped.
     */
    MODEL_OBJECT_CREATED,
    MODEL_OBJECT_UPDATED,
    MODEL_OBJECT_DELETED
  }

  /**
   * @return SyncState
   */
  public SyncState getSyncState()
    throws AdapterException, MappingException;

  /**
   * Get the object that is implementing the mapping capabilities.
   * @return the property definition owner
   */
  public IPropertyDefinitionOwner getPropertyDefinitionOwner();  
  /**
   * Returns the Mapping Tree for this object.<br>
   * Typically it is called on a Model, a Folder or a Datastore
   * @return the root container
   */
  public MapRootContainer getRootContainer();
}
