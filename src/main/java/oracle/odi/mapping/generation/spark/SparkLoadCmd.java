/*
 * Holds the settings of a Spark load step and turns them into named values for a KM template.
 * Setters fill plain fields such as file location, separators, format, options and flags.
 * getPlaceholderMap publishes those fields under fixed keys, together with schema text built on
 * demand from the parent script's output schema or output connector point, so the parent script
 * must be set up before any schema getter or getPlaceholderMap runs. createNewCommand builds a
 * blank instance on the same template utilities and physical node, and copyFrom fills an
 * instance's settings from another load command.
 */
package oracle.odi.mapping.generation.spark;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.relational.IColumn;
import oracle.odi.domain.adapter.topology.IDataType;
import oracle.odi.domain.adapter.topology.ITechnology;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.mapping.generation.AbstractSyntaxTree.ASTClass;
import oracle.odi.mapping.generation.AbstractSyntaxTree.KMTemplate;
import oracle.odi.mapping.generation.AbstractSyntaxTree.SubstitutionAPIMethod;
import oracle.odi.mapping.generation.AbstractSyntaxTree.SubstitutionVariable;
import oracle.odi.mapping.generation.GenerationException;
import oracle.odi.mapping.generation.TemplateUtils;

/**
 * 
 * This class represents a Spark Load Command 
 */
@ASTClass
@SubstitutionVariable(name = "CMD", type = SparkLoadCmd.class)
@KMTemplate(name = "SparkLoadCmd")
public class SparkLoadCmd extends SparkCommand
{

    private String rowSep;
    private String fieldSep;
    private String fileLoc;
    /**
     * The load function, its arguments, the explicit schema definition and the file format all
     * start as null; getPlaceholderMap publishes null for any of them left unset.
     */
    private String loadFunction = null;
    private String loadFuncArgs = null;
    private String inputSchemaDefinition = null;
    private String fileFormat = null;
    private boolean generateInputSchemaDefinition = true; // Should input schema definition be generated in the script
    private boolean keySupport = false;
    private boolean loadFile = true; //whether to execute load statement or not
    private String technologyType = null;
    private String loadOptions = null;
    private String inputAvroSchemaDef = null;
    
    /**
     * Published as NEED_FORMAT_OUTPUT, and carried over by copyFrom.
     */
    protected boolean needFormatOutput = true;
    /**
     * Defaults to true and is published as INFER_SOURCE_SCHEMA_DF.
     */
    protected boolean inferSourceSchema = true; 
    protected String dateFormat = null;
    

    /**
     * Only stores the template utilities and physical node through the base class; every other
     * setting keeps the default from its field declaration.
     */
    public SparkLoadCmd( TemplateUtils templateUtils, MapPhysicalNode physicalNode )
    {
        super(templateUtils, physicalNode);
    }
    
    /**
     * Every load command reports the LOAD type, whatever its settings.
     */
    @Override
    @SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkKeyBasedLookupCmd.getTypeEnum")
    public SparkCommandType getTypeEnum()
    {
        return SparkCommandType.LOAD;
    }

    @SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkLoadCmd.getFileLoc")
    public String getFileLoc()
    {
        return fileLoc;
    }

    public void setFileLoc(String fileLoc)
    {
        this.fileLoc = fileLoc;
    }

    @SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkLoadCmd.getLoadFunction")
    public String getLoadFunction()
    {
        return loadFunction;
    }

    public void setLoadFunction(String loadFunction)
    {
        this.loadFunction = loadFunction;
    }

   @SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkLoadCmd.getLoadFuncArgs")
    public String getLoadFuncArgs()
    {
        return loadFuncArgs;
    }

