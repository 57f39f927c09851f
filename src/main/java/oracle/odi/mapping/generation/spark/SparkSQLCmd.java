/*
 * Builds a Spark command that loads rows from a relational source through a SQL query. It holds
 * JDBC connection settings, partitioning options and a preprocessed query, and exposes them to KM
 * templates through substitution methods and a placeholder map. The constructor and
 * setSQLStatement both run sqlPreprocessing. That step clones the query, fills in aliases when
 * none exist and keeps only select items whose attributes are columns of the node returned by
 * getKMNode. calculateOutputSchema turns the kept select items into SparkFields named by their
 * aliases, and the getOutputSchema* methods later read the parent script's output schema to build
 * comma-separated field text. getPlaceholderMap renders the SQL with the template utilities of the
 * KM node's first upstream node.
 */
package oracle.odi.mapping.generation.spark;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.physical.MapPhysicalColumn;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.mapping.generation.AbstractSyntaxTree;
import oracle.odi.mapping.generation.GenerationException;
import oracle.odi.mapping.generation.ISelectItem;
import oracle.odi.mapping.generation.SqlQuery;
import oracle.odi.mapping.generation.StringExpression;
import oracle.odi.mapping.generation.TemplateUtils;

/**
 * Spark command class allowing to load data from a relational data store into
 * Spark DataFrame using JDBC drivers.
 * 
 */
@AbstractSyntaxTree.KMTemplate(name = "SparkSQLCmd")
@AbstractSyntaxTree.ASTClass
@AbstractSyntaxTree.SubstitutionVariable(name = "CMD", type = SparkSQLCmd.class)
public class SparkSQLCmd extends SparkCommand {

	/**
	 * Despite its name, this key is filled in getPlaceholderMap with getOutputSchemaFields (quoted
	 * raw field names), not with getOutputSchemaDefinition.
	 */
	public static final String PROPKEY_OUTPUT_SCHEMA_DEF = "OUTPUT_SCHEMA_DEF";

	public static final String PROP_KEY_NEED_FORMAT_OUTPUT = "NEED_FORMAT_OUTPUT";
	public static final String PROPKEY_SQL_STATEMENT = "SQL_STATEMENT";
	public static final String PROPKEY_JDBC_URL = "JDBC_URL";
	public static final String PROPKEY_JDBC_DRIVER = "JDBC_DRIVER";
	public static final String PROPKEY_JDBC_USER = "JDBC_USER";
	public static final String PROPKEY_SERVER_NAME = "SERVER_NAME";
	public static final String PROPKEY_SRC_SCHEMA = "SRC_SCHEMA";
	public static final String PROPKEY_PARTITION_COLUMN = "PARTITION_COLUMN";
	public static final String PROPKEY_LOWER_BOUND = "LOWER_BOUND";
	public static final String PROPKEY_UPPER_BOUND = "UPPER_BOUND";
	public static final String PROPKEY_NB_PARTITIONS = "NB_PARTITIONS";
	public static final String PROPKEY_PREDICATES = "PREDICATES";
	public static final String PROPKEY_USE_PREDICATES = "USE_PREDICATES";
	public static final String PROPKEY_USE_PARTITION_COL = "USE_PARTITION_COL";
	public static final String PROPKEY_ALLOW_FILTERING = "ALLOW_FILTERING";
	public static final String PROPKEY_USE_QUERY_ALIAS = "USE_QUERY_ALIAS";
	public static final String PROPKEY_INDENT = "INDENT";

	/**
	 * Returned by getSparkContextType; SQL_CONTEXT_NAME is returned by getSparkContextName.
	 */
	public static final String SQL_CONTEXT_TYPE = "SQLContext";
	public static final String SQL_CONTEXT_NAME = "sqlCtx";

	/**
	 * Key for getOutputSchemaFieldsDF, whose names are prefixed with the schema name.
	 */
	public static final String PROPKEY_OUTPUT_SCHEMA_DEF_DF = "OUTPUT_SCHEMA_DEF_DF";
	// SQL statement
	protected SqlQuery sqlStatement;
	/**
	 * Defaults to true and reaches templates as the NEED_FORMAT_OUTPUT placeholder.
	 */
	protected boolean needFormatOutput = true;

