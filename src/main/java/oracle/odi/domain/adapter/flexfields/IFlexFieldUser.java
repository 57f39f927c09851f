package oracle.odi.domain.adapter.flexfields;

import java.util.Collection;

import oracle.odi.domain.adapter.topology.finder.IOdiFlexFieldFinder;

/**
 * Interface for objects that own FlexField values. This interface is used to minimize the number of classes that need access to the values and render this value contract.
 * 
 * 
 */
public interface IFlexFieldUser<T extends IOdiFlexFieldFinder>
{

  /**
   * Gets the flex field user name
   */
  public String getName();

  /**
   * Initializes FlexField values for this FlexField owner. If the finder provided is null, then the method will use the
   * default finder implementation.
   */
  public void initFlexFields(T finder);

  /**
   * returns the list of IFlexFieldValue managed by this flex field user
   */
  public Collection<? extends IFlexFieldValue> getFlexFieldsValues();
}
