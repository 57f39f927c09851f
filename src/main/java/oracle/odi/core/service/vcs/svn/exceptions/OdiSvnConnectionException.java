/*
 * Subversion error subtype that adds no state; its constructors hand the message handle, arguments
 * and cause straight to OdiSvnException.
 */
package oracle.odi.core.service.vcs.svn.exceptions;

import oracle.odi.internal.util.MessageHandle;

public class OdiSvnConnectionException extends OdiSvnException
{
    public OdiSvnConnectionException(MessageHandle pErrorMsg, Object... pMsgArgs)
    {
        super(pErrorMsg, pMsgArgs);
    }

    public OdiSvnConnectionException(Throwable pCause, MessageHandle pErrorMsg, Object... pMsgArgs)
    {
        super(pCause, pErrorMsg, pMsgArgs);
    }

    public OdiSvnConnectionException(Throwable pCause)
    {
        // The cast passes null as the whole varargs array rather than as an array holding one null
        // element.
        super(pCause, null, (Object[]) null);
    }
}