	private String jdbcUrl;
	private String jdbcDriver;
	private String user;
	private String srcSchemaName;
	private String server;
	private String partitionColumn;
	/**
	 * The bound and partition count fields are only written together by setPartitionProperties,
	 * and they stay 0 until it is called.
	 */
	private long lowerBound;
	private long upperBound;
	private int numPartitions;
	private String partitionPredicates;
	private boolean usePartitionPredicates = false;
	private boolean usePartitionColumn = false;
	private boolean allowFiltering = false;
	private boolean useQueryAlias = false;
	/**
	 * Default is two spaces, passed through unchanged as the INDENT placeholder.
	 */
	private String indent = "  ";


	/**
	 * Constructor with template util, physical node and the SQL statement to
	 * run, which is preprocessed before being stored.
	 * 
	 */
	public SparkSQLCmd(TemplateUtils templateUtils,
			MapPhysicalNode physicalNode, SqlQuery sqlToCall) {
		// Must run before sqlPreprocessing, because preprocessing reaches getPhysicalNode through
		// getAPNodeAttributes and getKMNode.
		super(templateUtils, physicalNode);
		// sqlToCall must be non-null: sqlPreprocessing calls clone() on it first.
		this.sqlStatement = sqlPreprocessing(sqlToCall);
	}

	/**
	 * @return the command type
	 */
	@Override
	@AbstractSyntaxTree.SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkSQLCmd.getTypeEnum")
	public SparkCommandType getTypeEnum() {
		return SparkCommandType.SQLLOAD;
	}

	public String getIndent(){
		return this.indent;
	}

	public void setIndent(String pIndent){
		this.indent = pIndent;
	}
	@AbstractSyntaxTree.SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkSQLCmd.getJdbcUrl")
	public String getJdbcUrl(){
		return this.jdbcUrl;
	}

	public void setJdbcUrl(String url){
		this.jdbcUrl = url;
	}

	@AbstractSyntaxTree.SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkSQLCmd.getJdbcDriver")
	public String getJdbcDriver(){
		return this.jdbcDriver;
	}

	public void setJdbcDriver(String driver){
		this.jdbcDriver = driver;
	}

	@AbstractSyntaxTree.SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkSQLCmd.getUser")
	public String getUser(){
		return this.user;
	}

	public void setUser(String user){
		this.user = user;
	}

	@AbstractSyntaxTree.SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkSQLCmd.getSrcSchemaName")
	public String getSrcSchemaName(){
		return this.srcSchemaName;
	}

	public void setSrcSchemaName(String srcName){
		this.srcSchemaName = srcName;
	}

	@AbstractSyntaxTree.SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkSQLCmd.getServerName")
	public String getServerName(){
		return this.server;
	}

	public void setServerName(String server){
		this.server = server;
	}

	@AbstractSyntaxTree.SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkSQLCmd.getPartitionColumn")
	public String getPartitionColumn(){
		return this.partitionColumn;
	}

	@AbstractSyntaxTree.SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkSQLCmd.getLowerBound")
	public long getLowerBound(){
		return this.lowerBound;
	}

	@AbstractSyntaxTree.SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkSQLCmd.getUpperBound")
	public long getUpperBound(){
		return this.upperBound;
	}

	@AbstractSyntaxTree.SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkSQLCmd.getNumPartitions")
	public int getNumPartitions(){
		return this.numPartitions;
	}

	/**
	 * All four partition values are stored as given, with no range checks, and reach the template
	 * as LOWER_BOUND, UPPER_BOUND and NB_PARTITIONS.
	 */
	public void setPartitionProperties(String partitionColumn, long lowerBound, long upperBound, int numPartitions){
		this.partitionColumn = partitionColumn;
		this.lowerBound = lowerBound;
		this.upperBound = upperBound;
		this.numPartitions = numPartitions;
	}

	/**
	 * Only toggles whether the partition column is used; the column itself is set through
	 * setPartitionProperties.
	 */
	public void usePartitionColumn(boolean flag){
		this.usePartitionColumn = flag;
	}

	@AbstractSyntaxTree.SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkSQLCmd.needPartitionColumn")
	public boolean needPartitionColumn(){
		return this.usePartitionColumn;
	}

	@AbstractSyntaxTree.SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkSQLCmd.getPartitionPredicates")
	public String getPartitionPredicates(){
		return partitionPredicates;
	}

	public void setPartitionPredicates(String partitionPredicates){
		this.partitionPredicates = partitionPredicates;
	}

