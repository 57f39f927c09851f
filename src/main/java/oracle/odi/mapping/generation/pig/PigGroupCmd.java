package oracle.odi.mapping.generation.pig;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.mapping.generation.Field;
import oracle.odi.mapping.generation.GenerationException;
import oracle.odi.mapping.generation.GroupCmd;
import oracle.odi.mapping.generation.Schema;
import oracle.odi.mapping.generation.SourceAttribute;
import oracle.odi.mapping.generation.TemplateUtils;

/*
 * PigGroupCmd 
 * ==========
 * This class defines a Group Pig command.
 */
public class PigGroupCmd extends GroupCmd implements PigCommand
{

  public PigGroupCmd(TemplateUtils templateUtils, MapPhysicalNode physicalNode) throws GenerationException
  {
    super(templateUtils, physicalNode);
  }
  
  public boolean isUseCollected() 
  {
    // There is no default value for this property, need to check for null value.
    Boolean result = (Boolean)getPropertyValue("USE_COLLECTED");
    // A missing property counts as false.
    return (result != null && result);
  }
  
  public void setUseCollected(boolean useCollected) 
  {
    setPropertyValue("USE_COLLECTED", useCollected);
  }

  public String getPartitionerClass() 
  {
    return (String)getPropertyValue("PARTITIONER_CLASS");
  }

  public void setPartitionerClass(String partitionerClass) 
  {
    setPropertyValue("PARTITIONER_CLASS", partitionerClass);
  }
  
  public int getParallelDegree() 
  {
    Integer result = (Integer)getPropertyValue("PARALLEL_DEGREE");
    // Replace a null value with 0 (default value).
    return (result == null) ? 0 : result.intValue();
  }
  
  public void setParallelDegree(int parallelDegree) 
  {
    setPropertyValue("PARALLEL_DEGREE", parallelDegree);
  }
  
  @Override
  public List<String> getRegisterPaths()
  {
    return (List<String>)getPropertyValue("REGISTER_PATHS");
  }

  @Override
  public void setRegisterPaths(List<String> registerPaths)
  {
    setPropertyValue("REGISTER_PATHS", registerPaths);
  }

  @Override
  public void addRegisterPath(String registerPath)
  {
    List<String> existingRegisterPaths = getRegisterPaths();
    // When no paths have been stored yet, a new list is started. The list is stored back so the
    // property always holds the added path.
    if (existingRegisterPaths == null) {
      existingRegisterPaths = new ArrayList<String>();
    }
    existingRegisterPaths.add(registerPath);
    setRegisterPaths(existingRegisterPaths);
  }

  @Override
  public List<MapAttribute> getSortedOutputAttributes(MapConnectorPoint outputConnectorPoint)
                                                      throws AdapterException, MappingException
  {
    List<MapAttribute> result = new ArrayList<MapAttribute>();
    // Order: group by, simple aggregation, complex aggregation, direct mapped attributes.
    result.addAll(groupByAttrs);
    result.addAll(simpleAggrAttrs);
    result.addAll(complexAggrAttrs);
    result.addAll(directMapAttrs);
    return result;
  }
  
  @Override
  public Schema calculateOutputSchema() throws GenerationException
  {
    Schema result = super.calculateOutputSchema();
    int numDirectMapFields = getDirectMapAliases().size();
    if (numDirectMapFields > 0) {
      // Create a bag field that holds the direct mapped fields.
      Field directMapField = PigCommandFactory.createScalarField(result);
      ((PigField)directMapField).setFieldKind(PigField.PigFieldKind.BAG);
    
      // Retrieve the input schema (already filled).
      Schema inputSchema = getParentScript().getInputSchemas().get(0);
      
      // The bag field is named after the input schema, made unique against the other
      // target aliases, and is always the last field.
      Set<String> tgtFieldAliases = new HashSet();
      tgtFieldAliases.addAll(this.getGroupByAliases());
      tgtFieldAliases.addAll(this.getSimpleAggrAliases());
      tgtFieldAliases.addAll(this.getComplexAggrAliases());
      // Example: if the input schema is named SRC and SRC is already a target alias, the name
      // becomes SRC0, or SRC1 if SRC0 is taken too.
      String directMapFieldName = getUniqueName(inputSchema.getName(), tgtFieldAliases);
      directMapField.setName(directMapFieldName);

      // Move the direct mapped fields (last in the schema) into the bag field.
      int firstDirectMapFieldIdx = result.getFields().size() - numDirectMapFields;
      for (int i = 0; i < numDirectMapFields; i++) {
        // Removing at the same index each time works because every removal shifts the next direct
        // mapped field into that slot, so the children keep their schema order.
        Field directMapChildField = result.removeField(firstDirectMapFieldIdx);
        directMapField.addChildField(directMapChildField);
      }
      
      // The bag goes in last. TGT_POSTGROUP_STR reads its name back from the last output field, so
      // this position must be kept.
      result.addField(directMapField);
    }
    return result;
  }

