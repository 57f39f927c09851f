package oracle.odi.core.config;

import oracle.odi.internal.util.MessageHandle;

/**
 * The master repository is not in a status that allows its use.
 */
public class IllegalMasterRepositoryStatusException extends IllegalRepositoryStatusException
{
    /**
     * The message and its arguments pass unchanged to IllegalRepositoryStatusException.
     */
    public IllegalMasterRepositoryStatusException(MessageHandle pErrorMsg, Object ... pMsgArgs)
    {
        super(pErrorMsg, pMsgArgs);
    }
}
