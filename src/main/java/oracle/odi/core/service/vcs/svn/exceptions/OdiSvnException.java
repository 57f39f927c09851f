/*
 * Abstract common parent of the Subversion exceptions, so a caller can catch any of them as one
 * type; it only forwards constructor arguments to OdiVcsException.
 */
package oracle.odi.core.service.vcs.svn.exceptions;

import oracle.odi.core.service.vcs.generic.exceptions.OdiVcsException;
import oracle.odi.internal.util.MessageHandle;

public abstract class OdiSvnException extends OdiVcsException
{
    /**
     * Fixed so that the serialized form stays compatible across recompiles.
     */
    private static final long serialVersionUID = -179907731546148762L;

    public OdiSvnException(MessageHandle pErrorMsg, Object... pMsgArgs)
    {
        super(pErrorMsg, pMsgArgs);
    }

    public OdiSvnException(Throwable pCause, MessageHandle pErrorMsg, Object... pMsgArgs)
    {
        super(pCause, pErrorMsg, pMsgArgs);
    }
}