	public void usePartitionPredicates(boolean flag){
		this.usePartitionPredicates = flag;
	}

	@AbstractSyntaxTree.SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkSQLCmd.needPartitionPredicates")
	public boolean needPartitionPredicates(){
		return this.usePartitionPredicates;
	}

	public void allowFiltering(boolean flag){
		this.allowFiltering = flag;
	}

	@AbstractSyntaxTree.SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkSQLCmd.isFilteringAllowed")
	public boolean isFilteringAllowed(){
		return this.allowFiltering;
	}

	public void setUseQueryAlias(boolean flag){
		this.useQueryAlias = flag;
	}

	@AbstractSyntaxTree.SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkSQLCmd.useQueryAlias")
	public boolean useQueryAlias(){
		return this.useQueryAlias;
	}
	/**
	 * @return SQL statement object
	 */
	@AbstractSyntaxTree.SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkSQLCmd.getSQLStatement")
	public SqlQuery getSQLStatement() {
		return sqlStatement;
	}

	/**
	 * Sets SQL statement object.
	 */
	public void setSQLStatement(SqlQuery sql) {
		// The stored query is what sqlPreprocessing returns for a clone of sql, not sql itself, so
		// getSQLStatement may hold fewer select items than were passed in.
		this.sqlStatement = sqlPreprocessing(sql);
	}

	/**
	 * @return whether SQL output should be formated from row type to DataFrame
	 *         shape
	 */
	@AbstractSyntaxTree.SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkSQLCmd.needFormatOutput")
	public boolean needFormatOutput() {
		return needFormatOutput;
	}

	/**
	 * Indicates whether output should be formated from row type to DataFrame
	 * shape
	 */
	public void setNeedFormatOutput(boolean pNeedFormat) {
		needFormatOutput = pNeedFormat;
	}



	@AbstractSyntaxTree.SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkSQLCmd.getOutputSchemaDefinition")
	public String getOutputSchemaDefinition() throws GenerationException {
		// Delegates to the parent script's output schema, so it reflects the schema stored there
		// rather than this command's own sqlStatement.
		return getParentScript().getOutputSchema().getSchemaDefinition(true);
	}


	@AbstractSyntaxTree.SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkLoadCmd.getOutputSchemaDefinitionRow")
	public String getOutputSchemaDefinitionRow() throws GenerationException {
		SparkSchema schema = getParentScript().getOutputSchema();
		StringBuilder schemaDef = new StringBuilder();
		int idx = 0;
		// idx serves both as the "not first" separator test and as the positional index into data.
		for(SparkField field : schema.getFields()) {
			if(idx != 0) {
				schemaDef.append(", ");
			}
			schemaDef.append(field.getRawName());
			String type = field.getType();
			// Typed fields wrap the value; untyped ones use it raw. Example: ID with type Int and
			// NAME with no type give "ID=getValue(Int,data[0]), NAME=data[1]".
			if(type != null){
				schemaDef.append("=getValue(");
				schemaDef.append(type);
				schemaDef.append(",data["+idx+"]");
				schemaDef.append(")");
			}
			else{
				schemaDef.append("=data["+idx+"]");
			}
			idx++;
		}
		return schemaDef.toString();
	}


	@AbstractSyntaxTree.SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkSQLCmd.getOutputSchemaFields")
	public String getOutputSchemaFields() throws GenerationException {
		SparkSchema schema = getParentScript().getOutputSchema();
		StringBuilder schemaDef = new StringBuilder();
		int idx = 0;
		// Example: fields ID and NAME give "\"ID\", \"NAME\"".
		for(SparkField field : schema.getFields()) {
			if(idx != 0) {
				schemaDef.append(", ");
			}
			schemaDef.append("\"" + field.getRawName() + "\"");
			idx++;
		}

		return schemaDef.toString();
	}

	@AbstractSyntaxTree.SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkSQLCmd.getOutputSchemaFieldsDF")
	public String getOutputSchemaFieldsDF() throws GenerationException {
		SparkSchema schema = getParentScript().getOutputSchema();
		StringBuilder schemaDef = new StringBuilder();
		int idx = 0;
		for(SparkField field : schema.getFields()) {
			if(idx != 0) {
				schemaDef.append(", ");
			}
			// Example: schema S with fields ID and NAME gives "\"S_ID\", \"S_NAME\"".
			String fieldName = schema.getName() + "_" + field.getRawName();
			schemaDef.append("\"" + fieldName + "\"");
			idx++;
		}

		return schemaDef.toString();
	}


