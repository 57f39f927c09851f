/*
 * Turns the attributes of a mapping's target node into text fragments that a Spark store template
 * fills in: column/expression pairs, DataFrame column expressions, column-name lists, Spark struct
 * type lists and partition key names. Most generators walk getTargetNode's attributes and keep
 * only those that have an expression, so their outputs line up attribute by attribute. Any failure
 * while walking is rethrown as a GenerationException under the same message key. getPlaceholderMap
 * gathers all of these, together with the connection values and flags set through the setters,
 * into one map. It must call generateTargetDefinitionDF before reading isQuotedColumns, because
 * that generator is what sets the flag.
 */
package oracle.odi.mapping.generation.spark;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.topology.IDataType;
import oracle.odi.domain.adapter.topology.ITechnology;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.domain.mapping.xreference.IExpressionReferencedObject;
import oracle.odi.domain.mapping.xreference.MapExpressionXRef;
import oracle.odi.mapping.generation.AbstractSyntaxTree;
import oracle.odi.mapping.generation.AbstractSyntaxTree.SubstitutionAPIMethod;
import oracle.odi.mapping.generation.AbstractSyntaxTree.SubstitutionVariable;
import oracle.odi.mapping.generation.GenerationException;
import oracle.odi.mapping.generation.TemplateUtils;

import org.apache.commons.lang.StringUtils;

@AbstractSyntaxTree.ASTClass
@SubstitutionVariable(name = "CMD", type = SparkSQLStoreCmd.class)
@AbstractSyntaxTree.KMTemplate(name = "SparkSQLStoreCmd")
public class SparkSQLStoreCmd extends SparkCommand {
	/**
	 * Keys under which getPlaceholderMap stores each generated or configured value for the
	 * template.
	 */
	public static final String PROPKEY_SQL_TGT_TABLE_NAME = "SQL_TARGET_TABLE_NAME";
	public static final String PROPKEY_TGT_SCHEMA_DEFINITION = "TGT_SCHEMA_DEFINITION";
	public static final String PROPKEY_TGT_SCHEMA_TYPES = "TGT_SCHEMA_TYPES";
	public static final String PROPKEY_TGT_COLUMN_NAMES = "TGT_COLUMN_NAMES";
	public static final String PROPKEY_DF_INFER_SCHEMA = "DF_INFER_SCHEMA";
	public static final String PROPKEY_DF_SAMPLING_RATIO = "DF_SAMPLING_RATIO";
	public static final String PROPKEY_OVERWRITE_TGT_TABLE = "OVERWRITE_TARGET_TABLE";
	public static final String PROPKEY_TGT_TECHNO = "TGT_TECHNO";
	public static final String PROPKEY_JDBC_URL = "JDBC_URL";
	public static final String PROPKEY_JDBC_DRIVER = "JDBC_DRIVER";
	public static final String PROPKEY_JDBC_USER = "JDBC_USER";
	public static final String PROPKEY_SERVER_NAME = "SERVER_NAME";
	public static final String PROPKEY_TGT_SCHEMA_DEFINITION_DF = "TGT_SCHEMA_DEFINITION_DF";
	public static final String PROPKEY_TGT_COLUMNS_DF = "TGT_COLUMNS_DF";
	public static final String PROPKEY_TGT_CONTAINS_QUOTED_COLS_DF = "TGT_CONTAINS_QUOTED_COLS_DF";
	
	public static final String SQL_CONTEXT_TYPE = "SQLContext"; 
	/**
	 * Stored in the placeholder map under the literal key "SQL_CONTEXT".
	 */
	public static final String SQL_CONTEXT_NAME = "sqlContext"; 
		
	/**
	 * Defaults: overwrite, infer schema and match-to-target-types start true; quoted columns start
	 * false and the sampling ratio starts at 0.
	 */
	private boolean bOverwriteTargetTable = true;
	private boolean inferSchema = true;
	/**
	 * Chooses whether getPlaceholderMap builds the type list from the target datastore columns
	 * (generateTargetTypes) or from the script's output fields (generateRDDTypes).
	 */
	private boolean matchSchemaToTargetTypes = true;
	/**
	 * Only ever switched to true by generateTargetDefinitionDF, apart from the public setter.
	 */
	private boolean quotedColumns = false;
	private int samplingRatio = 0;
    /**
     * Connection and target values are held only so that they can be passed into the placeholder
     * map; each stays null until its setter runs.
     */
    private String jdbcUrl;
    private String jdbcDriver;
    private String user;
    private String techno;
    private String server;
    private String targetTableName;

