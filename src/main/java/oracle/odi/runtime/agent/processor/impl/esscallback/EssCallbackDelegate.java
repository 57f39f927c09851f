/*
 * Pushes a status update to the scheduler's remote async request bean. The ODI status code is
 * mapped through a fixed table to a scheduler status, the bean is looked up over JNDI and narrowed
 * to AsyncRequestBeanRemote, and setRequestStatus is called with the request context, mapped
 * status and message.
 */
package oracle.odi.runtime.agent.processor.impl.esscallback;

import com.torrorix.dwg.DwgObject;

import java.util.HashMap;
import java.util.LinkedHashMap;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

import oracle.as.scheduler.AsyncRequestBeanRemote;
import oracle.as.scheduler.async.AsyncStatus;
import oracle.odi.agent.logging.logFramework.OdiAgentException;
import oracle.odi.agent.logging.resources.AgentExceptionKey;
import oracle.odi.core.security.support.csf.SavedUrlPkgPrefixes;

import weblogic.jndi.Environment;

public class EssCallbackDelegate
{
    /**
     * Rejects a null JNDI name before any lookup, passes lookup and remote-call exceptions to the
     * caller unchanged, and returns an empty string on success.
     */
    public static String callEjbWithRequestExecutionContextArg(String endpoint, String ctxFactory,
			String jndiName, String username, String password, String callName, String requestExecutionContext,
			String sessionStatus, String statusMessageString) throws Exception
	{
		AsyncRequestBeanRemote runtime = null;
		String strResult = "";
		// The status is mapped before the JNDI name is checked; an unknown code becomes BIZ_ERROR
		// rather than failing.
		String statusString = odiToEssStatus(sessionStatus);
		if (jndiName == null)
		{
			throw new OdiAgentException(AgentExceptionKey.ASYNC_JNDI_NAME_CANNOT_BE_NULL);
		}
		try
		{
			runtime = getAsyncRequest(endpoint, ctxFactory, jndiName, username, password);
			runtime.setRequestStatus(requestExecutionContext, statusString, statusMessageString);
		}
		catch (Exception t)
		{
			throw t;
		}
		return strResult.toString();
	}
    
    /**
     * Looks up the AsyncRequestBeanRemote bound at the given JNDI name.
     * @param url
     * @param ctxFactory
     * @param jndiName
     * @param username
     * @param password
     * @return
     * @throws NamingException
     */
    protected static AsyncRequestBeanRemote getAsyncRequest(String url, String ctxFactory, String jndiName, String username,
            String password) throws NamingException
    {
		AsyncRequestBeanRemote ar = null;
        try
        {
            // URL package prefixes are restored in the finally block
            SavedUrlPkgPrefixes.preWebLogic();
            Environment env = new Environment();
            env.setProviderUrl(url);
            env.setInitialContextFactory(ctxFactory);
            if (username != null) {
                env.setSecurityPrincipal(username);
                env.setSecurityCredentials(password);
            }
            Context ctx = env.getInitialContext();
            Object stub = ctx.lookup(jndiName);
            // narrow turns the looked-up stub into the bean interface; it throws
            // ClassCastException if the bound object does not implement it.
            ar = (AsyncRequestBeanRemote)PortableRemoteObject.narrow(stub, AsyncRequestBeanRemote.class);
            ctx.close();
        } catch (ClassCastException cce)
        {
            // Rethrown as a ClassCastException whose message names the JNDI name, with the
            // original exception as its cause.
            ClassCastException e = new ClassCastException("JNDI Name " + jndiName + " must be explicitly " + 
                "defined in META-INF/weblogic-ejb-jar.xml in odi-ess.jar in oracledischeduler.ear" + 
                " as oracle.as.scheduler.AsyncRequestBeanRemote");
            e.initCause(cce);
            throw e;
        } 
        finally
        {
            SavedUrlPkgPrefixes.postWebLogic();
        }
        return ar;
    }
    
    /**
     * Done maps to SUCCESS, warning to WARNING and error to ERROR; running, waiting and queued all
     * map to PAUSE.
     */
    private static HashMap<String, String> odiToEssStatusMap = new LinkedHashMap<String, String>();
    static
    {
        odiToEssStatusMap.put(DwgObject.STATUS_DONE_CODE, AsyncStatus.SUCCESS.toString());
        odiToEssStatusMap.put(DwgObject.STATUS_WARNING_CODE, AsyncStatus.WARNING.toString());
        odiToEssStatusMap.put(DwgObject.STATUS_ERROR_CODE, AsyncStatus.ERROR.toString());
        odiToEssStatusMap.put(DwgObject.STATUS_RUNNING_CODE, AsyncStatus.PAUSE.toString());
        odiToEssStatusMap.put(DwgObject.STATUS_WAITING_CODE, AsyncStatus.PAUSE.toString());
        odiToEssStatusMap.put(DwgObject.STATUS_QUEUED_CODE, AsyncStatus.PAUSE.toString());
    }
    private static String odiToEssStatus(String odiStatus) {
        String essStatus = odiToEssStatusMap.get(odiStatus);
        // Any code not in the table, including null, is reported as BIZ_ERROR.
        if (essStatus == null) {
            essStatus = AsyncStatus.BIZ_ERROR.toString();
        }
        return essStatus;
    }
}