	@AbstractSyntaxTree.SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkSQLCmd.getOutputSchemaConnectedFields")
	public String getOutputSchemaConnectedFields() throws GenerationException {
		SparkSchema schema = getParentScript().getOutputSchema();
		StringBuilder schemaDef = new StringBuilder();
		int idx = 0;
		// Computed once before the loop; membership below relies on MapAttribute equality with the
		// KM node's referenced attributes.
		List<MapAttribute> APNodeAttributes = getAPNodeAttributes();
		for(SparkField field : schema.getFields()) {
			// Only connected fields are listed, and the separator is appended only between listed
			// fields: with fields A, B, C where only A and C are connected, the result is
			// "\"A\", \"C\"".
			if(!APNodeAttributes.contains(field.getSourceAttrSpec().getAttr()))
				continue;
			if(idx != 0) {
				schemaDef.append(", ");
			}
			schemaDef.append("\"" + field.getRawName() + "\"");
			idx++;
		}

		return schemaDef.toString();
	}

	@AbstractSyntaxTree.SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkSQLCmd.getAPNodeAttributes")
	public List<MapAttribute> getAPNodeAttributes() throws GenerationException {
		List<MapAttribute> APNodeAttributes = new ArrayList<MapAttribute>();
		try {
			// Attributes are collected in the KM node's physical-column order; a MappingException
			// is rethrown as a GenerationException that names this command as its source.
			List<MapPhysicalColumn> APNodePhysicalColumns = this.getKMNode().getPhysicalColumns();
			for (MapPhysicalColumn col : APNodePhysicalColumns){
				APNodeAttributes.add(col.getReferencedAttribute());
			}
			return APNodeAttributes;
		}
		catch(MappingException e){
			throw new GenerationException(this, e.getMessage(),e);
		}

	}

	/**
	 * @return final SQL string containing specified statement and parameters
	 */
	private String convertToSQL(SqlQuery sqlObj) throws GenerationException {
		//Get the first upstream node
		MapPhysicalNode upNode = this.getKMNode().getUpstreamConnectedNodes().get(0);
		// SQL text is rendered with the template utilities of the KM node's first upstream
		// connected node, not with this command's own; a node with no upstream connections fails
		// at get(0).
		TemplateUtils templateUtil = null;
		try {
			templateUtil = upNode.getTemplateUtils();
		} catch (MappingException e) {
			throw new GenerationException(this, e.getMessage(),e);
		}
		// A null query yields an empty string rather than an exception.
		return sqlObj != null ? sqlObj.getText(templateUtil) : "";
	}

	protected SqlQuery sqlPreprocessing(SqlQuery sqlObj){
		// All changes below are applied to the clone through its setters, never to sqlObj.
		SqlQuery processedQuery = sqlObj.clone();
		List<ISelectItem> newSelectList = new ArrayList<ISelectItem>();
		List<StringExpression> newAliasList = new ArrayList<StringExpression>();
		try {
			List<ISelectItem> selectList = processedQuery.getSelectList();

			// Aliases are generated only when the query has none. Each item takes its referenced
			// object's name; a repeated name falls back to the minimized reference text with dots
			// turned into underscores, so a second "ID" whose minimized text is "B.ID" becomes
			// "B_ID".
			if(processedQuery.getAliasList() == null) {
				List<StringExpression> addedAliasList = new ArrayList<StringExpression>(selectList.size());
				for (ISelectItem item : selectList) {
					StringExpression refObjectExpr = new StringExpression(item.getRefObject().getName(), item.getMappingObject());
					if (!addedAliasList.contains(refObjectExpr))
						addedAliasList.add(refObjectExpr);
					else
						addedAliasList.add(new StringExpression(item.getRefObject().getMinimizedRefText().replace(".", "_"), item.getMappingObject()));
				}
				processedQuery.setAliasList(addedAliasList);
			}
			// Select items are kept only when their attribute is a column of the KM node, with
			// aliases kept in step.
			List<MapAttribute> APNodeAttributes = getAPNodeAttributes();
			List<StringExpression> aliasList = processedQuery.getAliasList();
			Iterator<ISelectItem> selectListIterator = selectList.iterator();
			Iterator<StringExpression> aliasListIterator = aliasList.iterator();
			// Walks both lists in lockstep and stops at the shorter. Example: 3 select items with
			// 2 aliases means the third item is never considered.
			while(selectListIterator.hasNext() && aliasListIterator.hasNext()) {
				ISelectItem selectItem = selectListIterator.next();
				StringExpression aliasItem = aliasListIterator.next();
				if(APNodeAttributes.contains(selectItem.getMapAttribute())){
					newSelectList.add(selectItem);
					newAliasList.add(aliasItem);
				}
			}
		} catch (MappingException e) {
			return processedQuery;
		} catch (GenerationException e) {
			return processedQuery;
		}
		// If no item matches, the full select list and aliases are kept instead of being emptied,
		// so isValidSQL still sees a non-empty list.
		if(!newSelectList.isEmpty()){
			processedQuery.setSelectList(newSelectList);
			processedQuery.setAliasList(newAliasList);
		}
		return processedQuery;
	}