    public void setLoadFuncArgs(String loadFuncArgs)
    {
        this.loadFuncArgs = loadFuncArgs;
    }

    
    /**
     * Uses the physical node itself when it is an AP node, otherwise the first downstream AP node.
     * A MappingException falls back to the node itself. Any other exception yields null, including
     * the IndexOutOfBoundsException that List.get(0) throws on an empty downstream list, so
     * callers must handle a null result.
     */
    @Override
    @SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkLoadCmd.getKMNode")
    public MapPhysicalNode getKMNode()
    { 
        try {
            return (getPhysicalNode().isAPNode() 
                    ? getPhysicalNode()
                    : getPhysicalNode().getDownstreamAPNodes().get(0));
        } catch (MappingException e) {
            return getPhysicalNode();
        } catch (Exception e) {
            return null;
        }
        
    }
    
    /**
     * An explicitly set definition wins. Otherwise one assignment is built per output field,
     * indexed by position. For example, field id with type int followed by untyped field name
     * gives "id=getValue(int,data[0]), name=data[1]".
     */
    @SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkLoadCmd.getInputSchemaDefinition")
    public String getInputSchemaDefinition() throws GenerationException
    {
        if (inputSchemaDefinition != null)
            return inputSchemaDefinition; 
        
        SparkSchema schema = getParentScript().getOutputSchema();
        StringBuilder schemaDef = new StringBuilder();
        int idx = 0;
        
        for( SparkField field : schema.getFields()){
            // The separator is written only before the second and later fields, so there is no
            // leading or trailing comma.
            if (idx != 0) schemaDef.append(", ");
              
            schemaDef.append(field.getRawName());
            
            String type = field.getType();
            // The source attribute spec and its attribute are dereferenced before the type check,
            // so every field must carry both, even an untyped one.
            IColumn srcBoundColumn = field.getSourceAttrSpec().getAttr().getBoundColumn();
            
            
            if (type != null){
                schemaDef.append("=getValue(");
                schemaDef.append(type);
                schemaDef.append(",data[" + idx + "]");
                // When the bound column has a file field descriptor with a logical format, that
                // format is added as a quoted third argument, e.g. getValue(date,data[2], 'fmt').
                if(srcBoundColumn!=null && 
                        srcBoundColumn.getFileFieldDescriptor()!=null && 
                            srcBoundColumn.getFileFieldDescriptor().getLogicalFormat()!=null){
                    schemaDef.append(", '");
                    schemaDef.append(srcBoundColumn.getFileFieldDescriptor().getLogicalFormat());
                    schemaDef.append("'");
                }
                schemaDef.append(")");
            } else
                schemaDef.append("=data[" + idx + "]");
                
            // Advances once per field so each data index matches the field's position in the
            // schema.
            idx++;
        }
               
        return schemaDef.toString();
    }   
    
    /**
     * Returns the last AP source node met while iterating, or the command's own physical node when
     * there are none.
     */
    private MapPhysicalNode getSourceNode() throws AdapterException, MappingException {
        MapPhysicalNode srcNode = getPhysicalNode();
        
        for (MapPhysicalNode node : getPhysicalNode().getAPSourceNodes()){
            srcNode = node;
        }
        return srcNode;
    }
    
