/*
 * Adapts the generic call-script command to Pig Latin generation. It keeps a list of paths under
 * the REGISTER_PATHS command property and adds Pig-specific placeholders for the template.
 * initPlaceholderMap runs the base class setup first, then renders each input's expressions as
 * text against the connector point of the same index. Those texts are stored along with the input
 * attribute names, target attribute names and script content. Each value put into placeholderMap
 * also has its key appended to placeholderKeys, so the two stay in step.
 */
package oracle.odi.mapping.generation.pig;

import java.util.ArrayList;
import java.util.List;

import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.mapping.generation.CallScriptCmd;
import oracle.odi.mapping.generation.GenerationException;
import oracle.odi.mapping.generation.TemplateUtils;

public class PigCallScriptCmd extends CallScriptCmd implements PigCommand
{
    public PigCallScriptCmd(TemplateUtils templateUtils, MapPhysicalNode physicalNode) {
        super(templateUtils, physicalNode);
    }
    
    @Override
    public List<String> getRegisterPaths() {
        // The property value is cast without a check; within this class only setRegisterPaths
        // stores it.
        return (List<String>)getPropertyValue("REGISTER_PATHS");
    }
    
    @Override
    public void setRegisterPaths(List<String> registerPaths) {
        setPropertyValue("REGISTER_PATHS", registerPaths);
    }
    
    @Override
    public void addRegisterPath(String registerPath) {
        // A missing list is replaced with a new one and the list is written back after adding, so
        // the first call creates the property and later calls append in order; duplicate paths are
        // not filtered.
        List<String> existingRegisterPaths = getRegisterPaths();
        if (existingRegisterPaths == null) {
            existingRegisterPaths = new ArrayList<String>();
        }
        existingRegisterPaths.add(registerPath);
        setRegisterPaths(existingRegisterPaths);
    }

    @Override
    protected void initPlaceholderMap() throws GenerationException
    {
        // This guard makes the method do its work at most once per command: once the map exists, a
        // second call returns without adding duplicate keys.
        if (placeholderMap != null) {
            return;
        }
        
        // The base class must build placeholderMap and placeholderKeys before the Pig entries
        // below are added to them.
        super.initPlaceholderMap();
        
        // Stays null when there is no input expression list, and that null is what gets stored
        // under INPUT_EXPRS_LIST.
        List<List<String>> inputExprTextsList = null;
        List<List<MapExpression>> inputExprsList = getInputExprsList();
        if (inputExprsList != null) {
            inputExprTextsList = new ArrayList<List<String>>();
            for (int i = 0; i < inputExprsList.size(); i++) {
                List<MapExpression> inputExprs = inputExprsList.get(i);
                
                List<String> inputExprTexts = new ArrayList<String>();
                // The expression list at position i is paired with the parent script's input
                // connector point at the same position, so the two orders must match; for example,
                // the second list is rendered against connector point 1.
                MapConnectorPoint inputCP = getParentScript().getInputConnectorPoint(i);
                
                for (MapExpression inputExpr : inputExprs) {
                    inputExprTexts.add(getExprText(inputCP, inputExpr));
                }
                inputExprTextsList.add(inputExprTexts);
            }
        }
        
        placeholderMap.put("INPUT_EXPRS_LIST", inputExprTextsList);
        placeholderMap.put("INPUT_ATTRNAMES_LIST", getInputAttrNamesList());
        placeholderMap.put("TGT_ATTRNAMES", getTgtAttrNames());
        placeholderMap.put("SCRIPT_CONTENT", getScriptContent());
        
        // Keys are appended after the base keys, in the same order the values were put into the
        // map.
        placeholderKeys.add("INPUT_EXPRS_LIST");
        placeholderKeys.add("INPUT_ATTRNAMES_LIST");
        placeholderKeys.add("TGT_ATTRNAMES");
        placeholderKeys.add("SCRIPT_CONTENT");
    }
}
