/*
 * Signals a configuration failure that fits no narrower category. It carries a message handle with
 * its arguments and may also carry the underlying cause.
 */
package oracle.odi.core.config;

import oracle.odi.core.resources.Messages;
import oracle.odi.internal.util.MessageHandle;

/**
 * A configuration failure that falls under no more specific configuration exception.
 */
public class UncategorizedConfigurationException extends OdiConfigurationException
{
    public UncategorizedConfigurationException(Throwable pCause)
    {
        // Only a cause is known here, so the generic uncategorized message is used, with no
        // message arguments.
        super(pCause, Messages.ERR_CONFIGURATION_UNCATEGORIZED_EXCEPTION);
    }

    public UncategorizedConfigurationException(MessageHandle pErrorMsg, Object ... pMsgArgs)
    {
        super(pErrorMsg, pMsgArgs);
    }

    public UncategorizedConfigurationException(Throwable pCause, MessageHandle pErrorMsg, Object ... pMsgArgs)
    {
        super(pCause, pErrorMsg, pMsgArgs);
    }
}
