/*
 * Models the session-level stage, whose variables live in a caller-supplied or lazily created
 * insertion-ordered map and whose values are changed by first updating the
 * IFrameVariablesContainer and then the local Variable entry.
 */
package oracle.odi.debugfwk.core.internal.state.impl;

import java.util.LinkedHashMap;
import java.util.Map;

import oracle.odi.debugfwk.core.ILocation;
import oracle.odi.debugfwk.core.internal.state.IFrameVariablesContainer;
import oracle.odi.debugfwk.core.internal.state.IVariable;

/**
 * This class implements the {@link IExecutionStage} interface to model the
 * root execution stage.
 * The root execution stage describes the state of the entire session to be
 * executed.
 *
 */
public class SessionExecutionStage extends AbstractExecutionStage {
    public SessionExecutionStage(String id, Map<String, IVariable> pVariables, ILocation loc, IFrameVariablesContainer pVariablesContainer) {
        super(loc);
        this.id = id;
        // The caller's map is kept as is, not copied, so later additions through addOrSetVariable
        // go into that same map.
        variables = pVariables;
        type = Type.SESSION;
        mVarContainer = pVariablesContainer;
    }

    public void addOrSetVariable(String name, IVariable pVariable) {
        if(variables == null) {
            variables = new LinkedHashMap<String, IVariable>();
        }
        variables.put(name, pVariable);
    }
    
    public IVariable setVariableValue(String name, String pVarValue) {
        if(variables != null && (variables.get(name) != null) && mVarContainer != null) {
            try {
                // The container is updated before the local entry, so if it throws the cached
                // value stays as it was; the entry must be a Variable, and a failed cast also ends
                // in the RuntimeException below.
                mVarContainer.updateVariable(name, pVarValue);
                Variable var = (Variable)variables.get(name);
                var.setValue(pVarValue);
                return var;
                    
            } catch(Exception e) {
                throw new RuntimeException("Unable to set new value on " + name);
            } 
        } else {
            throw new RuntimeException("Trying to set non-existent variable");
        }
    }
    
    public void setVariables(Map<String,IVariable> pVars) {
        variables = pVars;
    }
    
    public void setVariablesContainer(IFrameVariablesContainer pContainer) {
        mVarContainer = pContainer; 
    }
 
}
