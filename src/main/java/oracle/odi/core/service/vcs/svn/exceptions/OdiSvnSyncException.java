/*
 * Subversion error subtype that adds no state; each constructor forwards its cause, message handle
 * and arguments to OdiSvnException unchanged.
 */
package oracle.odi.core.service.vcs.svn.exceptions;

import oracle.odi.internal.util.MessageHandle;

public class OdiSvnSyncException extends OdiSvnException
{
    public OdiSvnSyncException(Throwable pCause)
    {
        // Passes a null message handle and, through the cast, a null varargs array.
        super(pCause, null, (Object[]) null);
    }

    public OdiSvnSyncException(MessageHandle pErrorMsg, Object... pMsgArgs)
    {
        super(pErrorMsg, pMsgArgs);
    }

    public OdiSvnSyncException(Throwable pCause, MessageHandle pErrorMsg, Object... pMsgArgs)
    {
        super(pCause, pErrorMsg, pMsgArgs);
    }
}
