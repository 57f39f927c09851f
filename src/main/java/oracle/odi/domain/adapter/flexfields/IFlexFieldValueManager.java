package oracle.odi.domain.adapter.flexfields;

import java.util.Collection;

import oracle.odi.domain.adapter.topology.finder.IOdiFlexFieldFinder;

/**
 * Interface for all managed entities that maintain a list of flex field values. The main interface method to be
 * implemented initFlexFields, is responsible for updating the flex field values of a given managed entity: this method
 * initializes the variable collection based on the input and the entity state.
 * 
 * 
 * 
 * 
 */
public interface IFlexFieldValueManager<T extends IFlexFieldValue>
{
  /**
   * Initializes the flex field values based on this tag state and the given default tag. The flex field values
   * initialized are dependent on this manager context.
   * 
   * @param finder
   *          finder used to find the default tag.
   */
  public void initFlexFields(IOdiFlexFieldFinder finder);

  /**
   * Returns the flex field values maintained by this manager.
   */
  public Collection<T> getFlexFieldValues();

}
