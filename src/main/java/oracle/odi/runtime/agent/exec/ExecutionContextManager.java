package oracle.odi.runtime.agent.exec;

import com.torrorix.tools.core.SnpsStringTools;

import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;

import oracle.dms.context.DMSContextManager;
import oracle.dms.context.ExecutionContext;
import oracle.dms.context.ExecutionContextComponents;
import oracle.dms.context.WrappedContextDecoder;
import oracle.odi.agent.logging.AgentLogger;

/**
 * This is the utility class that can be used to initialize and use the oracle
 * dms ExecutionContext. This class should be used to be able to suspend, and
 * resume, and wrap the current execution context in an ODI agent context. It
 * also have utility methods to use the request context.
 */
public class ExecutionContextManager {
  /**
   * This is called to restore a previously suspended ExecutionContext from its
   * key.
   * @param ecidKey - the key returned when the execution context was suspended
   */
  public static void resumeExecutionContext(Object ecidKey) {
    // A failed resume is only logged; the caller keeps running on whatever context is current.
    try {
      ExecutionContext.resume(ecidKey);
    } catch (Exception e) {
      // Unable to resume the ecid
      AgentLogger.log(Level.WARNING,
                      "Resuming old execution context did not succeed. Continuing on new execution context");
    }
  }

  /**
   * Returns the id of the current execution context as a string.
   */
  public static String getCurrentContextStr() {
    return getCurrentExecutionContext().getIDasString();
  }

  /**
   * Returns the current execution context.
   */
  public static ExecutionContext getCurrentExecutionContext() {
    return DMSContextManager.getContext();
  }

  /**
   * Check Mainly for diagnostics to check whether the current Execution context
   * is inheriting the ECID from the ECID-Header
   * @param pRequest - servlet request
   * @return - boolean
   */
  public static boolean isEcidFromHeader(HttpServletRequest pRequest) {
    // Check if request context is in the header ECID-context
    if (pRequest != null &&
        !SnpsStringTools.isEmpty(pRequest.getHeader("ECID-Context")))
      return true;
    else
      return false;
  }

  /**
   * Create a new ExecutionContext for incoming requests. This method will
   * return to user an executionContext which is inherited either from the
   * ECID-Context header ecid or from the main thread. No assumption is made on
   * active executionContext.
   * @param request - Http servlet request
   * @param key - key to suspend the current active context, if any
   * @return - current context
   */
  public static ExecutionContext activateContextFromRequest(HttpServletRequest request,
                                                     Object key) {
    if (request == null)
      throw new IllegalArgumentException("Got a null reference for the HttpServletRequest object.");
    if (key == null)
      throw new IllegalArgumentException("Got a null reference for the key object.");

    ExecutionContext activeCtx = null;
    // Suspend the active context, if any, so that it can be resumed later
    if (DMSContextManager.hasContext()) {
      activeCtx = DMSContextManager.getActiveContext();
      activeCtx.suspend(key);
    }

    // A header context is preferred so the request keeps the caller's ECID; without one a context
    // is obtained locally and made inheritable so child threads share it.
    if (isEcidFromHeader(request)) {
      String wrappedEcStr = request.getHeader("ECID-Context");
      activeCtx = activateContextFromWrappedEcStr(wrappedEcStr, true);
    } else {
      activeCtx = DMSContextManager.getContext();
      activeCtx.setInheritable(true);
    }

    return activeCtx;
  }


    /**
     * Activates the execution context from the given wrapped string, or the
     * current context if it cannot be unwrapped.
     * @param wrappedEcStr
     * @param inheritable
     */
    public static ExecutionContext activateContextFromWrappedEcStr(String wrappedEcStr, boolean inheritable) {
        // If unwrap throws or returns false, the finally block falls back to the current context,
        // so activeCtx is never left null before setInheritable.
        ExecutionContext activeCtx = null;
        boolean newEcActivated = false;
        try {
            // Unwrap the request context into an execution context
            newEcActivated = ExecutionContext.unwrap(wrappedEcStr);
            activeCtx = DMSContextManager.getActiveContext();
        } catch (Exception e) {
            newEcActivated = false;
        } finally {
            if (!newEcActivated)
                activeCtx = DMSContextManager.getContext();
        }
        activeCtx.setInheritable(inheritable);
        return activeCtx;
    }

    /**
     * Only check the given wrapped execution context (without creating new or activating it) and return
     * the ECID and RID values
     * @param wrappedCtx
     * @return ECID,RID if the parameter is valid wrapped context, or the original parameter if the given
     *  string is not a valid execution context.
     */
    public static String getWrappedContextId(String wrappedCtx) {
        // Any decoding failure returns the input unchanged, so the result may be a raw wrapped
        // string rather than "ECID,RID".
        String ecidRidStr = null;
        try {
            WrappedContextDecoder ctxDecoder = DMSContextManager.getWrappedContextDecoder(wrappedCtx);
            ExecutionContextComponents ecComps = ctxDecoder.getExecutionContextComponents();
            ecidRidStr = ecComps.getECID() + "," + ecComps.getRIDasString();
        } catch (Exception e) {
            ecidRidStr = wrappedCtx;
        }

        return ecidRidStr;
    }

    /**
   * This returns a new wrapped execution context.
   * @return a wrapped string of the context to pass
   */
  public static String getWrappedChildContext() {
    // The wrapped string is meant to be passed on, for example in an ECID-Context header, where
    // activateContextFromWrappedEcStr turns it back into a context.
    ExecutionContext currCtx = DMSContextManager.getContext();
    String wrappedEc = currCtx.wrap();
    return wrappedEc;
  }

  /**
   * Deactivate the current execution context.
   */
  public static void deactivateContext() {
    ExecutionContext.deactivateContext();
  }
}
