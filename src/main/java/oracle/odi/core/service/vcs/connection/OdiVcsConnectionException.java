package oracle.odi.core.service.vcs.connection;

import oracle.odi.core.service.vcs.generic.exceptions.OdiVcsException;
import oracle.odi.internal.util.MessageHandle;

/**
 * OdiVcsConnectionException is used to represent issues related to setting up
 * VCS connection.
 */
public class OdiVcsConnectionException extends OdiVcsException
{

    /**
     * Constructor with error message.
     */
    public OdiVcsConnectionException(MessageHandle pErrorMsg,
        Object... pMsgArgs)
    {
        // The arguments fill the placeholders of the message handle.
        super(pErrorMsg, pMsgArgs);
    }

    /**
     * Constructor with error message.
     */
    public OdiVcsConnectionException(MessageHandle pErrorMsg)
    {
        super(pErrorMsg);
    }

    /**
     * Constructor with cause and error message.
     */
    public OdiVcsConnectionException(Throwable pCause, MessageHandle pErrorMsg,
        Object... pMsgArgs)
    {
        super(pCause, pErrorMsg, pMsgArgs);
    }

    /**
     * Constructor with cause.
     */
    public OdiVcsConnectionException(Throwable pCause)
    {
        // Passes a null message handle, so this exception carries no message of its own and the
        // cause holds the detail.
        super(pCause, null);
    }


}