    /**
     * Builds one "'name', Type" entry per attribute of the parent script's output connector point.
     * Each attribute's type is converted for the execution technology of the source node's
     * execution unit. Any failure in the loop is wrapped as a GenerationException with key
     * LoadCmd.InvalidSourceSchema.
     */
    @SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkLoadCmd.getInputStructTypeSchemaDefinition")
    public List<String> getInputStructTypeSchemaDefinition() throws GenerationException
    {
        Map<String,MapAttribute> attributes = new HashMap<String, MapAttribute>();
        List<String> attributeNames = new ArrayList<String>();
        List<String> targetDef = new ArrayList<String>();
        ITechnology stagingTechno = null;
        
        // If the technology lookup fails, the stack trace is printed and stagingTechno stays null,
        // and that null is passed on to getConvertedDataType.
        try {
            stagingTechno = getSourceNode().getExecutionUnit().getExecutionTechnology();
        } catch (AdapterException | MappingException e1) {
            //Silent error handling
            e1.printStackTrace();
        }
        
        MapConnectorPoint outputCP = getParentScript().getOutputConnectorPoint();
        
        try 
        {
            // Names are kept in a list and attributes in a map keyed by name. With duplicate names
            // the later attribute replaces the earlier one in the map, yet the name is listed
            // twice, so that later attribute is emitted twice.
            for(MapAttribute outputAttr : outputCP.getAttributes()) {
                attributeNames.add(outputAttr.getName());
                attributes.put(outputAttr.getName(), outputAttr);
            }
            for( String attrName : attributeNames){
                MapAttribute attr = attributes.get(attrName);
                IDataType attType = attr.getDataType();
                Integer length = attr.getSize(); //TODO: Is it proper value for getSize() and getScale()? Needed for datat-types like Decimal
                Integer scale = attr.getScale();
                String dataFormat = attr.getDataFormat();
                IDataType.ConvertedDataType attConvertedType = attType.getConvertedDataType(stagingTechno, length, scale);

                String sqlType =  "";
                
                // A type with no conversion falls back to the struct type for "str". A converted
                // type named "complex" is built from the attribute's data format instead.
                if (attConvertedType == null){
                    sqlType = getStrctType("str");
                } else {
                    if("complex".equalsIgnoreCase(attConvertedType.dataType.getName())){
                        sqlType = parseDataFormat(dataFormat);
                    } else {
                        sqlType = getStrctType(attConvertedType.dataType.getName());
                        // Example: expression1 10 and expression2 2 turn a bare "DecimalType()"
                        // into "DecimalType(10,2)". If either expression is null, the bare form is
                        // kept.
                        if(sqlType.equals("DecimalType()") && attConvertedType.expression1!=null && attConvertedType.expression2!=null){
                            sqlType = "DecimalType(" + attConvertedType.expression1 + "," + attConvertedType.expression2 + ")";
                        }
                    }
                }

                // The name comes from getSQLAccessName(false, "") and is wrapped in single quotes.
                // The type text is left unquoted.
                targetDef.add("'" + attr.getSQLAccessName(false, "") + "', " + sqlType);
            }
            return(targetDef);
        } catch(Exception e)
        {
        	throw new GenerationException("LoadCmd.InvalidSourceSchema", e);
        }        
    }
    /**
     * Same entry format as the connector-point variant, but it walks the parent script's output
     * schema. Each field's own type string and its source attribute's size and scale are used,
     * with no technology conversion. Failures are wrapped with key
     * SparkLoadCmd.InvalidSourceSchema.
     */
    @SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkLoadCmd.getInputStructTypeSchemaDefinitionDF")
    public List<String> getInputStructTypeSchemaDefinitionDF() throws GenerationException
    {
        List<String> targetDef = new ArrayList<String>();
        
        SparkSchema schema = getParentScript().getOutputSchema();
       
        
        try 
        {
               for( SparkField field : schema.getFields()){
                    String fieldName = field.getRawName();
                    String type = field.getType();
                    
                    
                    MapAttribute attr = field.getSourceAttrSpec().getAttr();
                    IDataType attType = attr.getDataType();
                    Integer length = attr.getSize(); //TODO: Is it proper value for getSize() and getScale()? Needed for datat-types like Decimal
                    Integer scale = attr.getScale();
                    String dataFormat = attr.getDataFormat();
                    String sqlType =  "";
                    
                    // An untyped field falls back to "str", and a "complex" field, matched
                    // ignoring case, is built from the attribute's data format.
                    if (type == null){
                        sqlType = getStrctType("str");
                    } else {
                        if("complex".equalsIgnoreCase(type)){
                            sqlType = parseDataFormat(dataFormat);
                        } else {
                            sqlType = getStrctType(type);
                            // Precision is taken from the attribute size, and a null scale becomes
                            // 0. Example: size 10 and scale null give "DecimalType(10,0)". A null
                            // or zero size keeps the bare "DecimalType()".
                            if(sqlType.equals("DecimalType()") && (length!=null && length>0 )){
                                sqlType = "DecimalType(" + length;
                                if (scale==null)
                                {
                                    scale=0;
                                }
                                sqlType += "," + scale + ")";
                            }
                        }
                    }

                    // Uses the field's raw name, e.g. "'amount', DecimalType(10,2)".
                    targetDef.add("'" + fieldName  + "', " + sqlType);
                }
            
            
            return(targetDef);
        } catch(Exception e)
        {
            throw new GenerationException("SparkLoadCmd.InvalidSourceSchema", e);
        }        
    }   