	public SparkSQLStoreCmd(TemplateUtils templateUtils, MapPhysicalNode physicalNode) {
		super(templateUtils, physicalNode);
	}

	@Override	
	@SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkSQLStoreCmd.getTypeEnum")
	public SparkCommandType getTypeEnum()
	{
		return SparkCommandType.STORE;
	}

	@Override
	protected SparkCommand createNewCommand() {
		// The new command shares the template utilities but gets a null physical node.
		return new SparkSQLStoreCmd(getTemplateUtils(), null);
	}

	@Override
	protected boolean isSelector() {
		return true;
	}

	@Override
	protected boolean isDecorator() {
		return false;
	}

	@SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkSQLStoreCmd.getJdbcUrl")
	public String getJdbcUrl() {
		return jdbcUrl;
	}

	public void setJdbcUrl(String url) {
		jdbcUrl = url;
	}

	@SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkSQLStoreCmd.getJdbcDriver")
	public String getJdbcDriver() {
		return jdbcDriver;
	}

	public void setJdbcDriver(String driver) {
		jdbcDriver = driver;	
	}

	@SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkSQLStoreCmd.getTechno")
	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;		
	}

	@SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkSQLStoreCmd.getTechno")
	public String getTechno() {
		return techno;
	}

	public void setTechno(String techno) {
		this.techno = techno;
	}
	
	@SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkSQLStoreCmd.getTargetTableName")
	public String getServerName() {
		return server;
	}

	public void setServerName(String server) {
		this.server = server;
	}

	@SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkSQLStoreCmd.getTargetTableName")
	public String getTargetTableName() throws GenerationException {
	    // Returns whatever setTargetTableName stored, null if it was never called.
	    return targetTableName;
	}

	public void setTargetTableName(String targetTableName) {
	    this.targetTableName = targetTableName;
	}

	@SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkSQLStoreCmd.getOverwriteTargetTable")
	public boolean getOverwriteTargetTable() {
		return bOverwriteTargetTable;
	}

	public void setOverwriteTargetTable(boolean bOverwriteTargetTable) {
		this.bOverwriteTargetTable = bOverwriteTargetTable;
	}

	@SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkSQLStoreCmd.getInferSchema")
	public boolean getInferSchema() {
		return inferSchema;
	}

	public void setInferSchema(boolean inferSchema) {
		this.inferSchema = inferSchema;
	}

	@SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkSQLStoreCmd.getSamplingRatio")
	public int getSamplingRatio() {
		return samplingRatio;
	}

	public void setSamplingRatio(int samplingRatio) {
		this.samplingRatio = samplingRatio;
	}
	
	/**
	 * Tells if inferred schema should be enforced to match the schema of the target datastore
	 * @return true is inferred schema should be enforced to match the schema of the target datastore
	 */
	@SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkSQLStoreCmd.isMatchSchemaToTargetTypes")
	public boolean isMatchSchemaToTargetTypes() {
		return matchSchemaToTargetTypes;
	}

	/**
	 * @param pMatchSchemaToTargetTypes sets  if inferred schema should be enforced to match the schema of the target datastore
	 */
	public void setMatchSchemaToTargetTypes(boolean pMatchSchemaToTargetTypes) {
		this.matchSchemaToTargetTypes = pMatchSchemaToTargetTypes;
	}
	
	/**
	 * @return true is some of the column names are quoted
	 */
	@SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkSQLStoreCmd.isQuotedColumns")
	public boolean isQuotedColumns() {
		return quotedColumns;
	}

	/**
	 * @param pQuotedColumns set to true if output has columns that are quoted
	 */
	public void setQuotedColumns(boolean pQuotedColumns) {
		this.quotedColumns = pQuotedColumns;
	}

	/**
	 * This method returns the target columns of the target model
	 * with their mapping expressions:
	 * 'COLUMN1' : mapping or join expression for column 1,
	 * 'COLUMN2' : mapping or join expression for column 2,
	 * ...
	 * 'COLUMN<n>' : mapping or join expression for column n
	 * Example : 'TABLE1.COLUMN1' : 10,
	 * 			 'TABLE1.COLUMN2' : 'test'
	 * 
	 * @return the formatted target columns and expressions
	 */
	@SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkSQLStoreCmd.generateTargetDefinition")
	public String generateTargetDefinition() throws GenerationException 
	{
		// Each kept attribute yields "'NAME' : exprText", and the entries are joined with a bare
		// comma; e.g. A with expression 10 and B with 'x' give "'A' : 10,'B' : 'x'". No attributes
		// with expressions gives an empty string.
		List<String> targetDef = new ArrayList<>();
		
		try {
			for (MapAttribute attr : getTargetNode().getNodeAttributes()) {
				// Attributes without an expression are left out of the definition entirely.
				if (attr.getExpression() != null)
					targetDef.add("'"+attr.getSQLAccessName(false, "")+"' : " + getExprText(null, attr.getExpression()));
			}
		} catch (Exception e) {
			throw new GenerationException("SQLStoreCmd.InvalidTargetSchema", e);
		}

		return StringUtils.join(targetDef.toArray(), ",");
	}
	
	/**
	 * This method returns the target columns of the target model
	 * as data frame column expressions, comma separated:
	 * either "expression as COLUMN" (SQL expressions)
	 * or "(expression).alias('COLUMN')"
	 * 
	 * @return the formatted target column expressions
	 */
	@SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkSQLStoreCmd.generateTargetDefinitionDF")
	public String generateTargetDefinitionDF() throws GenerationException 
	{
		// Builds one DataFrame column expression per attribute that has an expression; the entry
		// form depends on useSQLExpressions.
		List<String> targetDef = new ArrayList<>();
		
		try {
			for (MapAttribute attr : getTargetNode().getNodeAttributes()) {
				if (attr.getExpression() != null)
				{
					String alias = attr.getSQLAccessName(false, "");
					// In SQL-expression mode, a double-quoted access name is replaced by the plain
					// attribute name and the quoted-columns flag is raised; this method never
					// lowers the flag again, so it stays true for later calls on the same command.
					if (alias.startsWith("\"") && useSQLExpressions())
					{
						alias=attr.getName();
						setQuotedColumns(true);
					}
					// SQL mode gives "expr as ALIAS"; otherwise the expression text is built
					// against the name of the parent script's first input schema and wrapped as
					// "(expr).alias('ALIAS')". E.g. expression text x+1 and alias AMT give "x+1 as
					// AMT" or "(x+1).alias('AMT')".
					if (useSQLExpressions())
						targetDef.add(getExprTextDF(null, attr.getExpression(), true, false) + " as " + alias);
					else
						targetDef.add("(" + getExprTextDF(null, attr.getExpression(), true, true, getParentScript().getInputSchemas().get(0).getName())  + ").alias('"+alias+"')");
				}
			}
		} catch (Exception e) {
			throw new GenerationException("SQLStoreCmd.InvalidTargetSchema", e);
		}

		return StringUtils.join(targetDef.toArray(), ", ");
	}
	
	/**
	 * This method returns the target columns as a list of comma separated column names:
	 * 'COLUMN1', 'COLUMN2', ...'COLUMN<n>'
	 * 
	 * @return the formatted target column names
	 */
	@SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkSQLStoreCmd.generateTargetColumnsDF")
	public String generateTargetColumnsDF() throws GenerationException 
	{
		// Unlike generateTargetDefinitionDF, the access name is used as is, quotes included, and
		// each is wrapped in single quotes; e.g. "'A', 'B'".
		List<String> targetDef = new ArrayList<>();
		
		try {
			for (MapAttribute attr : getTargetNode().getNodeAttributes()) {
				if (attr.getExpression() != null)
				{
					String alias = attr.getSQLAccessName(false, "");
					targetDef.add("'"+alias+"'");
				}
			}
		} catch (Exception e) {
			throw new GenerationException("SQLStoreCmd.InvalidTargetSchema", e);
		}

		return StringUtils.join(targetDef.toArray(), ", ");
	}
	
	/**
	 * Override parent behavior to capitalize first letter
	 * 
	 * Returns a structure type corresponding to an adapter type
	 */
	@Override
	public String getStrctType(String builtinType)
	{
		// Listed names map to fixed types; any other name has its first letter capitalised and
		// "Type()" appended, e.g. "decimal" gives "DecimalType()" and "long" gives "LongType()".
		// An empty name makes substring throw, and a null name makes the switch throw.
		String structType="";
		switch (builtinType)
		{
			case "bytearray" : structType = "BinaryType()"; break;
			case "bool" : structType = "BooleanType()" ; break;
			case "str" : structType = "StringType()" ; break;
			case "int" :  structType = "IntegerType()"; break;
			case "unicode" : structType = "StringType()" ; break;
			case "date" : structType = "DateType()" ; break;
			default : structType = builtinType.substring(0, 1).toUpperCase()+builtinType.substring(1)+"Type()"; break;
		}
		
		return structType;
	}
	
	/**
	 * Generates the string array for the target column names
	 * e.g. [name, age, address,...]
	 */
	@SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkSQLStoreCmd.generateTargetColumnNames")
	public List<String> generateTargetColumnNames() throws GenerationException 
	{
		// Same attribute filter as the other generators, but the names are returned as a list
		// rather than joined into one string.
		List<String> attributeNames = new ArrayList<>();
		try {
			for (MapAttribute attr : getTargetNode().getNodeAttributes()) {
				if (attr.getExpression() != null)
					attributeNames.add(attr.getSQLAccessName(false, ""));
			}
		} catch (Exception e) {
			throw new GenerationException("SQLStoreCmd.InvalidTargetSchema", e);
		}
		
		return attributeNames;
	}
	
	/**
	 * Generates the string array for target datatypes, based on the target columns
	 * ['COLUMN1', StringType(), 'AMOUNT', DecimalType(10,2),...]
	 */
	@SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkSQLStoreCmd.generateTargetTypes")
	public List<String> generateTargetTypes() throws GenerationException 
	{
		// The first pass records the names of attributes that have an expression, in order, and
		// maps each name to its attribute. If two attributes share a name, the map keeps the last
		// one, and both list entries resolve to it.
		Map<String, MapAttribute> attributes = new HashMap<>();
		List<String> attributeNames = new ArrayList<>();
		List<String> targetDef = new ArrayList<>();
		
		try 
		{
			for (MapAttribute attr : getTargetNode().getNodeAttributes()) 
			{
				if (attr.getExpression() != null)
				{
					attributeNames.add(attr.getName());
					attributes.put(attr.getName(), attr);
				}
			}

			// Convert the target column types into types of the staging technology
			ITechnology stagingTechno = getPhysicalNode().getChildNodes().get(0).getExecutionUnit().getExecutionTechnology();
			getTargetNode().getExecutionUnit().getExecutionTechnology();
			// Types are converted into the technology of the execution unit of the physical node's
			// first child, which the code treats as the staging technology.
			for (String attrName : attributeNames)
			{
				MapAttribute attr = attributes.get(attrName);
				IDataType attType = attr.getBoundColumn().getDataType();
				Integer length = attr.getBoundColumn().getLength();
				Integer scale = attr.getBoundColumn().getScale();					
				IDataType.ConvertedDataType attConvertedType;
				// Conversion uses the bound column's data type, length and scale; a null result
				// means no conversion exists.
				attConvertedType = attType.getConvertedDataType(stagingTechno, length, scale);

				String sqlType = "";
				
				// With no converted type, the column falls back to StringType().
				if (attConvertedType == null)
				{
					sqlType = getStrctType("str");
				} else
				{
					sqlType = getStrctType(attConvertedType.dataType.getName());
					// A decimal takes precision and scale from the converted type's two
					// expressions when both are present, e.g. 10 and 2 give "DecimalType(10,2)";
					// otherwise it defaults to "DecimalType(38,10)".
					if (sqlType.equals("DecimalType()"))
					{
						if (attConvertedType.expression1 != null && attConvertedType.expression2 != null)
							sqlType ="DecimalType("+attConvertedType.expression1+","+attConvertedType.expression2+")";
						else
							sqlType ="DecimalType(38,10)";
					}
				}
				// Each list element is a single string pairing name and type, e.g. "'AMOUNT',
				// DecimalType(10,2)".
				targetDef.add("'" + attr.getSQLAccessName(false, "") + "', "+sqlType);
			}
		} catch (Exception e) {
			throw new GenerationException("SQLStoreCmd.InvalidTargetSchema", e);
		}
		
		return targetDef;
	}
	
	/**
	 * Generates the string array for target datatypes, based on the fields of the output schema
	 * ['COLUMN1', StringType(), 'AMOUNT', DecimalType(10,2),...]
	 */
	@SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkSQLStoreCmd.generateRDDTypes")
	public List<String> generateRDDTypes() throws GenerationException 
	{
		// Types here come from the parent script's output schema fields rather than from the
		// target datastore columns.
		SparkSchema inputSchema =  getParentScript().getInputSchemas().get(0);
		SparkSchema outputSchema =  getParentScript().getOutputSchema();
		List<String> targetDef = new ArrayList<>();
		
		// Maps each output field's source attribute to the field; if several fields share a source
		// attribute, the last one wins.
		Map<MapAttribute, SparkField> outFileds = new HashMap<>();
		// Populate all the output fields structure map
        for (SparkField field : outputSchema.getFields()) {
            outFileds.put(field.getSourceAttrSpec().getAttr(), field);
        }
		
		try 
		{
			for (MapAttribute attr : getTargetNode().getNodeAttributes()) 
			{
				if (attr.getExpression() != null)
				{
					// For each target attribute, the first cross-reference of its expression that
					// resolves to an output field decides the type. Attributes whose expression
					// references no output field get no entry, so this list can be shorter than
					// generateTargetColumnNames.
					List<MapExpressionXRef> crossRefs = attr.getExpression().getCrossReferences();
					if ( (crossRefs != null) && !(crossRefs.isEmpty())) 
					{
						for (MapExpressionXRef crossRef : crossRefs) 
						{
							IExpressionReferencedObject srcAttr = crossRef.getReferencedObject();
							SparkField field = outFileds.get(srcAttr);
							if (field != null)
							{
								MapAttribute fieldAttr = field.getSourceAttrSpec().getAttr();
								// Precision and scale come from the field's source attribute size
								// and scale; the decimal rule matches generateTargetTypes,
								// including the 38,10 default.
								Integer length = fieldAttr.getSize();
								Integer scale = fieldAttr.getScale();
								// A field with no raw type falls back to StringType().
								String fieldType = field.getRawType();
								String sqlType = "";
								if (fieldType == null)
								{
									sqlType = getStrctType("str");
								} else
								{
									sqlType = getStrctType(fieldType);
									if (sqlType.equals("DecimalType()"))
									{
										if (length != null && scale != null)
											sqlType ="DecimalType("+length+","+scale+")";
										else
											sqlType ="DecimalType(38,10)";
									}
								}
								
								targetDef.add("'" + attr.getSQLAccessName(false, "") + "', "+sqlType);
								// Stops after the first matching reference, so each target
								// attribute adds at most one entry.
								break;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			throw new GenerationException("SQLStoreCmd.InvalidTargetSchema", e);
		}
		
		
		return targetDef;
	}
	
	protected MapPhysicalNode getTargetNode() throws AdapterException, MappingException
	{
		// An AP node is replaced by the last downstream node flagged as a target; if none is
		// flagged, or the node is not an AP node, the command's own physical node is used.
		MapPhysicalNode tgtNode = getPhysicalNode();
		if (tgtNode.isAPNode())
		{
			for (MapPhysicalNode node : getPhysicalNode().getAllDownstreamNodes())
			{
				if (node.isTargetNode())
					// Found the "real" target of the mapping
					tgtNode = node;
			}
		}
		return tgtNode;
	}

	/**
	 * Generates the list of target column names used as partition keys,
	 * taken from the "Partition Keys" option
	 */
	protected List<String> getPartitionKeysDF() throws GenerationException 
	{
		// Returns an empty list when the option is unset.
		List<String> keyColumnRefList = new ArrayList<>();
		String keyColumnRefs = getOptionValue("Partition Keys");
		
		if (keyColumnRefs != null && keyColumnRefs != "")
		{
			try {
			for (String s : keyColumnRefs.split(","))
			{
				// Keeps the text after the first dot when there is one, else the whole entry; e.g.
				// "T.COL1, T.COL2" yields COL1 and " COL2" (trimmed below), and "S.T.C" yields T.
				String key = (s.split("\\.").length>1)? s.split("\\.")[1] : s.split("\\.")[0];
				// Keys are matched against the attribute's plain name, but the SQL access name is
				// what gets added; every attribute with a matching name is added.
				for (MapAttribute attr : getTargetNode().getNodeAttributes()) 
					if (attr.getName().equals(key.trim()))
					{
						String colName = attr.getSQLAccessName(false, "");
						if (colName.startsWith("\""))
							colName = colName.replaceAll("\"", "\\\\\"");
						keyColumnRefList.add(colName);			
					}
			}
			} catch (Exception e) {
				throw new GenerationException("SQLStoreCmd.InvalidTargetSchema", e);
			}
		}	
		return keyColumnRefList;
	}

	@Override
	protected Map<String, Object> getPlaceholderMap()
			throws GenerationException {
		// Starts from the parent's map; keys added here replace any parent entry with the same
		// name.
		Map<String, Object> placeholderMap = super.getPlaceholderMap();
		placeholderMap.put(PROPKEY_SQL_TGT_TABLE_NAME, getTargetTableName());
		placeholderMap.put(PROPKEY_TGT_SCHEMA_DEFINITION, generateTargetDefinition());
		// The flag decides which type generator fills TGT_SCHEMA_TYPES; both produce the same
		// "'NAME', Type" element format.
		if (isMatchSchemaToTargetTypes())
			placeholderMap.put(PROPKEY_TGT_SCHEMA_TYPES, generateTargetTypes());
		else
			placeholderMap.put(PROPKEY_TGT_SCHEMA_TYPES, generateRDDTypes());
		placeholderMap.put(PROPKEY_TGT_COLUMN_NAMES, generateTargetColumnNames());
		placeholderMap.put(PROPKEY_DF_INFER_SCHEMA, getInferSchema());
		placeholderMap.put(PROPKEY_DF_SAMPLING_RATIO, getSamplingRatio());
		placeholderMap.put(PROPKEY_OVERWRITE_TGT_TABLE, getOverwriteTargetTable());
		placeholderMap.put(PROPKEY_TGT_TECHNO, getTechno());
		placeholderMap.put(PROPKEY_JDBC_DRIVER, getJdbcDriver());
		placeholderMap.put(PROPKEY_JDBC_URL, getJdbcUrl());
		placeholderMap.put(PROPKEY_JDBC_USER, getUser());
		placeholderMap.put(PROPKEY_SERVER_NAME, getServerName());
		placeholderMap.put("SQL_CONTEXT", SQL_CONTEXT_NAME); 				
		// Must run before isQuotedColumns is read below, because generating the DataFrame
		// definition is what may set the quoted-columns flag.
		placeholderMap.put(PROPKEY_TGT_SCHEMA_DEFINITION_DF, generateTargetDefinitionDF());
		placeholderMap.put(PROPKEY_TGT_COLUMNS_DF, generateTargetColumnsDF());
		placeholderMap.put(PROPKEY_TGT_CONTAINS_QUOTED_COLS_DF, isQuotedColumns());
		// Partition keys go in as a list under a literal key, not as a joined string.
		placeholderMap.put("PARTITION_KEY_FUNC_DF", getPartitionKeysDF());

		return placeholderMap;
	}
}
