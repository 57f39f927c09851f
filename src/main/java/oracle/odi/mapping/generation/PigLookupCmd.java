package oracle.odi.mapping.generation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.odi.domain.mapping.component.LookupComponent;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.domain.mapping.xreference.MapExpressionXRef;

/**
 * Generates a Pig lookup from two source aliases: the driver at position 0 and the lookup at
 * position 1.
 */
public class PigLookupCmd extends PigCommand
{
  public PigLookupCmd(TemplateUtils templateUtils, MapPhysicalNode physicalNode)
  {
    super(templateUtils, physicalNode);
  }

  @Override
  public PigCommandType getTypeEnum()
  {
    return PigCommandType.LOOKUP;
  }
  
  /**
   * Requires setLookupSourceAliases or an equivalent to have added at least one alias.
   */
  public String getDriverAlias()
  {
    return getSourceAliases().get(0);
  }
  
  public String getLookupAlias()
  {
    return getSourceAliases().get(1);
  }
  
  /**
   * Order matters, because the driver and lookup getters read the alias positions 0 and 1.
   */
  public void setLookupSourceAliases(String driverAlias, String lookupAlias)
  {
    clearSourceAliases();
    addSourceAlias(driverAlias);
    addSourceAlias(lookupAlias);
  }

  /**
   * Any failure, including a missing input schema, an unknown join type or an index mismatch, is
   * rethrown wrapped in a GenerationException. The output fields are assumed to be all driver
   * fields followed by all lookup fields, in input order.
   */
  @Override
  protected Map<String, Object> getPlaceholderMap() throws GenerationException
  {
    Map<String, Object> placeholderMap = super.getPlaceholderMap();
    placeholderMap.put("DRIVER_ALIAS", getDriverAlias());
    placeholderMap.put("LOOKUP_ALIAS", getLookupAlias());
    
    try
    {
      // get join condition and join type from the lookup component
      LookupComponent lookup = (LookupComponent) getPhysicalNode().getLogicalComponent().getDelegate();
      MapExpression joinCond = lookup.getJoinCondition();
      String joinType = lookup.getJoinType();
      
      // get schema definitions (driver table = input 0, lookup table = input 1)
      PigSchema drvSchema = getParentScript().getInputSchemas().get(0);
      PigSchema lkpSchema = getParentScript().getInputSchemas().get(1);
      int drvFieldCount = drvSchema.getFields().size();
      int lkpFieldCount = lkpSchema.getFields().size();
      PigSchema outputSchema = getParentScript().getOutputSchema();
      List<PigField> outputFields = outputSchema.getFields();
      
      // change table and field alias names in output schema to match Pig semantics 
      outputSchema.replaceFieldPrefix(drvSchema.getName(), "L_T::L_TPL");
      outputSchema.replaceFieldPrefix(lkpSchema.getName(), "R_B::R_BAG");
      
      // construct the join condition for the LEFT OUTER JOIN
      String leftJoinCondText = getExprText(null, joinCond, true);
      placeholderMap.put("LEFT_JOIN_COND", leftJoinCondText);
      
      // check if there is an ORDERBY clause needed
      StringBuilder orderByStr = null;
      // Only row-picking lookup types need an ordering. For other types, ORDERBY_STR stays null.
      if (LookupComponent.LookupType.NTH_ROW.name().equals(joinType) || 
          LookupComponent.LookupType.FIRST_ROW.name().equals(joinType) || 
          LookupComponent.LookupType.LAST_ROW.name().equals(joinType))
      {
          // construct ORDERBY string by looping over the lookup fields
          for (int lkpFieldIdx = 0; lkpFieldIdx < lkpSchema.getFields().size(); lkpFieldIdx++)
          {
            PigField lkpInputField = lkpSchema.getFields().get(lkpFieldIdx);
            // The lookup field at position k is output field drvFieldCount + k. For example, with
            // 3 driver fields, lookup field 0 is output field 3.
            PigField lkpOutputField = outputFields.get(drvFieldCount + lkpFieldIdx);
            String orderByFieldType = lookup.getLookupAttributeOrderBy(lkpInputField.getRawName());
            // Lookup attributes without an ORDER BY setting are left out of the sort.
            if (orderByFieldType == null || orderByFieldType.trim().length() == 0) continue; // skip to next lookup field
            if (orderByStr == null)
            {
              orderByStr = new StringBuilder(); // lazy init
            }
            else
            {
              orderByStr.append(", ");
            }
            orderByStr.append(lkpOutputField.getName()).append(" ").append(orderByFieldType);
          }
      }
      if (orderByStr == null) 
      {
        placeholderMap.put("ORDERBY_STR", null);
      }
      else
      {
        placeholderMap.put("ORDERBY_STR", orderByStr.toString());
      }
      
      // change field-table alias naming back (reverse rename)
      outputSchema.replaceFieldPrefix("L_T::L_TPL", drvSchema.getName());
      outputSchema.replaceFieldPrefix("R_B::R_BAG", lkpSchema.getName());
      
      // fill in template parameters related to multiple matches
      Integer rnIdx = null; // default is null
      // EXPRESSION_IN_SELECT is mapped to the same multiple-match handling as
      // ERROR_WHEN_MULTIPLE_ROW.
      if (LookupComponent.LookupType.ALL_ROWS.name().equals(joinType) || 
          LookupComponent.LookupType.LEFT_OUTER.name().equals(joinType))
      {
          placeholderMap.put("MULTIPLE_MATCH_ROWS", "ALL_ROWS");
      }
      else if (LookupComponent.LookupType.EXPRESSION_IN_SELECT.name().equals(joinType) ||
               LookupComponent.LookupType.ERROR_WHEN_MULTIPLE_ROW.name().equals(joinType))
      {
          placeholderMap.put("MULTIPLE_MATCH_ROWS", LookupComponent.LookupType.ERROR_WHEN_MULTIPLE_ROW.name());
      }
      else if (LookupComponent.LookupType.ANY_ROW.name().equals(joinType) || 
               LookupComponent.LookupType.NTH_ROW.name().equals(joinType) || 
               LookupComponent.LookupType.FIRST_ROW.name().equals(joinType) || 
               LookupComponent.LookupType.LAST_ROW.name().equals(joinType))
      {
        // for these lookup types we have to do some special processing
        placeholderMap.put("MULTIPLE_MATCH_ROWS", joinType); // same value used as flag for template generation

        // check for uniqueness of row number field name RN
        String rn = "RN";
        int i = 0;
        boolean isUnique = false;
        while (!isUnique)
        {
          isUnique = true; // (may be overridden below)
          for (PigField drvField : drvSchema.getFields())
          {
            if (rn.equals(drvField.getName()))
            {
              isUnique = false;
              break; // at least one is not unique --> exit loop and try again with changed string below
            }
          }
          if (isUnique) // only continue to check if previous loop was OK
          {
            for (PigField lkpField : lkpSchema.getFields())
            {
              if (rn.equals(lkpField.getName()))
              {
                isUnique = false;
                break;
              }
            }
          }
          if (!isUnique)
          {
            rn = rn + (i++); // try again with modified string
          }
        }
        placeholderMap.put("RN", rn);

        // set RN_IDX to be used for FILTER command condition
        if (LookupComponent.LookupType.LAST_ROW.name().equals(joinType))
        {
          rnIdx = drvFieldCount + lkpFieldCount;
        }
        else
        {
          int nthRowNumber = 0;
          // ANY_ROW and FIRST_ROW both take the first row. NTH_ROW takes the configured row
          // number.
          if (LookupComponent.LookupType.ANY_ROW.name().equals(joinType) || LookupComponent.LookupType.FIRST_ROW.name().equals(joinType))
          {
            nthRowNumber = 1;
          }
          else
          {
            nthRowNumber = lookup.getNthRowNumber();
          }
          placeholderMap.put("NTHROW_NUMBER", nthRowNumber);
        }
      }
      else
      {
        throw new GenerationException("Unrecognizable lookup type: " + joinType);
      }
      // This is null for all types except LAST_ROW.
      placeholderMap.put("RN_IDX", rnIdx);
      
      // fill in template parameters for rows with no match cases
      LookupComponent.NO_MATCH_ROWS noMatchRows = lookup.getNoMatchRows();
      placeholderMap.put("NO_MATCH_ROWS", noMatchRows.name());
      // prepare less standard lookup rows handling options
      if (noMatchRows == LookupComponent.NO_MATCH_ROWS.DEFAULT_VALUES)
      {
        // construct output schema mapping including default values for lookup attributes
        StringBuilder notMatchedTuple = new StringBuilder();
        for (int drvAttrIdx = 0; drvAttrIdx < drvFieldCount; drvAttrIdx++)  // note: loop over driver attributes
        {
          if (drvAttrIdx > 0) notMatchedTuple.append(", ");
          notMatchedTuple.append("$").append(drvAttrIdx).append(" as ");
          PigField outputField = outputFields.get(drvAttrIdx);
          notMatchedTuple.append(outputField.getName());
        }
        for (int lkpAttrIdx = 0; lkpAttrIdx < lkpFieldCount; lkpAttrIdx++)  // note: loop over lookup attributes (using default values)
        {
          notMatchedTuple.append(", ");
          PigField outputField = outputFields.get(drvFieldCount + lkpAttrIdx);
          // A blank default becomes the literal null. Any other default is parsed as an expression
          // in the context of the join condition's property and rendered as Pig text.
          String defaultValue = lookup.getLookupAttributeDefaultValue(outputField.getRawName());
          if (defaultValue == null || defaultValue.trim().length() == 0) 
            defaultValue = "null";
          else
          {
            // parse default value here (to support scripting) --> convert into proper Pig Engine syntax
            MapExpression defaultValueExpr = new MapExpression(joinCond.getOwningProperty(), defaultValue);
            defaultValue = getParentScript().getExprText(null, defaultValueExpr, true);
          }
          notMatchedTuple.append(defaultValue).append(" as ");
          notMatchedTuple.append(outputField.getName()).append(":").append(outputField.getType());
        }
        placeholderMap.put("NOT_MATCHED_TUPLE", notMatchedTuple.toString());
      }
      
      // construct output schema mapping including match rows
      StringBuilder matchedTuple = new StringBuilder();
      StringBuilder outputSchemaDef = new StringBuilder();
      for (int drvAttrIdx = 0; drvAttrIdx < drvFieldCount; drvAttrIdx++)  // note: loop over driver attributes
      {
        if (drvAttrIdx > 0) 
        {
          matchedTuple.append(", ");
          outputSchemaDef.append(", ");
        }
        matchedTuple.append("$").append(drvAttrIdx).append(" as ");
        PigField outputField = outputFields.get(drvAttrIdx);
        matchedTuple.append(outputField.getName());
        outputSchemaDef.append(outputField.getName()).append(":").append(outputField.getType());
      }
      for (int lkpAttrIdx = 0; lkpAttrIdx < lkpFieldCount; lkpAttrIdx++)  // note: loop over lookup attributes
      {
        matchedTuple.append(", $").append(drvFieldCount + lkpAttrIdx).append(" as ");
        outputSchemaDef.append(", ");
        PigField outputField = outputFields.get(drvFieldCount + lkpAttrIdx);
        matchedTuple.append(outputField.getName());
        outputSchemaDef.append(outputField.getName()).append(":").append(outputField.getType());
      }
      placeholderMap.put("MATCHED_TUPLE", matchedTuple.toString());
      placeholderMap.put("OUTPUT_SCHEMA_DEF", outputSchemaDef.toString());

    }
    catch(Exception e)
    {
      throw new GenerationException("Failed preprocessing for lookup template.", e);
    }
  
    return placeholderMap;
  }