    /**
     * A non-null value makes getInputSchemaDefinition return it unchanged. Null makes that getter
     * build the text from the schema again.
     */
    public void setInputSchemaDefinition(String inputSchemaDefinition)
    {
        this.inputSchemaDefinition = inputSchemaDefinition;
    }

    @SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkLoadCmd.getGenerateInputSchemaDefinition")
    public boolean getGenerateInputSchemaDefinition()
    {
        return generateInputSchemaDefinition;
    }

    public void setGenerateInputSchemaDefinition(boolean generateInputSchemaDefinition)
    {
        this.generateInputSchemaDefinition = generateInputSchemaDefinition;
    }
    
    /**
     * Names follow the schema's field order, and an empty schema gives an empty list.
     */
    @SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkSQLStoreCmd.getOutputSchemaFieldList")   
/**
 * 
 * @return output column names from Source component
 * @throws GenerationException
 */
    public List<String> getOutputSchemaFieldList() throws  GenerationException
    {        
        List<String> attributeNames = new ArrayList<String>();
        SparkSchema schema = getParentScript().getOutputSchema();
        
        for( SparkField field : schema.getFields()){
            attributeNames.add(field.getRawName());
        }
        return(attributeNames);
    }

    /**
     * Joins the raw field names, each in double quotes, with ", ". For example, fields id and name
     * give "\"id\", \"name\"". Published as OUTPUT_SCHEMA_DEF.
     */
    public String getOutputSchemaFields() throws  GenerationException
    {
        
        SparkSchema schema = getParentScript().getOutputSchema();
        StringBuilder schemaDef = new StringBuilder();
        int idx = 0;
        
        for( SparkField field : schema.getFields()){
            if (idx != 0) schemaDef.append(", ");
              
            schemaDef.append("\"" + field.getRawName()  + "\"");
               
            idx++;
        }
               
        return schemaDef.toString();
    }   
    
    /**
     * Prefixes each raw name with the schema name and an underscore. For example, schema SRC with
     * fields id and name gives "\"SRC_id\", \"SRC_name\"".
     */
    @SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkSQLCmd.getOutputSchemaFieldsDF")
    public String getOutputSchemaFieldsDF() throws  GenerationException
    {
        
        SparkSchema schema = getParentScript().getOutputSchema();
        StringBuilder schemaDef = new StringBuilder();
        int idx = 0;
        
        for( SparkField field : schema.getFields()){
            if (idx != 0) schemaDef.append(", ");
              
            String fieldName = schema.getName() + "_" + field.getRawName();
            schemaDef.append("\"" + fieldName  + "\"");
               
            idx++;
        }
               
        return schemaDef.toString();
    }       

    
    public boolean needFormatOutput(){
        return this.needFormatOutput;
    }
 
    public void setNeedFormatOutput(boolean pNeedFormat){
        this.needFormatOutput = pNeedFormat;
    }
    
     /**
      * A load command reports neither the selector nor the decorator role to the base class.
      */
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
     
     @SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkLoadCmd.isKeySupport")
     public boolean isKeySupport()
     {
         return keySupport;
     }

     public void setKeySupport(boolean keySupport)
     {
         this.keySupport = keySupport;
     }
     

     /**
      * Backed by the technologyType field and published as TECHNOLOGY_TYPE.
      */
     @SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkLoadCmd.technologyType")
     public String getTechnology()
     {
         return technologyType;
     }

