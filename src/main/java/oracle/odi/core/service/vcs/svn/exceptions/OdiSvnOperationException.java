/*
 * Subversion error subtype with a fixed serial version; it adds no state and forwards the message
 * handle, arguments and cause to OdiSvnException.
 */
package oracle.odi.core.service.vcs.svn.exceptions;

import oracle.odi.internal.util.MessageHandle;

public class OdiSvnOperationException extends OdiSvnException
{
    private static final long serialVersionUID = 2716387793741723471L;

    /**
     * Constructs an OdiSvnOperationException with the specified cause.
     */
    public OdiSvnOperationException(Throwable pCause)
    {
        // No message handle is given, and casting null to Object[] makes the varargs array itself
        // null instead of wrapping one null argument.
        super(pCause, null, (Object[]) null);
    }

    public OdiSvnOperationException(MessageHandle pErrorMsg, Object... pMsgArgs)
    {
        super(pErrorMsg, pMsgArgs);
    }

    public OdiSvnOperationException(Throwable pCause, MessageHandle pErrorMsg, Object... pMsgArgs)
    {
        super(pCause, pErrorMsg, pMsgArgs);
    }
}
