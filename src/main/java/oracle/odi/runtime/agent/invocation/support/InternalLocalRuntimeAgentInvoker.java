/*
 * Runs agent requests in the same process by handing the request parameter map and the OdiInstance
 * straight to a DefaultRuntimeAgent, rather than sending them over a transport. The agent returns
 * a JAXBElement, which is unwrapped before returning. Agent request exceptions and error
 * acknowledgements both become InvocationException, so callers see one failure type.
 */
package oracle.odi.runtime.agent.invocation.support;

import java.util.Map;

import javax.xml.bind.JAXBElement;

import oracle.odi.core.OdiInstance;
import oracle.odi.runtime.agent.AgentRequestException;
import oracle.odi.runtime.agent.invocation.InvocationException;
import oracle.odi.runtime.agent.invocation.response.OdiAgentErrorAckType;
import oracle.odi.runtime.agent.support.DefaultRuntimeAgent;

import org.springframework.util.Assert;

/**
 * Internal class
 * 
 * <li>Allow to invoke the agent without any "remote command"</li> <li>Also
 * allow to avoid using a Transport (i.e. avoid a "unnecessary" marshalling to
 * simply unmarshall later)</li>
 * 
 */
public class InternalLocalRuntimeAgentInvoker extends
        InternalRemoteRuntimeAgentInvoker {
    private OdiInstance odiInstance;
    private DefaultRuntimeAgent runtimeAgent;

    /**
     * The credentials go to the superclass, and the run-as user is set before the null checks. A
     * null agent or instance makes Spring's Assert throw IllegalArgumentException, so the object
     * is never built.
     */
    public InternalLocalRuntimeAgentInvoker(String pUser, char[] pPassword,
            String pRunAsUser, OdiInstance pOdiInstance,
            DefaultRuntimeAgent pRuntimeAgent) {
        super(pUser, pPassword);
        setRunAsUser(pRunAsUser);
        Assert.notNull(pRuntimeAgent, "RuntimeAgent cannot be null");
        Assert.notNull(pOdiInstance, "OdiInstance cannot be null");
        this.odiInstance = pOdiInstance;
        this.runtimeAgent = pRuntimeAgent;
    }

    @Override
    protected Object invoke(Map<String, String> pMethodParams)
            throws InvocationException {

        JAXBElement<?> response = null;
        try {
            response = (JAXBElement<?>) runtimeAgent.execute(pMethodParams,
                    odiInstance);
        } catch (AgentRequestException e) {
            // The new exception carries the request's "Message" parameter, the agent's error code,
            // and the agent's message prefixed with the agent name and a colon.
            throw new InvocationException(pMethodParams.get("Message"),
                    e.getErrorCode(), runtimeAgent.getAgentName() + ":"
                            + e.getMessage(), e);
        }
        // Check response type
        Object result = response.getValue();
        // An error acknowledgement that comes back as a normal return value still counts as a
        // failure, so it is thrown rather than returned.
        if (result instanceof OdiAgentErrorAckType) {
            throw new InvocationException((OdiAgentErrorAckType) result);
        }
        return result;

    }

}