     public void setTechnology(String technology)
     {
         this.technologyType = technology;
     }

     @SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkLoadCmd.isLoadFile")
     public boolean isLoadFile(){
         return this.loadFile;
     }
     
     public void setLoadFile(boolean loadFile){
         this.loadFile = loadFile;
     }

    /**
     * The new command shares this command's template utilities and physical node but has default
     * settings until copyFrom fills them.
     */
    @Override
    protected SparkCommand createNewCommand()
    {
        return new SparkLoadCmd(getTemplateUtils(), getPhysicalNode());
    }

    /**
     * Does nothing, not even the base copy, when the source is not a SparkLoadCmd. The deep flag
     * is only passed on to the base class.
     */
    @Override
    protected void copyFrom(SparkCommand fromCmd, boolean deep) throws GenerationException
    {
        if (fromCmd instanceof SparkLoadCmd)
        {
            super.copyFrom(fromCmd, deep);
            SparkLoadCmd fromSparkLoadCmd = (SparkLoadCmd)fromCmd;

            setFileLoc(fromSparkLoadCmd.getFileLoc());
            setLoadFunction(fromSparkLoadCmd.getLoadFunction());
            setLoadFuncArgs(fromSparkLoadCmd.getLoadFuncArgs());
            
            setFieldSep(fromSparkLoadCmd.getFieldSep());
            setCustomTemplate(fromSparkLoadCmd.getCustomTemplate());
            setRowSep(fromSparkLoadCmd.getRowSep());
            setGenerateInputSchemaDefinition(fromSparkLoadCmd.getGenerateInputSchemaDefinition());           
            setIsPushFromSource(fromSparkLoadCmd.isPushFromSource());
            setKeySupport(fromSparkLoadCmd.isKeySupport());
            setLoadFile(fromSparkLoadCmd.isLoadFile());
            setTechnology(fromSparkLoadCmd.getTechnology());
            setFileFormat(fromSparkLoadCmd.getFileFormat());
            setKMName(fromSparkLoadCmd.getKMName());
            setModulePaths(fromSparkLoadCmd.getModulePaths());
            // Reading the source's getter stores its generated text when no definition was set
            // explicitly. The copy then keeps that fixed text instead of rebuilding it, and the
            // source's parent script schema must be available here.
            setInputSchemaDefinition(fromSparkLoadCmd.getInputSchemaDefinition());
            setLoadOptions(fromSparkLoadCmd.getLoadOptions());
            setInferSourceShema(fromSparkLoadCmd.getInferSourceShema());
            setDateFormat(fromSparkLoadCmd.getDateFormat());
            setInputAvroSchemaDef(fromSparkLoadCmd.getInputAvroSchemaDef());
            
            // The order is copied only when the source has one, so a null order never overwrites
            // the copy's current order.
            if(fromSparkLoadCmd.getOrder()!=null){
            	setOrder(fromSparkLoadCmd.getOrder());
            }

            setNeedFormatOutput(fromSparkLoadCmd.needFormatOutput());
        }
    }
    
    
    @SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkLoadCmd.getRowSep")
    public String getRowSep()
    {
        return rowSep;
    }

    public void setRowSep(String rowSep)
    {
        this.rowSep = rowSep;
    }

    @SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkLoadCmd.getFieldSep")
    public String getFieldSep()
    {
        return fieldSep;
    }

    public void setFieldSep(String fieldSep)
    {
        this.fieldSep = fieldSep;
    }
    
    @SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkLoadCmd.getFileFormat")
    public String getFileFormat()
    {
        return fileFormat;
    }
    
    public void setFileFormat(String fileFormat)
    {
        this.fileFormat = fileFormat;
    }
   
    @SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkLoadCmd.getLoadOptions")
    public String getLoadOptions(){
        return loadOptions;
    }
    
    public void setLoadOptions(String loadOptions){
        this.loadOptions = loadOptions;
    }
    
