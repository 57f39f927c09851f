package oracle.odi.mapping.generation.pig;

import java.util.ArrayList;
import java.util.List;

import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.mapping.generation.GenerationException;
import oracle.odi.mapping.generation.Schema;
import oracle.odi.mapping.generation.SetCmd;
import oracle.odi.mapping.generation.TemplateUtils;

/**
 * Pig form of the set command: turns the operation list and the input schemas into per-source
 * lists for the script templates.
 */
public class PigSetCmd extends SetCmd implements PigCommand
{
  public PigSetCmd(TemplateUtils templateUtils, MapPhysicalNode physicalNode){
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
    List<String> existingRegisterPaths = getRegisterPaths();
    if (existingRegisterPaths == null) {
      existingRegisterPaths = new ArrayList<String>();
    }
    existingRegisterPaths.add(registerPath);
    setRegisterPaths(existingRegisterPaths);
  }

  /**
   * Runs once; later calls return early because the map is already built.
   */
  @Override
  protected void initPlaceholderMap() throws GenerationException {
    // the following placeholders will result in templates having:
    // "if operator == 'U'" style conditions
    if (placeholderMap != null) return;
    super.initPlaceholderMap();

    placeholderMap.put("OPERATIONS",                getOperations());

    // the placeholders need lists of n, n-1, n-1 elements respectively where n = #sources.

    List<Schema> inputSchemas = getParentScript().getInputSchemas();
    for(Schema inputSchema : inputSchemas) {
      inputSchema.
          getOwnerScript().
          getPhysicalNode().
          getLogicalConnectorPoint();
    }

    // TGT_ATTREXPRS_LIST
    List<List<String>> tgtAttrExprTextsList = new ArrayList<List<String>>();
    // The index advances with each entry, so each entry is converted against its own input schema's
    // connector point.
    int inputSchemaIdx = 0;
    for(List<MapExpression> tgtAttrExprs : getTgtAttrExprsList()) {
      tgtAttrExprTextsList.add(convertExprs(getParentScript().getInputSchemas().get(inputSchemaIdx++).
                                            getConnectorPoint(),
                                            tgtAttrExprs,
                                            false));
    }
    placeholderMap.put("TGT_ATTREXPRS_LIST",    tgtAttrExprTextsList);

    // TGT_ATTRNAMES_LIST
    List<List<String>> tgtAttrNamesList = new ArrayList<List<String>>();
    // One copy of the target attribute names per input schema, so n lists for n sources.
    for(int i =0; i < getParentScript().getInputSchemas().size(); i++) {
      tgtAttrNamesList.add(getTgtAttrNames());
    }
    placeholderMap.put("TGT_ATTRNAMES_LIST",    tgtAttrNamesList);

    // SOURCE_ZERO
    placeholderMap.put("SOURCE_ZERO", getParentScript().getInputSchemas().get(0).getName());

    // one operator code and flags per operation; the sources after the first one follow in order.

    // OPS, IS_DISTINCT_FLAGS, IS_STANDARD_FLAGS, NEXT_SOURCES
    List<String> ops = new ArrayList<String>();
    List<Boolean> isDistinctFlags = new ArrayList<Boolean>();
    List<Boolean> isStandardFlags = new ArrayList<Boolean>();
    List<String> nextSources = new ArrayList<String>();

    for(String op : getOperations()) {
      ops.add(op.startsWith("UNION") ? "U" :
              op.startsWith("MINUS") ? "M" :
              "I");
      isDistinctFlags.add(op.endsWith("DISTINCT"));
      isStandardFlags.add(!(op.endsWith("DISTINCT") || op.endsWith("ALL")));
    }
    // Sources from index 1 on, so n sources give n-1 names, matching one per operation.
    for(int i =1; i < getParentScript().getInputSchemas().size(); i++) {
      nextSources.add(getParentScript().getInputSchemas().get(i).getName());
    }
    placeholderMap.put("OPS",                       ops);
    placeholderMap.put("IS_DISTINCT_FLAGS",         isDistinctFlags);
    placeholderMap.put("IS_STANDARD_FLAGS",         isStandardFlags);
    placeholderMap.put("NEXT_SOURCES",              nextSources);

    // DOLLAR_ATTRS, IS_NULL_CLAUSES
    StringBuilder dollarAttrs = new StringBuilder();
    StringBuilder isNullClauses = new StringBuilder();
    // For n = 3 this gives "$0,$1,$2" and "$3 is null and $4 is null and $5 is null", i.e. the
    // right-hand columns follow the left-hand ones.
    int n = getTgtAttrNames().size(); // multiple set cmd must have same attribute list
    // also this loop assumes LHS then RHS attributes in the columns so this adds them assuming that is the pattern for inputSchemas.
    for (int i = 0; i < n; i++) {
      if (dollarAttrs.length() != 0) {
        dollarAttrs.append(",");
        isNullClauses.append(" and ");
      }
      dollarAttrs.append("$" + i);
      isNullClauses.append("$" + (n + i) + " is null");
    }
    placeholderMap.put("DOLLAR_ATTRS", dollarAttrs);
    placeholderMap.put("IS_NULL_CLAUSES", isNullClauses);
    
  }
}
