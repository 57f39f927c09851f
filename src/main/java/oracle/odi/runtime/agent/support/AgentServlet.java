package oracle.odi.runtime.agent.support;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.bind.JAXBElement;

import oracle.odi.agent.logging.AgentLogger;
import oracle.odi.core.OdiInstance;
import oracle.odi.core.security.Authentication;
import oracle.odi.runtime.agent.AgentRequestException;
import oracle.odi.runtime.agent.invocation.response.OdiAgentErrorAckType;
import oracle.odi.runtime.agent.invocation.util.XmlBindHelper;
import oracle.odi.runtime.agent.utils.OdiInstanceCache;

import org.springframework.util.StringUtils;

/**
 * Answers the agent requests posted to <code>invoke.do</code>. Each request runs as its OdiUser,
 * on the instance of the work repository it names (or of the agent's own), through
 * {@link DefaultRuntimeAgent}. The answer is the request processor's XML; a failure is answered
 * with an OdiAgentErrorResponse, which RemoteRuntimeAgentInvoker turns into an InvocationException.
 */
public class AgentServlet extends HttpServlet {

    private final DefaultRuntimeAgent mRuntimeAgent;
    private final OdiInstanceCache mOdiInstanceCache;
    private final String mWorkRepositoryName;

    /**
     * @param pRuntimeAgent the agent that dispatches the requests to the processors
     * @param pOdiInstanceCache the repository instances of the agent
     * @param pWorkRepositoryName the work repository of requests that name none; null for the master
     */
    public AgentServlet(DefaultRuntimeAgent pRuntimeAgent, OdiInstanceCache pOdiInstanceCache,
                        String pWorkRepositoryName) {
        mRuntimeAgent = pRuntimeAgent;
        mOdiInstanceCache = pOdiInstanceCache;
        mWorkRepositoryName = pWorkRepositoryName;
    }

    @Override
    protected void doPost(HttpServletRequest pRequest, HttpServletResponse pResponse)
        throws ServletException, IOException {
        // A WorkRepository parameter that is null, empty or blank counts as absent, and the
        // agent's default is used instead.
        String workRepositoryName = StringUtils.hasText(pRequest.getParameter("WorkRepository"))
            ? pRequest.getParameter("WorkRepository") : mWorkRepositoryName;
        OdiInstance odiInstance = null;
        OdiInstance masterInstance = null;
        Object result;
        try {
            // With no work repository from either source, the request runs on the master instance.
            odiInstance = StringUtils.hasText(workRepositoryName)
                ? mOdiInstanceCache.getWorkInstance(workRepositoryName) : mOdiInstanceCache.getMasterInstance();
            String password = pRequest.getParameter("OdiPass");
            // A missing OdiPass stays null instead of becoming an empty char array.
            Authentication auth = odiInstance.getSecurityManager().createAuthentication(
                pRequest.getParameter("OdiUser"), password == null ? null : password.toCharArray());
            odiInstance.getSecurityManager().setCurrentThreadAuthentication(auth);
            // A request naming no work repository may also work on the master instance (the
            // schedules of all the work repositories), so the user is logged in there too.
            if (!StringUtils.hasText(pRequest.getParameter("WorkRepository")) && StringUtils.hasText(workRepositoryName)) {
                // masterInstance is assigned only here, so the finally block clears the master's
                // login only when one was set.
                masterInstance = mOdiInstanceCache.getMasterInstance();
                masterInstance.getSecurityManager().setCurrentThreadAuthentication(
                    masterInstance.getSecurityManager().createAuthentication(pRequest.getParameter("OdiUser"),
                                                                           password == null ? null : password.toCharArray()));
            }
            result = mRuntimeAgent.execute(pRequest, odiInstance);
        } catch (Exception e) {
            AgentLogger.severe(e, e.getMessage());
            JAXBElement<OdiAgentErrorAckType> error = XmlBindHelper.getInstance().createOdiAgentErrorResponse();
            // The Message parameter of the failed request is echoed back, so the client can tell
            // which call failed.
            error.getValue().setMessageInvoked(pRequest.getParameter("Message"));
            // Only an AgentRequestException carries an error code. Any other failure is answered
            // with code 0.
            error.getValue().setCode(e instanceof AgentRequestException ? ((AgentRequestException) e).getErrorCode() : 0);
            error.getValue().setErrorMessage(e.getMessage());
            result = error;
        } finally {
            // This runs even when the instance lookup failed and odiInstance is still null. It
            // keeps a login from staying on the thread after the request.
            InternalAgentUtils.clearAuthenticationToken(odiInstance);
            if (masterInstance != null) {
                InternalAgentUtils.clearAuthenticationToken(masterInstance);
            }
        }

        // The response is marshalled outside the try. A marshalling failure therefore becomes a
        // ServletException, not an OdiAgentErrorResponse.
        pResponse.setContentType("text/xml");
        try {
            XmlBindHelper.getInstance().marshal(pResponse.getOutputStream(), result);
        } catch (Exception e) {
            throw new ServletException(e);
        }
    }
}
