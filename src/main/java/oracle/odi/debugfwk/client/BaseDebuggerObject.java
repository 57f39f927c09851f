/*
 * Abstract base for objects owned by one DebuggerInterface; hashing, equality and validation all
 * go through that owner.
 */
package oracle.odi.debugfwk.client;

import oracle.odi.debugfwk.client.impl.DebuggerInterface;

public abstract class BaseDebuggerObject implements IBaseDebuggerObject {

    private DebuggerInterface _debugger;

    public BaseDebuggerObject(DebuggerInterface debugger) {
        _debugger = debugger;
    }

    public DebuggerInterface debugger () {
        return _debugger;
    }

    public int hashCode() {
        return _debugger.hashCode();
    }

    /**
     * Equal when both share the same DebuggerInterface instance by reference, regardless of
     * subclass or other state.
     */
    public boolean equals(Object obj) {
        if (obj instanceof BaseDebuggerObject){
            return _debugger == ((BaseDebuggerObject)obj)._debugger;
        }else{
            return false;
        }

    }

    /**
     * Uses equals rather than reference identity and throws IllegalArgumentException on mismatch.
     */
    public void validate(IBaseDebuggerObject object) {
        if(!_debugger.equals(object.debugger())) {
            throw new IllegalArgumentException("Debugger Object Mismatch.");
        }
    }

}
