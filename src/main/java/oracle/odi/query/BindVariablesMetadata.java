package oracle.odi.query;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.odi.runtime.agent.execution.IRowRecord;

/**
 * Class that holds metadata information on bind variables that
 * are used in an odi recognized SQL.
 * 
 */
public class BindVariablesMetadata
{
    /**
     * Metadata class for bind information. Includes the
     * bind variable positions that appear within the WITH block
     * text and also the actual bind position within the statement. 
     */
    public class BindVariable
    {
        // bind variable positions in text
        List<Integer> positionsInText = new ArrayList<Integer>();

        // bind variable positions in statement
        List<Integer> positionsInStatement = new ArrayList<Integer>();
        
        // bind variable type
        int type = -1;
        
        // set to true once a value is bound to the variable
        boolean valueBound = false;
    }

    // map of bind variables
    private Map<String, BindVariable> mVariables =
        new LinkedHashMap<String, BindVariable>(128, 0.5f);
    
    // map of bind variables with upper case name (used for case-insensitive search)
    private Map<String, BindVariable> mVariablesUpperCase =
        new LinkedHashMap<String, BindVariable>(128, 0.5f);

    // count of bind blocks in the sql statement
    private int mStmtBindCount = 0;
    
    // optimization for map iteration
    private ArrayList<List<Integer>> mVarPositionIterators = null;
    
    /**
     * Get all bind variables.
     * 
     * @return map of bind variable name to metadata
     */
    public Map<String, BindVariable> getVariablesMap()
    {
        // The returned map is the live internal map, so changes made through it affect this
        // metadata.
        return mVariables;
    }

    /**
     * Get the count of bind blocks in the sql.
     */
    public int getStmtBindCount()
    {
        // Counts every addVariable call, so a name used three times adds three.
        return mStmtBindCount;
    }

    /**
     * Add a bind variable with the specified name 
     * at the given position in with text and its position
     * within the statement.
     * 
     * @param pName bind variable name 
     * @param pPositionInText bind variable position in with block text
     * @param pPositionInStatement bind variable position in statement 
     */
    public void addVariable(String pName, int pPositionInText, int pPositionInStatement)
    {
        // Both maps get every occurrence; the upper-case map merges names that differ only in
        // case, so "a" and "A" share one entry there but stay separate in mVariables.
        addVariableToList(mVariables, pName, pPositionInText, pPositionInStatement);
        addVariableToList(mVariablesUpperCase, pName.toUpperCase(), pPositionInText, pPositionInStatement);
        // Incremented per occurrence, not per distinct name.
        mStmtBindCount++;
    }
    
    private void addVariableToList(Map<String, BindVariable> map, 
                                   String pName, int pPositionInText, int pPositionInStatement)
    {
        // A repeated name appends to the existing lists, so positionsInText and
        // positionsInStatement stay parallel: index i of each is the same occurrence.
        BindVariable pm = map.get(pName);
        
        // not added yet
        if( pm == null ){
            pm = new BindVariable();
            pm.positionsInText.add(pPositionInText);
            pm.positionsInStatement.add(pPositionInStatement);
            map.put(pName, pm);
        }
        else {
            pm.positionsInText.add(pPositionInText);
            pm.positionsInStatement.add(pPositionInStatement);
        }
    }

    /**
     * Get bind variable position in with text.
     * 
     * @param pName bind variable name
     * @return bind variable position in with text
     */
    public List<Integer> getVariablePositionsInText(String pName)
    {
        // Case-sensitive lookup; an unknown name throws NullPointerException here rather than
        // returning null.
        return getBindVariable(pName).positionsInText;
    }

    /**
     * Get bind variable position in statement (case-sensitive).
     * 
     * @param pName bind variable name
     * @return bind variable position in statement 
     */
    public List<Integer> getVariablePositionsInStatement(String pName)
    {
        return getVariablePositionsInStatement(pName, true);
    }
    
