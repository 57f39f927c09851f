package oracle.odi.query;

/**
 * Interface that abstracts value of a variable used in replacement.
 */
public interface IVariableValue
{
  /**
   * Name used as the key in InputVariables.
   */
  public String getName();

  public int getType();

  /**
   * Value whose meaning depends on getType.
   */
  public Object getValue();

  /**
   * Checks if a value is set to the variable
   * 
   * @return true if the variable is assigned a value, false otherwise
   */
  public boolean isInitialized();
}