	@Override
	@AbstractSyntaxTree.SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkSQLCmd.getKMNode")
	public MapPhysicalNode getKMNode() {
		try {
			// Uses the physical node itself if it is an AP node, otherwise the first downstream AP
			// node. A MappingException falls back to the physical node; any other exception, such
			// as an empty downstream list, gives null.
			return getPhysicalNode().isAPNode() ? getPhysicalNode() : getPhysicalNode().getDownstreamAPNodes().get(0);
		}
		catch(MappingException e)
		{
			return getPhysicalNode();
		}
		catch(Exception e){
			return null;
		}
	}

	@Override
	protected void copyFrom(SparkCommand fromCmd, boolean deep)
			throws GenerationException {
		// Copies only from another SparkSQLCmd; for any other source nothing is copied, not even
		// the base state.
		if (fromCmd instanceof SparkSQLCmd) {
			super.copyFrom(fromCmd, deep);
			final SparkSQLCmd fromSparkSQLCmd = (SparkSQLCmd) fromCmd;
			// Goes through setSQLStatement, so the copied query is preprocessed again against this
			// command's KM node.
			setSQLStatement(fromSparkSQLCmd.getSQLStatement());
			setNeedFormatOutput(fromSparkSQLCmd.needFormatOutput());
			setJdbcDriver(fromSparkSQLCmd.getJdbcDriver());
			setJdbcUrl(fromSparkSQLCmd.getJdbcUrl());
			setUser(fromSparkSQLCmd.getUser());
			setServerName(fromSparkSQLCmd.getServerName());
			setSrcSchemaName(fromSparkSQLCmd.getSrcSchemaName());
			usePartitionColumn(fromSparkSQLCmd.needPartitionColumn());
			setPartitionProperties(fromSparkSQLCmd.getPartitionColumn(), fromSparkSQLCmd.getLowerBound(), fromSparkSQLCmd.getUpperBound(), fromSparkSQLCmd.getNumPartitions());
			this.usePartitionPredicates(fromSparkSQLCmd.needPartitionPredicates());
			this.setPartitionPredicates(fromSparkSQLCmd.getPartitionPredicates());
			allowFiltering(fromSparkSQLCmd.isFilteringAllowed());
			this.setUseQueryAlias(fromSparkSQLCmd.useQueryAlias());
		}
	}

