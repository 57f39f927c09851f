/*
 * Adapts the generic expression command to Pig Latin. Besides the REGISTER_PATHS property, it
 * gives the template the first input's field names and the output fields split into pass-through
 * and computed ones. It also supplies one target expression per computed field. The split is by
 * position, so the output schema is expected to list the input's fields first and the computed
 * fields after them. The target expression list is trimmed or padded so it pairs one-to-one with
 * the computed output names.
 */
package oracle.odi.mapping.generation.pig;

import java.util.ArrayList;
import java.util.List;

import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.mapping.generation.ExpressionCmd;
import oracle.odi.mapping.generation.Field;
import oracle.odi.mapping.generation.GenerationException;
import oracle.odi.mapping.generation.Schema;
import oracle.odi.mapping.generation.TemplateUtils;

public class PigExpressionCmd extends ExpressionCmd implements PigCommand
{
    public PigExpressionCmd(TemplateUtils templateUtils, MapPhysicalNode physicalNode) {
        super(templateUtils, physicalNode);
    }
        
    @Override
    public List<String> getRegisterPaths() {
        return (List<String>)getPropertyValue("REGISTER_PATHS");
    }
    
    @Override
    public void setRegisterPaths(List<String> registerPaths) {
        setPropertyValue("REGISTER_PATHS", registerPaths);
    }
    
    @Override
    public void addRegisterPath(String registerPath) {
        // Creates the list when it is absent and writes it back after adding.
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
        // Returns at once on later calls, so no key is added twice.
        if (placeholderMap != null) {
            return;
        }
        
        super.initPlaceholderMap();
        
        List<String> inputSrcFieldNames = new ArrayList<String>();
        List<Schema> inputSchemas = getParentScript().getInputSchemas();
        // Only the first input schema is read; with no input schema the list stays empty and every
        // output field counts as computed.
        if (inputSchemas != null && inputSchemas.size() != 0) {
            for (Field field : inputSchemas.get(0).getFields()) {
                inputSrcFieldNames.add(field.getName());
            }
        }
        
        //input index to source name mapping
        placeholderMap.put("INPUT_SRC_FIELD_NAMES",
                    inputSrcFieldNames);

        //output alias names as possible references from other script lines.
        List<String> outputSrcFieldNames = new ArrayList<String>();
        List<String> outputTgtFieldNames = new ArrayList<String>();
        int idx = 0;
        // Output fields are split by position: with 3 input fields and 5 output fields, the first
        // 3 names go to OUTPUT_SRC_FIELD_NAMES and the last 2 go to OUTPUT_TGT_FIELD_NAMES.
        for (Field field : getParentScript().getOutputSchema().getFields()) {
            if (idx++ < inputSrcFieldNames.size()) {
                outputSrcFieldNames.add(field.getName());
            } else {
                outputTgtFieldNames.add(field.getName());
            }
        }

        placeholderMap.put("OUTPUT_SRC_FIELD_NAMES",
                outputSrcFieldNames);
        
        // Target expressions are rendered without a connector point.
        List<String> tgtAttrExprStrs = convertExprs(null, getTgtAttrExprs(), false);
        
        // Makes the expression count equal the computed field count: 4 expressions for 2 fields
        // drops the last 2, while 1 expression for 3 fields appends two null literals.
        int numDiff = tgtAttrExprStrs.size() - outputTgtFieldNames.size();
        if (numDiff > 0) {
            for (int i =  0; i < numDiff; i++) {
                tgtAttrExprStrs.remove(tgtAttrExprStrs.size() - 1);
            }    
        } else
        if (numDiff < 0) {
            for (int i =  0; i < -numDiff; i++) {
                tgtAttrExprStrs.add("null");
            }
        }
        
        placeholderMap.put("TGT_ATTREXPRS", tgtAttrExprStrs);
        
        placeholderMap.put("OUTPUT_TGT_FIELD_NAMES",
                outputTgtFieldNames);
                
        
        placeholderKeys.add("INPUT_SRC_FIELD_NAMES");
        placeholderKeys.add("OUTPUT_SRC_FIELD_NAMES");
        placeholderKeys.add("OUTPUT_TGT_FIELD_NAMES");
        placeholderKeys.add("TGT_ATTREXPRS");
    }
}
