/*
 * Holds the state for generating tasks from one knowledge module line on one physical node, and is
 * offered to syntax tree substitution as taskControl. Each instantiateTask call merges the global
 * variables with that call's variables, keeps the merged map and passes it to the component
 * generator's insertLine. addVariableBindings later fills in keys that are still missing from
 * every kept map. The skip flag and the source and target schemas are only stored here, for
 * callers to read.
 */
package oracle.odi.domain.mapping.generator;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.odi.domain.adapter.topology.ILogicalSchema;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.domain.project.ComponentKMLine;
import oracle.odi.mapping.generation.AbstractSyntaxTree;
import oracle.odi.mapping.generation.GenerationException;

@AbstractSyntaxTree.ASTClass(descriptionKey = "ASTClass.TaskControl")
@AbstractSyntaxTree.SubstitutionVariable(name = "taskControl", type = TaskControl.class)
public class TaskControl {
    
    MapComponentGenerator mComponentGenerator;
    IGeneratorTaskContainer mTaskContainer;
    ComponentKMLine mLine;
    MapPhysicalNode mNode;
    Map<String, Object> mGlobalVarMap;
    /**
     * One merged map per instantiateTask call, in call order; addVariableBindings changes these
     * same map objects.
     */
    List<Map<String, Object>> mTaskVarMapList = new ArrayList<Map<String, Object>>();
    AbstractSyntaxTree mAst;
    ILogicalSchema mSourceLogicalSchema = null;
    ILogicalSchema mTargetLogicalSchema = null;
    
    public TaskControl(MapComponentGenerator componentGenerator,
            IGeneratorTaskContainer taskContainer, ComponentKMLine line, MapPhysicalNode node, Map<String, Object> globalVarMap,
            AbstractSyntaxTree ast){
        mComponentGenerator = componentGenerator;
        mTaskContainer = taskContainer;
        mLine = line;
        mNode = node;
        mGlobalVarMap = globalVarMap;
        mAst = ast;
    }
    
    private boolean mSkipTaskGeneration = false;
    
    public void skipTaskGeneration(boolean value){
        mSkipTaskGeneration = value;
    }
    
    public void instantiateTask(Map<String, Object> variableMap) throws GenerationException{
        instantiateTask(null, variableMap);
    }
    
    public void instantiateTask(String taskName, Map<String, Object> variableMap) throws GenerationException{
        Map<String, Object> varMap = new LinkedHashMap<String, Object>();
        // Globals go in first so the call's entries win on a shared key: globals {a=1,b=2} with
        // {b=3} give {a=1,b=3}; a null variableMap throws NullPointerException here, outside the
        // try.
        varMap.putAll(mGlobalVarMap);
        varMap.putAll(variableMap);
        // The map is recorded before insertion, so a failed insertLine still leaves it in the
        // list.
        mTaskVarMapList.add(varMap);
        try {
            mComponentGenerator.insertLine(taskName, mTaskContainer, mLine, mNode, varMap, mAst);
        } catch (Exception ex) {
            throw new GenerationException("Task instantiation failed.", ex, new Object[] {  });
        }
    }
    
    public boolean isSkipTaskGeneration(){
        return mSkipTaskGeneration;
    }
    
    protected void addVariableBindings(Map<String,Object> variableMap){
        for (Map<String, Object> taskVarMap: mTaskVarMapList){
            for (String key: variableMap.keySet()){
                // Existing keys are kept, so later bindings never override a task's own or global
                // values.
                if (!taskVarMap.containsKey(key)){
                    taskVarMap.put(key, variableMap.get(key));
                }
            }
        }
    }
    
    public void setSourceLogicalSchema(ILogicalSchema logSchema){
        mSourceLogicalSchema = logSchema;
    }
    
    public void setTargetLogicalSchema(ILogicalSchema logSchema){
        mTargetLogicalSchema = logSchema;
    }
    
    public ILogicalSchema getSourceLogicalSchema(){
        return mSourceLogicalSchema;
    }
    
    public ILogicalSchema getTargetLogicalSchema(){
        return mTargetLogicalSchema;
    }

}
