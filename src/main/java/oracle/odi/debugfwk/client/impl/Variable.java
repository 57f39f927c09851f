/*
 * Holds one variable's name, type code, scope code and value string, as set once by the
 * package-private constructor; no setters exist.
 */
package oracle.odi.debugfwk.client.impl;

import oracle.odi.debugfwk.client.api.IVariable;
import oracle.odi.debugfwk.client.api.InvalidExecutionStageException;
import oracle.odi.debugfwk.core.InvalidValueException;

public class Variable implements IVariable {
    Variable(String pName, int pType, int pScope, String pValue) {
        mName = pName;
        mType = pType;
        mScope = pScope;
        mValue = pValue;
    }

    public String name() {
        return mName;
    }

    public int type() {
        return mType;
    }

    public int scope() {
        return mScope;
    }

    /**
     * Returns the value stored at construction and does no lookup, though the signature permits
     * execution-stage and value exceptions.
     */
    public String getValue() throws InvalidExecutionStageException, InvalidValueException {
        return mValue;   
    }
    
    public boolean isSessionVar() {
        return mIsSessionVar;
    }


    private String mName;
    private int mType;
    private int mScope;
    private String mValue;
    private boolean mIsSessionVar;

}
