/*
 * Security exception that only forwards a message handle and its format arguments to
 * OdiSecurityException.
 */
package oracle.odi.core.security.internal;

import oracle.odi.core.security.OdiSecurityException;
import oracle.odi.internal.util.MessageHandle;

public class OggUseOnlyException extends OdiSecurityException {
    
    public OggUseOnlyException(MessageHandle pMessage, Object... pMsgArgs) {
        super(pMessage, pMsgArgs);
    }
    
}
