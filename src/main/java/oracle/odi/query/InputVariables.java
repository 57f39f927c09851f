package oracle.odi.query;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Holds variable name and value pairs used when binding a statement.
 */
public class InputVariables
{
    // map of used predefined odi variables and their values
    private Map<String,IVariableValue> mVariables;

    /**
     * Default constructor
     */
    public InputVariables()
    {
        mVariables = new LinkedHashMap<String,IVariableValue>();
    }
    
    /**
     * @return variable map of odi variables
     * and their values 
     */
    public Map<String,IVariableValue> getVariablesMap()
    {
        return mVariables;
    }
    
    /**
     * Adds an ODI variable with its value
     * 
     * @param pVariableValue variable value
     */
    public void addVariable(IVariableValue pVariableValue)
    {
        if( pVariableValue != null && pVariableValue.getName() != null ){
            // Keyed by name; a repeated name replaces the earlier value, and null or unnamed
            // values are ignored.
            mVariables.put( pVariableValue.getName(), pVariableValue);
        }
    }
    
    public IVariableValue getVariable(String pName)
    {
        // Returns null when no variable with this name was added.
        return mVariables.get(pName);
    }
    

    /**
     * Gets names of used variables
     * 
     * @return set of names of variables
     */
    public Set<String> getVariableNames()
    {
        return mVariables.keySet();
    }

}
