package oracle.odi.core.security.context;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.web.filter.OncePerRequestFilter;

/**
 * Populates the {@link SecurityContextHolder} with information obtained from the
 * HttpSession.
 */
public class HttpSessionSecurityContextIntegrationFilter extends OncePerRequestFilter {

    /**
     * Session attribute name under which the context is kept between requests.
     */
    public static final String ODI_SECURITY_CONTEXT_KEY = "ODI_SECURITY_CONTEXT";

    /**
     * Stored by setDisconnectToken but not read anywhere in this class.
     */
    private boolean mDisconnectToken = true;

    /* (non-Javadoc)
     * @see org.springframework.web.filter.OncePerRequestFilter#doFilterInternal(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, javax.servlet.FilterChain)
     */
    @Override
    protected void doFilterInternal(HttpServletRequest pRequest, HttpServletResponse pResponse,
        FilterChain pFilterChain) throws ServletException, IOException {

        HttpSession httpSession = null;

        try {
            // Passing false never creates a session here; an invalidated session can raise
            // IllegalStateException, treated as no session.
            httpSession = pRequest.getSession(false);
        } catch (IllegalStateException ignored) {
        }

        // Recorded before the chain runs so storeContextInSession can tell a session that was
        // invalidated during the request from one that never existed.
        boolean httpSessionExistedAtStartOfRequest = httpSession != null;

        // Read the ODI Security Context from the HttpSession and
        // invoke the chain with that as the SecurityContext
        ISecurityContext contextBeforeChainExecution = readContextFromSession(httpSession);

        // Dropped so the session seen at the start is not reused after the chain, when it may have
        // been invalidated.
        httpSession = null; // so we won't mind later if there isn't any HttpSession

        try {
            // Set the Security Context for subsequent invocations
            SecurityContextHolder.setContext(contextBeforeChainExecution);

            // Continue with the chain (using our new SecurityContext instance we setup)
            pFilterChain.doFilter(pRequest, pResponse);

        } finally { // Regardless of the result, persist any contextual changes

            // Read in finally so changes made by the chain are saved even when it throws.
            ISecurityContext contextAfterChainExecution = SecurityContextHolder.getContext();

            storeContextInSession(contextAfterChainExecution, pRequest, httpSessionExistedAtStartOfRequest);
        }
    }

    /**
     * Obtain the ISecurityContext from the HttpSession.
     *
     * @param pSession the session to attempt to obtain the context from (may be null)
     * @return the ISecurityContext (never null)
     */
    private ISecurityContext readContextFromSession(HttpSession pSession) {

        // Without an HttpSession, start with a new context.
        if (pSession == null) {
            // With no session the request still gets a fresh, non-null context.
            return newSecurityContext();
        }

        // HttpSession isn't null; attempt to obtain context from it
        Object contextFromSessionObject = pSession.getAttribute(ODI_SECURITY_CONTEXT_KEY);

        // A session without the attribute also starts with a fresh context; the cast below fails
        // if another type was stored under the key.
        if (contextFromSessionObject == null) {
            return newSecurityContext();
        }

        // The session holds a context; use it.
        return (ISecurityContext) contextFromSessionObject;
    }

    /**
     * Stores the supplied security context in the session, if one is available or can be created.
     *
     * @param pContext the context object obtained from the SecurityContextHolder after the
     * request has been processed by the filter chain.
     * @param pRequest the HttpServletRequest associated with the context.
     * @param pSessionExisted whether an HttpSession existed at the start of the request.
     */
    private void storeContextInSession(ISecurityContext pContext, HttpServletRequest pRequest,
        boolean pSessionExisted) {

        HttpSession httpSession = null;
        try {
            // Get HttpSession (if available)
            httpSession = pRequest.getSession(false);
        } catch (IllegalStateException ignored) {

        }

        // If no HttpSession currently exists and none existed at the start of
        // the request, create one to store the context in.
        if ((httpSession == null) && !pSessionExisted) {
            try {
                // A new session is created only when none existed at the start; if one existed and
                // was invalidated during the request, none is recreated.
                httpSession = pRequest.getSession(true);
            } catch (java.lang.IllegalStateException ignored) {

            }

        }

        // When the response is already committed, session creation can fail and the context is
        // then not stored.
        if (httpSession != null) {

            // If HttpSession exists, store current SecurityContext
            httpSession.setAttribute(ODI_SECURITY_CONTEXT_KEY, pContext);

        }

    }

    /**
     * Overridable so subclasses can supply a different initial context.
     */
    protected ISecurityContext newSecurityContext() {
        return new SimpleSecurityContext();
    }

    /**
     * Sets the disconnect token flag.
     */
    public void setDisconnectToken(boolean pDisconnectToken) {
        this.mDisconnectToken = pDisconnectToken;
    }
}
