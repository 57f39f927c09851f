/*
 * Fills a SnpReferenceInterne with source and target context, logical schema, connection and task
 * data taken from the session and task contexts, then runs the task's code through a
 * SnpScriptingInterpretor. The order type picks the current side: "D" means target, and any other
 * value means source. Code for the "pig" technology goes to executePigScript, and all other code
 * goes to exec. Each path also receives the session's blocking-calls listener and an IBlockingCall
 * whose unblock stops the run, either by terminating the script engine under a chosen context
 * class loader or by requesting a Pig stop.
 */
package oracle.odi.runtime.agent.execution.interpreter;

import com.torrorix.dwg.codeinterpretor.SnpScriptingInterpretor;
import com.torrorix.dwg.snpreference.SnpReferenceInterne;
import com.torrorix.res.SnpResGen;
import com.torrorix.tools.core.SnpsStringTools;

import java.text.MessageFormat;
import java.util.logging.Level;

import oracle.odi.agent.logging.AgentLogger;
import oracle.odi.agent.logging.logFramework.OdiAgentException;
import oracle.odi.agent.logging.resources.AgentExceptionKey;
import oracle.odi.core.classloading.ClassPathUtils;
import oracle.odi.core.classloading.DataserverClassLoaderConfig;
import oracle.odi.core.classloading.OdiClassPathResolutionLogger;
import oracle.odi.runtime.agent.execution.ISessionContext;
import oracle.odi.runtime.agent.execution.ISessionStepContext;
import oracle.odi.runtime.agent.execution.ISessionTaskContext;
import oracle.odi.runtime.agent.execution.connection.IDataServerConnectionProvider;
import oracle.odi.runtime.agent.processor.task.IBlockingCall;
import oracle.odi.scripting.BSFUtils;

/**
 * Handles scripting interpretation.
 * 
 * 
 * 
 */
