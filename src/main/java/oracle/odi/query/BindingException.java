package oracle.odi.query;

import java.text.MessageFormat;
import java.util.List;

/**
 * Exception thrown if a parameter is found but not bound to a source column/variable
 * / sequence.
 */
public class BindingException extends RuntimeException
{
  private static final long serialVersionUID = 8699958008587648042L;

  public BindingException(List<String> unboundParams)
  {
    // The leading newline and the list's toString form put the unbound names on their own line.
    super(
        MessageFormat.format(
            "\nNot all binding parameters of the statement are bound to source columns or variables or sequences\nFollowing parameters are not bound:\n{0}",
            unboundParams.toString()));
  }

}
