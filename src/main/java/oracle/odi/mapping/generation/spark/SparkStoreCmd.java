/*
 * Builds the store step of a generated Spark script. Callers set the target's settings on the
 * command, and getPlaceholderMap turns them, together with the target node's attributes, into
 * named values for the SparkStoreCmd KM template. Column lists, type definitions and DataFrame
 * select expressions all come from the target node, which is found by walking downstream from an
 * AP node. When input flattening is on, one flatten projection per nesting level is computed and
 * cached, and the parent script's first input schema is rewritten in place. copyFrom and
 * createNewCommand duplicate the command, and StoreField wraps each kept target expression for
 * output field by field.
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
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.physical.MapPhysicalExpression;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.domain.mapping.xreference.MapExpressionXRef;
import oracle.odi.mapping.generation.AbstractSyntaxTree.ASTClass;
import oracle.odi.mapping.generation.AbstractSyntaxTree.KMTemplate;
import oracle.odi.mapping.generation.AbstractSyntaxTree.SubstitutionAPIMethod;
import oracle.odi.mapping.generation.AbstractSyntaxTree.SubstitutionVariable;
import oracle.odi.mapping.generation.GenerationException;
import oracle.odi.mapping.generation.TemplateUtils;

import org.apache.commons.lang.StringUtils;

@ASTClass
@SubstitutionVariable(name = "CMD", type = SparkStoreCmd.class)
@KMTemplate(name = "SparkStoreCmd")
public class SparkStoreCmd extends SparkCommand {
	public static final String SQL_CONTEXT_TYPE = "SQLContext";
	public static final String SQL_CONTEXT_NAME = "sqlContext";

	private String tgt_schema = null;
	private String bootstrap_servers = null;
	private String directory = null;

	private String storeFunction = null;
	private String storeFuncArgs = null;

	/**
	 * Only the expressions whose owning attribute is also in fullTgtAttrs reach the template, so
	 * getPlaceholderMap expects this list and fullTgtAttrs to be set before it runs.
	 */
	private List<MapExpression> tgtAttrExprs = null;
	private List<String> tgtAttrNames = null;
	private List<MapAttribute> fullTgtAttrs = null;
	private boolean flattenInput = false;
	/**
	 * Cached flatten projections, one string per nesting level; null means not computed yet, or
	 * that the schema had nothing to flatten.
	 */
	private List<String> flattenFieldLists = null;

	private String fieldSep;
	private String rowSep;

	private List<String> tgtDataTypes = null;
	private boolean hasScaledField = false;
	private boolean storeKeys = false;
	/**
	 * Defaults to true, unlike the other flags here.
	 */
	private boolean storeToFile = true;
	private String technologyType = null;

	private String storeOptions = null;
	private String storageFormat = null;
	
	/**
	 * Set as a side effect of generateTargetDefinitionDF when a quoted column name is swapped for
	 * the plain attribute name.
	 */
	private boolean quotedColumns = false;
	
	private String outputAvroSchemaDef = null;

	/**
	 * Emitted with sampleRatio as the DF_INFER_SCHEMA and DF_SAMPLING_RATIO placeholders.
	 */
	protected boolean inferSourceSchema = false;
	private int sampleRatio = 0;

	public SparkStoreCmd(TemplateUtils templateUtils, MapPhysicalNode physicalNode) {
		super(templateUtils, physicalNode);
	}

	@Override
	@SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkStoreCmd.getTypeEnum")
	public SparkCommandType getTypeEnum() {
		return SparkCommandType.STORE;
	}

	@SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkStoreCmd.getBootstrapServers")
	public String getBootstrapServers(){
		return bootstrap_servers;
	}

	public void setBootstrapServers(String servers){
		this.bootstrap_servers = servers;
	}

	@SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkStoreCmd.getTargetSchema")
	public String getTargetSchema() {
		return tgt_schema;
	}

	public void setTargetSchema(String schema) {
		this.tgt_schema = schema;
	}

	@SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkStoreCmd.getDirectory")
	public String getDirectory() {
		return directory;
	}

	public void setDirectory(String directory) {
		this.directory = directory;
	}

	@SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkStoreCmd.getStoreFunction")
	public String getStoreFunction() {
		return storeFunction;
	}

	public void setStoreFunction(String storeFunction) {
		this.storeFunction = storeFunction;
	}

	@SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkStoreCmd.getStoreFuncArgs")
	public String getStoreFuncArgs() {
		return storeFuncArgs;
	}

	public void setStoreFuncArgs(String storeFuncArgs) {
		this.storeFuncArgs = storeFuncArgs;
	}

	@SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkStoreCmd.getTgtAttrExprs")
	public List<MapExpression> getTgtAttrExprs() {
		return tgtAttrExprs;
	}

	public void setTgtAttrExprs(List<MapExpression> tgtAttrExprs) {
		this.tgtAttrExprs = tgtAttrExprs;
	}

	@SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkStoreCmd.getTgtAttrNames")
	public List<String> getTgtAttrNames(){
		return tgtAttrNames;
	}

	public void setTgtAttrNames(List<String> tgtAttrNames){
		this.tgtAttrNames = tgtAttrNames;
	}

	@SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkStoreCmd.getFullTgtAttrs")
	public List<MapAttribute> getFullTgtAttrs(){
		return fullTgtAttrs;
	}

	public void setFullTgtAttrs(List<MapAttribute> fullTgtAttrs){
		this.fullTgtAttrs = fullTgtAttrs;
	}

	@SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkStoreCmd.isFlattenInput")
	public boolean isFlattenInput() {
		return flattenInput;
	}

	/**
	 * Flattening rewrites the input schema's fields, so changing the flag drops the parent
	 * script's cached input and output schemas; with no parent script only the flag changes.
	 */
	public void setFlattenInput(boolean flattenInput) {
		this.flattenInput = flattenInput;
		if (getParentScript() != null) {
			// reset any cached schemas further upstream
			getParentScript().setInputSchemas(null);
			getParentScript().setOutputSchema(null);
		}
	}

	@SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkStoreCmd.isHasScaledField")
	public boolean isHasScaledField() {
		return hasScaledField;
	}

	public void setHasScaledField(boolean hasScaledField) {
		this.hasScaledField = hasScaledField;
	}

	public List<String> getFlattenFieldLists() {
		return flattenFieldLists;
	}

	public void setFlattenFieldList(List<String> flattenFieldList) {
		this.flattenFieldLists = flattenFieldList;
	}

	public boolean isInferSourceSchema() {
		return inferSourceSchema;
	}

	public void setInferSourceSchema(boolean inferSourceSchema) {
		this.inferSourceSchema = inferSourceSchema;
	}

	public int getSampleRatio() {
		return sampleRatio;
	}

	public void setSampleRatio(int sampleRatio) {
		this.sampleRatio = sampleRatio;
	}

	@Override
	@SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkStoreCmd.getKMNode")
	public MapPhysicalNode getKMNode() {
		// Returns the command's own node when it is an AP node, otherwise the first upstream
		// connected AP node, otherwise the own node again.
		MapPhysicalNode cmdNode = getPhysicalNode();
		if (cmdNode.isAPNode()) {
			return cmdNode;
		}
		for (MapPhysicalNode node : cmdNode.getUpstreamConnectedNodes()) {
			if (node.isAPNode()) {
				cmdNode = node;
				break;
			}
		}

		return cmdNode == null ? getPhysicalNode() : cmdNode;
	}

	@Override
	protected Map<String, Object> getPlaceholderMap() throws GenerationException {
		// Starts from the base command's map, then adds or overrides the store-specific keys.
		Map<String, Object> placeholderMap = super.getPlaceholderMap();

		placeholderMap.put("BOOTSTRAP_SERVERS", getBootstrapServers());
		placeholderMap.put("TGT_SCHEMA", getTargetSchema());
		placeholderMap.put("DIRECTORY", getDirectory());
		placeholderMap.put("STORE_FUNCTION", getStoreFunction());
		placeholderMap.put("STORE_FUNC_ARGS", getStoreFuncArgs());
		placeholderMap.put("TECHNOLOGY_TYPE", getTechnologyType());
		placeholderMap.put("HDFS_STORE_OPTIONS", getStoreOptions());
		placeholderMap.put("STORAGE_FORMAT", getStorageFormat());

		if (isFlattenInput()) {
			// Computed once: a non-null list, whether built earlier or passed to
			// setFlattenFieldList, is reused as is.
			if (flattenFieldLists == null) {
				// compute the field lists if not provided
				flattenFieldLists =  new ArrayList<>();
				// Only the first input schema is flattened, and it is changed in place, so later
				// readers of the parent script see the flattened fields.
				SparkSchema inputSchema = getParentScript().getInputSchemas().get(0);
				// Each pass removes one level of nesting. For example, fields [plain $0, tuple $1
				// with children a and b] produce "$0, flatten($1)" and the new fields [$0, a, b].
				// A child that is itself a tuple causes another pass and another list entry.
				while (inputSchema.containsTupleOrBag()) {
					StringBuilder flattenFieldList = new StringBuilder();
					List<SparkField> newChildFields = new ArrayList<>();
					for (SparkField field : inputSchema.getFields()) {
						if (flattenFieldList.length() > 0) {
							flattenFieldList.append(", ");
						}
						if (!field.isTupleOrBag()) {
							flattenFieldList.append("$");
							flattenFieldList.append(field.getIndex());
							newChildFields.add(field);
						}
						else {
							// a tuple or bag field is flattened and replaced by its children
							flattenFieldList.append("flatten($");
							flattenFieldList.append(field.getIndex());
							flattenFieldList.append(")");
							for (SparkField childField : field.getChildFields()) {
								newChildFields.add(childField);
								// Children are promoted to the top level, so they keep their
								// former parent's name as a prefix and lose the parent link.
								childField.setPrefix(field.getName());
								childField.setParentField(null);
							}
						}
					}
					inputSchema.setFields(newChildFields);
					flattenFieldLists.add(flattenFieldList.toString());
				}
				// A schema with no tuple or bag yields no passes; null then tells the template
				// there is nothing to flatten.
				if (flattenFieldLists.size() == 0) {
					flattenFieldLists = null;
				}
			}
		}
		List<StoreField> storeFields = new ArrayList<>();
		// Counts only the kept expressions, so the first kept field gets index 0 and therefore no
		// leading separator in StoreField.
		int index = 0;
		for (MapExpression expr : getTgtAttrExprs()) {
			if (fullTgtAttrs.contains(expr.getOwningAttribute())) {
				storeFields.add(new StoreField(this, expr, index++));
			}
		}
		placeholderMap.put("FLATTEN_FIELD_LISTS", flattenFieldLists);
		placeholderMap.put("TGT_ATTREXPRS", storeFields);
		placeholderMap.put("TGT_ATTRNAMES", getTgtAttrNames());
		placeholderMap.put("FIELD_SEP", getFieldSep());
		placeholderMap.put("TGT_DATATYPES", getTgtDataTypes());
		placeholderMap.put("SCALE_COLUMN", isHasScaledField());
		placeholderMap.put("STORE_KEYS", isStoreKeys());
		placeholderMap.put("STORE_TO_FILE", isStoreToFile());
		placeholderMap.put("TGT_SCHEMA_ALIAS", "NO_RENAME");
		placeholderMap.put("TGT_SCHEMA_DEFINITION", generateTargetDefinition());
		placeholderMap.put("TGT_SCHEMA_TYPES", generateTargetTypes());
		placeholderMap.put("SQL_CONTEXT", "sqlContext");
		// Must run before isQuotedColumns is read two lines below, because
		// generateTargetDefinitionDF is what sets quotedColumns.
		placeholderMap.put("TGT_SCHEMA_DEFINITION_DF", generateTargetDefinitionDF());
		placeholderMap.put("TGT_COLUMNS_DF", generateTargetColumnsDF());
		placeholderMap.put("TGT_CONTAINS_QUOTED_COLS_DF", isQuotedColumns());
		placeholderMap.put("PARTITION_KEY_FUNC_DF", getPartitionKeysDF());
		placeholderMap.put("TGT_COLUMN_NAMES", generateTargetColumnNames());
		placeholderMap.put("OUTPUT_AVRO_SCHEMA", getOutputAvroSchemaDef());
		// Paths and names come from the keys and values of the same map, so both lists share its
		// iteration order; a null map gives null for both.
		placeholderMap.put("MODULES_PATHS", getModulePaths() == null ? null : new ArrayList<String>(getModulePaths().keySet()));
		placeholderMap.put("MODULES_NAMES", getModulePaths() == null ? null : new ArrayList<String>(getModulePaths().values()));
		//Pyspark mandatory flags
		placeholderMap.put("DF_INFER_SCHEMA", isInferSourceSchema());
		placeholderMap.put("DF_SAMPLING_RATIO", getSampleRatio());

		return placeholderMap;
	}

	@SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkStoreCmd.generateTargetDefinition")
	public String generateTargetDefinition() throws GenerationException {
		List<String> targetDef = new ArrayList<String>();
		try {
			// Emits one "'column' : expression" pair per target attribute that has an expression,
			// joined with commas, e.g. "'ID' : <ID expr>,'NAME' : <NAME expr>".
			for (MapAttribute attr : getTargetNode().getNodeAttributes()) {
				if (attr.getExpression() != null) {
					targetDef.add("'" + attr.getSQLAccessName(false, "") + "' : " + this.getExprText(null, attr.getExpression()));
				}
			}
		} catch (Exception e) {
			// Any failure, including a missing target node, is reported as an invalid target
			// schema.
			throw new GenerationException("SparkStoreCmd.InvalidTargetSchema", e);
		}
		return StringUtils.join(targetDef.toArray(), ",");
	}
	private MapPhysicalNode getTargetNode() throws AdapterException, MappingException {
		// A node that is not an AP node is returned as is. From an AP node, all downstream nodes
		// are scanned and the last target node found wins; with none found, the AP node itself is
		// returned.
		MapPhysicalNode tgtNode = getPhysicalNode();
		if(tgtNode.isAPNode()) {
			for (MapPhysicalNode node : getPhysicalNode().getAllDownstreamNodes()) {
				if (node.isTargetNode()) {
					tgtNode = node;
				}
			}
		}
		return tgtNode;
	}

	@SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkSQLStoreCmd.generateTargetTypes")
	public List<String> generateTargetTypes()  throws GenerationException{
		// Only attributes with an expression are kept, in node order; the map looks them up by
		// name, so two attributes with one name both resolve to the later one.
		Map<String, MapAttribute> attributes = new HashMap<>();
		List<String> attributeNames = new ArrayList<>();
		List<String>targetDef = new ArrayList<String>();
		try {
			for(MapAttribute attr:this.getTargetNode().getNodeAttributes()){
				if (attr.getExpression() != null) {
					attributeNames.add(attr.getName());
					attributes.put(attr.getName(), attr);
				}
			}
			/* We need the Technology of the node just before the TARGET_N (=AG_N)which is assigned to the staging area
			 * Because we need to convert the Datatype and Datatype precision to the technology which is mapped to the staging location
			 */
			MapPhysicalNode upstreamNode = getPhysicalNode().getUpstreamAPNodes().get(0).getUpstreamConnectedNodes().get(0);

			// Needs an upstream AP node that has an upstream connected node; otherwise the get(0)
			// calls above throw, and the catch reports InvalidTargetSchema.
			ITechnology stagingTechno = upstreamNode.getExecutionUnit().getExecutionTechnology();
			ITechnology targetTechno = getTargetNode().getExecutionUnit().getExecutionTechnology();

			for (String attrName:attributeNames) {
				MapAttribute attr =  attributes.get(attrName);
				IDataType attType = attr.getBoundColumn().getDataType();
				Integer length = attr.getBoundColumn().getLength();
				Integer scale = attr.getBoundColumn().getScale();
				String dataFormat = attr.getDataFormat();
				//converted object informations : datatype, precision, scale according to the staging technology
				IDataType.ConvertedDataType attConvertedType = attType.getConvertedDataType(stagingTechno, length, scale);
				String sqlType = "";
				// A type with no conversion for the staging technology falls back to the string
				// struct type.
				if(attConvertedType == null){
					sqlType = getStrctType("str");
				} else if ("complex".equalsIgnoreCase(attConvertedType.dataType.getName())) {
					sqlType = parseDataFormat(dataFormat);
				} else {
					sqlType = getStrctType(attConvertedType.dataType.getName());
					// Precision and scale are added only when both are known, e.g. expression1 10
					// and expression2 2 turn "DecimalType()" into "DecimalType(10,2)"; otherwise
					// the bare "DecimalType()" stays.
					if (sqlType.equals("DecimalType()") && attConvertedType.expression1 != null && attConvertedType.expression2 != null) {
						sqlType = "DecimalType("+attConvertedType.expression1 + "," + attConvertedType.expression2 + ")";
					}
				}
				/*
                Uses ("") when column names contain unquoted special characters
                 */
				targetDef.add("'" +  attr.getSQLAccessName(false, "") + "', " + sqlType);
			}
		} catch (Exception e) {
			throw new GenerationException("SQLStoreCmd.InvalidTargetSchema", e);
		}
		//this returns a list of entries such as "'column1', StringType()"
		return targetDef;
	}

	@Override
	protected boolean isSelector() {
		return false;
	}
	@Override
	protected boolean isDecorator() {
		return false;
	}
	/**
	 * The copy shares the template utilities and physical node, but its fields keep their defaults
	 * until copyFrom fills them.
	 */
	@Override
	protected SparkCommand createNewCommand() {
		return new SparkStoreCmd(this.getTemplateUtils(), this.getPhysicalNode());
	}

	@SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkStoreCmd.getFieldSep")
	public String getFieldSep() {
		return fieldSep;
	}

	public void setFieldSep(String fieldSep) {
		this.fieldSep = fieldSep;
	}

	@SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkStoreCmd.getRowSep")
	public String getRowSep() {
		return rowSep;
	}

	public void setRowSep(String rowSep) {
		this.rowSep = rowSep;
	}

	@SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkStoreCmd.getTgtDataTypes")
	public List<String> getTgtDataTypes() {
		return tgtDataTypes;
	}

	public void setTgtDataTypes(List<String> tgtDataTypes) {
		this.tgtDataTypes = tgtDataTypes;
	}

	@SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkStoreCmd.isStoreKeys")
	public boolean isStoreKeys() {
		return storeKeys;
	}

	public void setStoreKeys(Boolean storeKeys) {
		this.storeKeys = storeKeys;
	}

	@SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkStoreCmd.isStoreToFile")
	public boolean isStoreToFile() {
		return storeToFile;
	}

	public void setStoreToFile(boolean storeToFile) {
		this.storeToFile = storeToFile;
	}


	public String getTechnologyType() {
		return technologyType;
	}

	public void setTechnologyType(String technologyType) {
		this.technologyType = technologyType;
	}

	@SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkStoreCmd.getStoreOptions")
	public String getStoreOptions() {
		return storeOptions;
	}

	public void setStoreOptions(String storeOptions) {
		this.storeOptions = storeOptions;
	}

	public String getStorageFormat() {
		return storageFormat;
	}

	public void setStorageFormat(String storageFormat) {
		this.storageFormat = storageFormat;
	}

	@Override
	protected void copyFrom(SparkCommand fromCmd, boolean deep) throws GenerationException {
		// A source of any other command type is ignored entirely, including the base class fields.
		if (fromCmd instanceof SparkStoreCmd) {
			super.copyFrom(fromCmd, deep);
			SparkStoreCmd fromStoreCmd = (SparkStoreCmd) fromCmd;
			setDirectory(fromStoreCmd.getDirectory());
			setBootstrapServers(fromStoreCmd.getBootstrapServers());
			setTargetSchema(fromStoreCmd.getTargetSchema());
			setHasScaledField(fromStoreCmd.isHasScaledField());
			setStoreFunction(fromStoreCmd.getStoreFunction());
			setStoreFuncArgs(fromStoreCmd.getStoreFuncArgs());
			// Goes through the setter, so copying also clears the parent script's cached schemas.
			setFlattenInput(fromStoreCmd.isFlattenInput());
			setFieldSep(fromStoreCmd.getFieldSep());
			setRowSep(fromStoreCmd.getRowSep());
			setStoreKeys(fromStoreCmd.isStoreKeys());
			setStoreToFile(fromStoreCmd.isStoreToFile());
			setTechnologyType(fromStoreCmd.getTechnologyType());
			setStoreOptions(fromStoreCmd.getStoreOptions());
			setStorageFormat(fromStoreCmd.getStorageFormat());
			setOutputAvroSchemaDef(fromStoreCmd.getOutputAvroSchemaDef());
			setInferSourceSchema(fromStoreCmd.isInferSourceSchema());
			setSampleRatio(fromStoreCmd.getSampleRatio());

			// Shallow mode shares the same list objects with the source, so changes to one list
			// show in both commands. The flatten field lists are copied only here; in deep mode
			// the copy keeps its own value, which getPlaceholderMap rebuilds when it is null.
			if (!deep) {
				setTgtAttrExprs(fromStoreCmd.getTgtAttrExprs());
				setTgtAttrNames(fromStoreCmd.getTgtAttrNames());
				setFullTgtAttrs(fromStoreCmd.getFullTgtAttrs());
				setFlattenFieldList(fromStoreCmd.getFlattenFieldLists());
				setTgtDataTypes(fromStoreCmd.getTgtDataTypes());
			}else{
				// Deep mode makes new lists holding the same element objects; a null source list
				// stays null.
				List<MapExpression> clonedTgtAttrExprs = null;
				if (fromStoreCmd.getTgtAttrExprs() != null) {
					clonedTgtAttrExprs = new ArrayList<>();
					clonedTgtAttrExprs.addAll(fromStoreCmd.getTgtAttrExprs());
				}
				setTgtAttrExprs(clonedTgtAttrExprs);

				List<String> clonedTgtAttrNames = null;
				if (fromStoreCmd.getTgtAttrNames() != null) {
					clonedTgtAttrNames = new ArrayList<>();
					clonedTgtAttrNames.addAll(fromStoreCmd.getTgtAttrNames());
				}
				setTgtAttrNames(clonedTgtAttrNames);

				List<MapAttribute> clonedFullTgtAttrs = null;
				if(fromStoreCmd.getFullTgtAttrs() != null){
					clonedFullTgtAttrs = new ArrayList<>();
					clonedFullTgtAttrs.addAll(fromStoreCmd.getFullTgtAttrs());
				}

				setFullTgtAttrs(clonedFullTgtAttrs);

				List<String> clonedDataType = null;
				if(fromStoreCmd.getTgtDataTypes() != null){
					clonedDataType = new ArrayList<>();
					clonedDataType.addAll(fromStoreCmd.getTgtDataTypes());
				}
				setTgtDataTypes(clonedDataType);
			}
		}
	}

	/**
	 * Lists one type name for each physical expression whose logical expression has an owning
	 * attribute, in expression order. Expressions lacking either are skipped, so the list can be
	 * shorter than the expression list.
	 */
	protected List<String> getConvertedTgtDataTypes() throws GenerationException {
		ArrayList<String> dataTypes = new ArrayList<String>();
		List<MapPhysicalExpression> exprs = this.getPhysicalNode().getAllPhysicalExpressions();
		if (exprs != null && exprs.size() > 0) {
			for (MapPhysicalExpression expr : exprs) {
				if (expr.getRefLogicalExpression() != null) {
					MapAttribute outputAttr = expr.getRefLogicalExpression().getOwningAttribute();
					if (outputAttr != null) {
						try {
							IDataType logicalDataType = outputAttr.getDataType();
							Integer size = outputAttr.getSize();
							Integer scale = outputAttr.getScale();
							// Converts the type to the template's technology using the attribute's
							// size and scale.
							IDataType.ConvertedDataType convertedDataType = logicalDataType.getConvertedDataType(this.getTemplateUtils().getTechno(), size, scale);
							if (convertedDataType != null && convertedDataType.dataType != null) {
								dataTypes.add(convertedDataType.dataType.getName());
							} else {
								// When no converted type exists, the logical type name is used
								// unchanged.
								dataTypes.add(logicalDataType.getName());
							}
						} catch (Exception e) {
							throw new GenerationException("", e);
						}
					}
				}
			}
		}
		return dataTypes;
	}

	protected String generateTargetAlias() throws GenerationException {
		List<String> tgtDef = new ArrayList<>();
		List<MapExpressionXRef> crossRef = new ArrayList<>();
		// Renames are built only for the HDFS technology type; any other type goes straight to the
		// empty case and returns "NO_RENAME".
		if("HDFS".equals(getTechnologyType())) {
			List<MapExpression> tgtAttrExprs = getTgtAttrExprs();
			for (MapExpression expr : tgtAttrExprs) {
				try {
					crossRef = expr.getCrossReferences();
				} catch (Exception e) {
					throw new GenerationException("", e);
				}
				// Uses the first cross reference as the source column. For example, source CUST_ID
				// feeding target ID gives "withColumnRenamed('CUST_ID','ID')". Names that differ
				// only in case are not renamed.
				if (expr != null && !crossRef.isEmpty()){
					String srcAttrName = crossRef.get(0).getReferencedObject().getName();
					String trgAttrName = expr.getOwningAttribute().getName();
					if (!srcAttrName.equalsIgnoreCase(trgAttrName)) {
						 tgtDef.add("withColumnRenamed('" + srcAttrName + "','" + trgAttrName + "')");
					}
				}
			}
		}
		// Entries are chained with "." into one call chain; when there are none, the marker
		// "NO_RENAME" is returned instead of an empty string.
		if(String.join(".", tgtDef).isEmpty()){
			return "NO_RENAME";
		}

		return String.join(".", tgtDef);
	}

	@SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkStoreCmd.isQuotedColumns")
	public boolean isQuotedColumns(){
		return quotedColumns;
	}

	public void setQuotedColumns(boolean pQuotedColumns){
		quotedColumns = pQuotedColumns;
	}

	public String getOutputAvroSchemaDef(){
		return outputAvroSchemaDef;
	}

	public void setOutputAvroSchemaDef(String outputAvroSchemaDef){
		this.outputAvroSchemaDef = outputAvroSchemaDef;
	}

	@SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkStoreCmd.generateTargetDefinitionDF")
	public String generateTargetDefinitionDF() throws GenerationException {
		List<String> targetDef = new ArrayList<String>();
		try {
			for (MapAttribute attr : getTargetNode().getNodeAttributes()) {
				if (attr.getExpression() != null) {
					String alias = attr.getSQLAccessName(false, "");
					// Only in SQL expression mode is a quoted access name replaced by the plain
					// attribute name, and the quoted-columns flag raised for the template.
					if (alias.startsWith("\"") && useSQLExpressions()) {
						alias = attr.getName();
						this.setQuotedColumns(true);
					}
					if (useSQLExpressions()) {
						// Produces "expr as alias"; quoted names are replaced by the plain attribute name
						targetDef.add(getExprTextDF(null, attr.getExpression(), false, false) + " as " + alias);
					} else {
						targetDef.add("(" + getExprTextDF(null, attr.getExpression(), false, true, getParentScript().getInputSchemas().get(0).getName()) + ").alias('" + alias + "')");
					}
				}
			}
		} catch (Exception e) {
			throw new GenerationException("SparkStoreCmd.InvalidTargetSchema", e);
		}
		return StringUtils.join(targetDef.toArray(), ", ");
	}

	@SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkSQLStoreCmd.generateTargetColumnNames")
	public List<String> generateTargetColumnNames() throws GenerationException{
		List<String> attributeNames = new ArrayList<>();

		try {
			for(MapAttribute attr:this.getTargetNode().getNodeAttributes()){
				if (attr.getExpression() != null) {
					attributeNames.add(attr.getSQLAccessName(false, ""));
				}
			}
		} catch (Exception e) {
			throw new GenerationException("SQLStoreCmd.InvalidTargetSchema", e);
		}

		return attributeNames;
	}

	@SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkStoreCmd.generateTargetColumnsDF")
	public String generateTargetColumnsDF() throws GenerationException {
		List<String> targetDef = new ArrayList<String>();
		try {
			for (MapAttribute attr : getTargetNode().getNodeAttributes()) {
				if (attr.getExpression() != null) {
					String alias = attr.getSQLAccessName(false, "");
					targetDef.add("'" + alias + "'");
				}
			}
		} catch (Exception e) {
			throw new GenerationException("SparkStoreCmd.InvalidTargetSchema", e);
		}
		return StringUtils.join(targetDef.toArray(), ", ");
	}

	/**
	 * Reads the Partition Keys option as a comma-separated list, keeping the part after the first
	 * dot of each entry when there is one, trimmed, and matching it exactly against target
	 * attribute names. Keys that match nothing are dropped; no option gives an empty list.
	 */
	protected List<String> getPartitionKeysDF() throws GenerationException {
		List<String> keyColumnRefList = new ArrayList<String>();
		String keyColumnRefs = this.getOptionValue("Partition Keys");

		if (keyColumnRefs != null && keyColumnRefs != "") {
			try {
				for (String s : keyColumnRefs.split(",")) {
					// For example, " TGT.ORDER_ID" splits into " TGT" and "ORDER_ID", and the key
					// becomes ORDER_ID after trimming.
					String key = (s.split("\\.").length > 1) ? s.split("\\.")[1] : s.split("\\.")[0];
					for (MapAttribute attr : getTargetNode().getNodeAttributes()) {
						if (attr.getName().equals(key.trim())) {
							String colName = attr.getSQLAccessName(false, "");
							if (colName.startsWith("\"")) {
								// Quoted access names have each double quote escaped with a
								// backslash, e.g. "My Col" wrapped in quotes becomes \"My Col\" so
								// it can sit inside a quoted string in generated code.
								colName = colName.replaceAll("\"", "\\\\\"");
							}
							keyColumnRefList.add(colName);
						}
					}
				}
			} catch (Exception e) {
				throw new GenerationException("SQLStoreCmd.InvalidTargetSchema", e);
			}
		}
		return keyColumnRefList;
	}

	/**
	 * Wraps one kept target expression and its position among the kept fields, giving the template
	 * per-field separator, scale and format values.
	 */
	public class StoreField {
		private MapExpression  fieldExpr;
		private int index;
		private SparkStoreCmd cmd;

		public StoreField( SparkStoreCmd command, MapExpression expr, int idx) {
			fieldExpr = expr;
			cmd = command;
			index = idx;
		}
		public String getFieldSeperator() {
			// Returns nothing before the first field or when no separator is set, so separators
			// fall only between fields.
			return index != 0 && cmd.getFieldSep() != null ? cmd.getFieldSep() : "";
		}

		public boolean isScaleField() {
			try {
				// A scale that is present counts as scaled; any failure to read it is treated as
				// no scale.
				return fieldExpr.getOwningAttribute().getScale() != null;
			} catch (Exception e) {
				return false;
			}
		}

		public String getFieldScale() throws GenerationException {
			try {
				// Call only when isScaleField is true, since the scale is turned into text without
				// a null check.
				return fieldExpr.getOwningAttribute().getScale().toString();
			} catch (AdapterException | MappingException e) {
				throw new GenerationException("Cannot get field scale", e);
			}
		}

		public String getTargetExpressionText() throws GenerationException {
			// Resolves the text through the enclosing command rather than through the cmd field.
			return SparkStoreCmd.this.getExprText(null, fieldExpr);
		}
		public boolean hasFieldSepecialFormat() {
			IColumn boundColumn = fieldExpr.getOwningAttribute().getBoundColumn();
			// True only when the owning attribute has a bound column with a file field descriptor
			// that carries a logical format.
			return boundColumn != null && boundColumn.getFileFieldDescriptor() != null && boundColumn.getFileFieldDescriptor().getLogicalFormat() != null;
		}
		public String getFieldSepecialFormat() {
			// Call only after hasFieldSepecialFormat returns true, since each link in the chain is
			// read without a null check.
			return fieldExpr.getOwningAttribute().getBoundColumn().getFileFieldDescriptor().getLogicalFormat();
		}

	}

}
