package oracle.odi.domain.adapter.project;

/**
 * Interface for a base option. This section describes the group of options managed by any model objects.
 * 
 * 
 */
public interface IOptionValue
{

  /**
   * Returns the name of this option.
   * 
   * @return The name of this option.
   */
  public String getName();

  /**
   * Returns the help message of this option.
   * 
   * @return The help message of this option.
   */
  public String getHelp();

  /**
   * Returns the default value of this option.
   * 
   * @return The default value of this option.
   */
  public Object getDefaultOptionValue();

  /**
   * Returns the type of this option.
   * 
   * @return The type of this option.
   */
  public String getProcedureOptionType();

  /**
   * Resets the value of this option to the default value.
   */
  public void resetToDefaultValue();

  /**
   * Indicates if the current value of this option equals to its default value.
   * 
   * @return True if the current value of this option equals to its default value.
   */
  public boolean isDefaultValue();

  /**
   * Returns the current value of this option (for non persistent options) or the local value (for persistent options).
   * 
   * @return The current value of this option
   */
  public Object getOptionValue();

  /**
   * Returns the current value of this option (for non persistent options) or the local value (for persistent options) as a string.
   * 
   * @return The option value as a string.
   */
  public String getOptionValueString();

  /**
   * Sets the value of this option.
   * 
   * @param value
   *          The new value of this option.
   */
  public void setValue(Object value);

}
