/*
 * Repository access exception whose two constructors pass a message handle and its format
 * arguments, with or without a wrapped cause, straight to the parent class.
 */
package oracle.odi.core.repository;

import oracle.odi.internal.util.MessageHandle;

public class InvalidRepositoryAccessApiUsageException
    extends RepositoryAccessException
{
    public InvalidRepositoryAccessApiUsageException(MessageHandle pErrorMsg, Object... pMsgArgs)
    {
        super(pErrorMsg, pMsgArgs);
    }

    public InvalidRepositoryAccessApiUsageException(Throwable pCause, MessageHandle pErrorMsg, Object... pMsgArgs)
    {
        super(pCause, pErrorMsg, pMsgArgs);
    }
}
