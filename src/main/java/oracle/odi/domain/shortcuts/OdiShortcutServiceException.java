package oracle.odi.domain.shortcuts;

import oracle.odi.domain.resources.Messages;
import oracle.odi.exception.OdiCheckedException;

/**
 * Shortcut generation failures can be catched using instances of this exception
 * 
 */
public class OdiShortcutServiceException extends OdiCheckedException
{  
   /**
    * The constructor
    * @param pMessage exception message
    * @param pCause cause exception
    */
   public OdiShortcutServiceException(final String pMessage, final Throwable pCause) {
      super(pCause, Messages.ERR_SHORTCUT_SERVICE_EXCEPTION, pMessage);
   }
   
   /**
    * The constructor
    * @param pMessage exception message
    */
   public OdiShortcutServiceException(final String pMessage) {
      // Both message forms use the same message key, with the given text as its argument.
      super(Messages.ERR_SHORTCUT_SERVICE_EXCEPTION, pMessage);
   }
   
   /**
    * The constructor. It wraps the cause exception message and throws
    * new exception
    * @param pCause Cause exception
    */
   public OdiShortcutServiceException(final Throwable pCause) {
      // The cause's class name becomes the message argument, for example "java.sql.SQLException".
      super(pCause, Messages.ERR_SHORTCUT_SERVICE_EXCEPTION, pCause.getClass().getName());
   }
}
