/*
 * Builds the parameter map for a Pig LOAD statement from the file location, the load function and
 * its arguments, and an input schema taken from the parent script's output schema unless one is
 * set explicitly. adjustOutputSchema rewrites that shared output schema in place, flattening bag
 * fields, and records one projection string per pass in schemaAdjStrs. getPlaceholderMap later
 * passes those strings to the template, so adjustOutputSchema has to run first for them to appear.
 * copyFrom copies settings between load commands, either sharing or copying the conversion list.
 */
package oracle.odi.mapping.generation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.odi.domain.mapping.physical.MapPhysicalNode;

public class PigLoadCmd extends PigCommand
{
  private String fileLoc;
  private String loadFunction = null;
  private String loadFuncArgs = null;
  
  private String inputSchemaDefinition = null;
  private boolean generateInputSchemaDefinition = true; // by default, generate (unless set to false)
  
  /**
   * One conversion expression per parent output field, by position; setConvertFieldExprs rejects
   * lists of any other size.
   */
  private List<String> convertFieldExprs = null;
  /**
   * Stays null when no pass needed a flatten; otherwise holds one comma-separated projection per
   * pass, in pass order.
   */
  private List<String> schemaAdjStrs = null;
  
  public PigLoadCmd(TemplateUtils templateUtils, MapPhysicalNode physicalNode)
  {
    super(templateUtils, physicalNode);
  }

  @Override
  public PigCommandType getTypeEnum()
  {
    return PigCommandType.LOAD;
  }
  
  public String getFileLoc()
  {
    return fileLoc;
  }
  
  public void setFileLoc(String fileLoc)
  {
    this.fileLoc = fileLoc;
  }
  
  public String getLoadFunction()
  {
    return loadFunction;
  }
  
  public void setLoadFunction(String loadFunction)
  {
    this.loadFunction = loadFunction;
  }

  public String getLoadFuncArgs()
  {
    return loadFuncArgs;
  }
  
  public void setLoadFuncArgs(String loadFuncArgs)
  {
    this.loadFuncArgs = loadFuncArgs;
  }
  
  /**
   * If nothing was set explicitly, the definition is recomputed from the parent script's current
   * output schema on every call, so later schema changes show up.
   */
  public String getInputSchemaDefinition() throws GenerationException
  {
    if (this.inputSchemaDefinition != null)
    {
      // explicitly set string takes priority
      return this.inputSchemaDefinition;
    }
    // default behavior is to use the parent script's output schema
    return getParentScript().getOutputSchema().getSchemaDefinition(true);
  }
  
  public void setInputSchemaDefinition(String inputSchemaDefinition)
  {
    this.inputSchemaDefinition = inputSchemaDefinition;
  }
 
  public boolean getGenerateInputSchemaDefinition()
  {
    return generateInputSchemaDefinition;
  }
  
  public void setGenerateInputSchemaDefinition(boolean generateInputSchemaDefinition)
  {
    this.generateInputSchemaDefinition = generateInputSchemaDefinition;
  }

  public List<String> getConvertFieldExprs()
  {
    return convertFieldExprs;
  }
  
  /**
   * A null list skips the size check and clears the expressions; a non-null list must match the
   * parent's output field count or a GenerationException is thrown and the old value is kept.
   */
  public void setConvertFieldExprs(List<String> convertFieldExprs) throws GenerationException
  {
    if (convertFieldExprs != null)
    {
      List<PigField> fields = getParentScript().getOutputSchema().getFields();
      if (fields.size() != convertFieldExprs.size())
      {
        throw new GenerationException("Error: output field conversion expression list must have same size as output fields.");
      }
    }
    this.convertFieldExprs = convertFieldExprs;
  }
  
  /**
   * Repeats passes over the parent's output schema until no bag needs flattening, then returns
   * that same schema object; it returns null when the parent has no output schema.
   */
  public PigSchema adjustOutputSchema() throws GenerationException
  {
    PigSchema outputSchema = getParentScript().getOutputSchema();
    this.schemaAdjStrs = null;  // (re)initialize
    boolean done = (outputSchema == null);
    while (!done)
    {
      done = true; // (may be overridden below)
      StringBuilder schemaAdjStr = new StringBuilder();
      List<PigField> newFields = new ArrayList<PigField>();
      for (PigField field : outputSchema.getFields())
      {
        // check if we need to flatten
        boolean flattenNeeded = false;
        // A bag is flattened only if some child has at least one grandchild with a source
        // attribute spec; bags without such mapped grandchildren are kept whole.
        if (field.getFieldKind() == PigField.PigFieldKind.BAG)
        {
          boolean hasChildWithMappedGrandChild = false;
          for (PigField childField : field.getChildFields())
          {
            boolean mappedGrandChildFound = false;
            for (PigField grandChildField : childField.getChildFields())
            {
              if (grandChildField.getSourceAttrSpec() != null)
              {
                mappedGrandChildFound = true;
                break;
              }
            }
            if (mappedGrandChildFound)
            {
              hasChildWithMappedGrandChild = true; 
              break;
            }
          }
          if (hasChildWithMappedGrandChild) flattenNeeded = true;
        }
        
        // flatten (if needed) or add to new fields collection
        if (schemaAdjStr.length() > 0) schemaAdjStr.append(", ");
        if (flattenNeeded)
        {
          for (PigField childField : field.getChildFields())
          {
            // create appropriate field name and remove parent
            childField.setName(field.getName() + "::" + childField.getRawName());
            childField.setParentField(null);
            newFields.add(childField);
          }
          schemaAdjStr.append("flatten($" + field.getIndex() + ")");
          // The promoted children may be bags themselves, so another pass is run over the new
          // field list.
          done = false;
        }
        else
        {
          // no further processing required
          newFields.add(field);
          schemaAdjStr.append("$" + field.getIndex());
        }
      }
      if (!done)
      {
        // set new fields
        outputSchema.setFields(newFields);
        
        // store info that a schema adjustment statement containing a flatten is needed
        if (this.schemaAdjStrs == null)
        {
          this.schemaAdjStrs = new ArrayList<String>();
        }
        this.schemaAdjStrs.add(schemaAdjStr.toString());
      }
    }
    
    return outputSchema;
  }
  
