/*
 * Builds a log message tied to an agent session. Each constructor first lets the parent record the
 * key, the arguments and the severity. It then copies the session's number, status, name, context
 * code, start time and repository connection name into the name value pairs sent with the message.
 */
package oracle.odi.agent.logging.logFramework;

import com.torrorix.dwg.dbobj.SnpSession;

import java.util.logging.Level;

import oracle.odi.agent.logging.AgentLogger;

public class OdiSessionMessage extends OdiMessage
{

    public OdiSessionMessage(SnpSession session, AbstractMessageKey key, String... params)
    {
        super(key, params);
        setMessageAttributes(session);
    }
    
    public OdiSessionMessage(SnpSession session, AbstractMessageKey key)
    {
        super(key);
        setMessageAttributes(session);
    }

    /**
     * A null session adds no pairs. Any exception while reading the session is logged at FINE and
     * not rethrown, so the message is still built. Pairs added before the failing getter stay, and
     * the later ones are missing.
     */
    private void setMessageAttributes(SnpSession session)
    {
        try
        {
            if (session != null)
            {
                this.addNameValuePair(MessageAttributes.SESSION_ID, "" + session.getSessNo());
                this.addNameValuePair(MessageAttributes.STATUS, session.getSessStatus());
                this.addNameValuePair(MessageAttributes.NAME, session.getSessName());
                this.addNameValuePair(MessageAttributes.CONTEXT_NAME, session.getContextCode());
                // A missing start time is stored as an empty string instead of calling toString on
                // null.
                this.addNameValuePair(MessageAttributes.STARTED_TIME,
                        (session.getSessBeg() == null) ? "" : session.getSessBeg().toString());
                this.addNameValuePair(MessageAttributes.WORK_NAME, session.getRepositoryConnection().getDefaultConnectDefinition().getConName());
            }
        }
        catch (Exception e)
        {
            AgentLogger.log(Level.FINE, "Error occured while setting message attributes", e);
        }
    }
}
