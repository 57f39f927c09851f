/*
 * Unchecked exception whose message comes from a key looked up in the agent logging resource
 * bundle and filled in with the given arguments.
 */
package oracle.odi.runtime.exception;

import oracle.odi.exception.OdiUncheckedException;
import oracle.odi.internal.util.MessageHandle;

public class OdiOozieEngineException extends OdiUncheckedException
{

    public OdiOozieEngineException(String pMessageKey, Object... pMsgArgs)
    {
        super(getMessageHandle(pMessageKey), pMsgArgs);
    }
    
    private static MessageHandle getMessageHandle(String key)
    {
        // Overriding getBundleBaseName ties every key to that one bundle.
        MessageHandle newMessageHandle = new MessageHandle(key)
        {
            protected String getBundleBaseName()
            {
                return "oracle.odi.agent.logging.agent_logging";
            }
        };

        return newMessageHandle;
    }
}
