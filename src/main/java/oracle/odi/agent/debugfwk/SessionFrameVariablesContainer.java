/*
 * Wraps a name-to-variable map of weak references so the debugger can overwrite a session
 * variable's value by name.
 */
package oracle.odi.agent.debugfwk;

import com.torrorix.dwg.dbobj.SnpVarSess;

import java.lang.ref.WeakReference;
import java.util.Map;

import oracle.odi.debugfwk.core.internal.state.IFrameVariablesContainer;

public class SessionFrameVariablesContainer
implements IFrameVariablesContainer {
    
    private Map<String, WeakReference<SnpVarSess>> mVariables;
    
    /**
     * The map is kept as the same object the caller passed, so later changes to it are visible
     * here.
     */
    public SessionFrameVariablesContainer (Map<String, WeakReference<SnpVarSess>> pVariables) {
        mVariables = pVariables;
    }

    @Override
    public void updateVariable (String pVarName, String pVarValue)
    throws Exception {
        // Two failures are kept apart: an unknown name, and a known name whose variable has
        // already been collected; both throw RuntimeException.
        WeakReference<SnpVarSess> var =  mVariables.get (pVarName);

        if (var != null) {

            SnpVarSess varSess = var.get ();
         
            if (varSess  != null) {
                varSess.setValue (pVarValue);
                return;
            }
            
            throw new RuntimeException ("Unable to obtain variable reference for " + pVarName);
        }
        
        throw new RuntimeException ("Unable to find variable in container for " + pVarName);
    }
    
    
}
