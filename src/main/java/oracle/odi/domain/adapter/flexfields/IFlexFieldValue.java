package oracle.odi.domain.adapter.flexfields;

/**
 * Interface for all flex field values managed by this toolkit.
 * 
 * The values may be managed by FlexFieldUser instances.
 * 
 */
public interface IFlexFieldValue
{

  /**
   * Returns the name of the flex field.
   * 
   * @return The short name of the flex field.
   */
  public String getName();

  /**
   * Returns the code of the flex field.
   * 
   * @return The code of the flex field.
   */
  public String getCode();

  /**
   * Returns the flex field type.
   * 
   * @return The flex field type.
   */
  public Object getFlexFieldType();

  /**
   * Returns the current value of the flex field.
   * 
   * @return The current value of the flex field.
   */
  public Object getValue();

  /**
   * Sets the value of the flex field.
   * 
   * @param value
   *          The new value of the flex field.
   */
  public void setValue(Object value);

  /**
   * Returns the default value of the flex field.
   * 
   * @return The default value of the flex field.
   */
  public Object getDefaultValue();

  /**
   * Resets the current value to the default value.
   */
  public void resetToDefaultValue();

  /**
   * Returns true if the current value is the default value.
   * 
   * @return Returns true if the current value is the default value.
   */
  public boolean isDefaultValue();

}
