package oracle.odi.domain.adapter.flexfields;

import oracle.odi.domain.adapter.topology.IFlexField;

/**
 * Interface for an overriden variable value. It exposes the overriden variable value and the way to change its value
 * 
 * If the flex field value is found in the values manager , then it is an intra-object overriden. Flex fields can be
 * overriden within the scope of the flex field owner. It can then be imported or exported.
 * 
 * 
 * 
 * 
 */
public interface IOverridenFlexFieldValue<T extends IFlexField>
{
  /**
   * Returns the overriden flex field.
   * 
   * @return The overriden flex field.
   */
  public T getFlexField();

  /**
   * Returns the user of the overriden flex field.
   * 
   * @return The flex field user of the overriden flex field.
   */
  public IFlexFieldUser getFlexFieldUser();

  /**
   * Returns the overriden flex field value.
   * 
   * @return The overriden flex field value.
   */
  public Object getValue();

  /**
   * Sets the flex field overriden value.
   * 
   * @param value
   *          The new value of the flex field.
   */
  public void setValue(Object value);

}