    @SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkLoadCmd.getDateFormat")
    public String getDateFormat(){
        return this.dateFormat;
    }
    
    public void setDateFormat(String p_dateFormat){
        this.dateFormat = p_dateFormat;
    }
    
    @SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkLoadCmd.getInferSourceShema")
    public boolean getInferSourceShema(){
        return this.inferSourceSchema;
    }
    
    public void setInferSourceShema(boolean p_inferSourceSchema){
        this.inferSourceSchema = p_inferSourceSchema;
    }
    
    public String getInputAvroSchemaDef() {
        return inputAvroSchemaDef;
    }

    public void setInputAvroSchemaDef(String inputAvroSchemaDef) {
        this.inputAvroSchemaDef = inputAvroSchemaDef;
    }

    /**
     * Adds the load settings to the base class's map. The schema-derived entries are rebuilt on
     * every call, so any schema error surfaces here as a GenerationException.
     */
    @Override
    protected Map<String, Object> getPlaceholderMap() throws GenerationException
    {
    	Map<String, Object> placeholderMap = super.getPlaceholderMap();
        placeholderMap.put("FILE_LOC", getFileLoc());
        placeholderMap.put("LOAD_FUNCTION", getLoadFunction());
        placeholderMap.put("LOAD_FUNC_ARGS", getLoadFuncArgs());
        placeholderMap.put("INPUT_SCHEMA_DEF", getInputSchemaDefinition());
        // Both this key and the _DF key hold the output of getInputStructTypeSchemaDefinitionDF.
        placeholderMap.put("INPUT_STRUCT_TYPE_SCHEMA_DEF", getInputStructTypeSchemaDefinitionDF());
        placeholderMap.put("INPUT_STRUCT_TYPE_SCHEMA_DEF_DF", getInputStructTypeSchemaDefinitionDF());
        placeholderMap.put("GENERATE_INPUT_SCHEMA_DEF", getGenerateInputSchemaDefinition());
        placeholderMap.put("ROW_SEP", getRowSep());
        // When a file format is set, this key holds the literal string "null" rather than the
        // field separator. The separator is published only when the format is null.
        placeholderMap.put("FIELD_SEP", getFileFormat() == null ? getFieldSep() : "null");
        // The module path map is split into a list of its keys and a list of its values. A null
        // map gives null for both keys.
        placeholderMap.put("MODULES_PATHS", getModulePaths() == null ? null : new ArrayList<String>(getModulePaths().keySet()));
        placeholderMap.put("MODULES_NAMES", getModulePaths() == null ? null : new ArrayList<String>(getModulePaths().values()));
        placeholderMap.put("KEY_SUPPORT",  isKeySupport());
        placeholderMap.put("LOAD_FILE", isLoadFile());
        placeholderMap.put("FILE_FORMAT", getFileFormat());
        placeholderMap.put("TECHNOLOGY_TYPE", getTechnology());
        placeholderMap.put("HDFS_LOAD_OPTIONS", getLoadOptions());
        placeholderMap.put("NEED_FORMAT_OUTPUT", needFormatOutput() );
        placeholderMap.put("OUTPUT_SCHEMA_DEF", getOutputSchemaFields() );
        placeholderMap.put("SRC_COLUMN_NAMES", getOutputSchemaFieldList() );
        placeholderMap.put("OUTPUT_SCHEMA_DEF_DF", getOutputSchemaFieldsDF() );
        // Whether the source schema should be inferred, true unless it was changed by the setter
        // or by copyFrom.
        placeholderMap.put("INFER_SOURCE_SCHEMA_DF", getInferSourceShema() );
        placeholderMap.put("DATE_FORMAT_DF", getDateFormat() );
        // The Avro schema text is published as given. It is never derived from the output schema.
        placeholderMap.put("INPUT_AVRO_SCHEMA", getInputAvroSchemaDef());

        return placeholderMap;
    }
    
   
}