  @Override
  protected Map<String, Object> getPlaceholderMap() throws GenerationException
  {
    Map<String, Object> placeholderMap = super.getPlaceholderMap();
    placeholderMap.put("FILE_LOC", getFileLoc());
    placeholderMap.put("LOAD_FUNCTION", getLoadFunction());
    placeholderMap.put("LOAD_FUNC_ARGS", getLoadFuncArgs());
    String inputSchemaDefStr = getInputSchemaDefinition();
    // adjust input schema definition string for "-tagFile" or "-tagPath" option
    if ((this.loadFunction != null && this.loadFunction.trim().equals("PigStorage")) &&   
        (this.loadFuncArgs != null && (this.loadFuncArgs.contains("-tagFile") || this.loadFuncArgs.contains("-tagPath"))))
    {
      // find a unique field name for the file tag column
      int idx = 0;
      boolean unique = false;
      // Tries TAG0, TAG1, and so on against the parent's output field names; with TAG0 and TAG1
      // taken, idx ends at 2.
      while (!unique)
      {
        unique = true; // (may be overridden below)
        for (PigField field : getParentScript().getOutputSchema().getFields())
        {
          if (("TAG" + idx).equals(field.getName()))
          {
            unique = false;
          }
        }
        if (!unique) idx++;
      }
      // Drops the first and last characters of the definition, taking them to be its enclosing
      // parentheses; (a:int) becomes (TAG2:chararray, a:int).
      inputSchemaDefStr = "(TAG" + idx + ":chararray, " + inputSchemaDefStr.substring(1, inputSchemaDefStr.length() - 1) + ")";
      // in this case, always generate the input schema definition as part of the LOAD statement
      setGenerateInputSchemaDefinition(true);
    }
    placeholderMap.put("INPUT_SCHEMA_DEF",inputSchemaDefStr);
    placeholderMap.put("GENERATE_INPUT_SCHEMA_DEF", getGenerateInputSchemaDefinition());
    placeholderMap.put("SCHEMA_ADJ_STRS", this.schemaAdjStrs);
    placeholderMap.put("CONVERT_FIELD_EXPRS", getConvertFieldExprs());
    // Field names are taken after any flattening, so they line up with the conversion expressions
    // by position.
    if (getConvertFieldExprs() != null)
    {
      List<String> fieldNames = new ArrayList<String>();
      for (PigField field : getParentScript().getOutputSchema().getFields())
      {
        fieldNames.add(field.getName());
      }
      placeholderMap.put("FIELD_NAMES", fieldNames);
    }
    
    return placeholderMap;
  }
  
  @Override
  protected PigCommand createNewPigCommand()
  {
    return new PigLoadCmd(getTemplateUtils(), getPhysicalNode());
  }

  /**
   * Does nothing, not even the base copy, when the source is not a load command.
   */
  @Override
  protected void copyFrom(PigCommand fromCmd, boolean deep) throws GenerationException
  {
    if (fromCmd instanceof PigLoadCmd)
    {
      super.copyFrom(fromCmd, deep);
      PigLoadCmd fromPigLoadCmd = (PigLoadCmd) fromCmd;
      setFileLoc(fromPigLoadCmd.getFileLoc());
      setLoadFunction(fromPigLoadCmd.getLoadFunction());
      setLoadFuncArgs(fromPigLoadCmd.getLoadFuncArgs());
      // Stores the source's resolved definition as an explicit value, so the copy keeps it even if
      // its own parent schema differs.
      setInputSchemaDefinition(fromPigLoadCmd.getInputSchemaDefinition());
      setGenerateInputSchemaDefinition(fromPigLoadCmd.getGenerateInputSchemaDefinition());
      // A shallow copy shares the source's list, while a deep copy gets a new list; both are
      // checked against this command's parent output schema.
      if (!deep)
      {
        setConvertFieldExprs(fromPigLoadCmd.getConvertFieldExprs());
      }
      else
      {
        List<String> clonedConvertFieldExprs = null;
        if (fromPigLoadCmd.getConvertFieldExprs() != null)
        {
          clonedConvertFieldExprs = new ArrayList<String>();
          clonedConvertFieldExprs.addAll(fromPigLoadCmd.getConvertFieldExprs());
        }
        setConvertFieldExprs(clonedConvertFieldExprs);
      }
    }
  }

  @Override
  protected boolean isSelector()
  {
    return false;
  }


  @Override
  protected boolean isDecorator()
  {
    return false;
  }
}
