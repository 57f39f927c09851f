/*
 * Ties a message key to the interface messages bundle by overriding the bundle base name that the
 * parent message handle reports.
 */
package oracle.odi.interfaces.interactive.exceptions;

import oracle.odi.internal.util.MessageHandle;

public class InterfaceExceptionMsgHandle extends MessageHandle
{

  public InterfaceExceptionMsgHandle( final String pMessageKey )
  {
    super( pMessageKey );
  }

  /**
   * Returns the resource bundle holding the interface messages.
   */
  @Override
  protected String getBundleBaseName( )
  {
    return "oracle/odi/interfaces/resource/odi_interface";
  }
}
