package oracle.odi.query;

/**
 * Interface that consumed for getting value of the variable or sequence
 * or column.
 */
public interface IValueGetter
{

  /**
   * Checks whether a variable/sequence value can be substituted directly
   * in the SQL.
   * 
   * @param pInSource boolean to indicate whether deduction is made against
   * source or target.
   * 
   * @return true if the value can be substituted.
   */
  public boolean isValidForSubstitution(boolean pInSource);

  /**
   * Gets the value as string to be embedded in the final SQL.
   * 
   * @return variable/sequence or column value.
   */
  public String getStringValue();
}