	@Override
	public Map<String, Object> getPlaceholderMap() throws GenerationException {
		// Adds this command's keys to the map built by the parent class; a key already set there
		// with the same name would be overwritten.
		Map<String, Object> placeholderMap = super.getPlaceholderMap();
		// The SQL text is rendered anew on every call, using the upstream node's template
		// utilities.
		placeholderMap.put(PROPKEY_SQL_STATEMENT, convertToSQL(sqlStatement));
		placeholderMap.put(PROP_KEY_NEED_FORMAT_OUTPUT, needFormatOutput());
		placeholderMap.put(PROPKEY_OUTPUT_SCHEMA_DEF, getOutputSchemaFields());
		placeholderMap.put(PROPKEY_JDBC_DRIVER, this.getJdbcDriver());
		placeholderMap.put(PROPKEY_JDBC_URL, this.getJdbcUrl());
		placeholderMap.put(PROPKEY_JDBC_USER, this.getUser());
		placeholderMap.put(PROPKEY_SERVER_NAME, this.getServerName());
		placeholderMap.put(PROPKEY_SRC_SCHEMA, this.getSrcSchemaName());
		placeholderMap.put(PROPKEY_USE_PREDICATES, this.needPartitionPredicates());
		placeholderMap.put(PROPKEY_PREDICATES, this.getPartitionPredicates());
		placeholderMap.put(PROPKEY_USE_PARTITION_COL, this.needPartitionColumn());
		placeholderMap.put(PROPKEY_PARTITION_COLUMN, this.getPartitionColumn());
		placeholderMap.put(PROPKEY_LOWER_BOUND, this.getLowerBound());
		placeholderMap.put(PROPKEY_UPPER_BOUND, this.getUpperBound());
		placeholderMap.put(PROPKEY_NB_PARTITIONS, this.getNumPartitions());
		placeholderMap.put(PROPKEY_ALLOW_FILTERING, this.isFilteringAllowed());
		placeholderMap.put(PROPKEY_USE_QUERY_ALIAS, this.useQueryAlias());
		placeholderMap.put(PROPKEY_INDENT, this.getIndent());
		// Field names here are schema-prefixed, unlike OUTPUT_SCHEMA_DEF above.
		placeholderMap.put(PROPKEY_OUTPUT_SCHEMA_DEF_DF, getOutputSchemaFieldsDF());
		return placeholderMap;
	}

	@Override
	public SparkSchema calculateOutputSchema(List<SparkSchema> inputSchemas)
			throws GenerationException {
		// Fails with the message key SparkSQLCmd.InvalidQuery when the stored query is null or has
		// an empty select list; inputSchemas is not read.
		if (!isValidSQL(sqlStatement))
			throw new GenerationException("SparkSQLCmd.InvalidQuery");
		SparkScript script = getParentScript();
		SparkSchema schema = null;
		List<ISelectItem> selectList = sqlStatement.getSelectList();
		List<StringExpression> aliasList = sqlStatement.getAliasList();
		List<SparkField> fields = new ArrayList<SparkField>();
		try {
			// The schema is named after the physical node, and that name is reused as its RDD
			// shape below.
			schema = new SparkSchema(script, this.getPhysicalNode().getName());
			SparkField field;
			int index = 0;
			for(ISelectItem item : selectList) {
				// Only select items that reference a MapAttribute become fields. index counts only
				// those items, and it sets both the field position and the alias lookup.
				if (item.getRefObject() != null && item.getRefObject() instanceof MapAttribute) {
					MapAttribute attr = (MapAttribute) item.getRefObject();
					field = createProjectorFieldForOutputAttribute(schema, attr);
					// Uses the alias at the same index when one exists, otherwise the attribute
					// name. Example: with aliases [a] and two attribute items, the second field is
					// named after its attribute.
					field.setName(aliasList!=null && (index < aliasList.size()) ? aliasList.get(index).getText():attr.getName());
					field.setIndex(index++);
					fields.add(field);
				}
			}
		} catch (Exception e) {
			throw new GenerationException(this, e.getMessage(), e);
		}
		// Field names are cleaned before they are attached to the schema, so the cleaned names are
		// what the getOutputSchema* methods later read.
		this.replaceInvalidCharsInFieldName(fields);
		schema.setRddShape(schema.getName());
		schema.setFields(fields);
		return schema;
	}

	private boolean isValidSQL(SqlQuery query) {
		// Checks the sqlStatement field; the query argument is not read.
		return sqlStatement != null && sqlStatement.getSelectList().size() > 0;
	}

	/**
	 * Creates a new SQL command for the same node and statement.
	 */
	@Override
	protected SparkCommand createNewCommand() {
		// Goes through the constructor, so the current statement is cloned and preprocessed again
		// for the new command.
		return new SparkSQLCmd(getTemplateUtils(), getPhysicalNode(), getSQLStatement());
	}

	@Override
	@AbstractSyntaxTree.SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkSQLCmd.getSparkContextType")
	public String getSparkContextType() {
		return SQL_CONTEXT_TYPE;
	}

	@Override
	@AbstractSyntaxTree.SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkSQLCmd.getSparkContextName")
	public String getSparkContextName() {
		return SQL_CONTEXT_NAME;
	}

	@Override
	protected boolean isSelector() {
		// This command is neither a selector nor a decorator; both overrides return false
		// unconditionally.
		return false;
	}

	@Override
	protected boolean isDecorator() {
		return false;
	}
}
