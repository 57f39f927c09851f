package oracle.odi.core.security.internal;

/**
 * An action run with the security checks of the current authentication turned off.
 * @see InternalAuthentication#doPrivileged(PrivilegedAction)
 */
public interface PrivilegedAction
{
  /**
   * Runs the action; the interface gives the returned value no fixed meaning.
   */
  public Object doAction();
}
