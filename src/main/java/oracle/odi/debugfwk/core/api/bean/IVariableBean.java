/*
 * Exposes a variable's name, its scope and data-type codes from the nested constant sets, and its
 * value as a string. Reading the value may throw InvalidValueException.
 */
package oracle.odi.debugfwk.core.api.bean;

import oracle.odi.debugfwk.core.InvalidValueException;

/**
 * Represents the javabean format of a variable
 */
public interface IVariableBean 
{
    public static interface Scope
    {
        public static final int PROJECT = 0;
        public static final int GLOBAL  = 1;   
    }
   
    public static interface DataType
    {
       public static final int ALPHANUMERIC = 0;

       public static final int DATE = 1;

       public static final int NUMERIC = 2;

       public static final int TEXT = 3;

    }
    
    public String getVarName();

    public int getVarScope();

    public int getVarDataType();
    
    public String getVarValue() throws InvalidValueException;
    
}
