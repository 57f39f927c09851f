/*
 * Holds the data of a Pig expression command: target attribute expressions and target attribute
 * names. getPlaceholderMap works out the placeholders from the parent script's schemas. The output
 * schema's fields are split into the part that mirrors the first input schema and the new target
 * part. The rendered target expressions are then trimmed or padded to match the number of target
 * fields. The command reports itself as both selector and decorator, and can be duplicated through
 * createNewPigCommand and copyFrom.
 */
package oracle.odi.mapping.generation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;

public class PigExpressionCmd extends PigCommand {
  /* target expressions of node */ 
  private List<MapExpression> tgtAttrExprs;

  /* target attribute names for use by node */ 
  private List<String> tgtAttrNames;

  public PigExpressionCmd(TemplateUtils templateUtils, 
    MapPhysicalNode physicalNode) {
    super(templateUtils, physicalNode);
  }

  public PigCommandType getTypeEnum() {
    return PigCommandType.EXPRESSION;
  }

  public List<MapExpression> getTgtAttrExprs() {
    return tgtAttrExprs;
  }

  public void setTgtAttrExprs(List<MapExpression> tgtAttrExprs) {
    this.tgtAttrExprs = tgtAttrExprs;
  }

  public List<String> getTgtAttrNames() {
    return tgtAttrNames;
  }

  public void setTgtAttrNames(List<String> tgtAttrNames) {
    this.tgtAttrNames = tgtAttrNames;
  }

  /**
   * Unlike the other Pig commands, this method builds the target names from the output schema, not
   * from tgtAttrNames. The stored names are only copied by copyFrom.
   */
  protected Map<String, Object> getPlaceholderMap() 
    throws GenerationException {
    Map<String, Object> placeholderMap = super.getPlaceholderMap();
    
    /* get source field names of the parent script's first input schema */
    List<String> inputSrcFieldNames = new ArrayList<String>();
    // A null or empty input schema list leaves INPUT_SRC_FIELD_NAMES as an empty list, not null.
    // In that case every output field counts as a target field below.
    List<PigSchema> inputSchemas = this.getParentScript().getInputSchemas();
    if (inputSchemas == null || inputSchemas.size() == 0) {
      ; // do nothing
    }
    else {
      /* assume only one input source */
      PigSchema inputSchema = inputSchemas.get(0);
      // Only the first input schema is read. Fields of any further input schemas are not added.
      for (PigField field : inputSchema.getFields()) {
        inputSrcFieldNames.add(field.getName());
      }
    }
    placeholderMap.put("INPUT_SRC_FIELD_NAMES", inputSrcFieldNames);
    
    List<String> outputSrcFieldNames = new ArrayList<String>();
    List<String> outputTgtFieldNames = new ArrayList<String>();
    // The first N output fields, where N is the number of input fields, count as passed-through
    // source fields and the rest as target fields. Example: inputs a, b and outputs a, b, x, y, z
    // give source fields a, b and target fields x, y, z.
    int idx = 0;    
    for (PigField field : this.getParentScript().getOutputSchema().getFields()) {
      if (idx++ < inputSrcFieldNames.size()) {
        outputSrcFieldNames.add(field.getName());
      }
      else {
        outputTgtFieldNames.add(field.getName());
      }
    }
    placeholderMap.put("OUTPUT_SRC_FIELD_NAMES", outputSrcFieldNames);
    
    // Renders the target expressions with a null connector point. The resulting list is then
    // resized in place to match the number of target field names.
    List<String> tgtAttrExprStrs = 
      this.convertExprs(null, this.getTgtAttrExprs(), false);
    // Continuing the example with three target fields: four expressions give numDiff 1 and the
    // last expression is dropped. Two expressions give numDiff -2, so one "null" text is added to
    // reach three.
    int numDiff = tgtAttrExprStrs.size() - outputTgtFieldNames.size();
    if (numDiff > 0) {
      /* remove extra items in tgt attr expr list that do not have a 
         corresponding tgt name */
      for (int i = 0; i < numDiff; i++) {
        // The extra expressions are removed from the end, so the expressions are matched to target
        // fields by position.
        tgtAttrExprStrs.remove(tgtAttrExprStrs.size() - 1);
      }
    }
    else if (numDiff < 0) {
      /* pad missing tgt attr exprs with null */
      for (int i = 0; i < -numDiff; i++) {
        // The literal string "null" is appended, so each target field without an expression gets
        // the text null in the generated code.
        tgtAttrExprStrs.add("null");
      }
    }
    placeholderMap.put("TGT_ATTREXPRS", tgtAttrExprStrs);
    placeholderMap.put("OUTPUT_TGT_FIELD_NAMES", outputTgtFieldNames);
        
    return placeholderMap;
  }

  @Override
  protected PigCommand createNewPigCommand() {
    return new PigExpressionCmd(this.getTemplateUtils(),
      this.getPhysicalNode());
  }

  /**
   * Copies nothing, not even the superclass state, unless fromCmd is a PigExpressionCmd. A shallow
   * copy shares the lists. A deep copy builds new ArrayLists holding the same elements, and null
   * lists stay null.
   */
  protected void copyFrom(PigCommand fromCmd, boolean deep) 
    throws GenerationException {
    if (fromCmd instanceof PigExpressionCmd) {
      super.copyFrom(fromCmd, deep);
      PigExpressionCmd fromExpressionCmd = (PigExpressionCmd)fromCmd;
      if (!deep) {
        this.setTgtAttrExprs(fromExpressionCmd.getTgtAttrExprs());
        this.setTgtAttrNames(fromExpressionCmd.getTgtAttrNames());
      }
      else {
        List<MapExpression> clonedTgtAttrExprs = null;
        if (fromExpressionCmd.getTgtAttrExprs() != null) {
          clonedTgtAttrExprs = new ArrayList<MapExpression>();
          clonedTgtAttrExprs.addAll(fromExpressionCmd.getTgtAttrExprs());
        }
        this.setTgtAttrExprs(clonedTgtAttrExprs);
        List<String> clonedTgtAttrNames = null;
        if (fromExpressionCmd.getTgtAttrNames() != null) {
          clonedTgtAttrNames = new ArrayList<String>();
          clonedTgtAttrNames.addAll(fromExpressionCmd.getTgtAttrNames());
        }
        this.setTgtAttrNames(clonedTgtAttrNames);
      }
    }
  }
  
  protected boolean isSelector() {
    return true;
  }

  protected boolean isDecorator() {
    return true;
  }
}
