/*
 * An unchecked exception for ESS system errors, built from a message handle and its arguments;
 * both constructors hand everything to OdiUncheckedException.
 */
package oracle.odi.core.ess;

import oracle.odi.exception.OdiUncheckedException;
import oracle.odi.internal.util.MessageHandle;

/**
 * ODI Exception to denote a system error.
 */
public class EssSystemException extends OdiUncheckedException
{
    public EssSystemException( MessageHandle pErrorMsg, Object... pMsgArgs )
    {
        super( pErrorMsg, pMsgArgs );
    }

    /**
     * The cause comes first, so the varargs message arguments can stay last.
     */
    public EssSystemException( Throwable pCause, MessageHandle pErrorMsg,
                               Object... pMsgArgs )
    {
        super( pCause, pErrorMsg, pMsgArgs );
    }
}
