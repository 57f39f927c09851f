/*
 * Checked exception thrown by assertCanCompile when no usable Java compiler can be set up.
 */
package oracle.odi.dataservices.gen;

import com.torrorix.tools.core.exception.SnpsAbstractException;

public class NoCompilerException extends SnpsAbstractException
{
  public NoCompilerException(String pMessage, Throwable pCause)
  {
    super(pMessage, pCause);
  }
}