  /**
   * Creates the placeholder map used to populate the command template.
   */
  @Override
  protected void initPlaceholderMap() throws GenerationException
  {
    // Guards against building the map twice, so placeholders and placeholderKeys entries are only
    // added on the first call.
    if (placeholderMap != null) return;

    super.initPlaceholderMap();
    
    // register command placeholders
    placeholderMap.put("REGISTER_PATHS",getRegisterPaths());
    
    // Retrieve the input schema (already filled).
    Schema inputSchema = getParentScript().getInputSchemas().get(0);
    
    /*
     * Parameter 1 (SRC_PREGROUP_STR)
     *
     * The source projection before grouping. If there is a having condition,
     * all input fields are kept, prefixed with the input schema name. They are
     * followed by the group by, simple aggregation, complex aggregation and
     * direct mapped expressions, each with its alias.
     */
    StringBuilder srcPreGroupStr = new StringBuilder();
        
    // 1. Add the input fields if there is a HAVING_COND.
    boolean p1IsEmpty = true;
    MapExpression havingCond = getHavingCond();
    if (havingCond != null) {
      // Every input field is carried through, because the having condition may reference columns
      // that are not otherwise projected.
      for (int i = 0; i < inputSchema.getFields().size(); i++) {
        if (i > 0) srcPreGroupStr.append(", ");
        Field inputField = inputSchema.getFields().get(i);
        srcPreGroupStr.append(inputField.getName()).append(" as ").append(inputSchema.getName()).append("_").append(inputField.getName());
      }
      // The separator for later parts is only needed when at least one input field was written.
      p1IsEmpty = inputSchema.getFields().size() == 0;
    }
    
    // 2. Add the group by clause items.
    boolean p2IsEmpty = true;
    List<MapExpression> groupByExprs = getGroupByExprs();
    List<String> groupByAliases = getGroupByAliases();
    if (groupByExprs != null && groupByExprs.size() > 0) {
      // Each part adds a leading separator only if an earlier part wrote something, so the list
      // never starts with or doubles a comma.
      if (!p1IsEmpty) 
        srcPreGroupStr.append(", ");
      for (int i = 0; i < groupByExprs.size(); i++) {
        if (i > 0) srcPreGroupStr.append(", ");
        srcPreGroupStr.append(getExprText(null, groupByExprs.get(i))).
                       append(" as ").append(groupByAliases.get(i));
      }
      p2IsEmpty = groupByExprs.size() == 0;
    }
    
    // 3. Add the simple aggregations clause items.
    boolean p3IsEmpty = true;
    List<MapExpression> simpleAggrExprs = getSimpleAggrEpxrs();
    List<String> simpleAggrAliases = this.getSimpleAggrAliases();
    if (simpleAggrExprs != null && simpleAggrExprs.size() > 0) {
      if (!p1IsEmpty || !p2IsEmpty) 
        srcPreGroupStr.append(", ");
      for (int i = 0; i < simpleAggrExprs.size(); i++) {
        if (i > 0) srcPreGroupStr.append(", ");
        srcPreGroupStr.append(getExprText(null, simpleAggrExprs.get(i))).
                       append(" as ").append(simpleAggrAliases.get(i));
      }
      p3IsEmpty = simpleAggrExprs.size() == 0;
    }
   
    // 4. Add the complex aggregations clause items.
    boolean p4IsEmpty = true;
    List<MapExpression> complexAggrExprs = getComplexAggrExprs();
    List<String> complexAggrAliases = this.getComplexAggrAliases();
    if (complexAggrExprs != null && complexAggrExprs.size() > 0) {
      if (!p1IsEmpty || !p2IsEmpty || !p3IsEmpty) 
        srcPreGroupStr.append(", ");
      for (int i = 0; i < complexAggrExprs.size(); i++) {
        if (i > 0) srcPreGroupStr.append(", ");
        srcPreGroupStr.append(getExprText(null, complexAggrExprs.get(i))).
                       append(" as ").append(complexAggrAliases.get(i));
      }
      p4IsEmpty = complexAggrExprs.size() == 0;
    }
    
    // 5. Add the direct mapped clause items.
    List<MapExpression> directMapExprs = getDirectMapExprs();
    List<String> directMapAliases = this.getDirectMapAliases();
    if (directMapExprs != null && directMapExprs.size() > 0){      
      if (!p1IsEmpty || !p2IsEmpty || !p3IsEmpty || !p4IsEmpty) 
        srcPreGroupStr.append(", ");
      // Add each expression comma separated.
      for (int i = 0; i < directMapExprs.size(); i++) {
        if (i > 0) srcPreGroupStr.append(", ");
        srcPreGroupStr.append(getExprText(null, directMapExprs.get(i))).
                       append(" as ").append(directMapAliases.get(i));
      }
    }
    placeholderMap.put("SRC_PREGROUP_STR", srcPreGroupStr.toString());
    
    /*
     * Parameter 2 (GROUP_BY_CLAUSE)
     *
     * "all" when there is no group by expression, otherwise "by" followed by
     * the single alias or a parenthesized list of aliases.
     */
    StringBuilder groupByClause = new StringBuilder();
    // Pig's "group all" collects every row into a single group when no group by expression exists.
    if (groupByExprs.size() == 0) {
      groupByClause.append("all");
    }
    else if (groupByExprs.size() == 1) {
      groupByClause.append("by ");
      groupByClause.append(groupByAliases.get(0));
   } else {
      groupByClause.append("by ");
      groupByClause.append("(");
      boolean isFirst = true;
      for (String groupByAlias : groupByAliases) {
        if (isFirst) isFirst = false;
        else         groupByClause.append(", ");
        groupByClause.append(groupByAlias);
      }
      groupByClause.append(")");
   }
    placeholderMap.put("GROUP_BY_CLAUSE", groupByClause.toString());
    
    /*
     * Parameter 3 (TGT_POSTGROUP_STR).
     * 
     * The target projection after grouping.
     * 
     * a. Generate the grouping expressions.
     * b. Generate the aggregation and direct mapped expressions.
     * c. If there is a having condition, keep the grouped input bag.
     */
    StringBuilder tgtPostGroupStr = new StringBuilder();
    Set<String> tgtFieldAliases = new HashSet<String>();
    
    // a. Generate the grouping expressions.
    p1IsEmpty = true;
    if (groupByExprs != null && groupByExprs.size() > 0) {
      p1IsEmpty = false;
      tgtPostGroupStr.append("\n  ");
      if (groupByExprs.size() == 1) {
        // With one key, Pig's group field is the key itself. With several keys it is a tuple, so
        // each part is addressed as group.alias.
        tgtPostGroupStr.append("group as ").append(groupByAliases.get(0));
      }
      else {
        for (int i = 0; i < groupByExprs.size(); i++) {
          if (i > 0) tgtPostGroupStr.append(", ");
          tgtPostGroupStr.append("group.").append(groupByAliases.get(i)).append(" as ").append(groupByAliases.get(i));
        }
      }
      // Collect the target field aliases for the unique name check.
      tgtFieldAliases.addAll(groupByAliases);  
    }   
    
    // b. Generate the aggregation expressions.

    // b.1 Generate the simple aggregation expressions.
    p2IsEmpty = true;
    List<String> simpleAggrFuncs = this.getSimpleAggrFuncs();
    if (simpleAggrExprs != null && simpleAggrExprs.size() > 0) {
      p2IsEmpty = false;
      if (!p1IsEmpty)
        tgtPostGroupStr.append(",\n  ");
      for (int i = 0; i < simpleAggrAliases.size(); i++) {
        if (i > 0) tgtPostGroupStr.append(",\n  ");
        // After a Pig GROUP, $1 is the bag of grouped input tuples, and the aggregate is applied
        // to the pre-projected alias inside it.
        tgtPostGroupStr.append(simpleAggrFuncs.get(i)).append("($1.").append(simpleAggrAliases.get(i)).append(")").
                        append(" as ").append(simpleAggrAliases.get(i));
      }

      // Collect the target field aliases for the unique name check.
      tgtFieldAliases.addAll(simpleAggrAliases);  
    }
    
    // b.2 Generate the complex aggregation expressions.
    p3IsEmpty = true;
    List<String> complexAggrFuncs = this.getComplexAggrFuncs();
    if (complexAggrExprs != null && complexAggrExprs.size() > 0) {
      p3IsEmpty = false;
      if (!p1IsEmpty || !p2IsEmpty)
        tgtPostGroupStr.append(",\n  ");
      for (int i = 0; i < complexAggrAliases.size(); i++) {
        if (i > 0) tgtPostGroupStr.append(",\n  ");
        tgtPostGroupStr.append(complexAggrFuncs.get(i)).append("($1.").append(complexAggrAliases.get(i)).append(")").
          append(" as ").append(complexAggrAliases.get(i));
      }
      // Collect the target field aliases for the unique name check.
      tgtFieldAliases.addAll(complexAggrAliases);  
    }
    
    // b.3 Generate the direct mapped expressions.
    p4IsEmpty = true;
    String directMapFieldName = null;
    if (directMapExprs != null && directMapExprs.size() > 0) {
      p4IsEmpty = false;
      // The bag name is the name of the last output field.
      List<Field> outputFields = getParentScript().getOutputSchema().getFields();
      // This relies on calculateOutputSchema having appended the direct map bag as the last output
      // field, so both names agree.
      directMapFieldName = outputFields.get(outputFields.size() - 1).getName();
      // Collect the target field aliases for the unique name check.
      tgtFieldAliases.add(directMapFieldName);

      if (!p1IsEmpty || !p2IsEmpty || !p3IsEmpty)
        tgtPostGroupStr.append(",\n  ");
      // This projects the direct mapped columns out of the grouped bag and declares the result as
      // a bag of tuples with the same aliases.
      tgtPostGroupStr.append("$1.(");
      for (int i = 0; i < directMapExprs.size(); i++) {
        if (i > 0) tgtPostGroupStr.append(", ");
        tgtPostGroupStr.append(directMapAliases.get(i));
      }
      tgtPostGroupStr.append(")\n    as ").append(directMapFieldName).append(":{(");
      for (int i = 0; i < directMapExprs.size(); i++) {
        if (i > 0) tgtPostGroupStr.append(", ");
        tgtPostGroupStr.append(directMapAliases.get(i));
      }
      tgtPostGroupStr.append(")}");
    }
    
    // c. If there is a HAVING_COND, keep the whole grouped input bag under a
    //    unique alias based on "GRP".
    String srcGroupAlias = null;
    if (havingCond != null) {
      if (!p1IsEmpty || !p2IsEmpty || !p3IsEmpty || !p4IsEmpty)
        tgtPostGroupStr.append(",\n  ");
      // Example: with target aliases {GRP, GRP0}, the alias becomes GRP1. The name is then reused
      // as the bag name for the having condition.
      srcGroupAlias = getUniqueName("GRP", tgtFieldAliases);
      tgtPostGroupStr.append("$1 as ").append(srcGroupAlias);
    }
    placeholderMap.put("TGT_POSTGROUP_STR", tgtPostGroupStr.toString());
    
    /*
     * Parameter 4 (HAVING_COND)
     *
     * The having condition is rendered against a temporary input schema made of
     * a single bag field, named by the group alias, that holds the input fields
     * prefixed with the input schema name. The original input schema and
     * attribute maps are restored afterwards.
     */
    String havingCondText = null;
    if (havingCond != null) {
      // Save for restoring later.
      List<Field> originalInputFields = inputSchema.getFields();
      Map<SourceAttribute, Field> originalInputAttrToFieldMap = getParentScript().getInputAttrToFieldMap();
      Map<MapAttribute, List<SourceAttribute>> originalInputAttrToSpecMap = getParentScript().getInputAttrToSpecMap();
      
      // Build the temporary input fields from a clone of the input schema.
      List<Field> newFieldsForHavingCond = new ArrayList<Field>();
      // Cloning leaves the original field objects untouched, so renaming and reindexing them below
      // does not alter the restored schema.
      Schema clonedInputSchema = inputSchema.clone(getParentScript());

      // Create the bag field for the grouped input.
      PigField srcGroupBagField = new PigField(inputSchema, PigField.PigFieldKind.BAG);
      srcGroupBagField.setName(srcGroupAlias);
      // Index 0 is used because the bag is the only field of the temporary schema.
      srcGroupBagField.setIndex(0);

      // Prefix each cloned field.
      int subFieldIdx = 0;
      for (Field clonedInputField : clonedInputSchema.getFields()) {
        // This gives the same schema-prefixed names that SRC_PREGROUP_STR step 1 uses ("name as
        // SCHEMA_name"), so the having condition resolves to the projected columns.
        clonedInputField.setName(inputSchema.getName() + "_" + clonedInputField.getName());
        clonedInputField.setIndex(subFieldIdx++);
        srcGroupBagField.addChildField(clonedInputField);
      }
      newFieldsForHavingCond.add(srcGroupBagField);
      inputSchema.setFields(newFieldsForHavingCond);
      // The saved attribute maps are cleared so the ones built for the original fields are not
      // applied while the temporary schema is in place.
      getParentScript().setInputAttrToFieldMap(null);
      getParentScript().setInputAttrToSpecMap(null);

      // Render the having condition against the temporary schema.
      havingCondText = getExprText(null, havingCond);
      
      // Restore the input schema.
      inputSchema.setFields(originalInputFields);
      getParentScript().setInputAttrToFieldMap(originalInputAttrToFieldMap);
      getParentScript().setInputAttrToSpecMap(originalInputAttrToSpecMap);    
    }
    placeholderMap.put("HAVING_COND", havingCondText);
    
    /* 
     * Parameter 5 (OUTPUT_SCHEMA_STR)
     *   With a having condition, the comma separated output field names.
     */
    if (havingCondText != null) {
      StringBuilder outputSchemaStr = new StringBuilder();
      boolean     first           = true;
      for (Field outputField : getParentScript().getOutputSchema().getFields()) {
        if (first)  first = false;
        else        outputSchemaStr.append(", ");
      
        outputSchemaStr.append(outputField.getName());
      }
      placeholderMap.put("OUTPUT_SCHEMA_STR", outputSchemaStr.toString());
    }
    
    /*
     * Parameter 6 (USE_COLLECTED, PARTITIONER_CLASS).
     * Taken from the command properties.
     */
    placeholderMap.put("USE_COLLECTED",isUseCollected());
    placeholderMap.put("PARTITIONER_CLASS",getPartitionerClass());
    
    /*
     * Parameter 7(PARALLEL_DEGREE)
     *  Only set when the parallel degree is greater than 1.
     */
    if(getParallelDegree() > 1) {
      placeholderMap.put("PARALLEL_DEGREE",getParallelDegree());
    } else {
      placeholderMap.put("PARALLEL_DEGREE",null);
    }
    
    // Update placeholder keys to maintain order.
    placeholderKeys.add("REGISTER_PATHS");
    placeholderKeys.add("SRC_PREGROUP_STR");
    placeholderKeys.add("TGT_POSTGROUP_STR");
    placeholderKeys.add("GROUP_BY_CLAUSE");
    placeholderKeys.add("HAVING_COND");
    placeholderKeys.add("USE_COLLECTED");
    placeholderKeys.add("PARTITIONER_CLASS");
    placeholderKeys.add("PARALLEL_DEGREE");
  }
  
  /** 
   * Get a unique name: the base, or the base followed by the first index
   * not found in the existing names.
   */
  private String getUniqueName(String base, Set<String> existingNames) {
    String result = base;
    // A null base or null set returns the base unchanged. Otherwise the first free numeric suffix
    // from 0 upward is used, e.g. base T with {T, T0} gives T1.
    if (base != null && existingNames != null && existingNames.contains(result)) {
      int idx = 0;
      while(existingNames.contains(result + idx)) idx++;
      result += idx;
    }
    return result;
  }
}
