package oracle.odi.interfaces.basic;

import oracle.odi.exception.OdiUncheckedException;
import oracle.odi.internal.util.MessageHandle;

/**
 * Thrown if the interface is not ready to be persisted
 */
public class OdiInterfaceNotReadyForPersistException
        extends OdiUncheckedException
{
    /**
     * Unlike the sibling exceptions, the caller supplies the message handle and any format
     * arguments for it.
     */
    public OdiInterfaceNotReadyForPersistException(MessageHandle pErrorMsg, Object ... pMsgArgs)
    {
        super(pErrorMsg, pMsgArgs);
    }
}