public class SessionTaskScriptingInterpretor
 {
    /**
     * Compared case-insensitively against the task's technology name, so "PIG" or "Pig" also
     * selects the Pig path.
     */
    private static final String PIG_TECHNAME = "pig";
    
    /* code type : source or target */
    public static final String CODE_SOURCE = "C";

    public static final String CODE_TARGET = "D";

    private static SnpResGen.SnpResGenInstance resgen =
        SnpResGen.SnpResGenInstance.getInstance();

    /**
     * the session executor
     * 
     */
    private ISessionContext sessExecutor;

    /**
     * Constructor.
     * 
     * 
     * @param pSessContext
     *            the session context
     */
    public SessionTaskScriptingInterpretor(ISessionContext pSessContext) {
        sessExecutor = pSessContext;
    }

    /**
     * Scripting interpretation.
     * 
     * 
     * @param pStepCtx
     *            the step context
     * @param pSessTaskCtx
     *            the session task context
     * @param pCode
     *            the code to be executed
     * @param pOrderType
     *            the code type : source or target
     * 
     * @throws Exception
     *             if an error occurred
     */
    public void scripting(SnpReferenceInterne snpReference, 
       	 ISessionStepContext pStepCtx,
        ISessionTaskContext pSessTaskCtx,
        String pCode,
        String pOrderType)
        throws Exception {

    	// A null reference is replaced by a new phase-3 reference that also gets the repository's
    	// legacy-id mode; a reference passed in is reused and keeps whatever legacy setting it
    	// already has.
    	if (snpReference == null)
        {
        	snpReference = new SnpReferenceInterne(
        		    3,
        		    sessExecutor.getRepositoryConnection(),
        		    sessExecutor.getSecurityConnection(),
        		    sessExecutor.getSecurityToken());
        	snpReference.setLegacyIdCompatible(
                    sessExecutor
                        .getOdiInstance()
                        .getMasterRepository()
                        .isLegacyIdCompatibleMode());
        }
        // Both source and target fields are filled whatever the order type; only the current-side
        // fields set further down depend on it.
        snpReference.setSrcContextCode(pSessTaskCtx.getColContextCode());
        snpReference.setDestContextCode(pSessTaskCtx.getDefContextCode());
        snpReference.setDestLSchemaName(pSessTaskCtx.getDefLschemaName());
        snpReference.setSrcLSchemaName(pSessTaskCtx.getColLschemaName());
        snpReference.setSrcConnect(pSessTaskCtx.getSrcDataServer());
        snpReference.setDestConnect(pSessTaskCtx.getTargetDataServer());
        snpReference.setSrcConnectId(pSessTaskCtx.getColConnectId());
        snpReference.setDestConnectId(pSessTaskCtx.getDefConnectId());
        snpReference.setSrcIsolationLevel(pSessTaskCtx.getColIsolLevel());
        snpReference.setDestIsolationLevel(pSessTaskCtx.getDefIsolLevel());
        snpReference.setDwgConnectConnectionCreator(
            sessExecutor.getDwgConnectConnectionCreator());

        snpReference.setCurrentSession(sessExecutor);
        snpReference.setCurrentStep(pStepCtx);
        snpReference.setCurrentTask(pSessTaskCtx);

        snpReference.setTaskName(
            pSessTaskCtx.getTaskName2());
        snpReference.setTaskName3Internal(
            pSessTaskCtx.getTaskName3());

        // The task context must also implement IDataServerConnectionProvider, or this cast throws
        // ClassCastException.
        snpReference.setDataServerConnectionProvider(
            (IDataServerConnectionProvider) pSessTaskCtx);

        /*
         * determine the technology depending on code type
         */

        String techIntName = null;

        // Only the exact string "D" selects the target side, so CODE_SOURCE or any other value
        // falls through to source order.
        if (pOrderType.equals("D")) {
            /* target order */
            snpReference.setCurrentContextCode(pSessTaskCtx.getDefContextCode());
            snpReference.setLSchemaName(pSessTaskCtx.getDefLschemaName());

            // case default connection
            snpReference.setIsDefaultConnection(true);

            techIntName = pSessTaskCtx.getDefTechIntName();
			// A null, empty or blank technology name ends the call here, because
			// treatEmptyTechnologyName always throws, so the interpreter lookup below never sees
			// an empty name.
			if (SnpsStringTools.isEmptyOrBlank(techIntName)) {
				treatEmptyTechnologyName(
					pSessTaskCtx.getTaskName2(),
					pSessTaskCtx.getTaskName1(),
					pSessTaskCtx.getDefLschemaName(),
					pSessTaskCtx.getDefContextCode());
			}
        } else {
            /* source order */
            snpReference.setCurrentContextCode(pSessTaskCtx.getColContextCode());
            snpReference.setLSchemaName(pSessTaskCtx.getColLschemaName());

            // case default connection
            snpReference.setIsDefaultConnection(false);

            techIntName = pSessTaskCtx.getColTechIntName();
			if (SnpsStringTools.isEmptyOrBlank(techIntName)) {
				treatEmptyTechnologyName(
					pSessTaskCtx.getTaskName2(),
					pSessTaskCtx.getTaskName1(),
					pSessTaskCtx.getColLschemaName(),
					pSessTaskCtx.getColContextCode());
			}
        }

        // These final copies are captured by the anonymous blocking calls and the Pig check below.
        final String finalTechIntName = techIntName;
        final ISessionTaskContext finalSessionTaskContext = pSessTaskCtx;
        // Instances are keyed by technology name plus the session number's hash; for technology
        // "jython" and hash 42 the key is "jython:42". The flag is true for source order and false
        // for target.
        final SnpScriptingInterpretor snpScriptingInterpretor =
            SnpScriptingInterpretor.getInstance(
                techIntName
                    + ":"
                    + String.valueOf(sessExecutor.getSessNo().hashCode()),
                snpReference,
                !pOrderType.equals(CODE_TARGET));

        if (!PIG_TECHNAME.equalsIgnoreCase(finalTechIntName))
        {
	        IBlockingCall beanScriptExecutionBlockingCall = new IBlockingCall() {
	            /**
	             * @see oracle.odi.runtime.agent.processor.task.IBlockingCall#unblock(java.lang.String)
	             */
	            @Override
	            public void unblock(String pOdiUser)
	            {
	    	        // The current loader is saved so the finally block restores it even when the
	    	        // loader lookup throws.
	    	        ClassLoader previousContextClassLoader = Thread.currentThread().getContextClassLoader();
	    	        try
	    	        {
	    	            sessExecutor.getSessionInformation().getStopSessionInfo(
	    	                    sessExecutor.getSessNo().getLongValue());
	    	            // When the classpath configuration needs no custom loader, the BSF class
	    	            // loader is installed; otherwise a loader registered under the
	    	            // configuration's key is required.
	    	            if (!DataserverClassLoaderConfig.isCustomClassLoaderNeeded(snpScriptingInterpretor.getClasspathConfiguration()))
	    	            {
	    	            	OdiClassPathResolutionLogger.LOGGER.log(Level.FINER, "Not creating classloader for " + pSessTaskCtx.getTaskName2());
	    	            	Thread.currentThread().setContextClassLoader(BSFUtils.getClassLoader());
	    	            }
	    	            else
	    	            {
		    	        	String key = snpScriptingInterpretor.getClasspathConfiguration().getKey();
		    	        	ClassLoader cl = ClassPathUtils.getClassLoaderForKey(key);
		    	        	// A missing registered loader is reported with the key and task name
		    	        	// instead of falling back to another loader.
		    	        	if (cl == null) {
		    	      			throw new IllegalStateException(MessageFormat.format(
		    	      					resgen.getString(
		    	      					"SnpCodeAndScriptingInterpretor.ClassloaderKeyNotFound"),
		    	      					key,
		    	      					pSessTaskCtx.getTaskName2()));
		    	        	}
		    	            Thread.currentThread().setContextClassLoader(cl);	            		
	    	            }

	    	            // The engine is terminated while the selected loader is the thread's
	    	            // context loader.
	    	            snpScriptingInterpretor.terminateEngine();
	    	        }
	    	        finally
	    	        {
	    	            Thread.currentThread().setContextClassLoader(previousContextClassLoader);
	    	        }
	            }
	        };
	
	        // Runs the script with the task's taskName3; the blocking-calls listener receives the
	        // callback that can stop this run.
	        snpScriptingInterpretor.exec(
	            pCode,
	            pSessTaskCtx.getTaskName3(),
	            sessExecutor.getBlockingCallsListener(),
	            beanScriptExecutionBlockingCall);
        }
        else
        {
        	final IBlockingCall pigExecutionBlockingCall = new IBlockingCall()
			{
				@Override
				public void unblock(
					String pOdiUser)
				{
					// Failures while stopping Pig are logged as warnings and not rethrown, so
					// unblock does not propagate them.
					try
					{
						snpScriptingInterpretor
							.stopPigRequested(finalSessionTaskContext);
					}
					catch (Exception e)
					{
						AgentLogger.log(Level.WARNING, e.getMessage());						
					}
				}
			};

			// Pig code gets the whole task context rather than only the task name.
			snpScriptingInterpretor.executePigScript(
				pCode, pSessTaskCtx, sessExecutor
					.getBlockingCallsListener(),
				pigExecutionBlockingCall);
		}
    }

	/**
	 * Never returns normally: it always throws an OdiAgentException naming the task, logical
	 * schema and context, which aborts scripting().
	 */
	private void treatEmptyTechnologyName(
		String taskName2,
		String taskName1,
		String pLSchemaName,
		String pContextCode)
	{
		OdiAgentException agentExcept = new OdiAgentException(
			AgentExceptionKey.SCRIPTING_TECH_ERROR,
			taskName2,
			taskName1,
			pLSchemaName,
			pContextCode); 
		throw agentExcept;
	}    
}
