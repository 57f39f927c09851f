package com.torrorix.dwg.codeinterpretor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import com.torrorix.dwg.snpreference.SnpReferenceInterne;

import oracle.odi.core.classloading.DataserverClassLoaderConfig;
import oracle.odi.runtime.agent.execution.ISessionTaskContext;
import oracle.odi.runtime.agent.processor.task.IBlockingCall;
import oracle.odi.runtime.agent.processor.task.IBlockingCallsListener;
import oracle.odi.scripting.BSFUtils;

import org.apache.bsf.BSFManager;

/**
 * Runs the code of a scripting task in the language of its technology (BeanShell, Groovy, ...)
 * through a BSF engine. One interpreter is kept per "technology:session" name; the substitution
 * reference is declared to the script as "odiRef" and "snpRef".
 */
public class SnpScriptingInterpretor {

    private static final Map<String, SnpScriptingInterpretor> INSTANCES =
        new HashMap<String, SnpScriptingInterpretor>();

    private final String mInstanceName;
    private final String mLanguage;
    private final BSFManager mManager;
    private SnpReferenceInterne mSnpReference;
    private boolean mSource;

    private SnpScriptingInterpretor(String pInstanceName) {
        mInstanceName = pInstanceName;
        int sep = pInstanceName.indexOf(':');
        // The language is the part of the name before the first ':', in lower case. For example
        // "GROOVY:1234" gives "groovy". A name without ':' is taken whole.
        mLanguage = (sep < 0 ? pInstanceName : pInstanceName.substring(0, sep)).toLowerCase();
        mManager = BSFUtils.createBSFManager(null);
    }

    /**
     * @param pInstanceName "technology:session" name of the interpreter
     * @param pSnpReference the substitution reference of the task
     * @param pSource true when the code runs on the source
     */
    public static SnpScriptingInterpretor getInstance(String pInstanceName, SnpReferenceInterne pSnpReference,
                                                      boolean pSource) {
        // Lookup and creation happen under one lock, so two threads asking for the same name
        // always get the same interpreter.
        synchronized (INSTANCES) {
            SnpScriptingInterpretor res = INSTANCES.get(pInstanceName);
            if (res == null) {
                res = new SnpScriptingInterpretor(pInstanceName);
                INSTANCES.put(pInstanceName, res);
            }
            // These fields are overwritten on every call, even for an existing interpreter. The
            // scripts therefore see the reference of the last caller.
            res.mSnpReference = pSnpReference;
            res.mSource = pSource;
            return res;
        }
    }

    /** Terminates and releases every interpreter of the given session. */
    public static void disposeInstanceFromSession(String pSessionKey) {
        synchronized (INSTANCES) {
            for (Iterator<Map.Entry<String, SnpScriptingInterpretor>> it = INSTANCES.entrySet().iterator(); it.hasNext();) {
                Map.Entry<String, SnpScriptingInterpretor> entry = it.next();
                // An interpreter matches when its name ends with ":" plus the session key. For key
                // "12", "groovy:12" matches and "groovy:112" does not.
                if (entry.getKey().endsWith(":" + pSessionKey)) {
                    entry.getValue().terminateEngine();
                    // Removal goes through the iterator because removing from the map during the
                    // loop would throw ConcurrentModificationException.
                    it.remove();
                }
            }
        }
    }

    /** The classpath the scripts need: none beyond the scripting class loader. */
    public DataserverClassLoaderConfig getClasspathConfiguration() {
        return null;
    }

    /**
     * Runs the script; while it runs, the blocking call is registered so that a stop request can
     * terminate the engine.
     */
    public void exec(String pCode, String pTaskName, IBlockingCallsListener pListener, IBlockingCall pBlockingCall)
        throws Exception {
        // Whatever push returns is kept and handed back to pop, after the script ends or fails.
        IBlockingCall last = pListener == null ? null : pListener.push(pBlockingCall);
        try {
            // Runs on one interpreter are serialized, because the declared beans belong to its
            // shared manager.
            synchronized (mManager) {
                // Both names are declared again before each run, because getInstance may have
                // replaced the reference since the last run.
                mManager.declareBean("odiRef", mSnpReference, SnpReferenceInterne.class);
                mManager.declareBean("snpRef", mSnpReference, SnpReferenceInterne.class);
                mManager.exec(mLanguage, pTaskName, 0, 0, pCode);
            }
        } finally {
            if (pListener != null) {
                pListener.pop(pBlockingCall, last);
            }
        }
    }

    /** Pig scripts need the Pig engine, which is not part of this build. */
    public void executePigScript(String pCode, ISessionTaskContext pTask, IBlockingCallsListener pListener,
                                 IBlockingCall pBlockingCall) throws Exception {
        throw new UnsupportedOperationException("No Pig engine available for " + mInstanceName);
    }

    public void stopPigRequested(ISessionTaskContext pTask) throws Exception {
        terminateEngine();
    }

    /** Stops the engines of this interpreter. */
    public void terminateEngine() {
        mManager.terminate();
    }
}
