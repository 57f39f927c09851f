/*
 * Keeps one interpreter per instance name in a static map guarded by synchronizing on that map.
 * getInstance reuses an existing entry but always overwrites its reference and session with the
 * ones passed, so the most recent caller's values are what the next script sees. remove only drops
 * the map entry, and bindVariables exposes the session to BeanShell scripts as snpSession.
 */
package com.torrorix.dwg.codeinterpretor;

import java.util.HashMap;
import java.util.Map;

import bsh.EvalError;
import bsh.Interpreter;

import com.torrorix.dwg.dbobj.SnpSession;
import com.torrorix.dwg.snpreference.SnpReference;

/**
 * Interpreter of the nested blocks (such as "<$ $>") left in a task's code or name after the main
 * pass; the session being run is bound as "snpSession" in addition to the reference.
 */
public class SnpTaskNameCodeInterpretor extends SnpCodeInterpretor {

    private static final Map<String, SnpTaskNameCodeInterpretor> INSTANCES =
        new HashMap<String, SnpTaskNameCodeInterpretor>();

    private SnpSession mSnpSession;

    private SnpTaskNameCodeInterpretor(String pInstanceName, SnpReference pSnpReference) {
        super(pInstanceName, pSnpReference, ClasspathSource.NONE);
    }

    public static SnpTaskNameCodeInterpretor getInstance(String pInstanceName, SnpReference pSnpReference,
                                                         SnpSession pSnpSession) {
        synchronized (INSTANCES) {
            SnpTaskNameCodeInterpretor res = INSTANCES.get(pInstanceName);
            if (res == null) {
                res = new SnpTaskNameCodeInterpretor(pInstanceName, pSnpReference);
                INSTANCES.put(pInstanceName, res);
            }
            // The reference given to the constructor only matters for a new instance; reassigning
            // here keeps a reused instance current.
            res.mSnpReference = pSnpReference;
            res.mSnpSession = pSnpSession;
            return res;
        }
    }

    public static void removeInstance(String pInstanceName) {
        synchronized (INSTANCES) {
            INSTANCES.remove(pInstanceName);
        }
    }

    @Override
    public void remove() {
        // After this, a getInstance call with the same name builds a fresh interpreter.
        removeInstance(mInstanceName);
    }

    @Override
    protected void bindVariables(Interpreter pInterpreter) throws EvalError {
        pInterpreter.set("snpSession", (Object) mSnpSession);
    }
}
