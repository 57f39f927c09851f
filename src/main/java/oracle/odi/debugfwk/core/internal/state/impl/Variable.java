/*
 * Holds one variable's name, data type, scope and value as plain fields; only the value can change
 * after construction, through setValue.
 */
package oracle.odi.debugfwk.core.internal.state.impl;

import oracle.odi.debugfwk.core.InvalidValueException;
import oracle.odi.debugfwk.core.internal.state.IVariable;

public class Variable implements IVariable {
    private String name;
    private int dataType;
    private int scope;
    private String value;

    
    
    public Variable(String pName, int pDataType, int pScope, String pValue) {
        this.name = pName;
        this.dataType = pDataType;
        this.scope = pScope;
        this.value = pValue;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getScope() {
        return scope;
    }

    @Override
    public String getValue() throws InvalidValueException {
        // Returns the stored string as is, which may be null; nothing here raises the declared
        // exception.
        return value;
    }

    @Override
    public int getDataType() {
        return dataType;
    }

    public void setValue(String pNewVal) {
        this.value = pNewVal;
    }

    @Override
    public String toString() {
        // Lists name, data type and value, one per line, each followed by a newline; the scope is
        // left out.
        StringBuilder builder = new StringBuilder();
        builder.append("Name: " + getName() + "\n");
        builder.append("DataType: " + getDataType() + "\n");
        builder.append("Value: " + getValue() + "\n");
        return builder.toString(); 
    }
}