  // old implementation
  protected Map<String, Object> getPlaceholderMapOld() throws GenerationException
  {
    Map<String, Object> placeholderMap = super.getPlaceholderMap();
    placeholderMap.put("DRIVER_ALIAS", getDriverAlias());
    placeholderMap.put("LOOKUP_ALIAS", getLookupAlias());
    
    try
    {
      // get lookup component to have access to lookup info
      LookupComponent lookupComp = (LookupComponent) getPhysicalNode().getLogicalComponent().getDelegate();
      String joinType = lookupComp.getJoinType();
  
      // get lookup condition
      MapExpression lookupCond = lookupComp.getJoinCondition();
      
      // get input and output schemas
      PigSchema drvSchema = getParentScript().getInputScripts().get(0).getOutputSchema();
      PigSchema lkpSchema = getParentScript().getInputScripts().get(1).getOutputSchema();
      PigSchema outputSchema = getParentScript().getOutputSchema();
      
      // look up lookup table fields
      List<String> lookupFieldNames = new ArrayList<String>();
      List<String> lookupFieldTypes = new ArrayList<String>();
      for (PigField lkpField : lkpSchema.getFields())
      {
        // collect lookup field names and types
        lookupFieldNames.add(lkpField.getName());
        lookupFieldTypes.add(lkpField.getType());
      }
      placeholderMap.put("LOOKUP_FIELD_NAMES", lookupFieldNames);
      placeholderMap.put("LOOKUP_FIELD_TYPES", lookupFieldTypes);
      
      // look up lookup table output fields
      List<String> lookupOutputFieldNames = new ArrayList<String>();
      List<String> lookupOutputFieldTypes = new ArrayList<String>();
      for (int i = drvSchema.getFields().size(); i < outputSchema.getFields().size(); i++)
      {
        PigField outputField = outputSchema.getFields().get(i);
        // collect lookup field names and types
        lookupOutputFieldNames.add(outputField.getName());
        lookupOutputFieldTypes.add(outputField.getType());
      }
      placeholderMap.put("OUTPUT_LOOKUP_FIELD_NAMES", lookupOutputFieldNames);
      placeholderMap.put("OUTPUT_LOOKUP_FIELD_TYPES", lookupOutputFieldTypes);
      
      // find out which fields are used in lookup condition 
      List<String> driverJoinByFieldNames = new ArrayList<String>();
      List<String> lookupJoinByFieldNames = new ArrayList<String>();
      PigField driverJoinByField = null;
      PigField lookupJoinByField = null;
      // Only the last driver field and the last lookup field referenced in the condition are kept.
      // Each list therefore holds at most one name.
      for (MapExpressionXRef xref : lookupCond.getCrossReferences())
      {
        MapAttributeWithPath attrSpec = xref.getReferencedAttributeWithPath();
        PigField inputField = getParentScript().getInputField(attrSpec);
        // References that do not resolve to an input field of the parent script are ignored.
        if (inputField == null) continue; // do nothing
        if (inputField.getSchema().getName().equals(drvSchema.getName()))
        {
          driverJoinByField = inputField;
        }
        else
        {
          lookupJoinByField = inputField;
        }
      }
      if (driverJoinByField != null)
      {
        driverJoinByFieldNames.add(driverJoinByField.getName());
      }
      if (lookupJoinByField != null)
      {
        lookupJoinByFieldNames.add(lookupJoinByField.getName());
      }
      placeholderMap.put("DRIVER_JOINBY_FIELD_NAMES", driverJoinByFieldNames);
      placeholderMap.put("LOOKUP_JOINBY_FIELD_NAMES", lookupJoinByFieldNames);
      
      // get ORDERBY fields and types
      List<String> orderByFieldNames = new ArrayList<String>();
      List<String> orderByFieldTypes = new ArrayList<String>();
      for (PigField lkpField : lkpSchema.getFields())
      {
        String orderByFieldType = lookupComp.getLookupAttributeOrderBy(lkpField.getRawName());
        if (orderByFieldType == null || orderByFieldType.trim().length() == 0) continue; // skip to next lookup field
        // collect fields to order by and corresponding types
        orderByFieldNames.add(lkpField.getName());
        orderByFieldTypes.add(orderByFieldType);
      }
      if (orderByFieldNames.size() == 0) 
      {
        // Null, rather than an empty list, signals that there is no ordering. ORDERBY_FIELD_TYPES
        // is then not put at all.
        orderByFieldNames = null; // set to null when there is nothing to order by
        orderByFieldTypes = null;
      }
      else
      {
        // check for join type LAST_ROW --> invert sort order on ORDER BY
        if (LookupComponent.LookupType.LAST_ROW.name().equals(joinType))
        {
          List<String> realOrderByFieldTypes = new ArrayList<String>();
          for (String orderByFieldType : orderByFieldTypes)
          {
            if (orderByFieldType.equals("ASC"))
            {
              realOrderByFieldTypes.add("DESC");
            }
            else
            {
              realOrderByFieldTypes.add("ASC");
            }
          }
          orderByFieldTypes = realOrderByFieldTypes;
        }
        placeholderMap.put("ORDERBY_FIELD_TYPES", orderByFieldTypes);
      }
      placeholderMap.put("ORDERBY_FIELD_NAMES", orderByFieldNames);

      int numInputFields = drvSchema.getFields().size() + lkpSchema.getFields().size();
      // These are zero-based indexes passed as strings. For example, 3 driver and 2 lookup fields
      // give "4" and "2".
      placeholderMap.put("LAST_INPUT_FIELD_IDX", "" + (numInputFields - 1));
      placeholderMap.put("LAST_DRV_FIELD_IDX", "" + (drvSchema.getFields().size() - 1));

      // set row number if needed
      int nthRowNumber = 0;
      // Unlike the current method, an unrecognised type does not throw here, and the row number
      // stays 0.
      if (LookupComponent.LookupType.ANY_ROW.name().equals(joinType) || 
          LookupComponent.LookupType.FIRST_ROW.name().equals(joinType) || 
          LookupComponent.LookupType.LAST_ROW.name().equals(joinType))
      {
        nthRowNumber = 1;
      }
      else if (LookupComponent.LookupType.NTH_ROW.name().equals(joinType))
      {
        nthRowNumber = lookupComp.getNthRowNumber();
      }
      placeholderMap.put("NTHROW_NUMBER", nthRowNumber);

      // get defaults values to be used when lookup fails
      List<String> lookupDefaultValues = new ArrayList<String>();
      for (PigField lkpField : lkpSchema.getFields())
      {
        String defaultValue = lookupComp.getLookupAttributeDefaultValue(lkpField.getRawName());
        if (defaultValue == null || defaultValue.trim().length() == 0) 
          defaultValue = "null";
        else
        {
          // parse default value here (to support scripting) --> convert into proper Pig Engine syntax
          MapExpression defaultValueExpr = new MapExpression(lookupCond.getOwningProperty(), defaultValue);
          defaultValue = getParentScript().getExprText(null, defaultValueExpr, true);
        }
        lookupDefaultValues.add(defaultValue);
      }
      placeholderMap.put("DEFAULT_VALUES", lookupDefaultValues);
      
      // check for uniqueness of row number field name RN
      String rn = "RN";
      int i = 0;
      boolean isUnique = false;
      // Only lookup field names are checked for a clash with the row-number column.
      while (!isUnique)
      {
        isUnique = true; // (may be overridden below)
        for (PigField lkpField : lkpSchema.getFields())
        {
          if (rn.equals(lkpField.getName()))
          {
            isUnique = false;
            break;
          }
        }
        if (!isUnique) rn = rn + (i++); // try again with modified string
      }
      placeholderMap.put("RN", rn);

    }
    catch(Exception e)
    {
      throw new GenerationException("Failed preprocessing for lookup template.", e);
    }
  
    return placeholderMap;
  }
  
  @Override
  protected PigCommand createNewPigCommand()
  {
    return new PigLookupCmd(getTemplateUtils(), getPhysicalNode());
  }

  /**
   * Only the base state is copied, and only from another PigLookupCmd. This class holds no state
   * of its own.
   */
  @Override
  protected void copyFrom(PigCommand fromCmd, boolean deep) throws GenerationException
  {
    if (fromCmd instanceof PigLookupCmd)
    {
      super.copyFrom(fromCmd, deep);
    }
  }
  
  @Override
  protected boolean isSelector()
  {
    return true;
  }

  @Override
  protected boolean isDecorator()
  {
    return false;
  }
}