    /**
     * Get bind variable position in statement.
     * 
     * @param pName bind variable name
     * @param pCaseSensitive set to true if the name is case-sensitive
     * @return bind variable position in statement 
     */
    public List<Integer> getVariablePositionsInStatement(String pName, boolean pCaseSensitive)
    {
        // Unlike the single-argument getters, an unknown name yields null instead of an exception.
        BindVariable var = getBindVariable(pName, pCaseSensitive);  
        if( var != null ){
            return var.positionsInStatement;
        }
        // invalid name is passed
        return null;
    }
    
    /**
     * Get bind variable type.
     * 
     * @param pName bind variable name
     * @return bind variable type
     */
    public int getVariableType(String pName)
    {
        // Unknown names throw NullPointerException; a known name whose type was never set returns
        // -1.
        return getBindVariable(pName).type;
    }
    
    /**
     * Set bind variable type.
     *  
     * @param pName bind variable name
     * @param pType bind variable type
     */
    public void setVariableType(String pName, int pType)
    {
        // Only the case-sensitive entry is updated, so the upper-case map keeps type -1 for this
        // name.
        getBindVariable(pName).type = pType;
    }
    
    /**
     * Get all bind variable names.
     * 
     * @return set of bind variable names
     */
    public Set<String> getVariableNames()
    {
        // Live key view in insertion order, the order names first appeared.
        return mVariables.keySet();
    }
    
    /**
     * Set that a value is bound to the variable with given name.
     *  
     * @param pName bind variable name
     * @param pCaseSensitive set to true if the name is case-sensitive
     */
    public void setValueBound(String pName, boolean pCaseSensitive)
    {
        // With pCaseSensitive false the flag is set only on the upper-case entry, which
        // getUnBoundBindVariables also checks.
        BindVariable bindVariable = getBindVariable(pName, pCaseSensitive);
        if( bindVariable != null ){                       
            bindVariable.valueBound = true;
        }
    }
    
    /**
     * 
     * @param name
     * 
     * @return true if the bind variable with given name exists otherwise returns false
     */
    public boolean exists(String name)
    {
        // The upper-cased name is looked up in the case-sensitive map, so this finds a name given
        // in lower case only if it was declared in upper case.
        return mVariables.containsKey(name) || (mVariables.containsKey(name.toUpperCase()));
    }

    
    /*
     * Retrieve bind variable from the metadata
     */
    private BindVariable getBindVariable(String pName)
    {
        return getBindVariable(pName, true);
    }
    
    /*
     * Retrieve bind variable from the metadata
     */
    private BindVariable getBindVariable(String pName, boolean pCaseSensitive)
    {
        BindVariable var;
        if( pCaseSensitive ){
            var = mVariables.get(pName);
        }
        else {
            // Case-insensitive lookup goes through the upper-case map, so names differing only in
            // case resolve to one shared entry.
            var = mVariablesUpperCase.get(pName.toUpperCase());
        }
        return var;
    }
    
    /**
     * Get the variable positions in statement for each column of the row record.
     * 
     * @return list of the variable positions.
     */
    public ArrayList<List<Integer>> getVarPositionIterators(IRowRecord<Integer> pRowRecord)
    {
        // Computed once from the first row record and cached; later calls ignore pRowRecord, so
        // all rows must share the same column layout.
        if( mVarPositionIterators == null ){
            mVarPositionIterators = new ArrayList<List<Integer>>(); 
            
            for( int i = 0; i < pRowRecord.size(); i++){
                String name = pRowRecord.findDataName(i);
                // An entry is null when a column name matches no bind variable, keeping list index
                // aligned with column index.
                mVarPositionIterators.add(getVariablePositionsInStatement(name, false));
            }
        }
        
        return mVarPositionIterators;
    }
    
    public List<String> getUnBoundBindVariables(){
        List<String> unBoundVariables = new ArrayList<String>();
        for (String bindVarName : mVariables.keySet()) {
            BindVariable bVar  = mVariables.get(bindVarName);
            BindVariable bVarInUpperCase  = mVariablesUpperCase.get(bindVarName.toUpperCase());
            // A variable counts as bound if it was marked through either the case-sensitive or the
            // case-insensitive path.
            if(!bVar.valueBound && !bVarInUpperCase.valueBound){
                unBoundVariables.add(bindVarName);
            }
        }
        return unBoundVariables;
    }

}
