/*
 * Base class for Spark code-generation commands, each tied to one physical mapping node. A command
 * holds its own state: source and target aliases, flex fields, module paths, streaming window
 * settings and its index in the script. getText builds a placeholder map from that state, from KM
 * options and from the parent script, then passes the map and the selected template to
 * TemplateParser to produce the statement. calculateOutputSchema builds the output schema from the
 * parent script's input schemas and output connector point, using the selector and projector steps
 * that subclasses choose. The parent script must be set first, because most methods here
 * dereference it.
 */
package oracle.odi.mapping.generation.spark;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.project.IKnowledgeModule;
import oracle.odi.domain.adapter.project.IOptionValue;
import oracle.odi.domain.adapter.topology.IDataType;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.MapPathSpecifier;
import oracle.odi.domain.mapping.Mapping;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.expression.parser.ExpressionParseException;
import oracle.odi.domain.mapping.expression.parser.ExpressionRefVisitor;
import oracle.odi.domain.mapping.expression.parser.SQLExpressionParserManager;
import oracle.odi.domain.mapping.expression.parser.sql_tree.SQLExpressionNode;
import oracle.odi.domain.mapping.expression.parser.tree.ColumnNode;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.domain.mapping.properties.PropertyException;
import oracle.odi.domain.mapping.xreference.MapExpressionXRef;
import oracle.odi.domain.root.RootIssue;
import oracle.odi.mapping.generation.AbstractSyntaxTree;
import oracle.odi.mapping.generation.Expression;
import oracle.odi.mapping.generation.GenerationException;
import oracle.odi.mapping.generation.TemplateUtils;
import oracle.odi.mapping.generation.parser.TemplateParser;

import org.apache.commons.lang.StringUtils;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * The SparkCommand is a base type command which provides commonly used information and operations
 * over a particular MapPhysicalNode. Each command produces a statement from its template; the
 * template parser assembles these statements into the generated script.
 */
@AbstractSyntaxTree.ASTClass
@AbstractSyntaxTree.SubstitutionVariable(name = "CMD", type = SparkCommand.class)
@AbstractSyntaxTree.KMTemplate(name = "SparkCommand")
@AbstractSyntaxTree.ExtendedASTClasses({
    @AbstractSyntaxTree.ExtendedASTClass(type = SparkCallScriptCmd.class),
    @AbstractSyntaxTree.ExtendedASTClass(type = SparkDistinctCmd.class),
    @AbstractSyntaxTree.ExtendedASTClass(type = SparkExpressionCmd.class),
    @AbstractSyntaxTree.ExtendedASTClass(type = SparkFilterCmd.class),
    @AbstractSyntaxTree.ExtendedASTClass(type = SparkFlattenCmd.class),
    @AbstractSyntaxTree.ExtendedASTClass(type = SparkGroupCmd.class),
    @AbstractSyntaxTree.ExtendedASTClass(type = SparkHiveStoreCmd.class),
    @AbstractSyntaxTree.ExtendedASTClass(type = SparkHqlCmd.class),
    @AbstractSyntaxTree.ExtendedASTClass(type = SparkInputSigCmd.class),
    @AbstractSyntaxTree.ExtendedASTClass(type = SparkJoinCmd.class),
    @AbstractSyntaxTree.ExtendedASTClass(type = SparkKeyBasedLookupCmd.class),
    @AbstractSyntaxTree.ExtendedASTClass(type = SparkLoadCmd.class),
    @AbstractSyntaxTree.ExtendedASTClass(type = SparkLookupCmd.class),
    @AbstractSyntaxTree.ExtendedASTClass(type = SparkOrderByCmd.class),
    @AbstractSyntaxTree.ExtendedASTClass(type = SparkOutputSigCmd.class),
    @AbstractSyntaxTree.ExtendedASTClass(type = SparkPivotCmd.class),
    @AbstractSyntaxTree.ExtendedASTClass(type = SparkSetCmd.class),
    @AbstractSyntaxTree.ExtendedASTClass(type = SparkSplitCmd.class),
    @AbstractSyntaxTree.ExtendedASTClass(type = SparkSQLCmd.class),
    @AbstractSyntaxTree.ExtendedASTClass(type = SparkSQLStoreCmd.class),
    @AbstractSyntaxTree.ExtendedASTClass(type = SparkStartStreamingCmd.class),
    @AbstractSyntaxTree.ExtendedASTClass(type = SparkStoreCmd.class),
    @AbstractSyntaxTree.ExtendedASTClass(type = SparkUnpivotCmd.class)
  })
public abstract class SparkCommand extends AbstractSyntaxTree {
  // Node this command generates code for; KM options are read from it through getKMNode.
  private MapPhysicalNode physicalNode;
  // Set only through setParentScript, which also makes it the AST parent; schema, expression and
  // placeholder code all dereference it.
  private SparkScript parentScript;
  // Position of the command in its script, never negative because setCommandIndex clamps it;
  // templates see it as INDEX_IN_SCRIPT.
  private int index;

  /**
   * Aliases of the sources of this command.
   */
  protected List<String> sourceAliases = null;
  
  /**
   * Target name of this command, when it should differ from the output schema name.
   */
  protected String targetAlias = null;
  
  /**
   * Collection of flex field attributes which can be used in same extent as placeholders.
   * They are used for configuring template behavior.
   */
  protected Map<String, String> flexFields = null;

  /**
   * Variable represent mapping between context variables
   * and their values which will be used in template processing.
   */
  protected Map<String, Object> placeholderMap = null;

  // Context-to-module map; stays null until setModulePaths or addModulePaths supplies one.
  protected HashMap<String, String> modulePaths;

  // Windowing settings are filled from KM options by setWindowingValues and carried over by
  // copyFrom.
  private boolean enableWindowing;
  // A null length or interval means getStreamWindowDuration or getStreamSlideDuration yields null.
  private Integer windowLength;
  private Integer slideInterval;

  // whether expressions are generated as SQL expressions
  private boolean useSQLExpressions = true;

  // flexFields is created non-null here, and setFlexField, getFlexField and getPlaceholderMap
  // depend on that; aliases and the placeholder map start null.
  public SparkCommand(TemplateUtils templateUtils, MapPhysicalNode physicalNode) {
    setTemplateUtils(templateUtils);
    this.physicalNode = physicalNode;
    this.flexFields = new HashMap<String, String>();
  }

  public MapPhysicalNode getPhysicalNode() {
    return physicalNode;
  }

  public void setPhysicalNode(MapPhysicalNode physicalNode) {
    this.physicalNode = physicalNode;
  }

  // getOptionValue reads every option through this method rather than the field, so an override
  // here changes where all options come from.
  public MapPhysicalNode getKMNode() throws MappingException {
    return this.physicalNode;
  }

  // Reads the option text, wraps it in a MapExpression bound to the parent script's mapping, and
  // renders it through getExprText with no scoping input point. A null result becomes "". The
  // parent script must already be set, and adapter or mapping failures surface as
  // GenerationException.
  public String parseKMOptionToMapExpression(String optionName) throws GenerationException {
    String expr = getOptionValue(optionName);
    Mapping mapping = getParentScript().getMapping();
    try {
      expr = getExprText(null, new MapExpression(expr, mapping.getAdapter(), mapping));
      return (expr != null ? expr : "");
    } catch (AdapterException | MappingException e) {
      throw new GenerationException("Cannot parse km option to map expression", e);
    }

  }

  // Does no parsing: it only turns dots into underscores, so "EMP.DEPT_ID" becomes "EMP_DEPT_ID".
  // A null option yields "".
  public String parseKMOptionToMapExpressionDF(String optionName) throws GenerationException {
    // get the expression
    String expr = getOptionValue(optionName);    
    //replace "." with "_"
    if (expr != null && expr != "") {
      // replaceAll takes a regular expression, so the dot is escaped; a bare "." would match every
      // character.
      expr = expr.replaceAll("\\.", "_");
    }
    return (expr != null ? expr : "");

  }

  @SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkCommand.getParentScript")
  public SparkScript getParentScript() {
    return parentScript;
  }

  // Keeps the typed parent link and the generic AST parent pointing at the same script.
  public void setParentScript(SparkScript parentScript) {
    this.parentScript = parentScript;
    setParentAST(parentScript);
  }
  
  // With the aliases back at null, getPlaceholderMap falls back to the names of the parent
  // script's input schemas.
  public void clearSourceAliases() {
      this.sourceAliases = null;
  }

  @SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkCommand.getSourceAliases")
  public List<String> getSourceAliases() {
    return sourceAliases;
  }

  public void setSourceAliases(List<String> sourceAliases) {
    this.sourceAliases = sourceAliases;
  }

  @SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkCommand.getSourceAlias")
  public String getSourceAlias() {
    // Null or empty alias list yields null; otherwise the first alias.
    if (sourceAliases == null || sourceAliases.size() == 0) return null;
    return sourceAliases.get(0);
  }

  // Leaves exactly one alias. The existing list is cleared in place, so a command sharing this
  // list through a shallow copyFrom sees the change too.
  public void setSourceAlias(String sourceAlias) {
    if (this.sourceAliases == null) {
        this.sourceAliases = new ArrayList<String>();
    } else {
        this.sourceAliases.clear();
    }
    
    sourceAliases.add(sourceAlias);
  }
  
  public void addSourceAlias(String sourceAlias) {
      // Appends without a duplicate check, creating the list on first use.
      if (this.sourceAliases == null) {
          this.sourceAliases = new ArrayList<String>();
      }
      
      sourceAliases.add(sourceAlias);
  }

  @SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkCommand.getTargetAlias")
  public String getTargetAlias() {
    return targetAlias;
  }

  public void setTargetAlias(String targetAlias) {
    this.targetAlias = targetAlias;
  }
  
  @SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkCommand.useSQLExpressions")
  public boolean useSQLExpressions() {
    return this.useSQLExpressions;
  }
  
  public void setUseSQLExpressions(boolean useSQLExpressions) {
    this.useSQLExpressions = useSQLExpressions;
  }

  public abstract SparkCommandType getTypeEnum();

  @Override
  @SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkCommand.getType")
  public String getType() {
    // The string form templates see is whatever value the subclass's enum constant carries.
    return getTypeEnum().getValue();
  }

  @Override
  @SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkCommand.getChildren")
  public List<AbstractSyntaxTree> getChildren() {
    // Commands are leaves: each call returns a new empty list.
    return new ArrayList<AbstractSyntaxTree>();
  }

  @SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkLoadCmd.getModulePaths")
  public HashMap<String, String> getModulePaths() {
      return modulePaths;
  }

  public void setModulePaths(HashMap<String, String> modulePaths) {
      this.modulePaths = modulePaths;
  }

  // Creates the map on first use; a repeated context key replaces its earlier module.
  public void addModulePaths(String context, String module) {
      if(modulePaths!=null)
          modulePaths.put(context, module);
      else{
          modulePaths= new HashMap<String, String>();
          modulePaths.put(context, module);
          
      }
  }

  @Override
  public AbstractSyntaxTree combineTree(AbstractSyntaxTree tree) throws GenerationException {
    // Commands do not combine with other trees, so null is returned.
    return null;
  }

  // creates an empty instance of the concrete command, used by cloneAST
  abstract protected SparkCommand createNewCommand();

  // The node, window settings and SQL-expression flag are always copied. In the shallow form the
  // alias list is shared by reference and flexFields are not touched. In the deep form the alias
  // list and the flex-field map are copied. Parent script, index, module paths and placeholder map
  // are never copied.
  protected void copyFrom(SparkCommand fromCmd, boolean deep) throws GenerationException {
    setPhysicalNode(fromCmd.getPhysicalNode());
    setStreamEnableWindowing(fromCmd.getStreamEnableWindowing());
    setStreamWindowLength(fromCmd.getStreamWindowLength());
    setStreamSlideInterval(fromCmd.getStreamSlideInterval());
    
    if (!deep) {
        setSourceAliases(fromCmd.getSourceAliases());
        setTargetAlias(fromCmd.getTargetAlias());
    } else {
        if (fromCmd.getSourceAliases() == null) {
            setSourceAliases(null);
        } else {
            List<String> clonedSourceAliases = new ArrayList<String>();
            clonedSourceAliases.addAll(fromCmd.getSourceAliases());
            setSourceAliases(clonedSourceAliases);
        }
        
        setTargetAlias(fromCmd.getTargetAlias());
        
        // HashMap.clone gives a new map holding the same String entries, so a later setFlexField
        // on either command leaves the other alone. The cast relies on flexFields being the
        // HashMap the constructor made.
        this.flexFields = (Map)((HashMap)fromCmd.flexFields).clone();
    }
    
    setUseSQLExpressions(fromCmd.useSQLExpressions());
  }

  @Override
  public AbstractSyntaxTree cloneAST() throws GenerationException {		
    // The subclass supplies a blank instance, and the deep copy fills it; the clone has no parent
    // script until one is set.
    SparkCommand result = createNewCommand();		
    result.copyFrom(this, true);		
    return result;		
  }

  @Override
  public List<Expression> getExpressions() {
    return new ArrayList<Expression>();
  }

  // rather placeholder for extended classes
  @Override
  public void addPathPoint(MapConnectorPoint point) {
  }

  @SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkCommand.isStreamingMode")
  public boolean isStreamingMode() {
    // A PropertyException while reading the node's mode is treated as not streaming.
    try {
      return SparkScript.isNodeInStreamingMode(physicalNode);
    } catch (PropertyException e) {
    }
    return false;
  }

  @SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkCommand.getOptionValue")
  public String getOptionValue(String optionName) throws GenerationException {
    // get value from actual KM node (physical node)
    try {
      // Options are looked up for the SOURCE processing type. Any exception, including a null
      // option value dereferenced on the next line, becomes a GenerationException naming the
      // option.
      IOptionValue optionValue = getKMNode().getOptionValue(IKnowledgeModule.ProcessingType.SOURCE, optionName);
      return optionValue.getOptionValueString();
    } catch (Exception e) {
      throw new GenerationException("Failed to get option value " + optionName, e);
    }

  }

  // Together with isDecorator, this decides which schema-building steps calculateOutputSchema
  // runs.
  protected abstract boolean isSelector();

  protected abstract boolean isDecorator();

  /**
   * determines the target schema for a Selector or a Projector
   * for a selector isDecorator() - returns true - this is the need schema being added to all sources
   * for a projector - based upon what was selected
   * for a decorator (ex aggregate) - its schema is the selection of its group-by + decorations of its input
   */
  public SparkSchema calculateOutputSchema(List<SparkSchema> inputSchemas) throws GenerationException {

    // Three cases. A selector that is not a decorator gets only the selector schema. A selector
    // that is a decorator gets the selector schema with output fields appended by
    // createProjectorSchema. A non-selector gets only a projector schema. The inputSchemas
    // argument is not read; inputs come from the parent script.
    SparkSchema result = null;
    if (isSelector()) {
      result = createSelectorSchema(isDecorator());
    }
    if (!isSelector() || isDecorator()) {
      result = createProjectorSchema(result);
    }
    return result;
  }

  @SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkCommand.getScriptLevelCommonContext")
  public String[] getScriptLevelCommonContext() {
      // Default is an empty array; a new one is built on each call.
      String[] result = new String[0];
      
      return result;    
  }


  // Clones every field of every input schema of the parent script, in order, into one schema named
  // after the physical node. Indexes are renumbered across all inputs, so inputs with 3 and 2
  // fields give indexes 0 to 4.
  protected SparkSchema createSelectorSchema(boolean isDecorator) throws GenerationException {
    SparkScript script = getParentScript();
    SparkSchema schema = null;

    try {
      schema = new SparkSchema(script, getPhysicalNode().getName());
    } catch (Exception e) {
      throw new GenerationException("SparkPython.CreateSelectorSchemaFailed", e);
    }

    List<SparkField> fields = new ArrayList<SparkField>();
    List<SparkSchema> inputSchemas = script.getInputSchemas();

    int index = 0;

    for (SparkSchema inputSchema : inputSchemas) {
      for (SparkField inputField : inputSchema.getFields()) {
        SparkField field = inputField.clone();
        field.setName(inputField.getName());
        field.setIndex(index++);
        fields.add(field);
      }
    }

    schema.setFields(fields);

    //need to setup physical name of selector schema if join, then a tuple else whatever single input schema is available
    if (inputSchemas.size() == 2) {
      String rddShape = buildPairRDD(inputSchemas.get(0).getRddShape(), inputSchemas.get(1).getRddShape());
      schema.setRddShape(rddShape.toString());
    } else if (inputSchemas.size() == 1) {
      if (isDecorator()) {  //the case with aggregators

        String rddShape = buildPairRDD(inputSchemas.get(0).getRddShape(), schema.getName());
        schema.setRddShape(rddShape.toString());
      } else {
        schema.setRddShape(inputSchemas.get(0).getRddShape());
      }
    } else if (inputSchemas.size() > 2) {

      // For inputs A, B, C the loop produces "((A,B),C)", and for four inputs "(((A,B),C),D)".
      String rddShape = buildPairRDD(inputSchemas.get(0).getRddShape(), inputSchemas.get(1).getRddShape());
      for (int i = 2; i < inputSchemas.size(); i++) {

        rddShape = buildPairRDD(rddShape, inputSchemas.get(i).getRddShape());
      }
      schema.setRddShape(rddShape);

    }
    return schema;
  }
  
  // Joins the two shapes as "(x,y)", with no spaces.
  private String buildPairRDD(String rdd1, String rdd2) {
    StringBuilder rddShape = new StringBuilder();
    rddShape.append("(").append(rdd1).append(",").append(rdd2).append(")");
    return rddShape.toString();
    
  }

  // A non-null existing schema marks the decorator case: its fields are kept first and output
  // attributes are appended. Otherwise a new schema whose RDD shape is its own name is created.
  // The appended fields are numbered from 0, apart from the kept fields.
  protected SparkSchema createProjectorSchema(SparkSchema existingSchema) throws GenerationException {
    MapConnectorPoint outputCP = getParentScript().getOutputConnectorPoint();
    SparkScript script = getParentScript();

    SparkSchema schema = null;

    boolean isDecorator = (existingSchema != null);
    if (isDecorator) {
      schema = existingSchema;
    } else {
      try {
        schema = new SparkSchema(getParentScript(), getPhysicalNode().getName());
        schema.setRddShape(schema.getName());
      } catch (Exception e) {
        throw new GenerationException("SparkPython.CreateProjectorSchemaFailed", e);
      }
    }

    List<SparkField> fields = new ArrayList<SparkField>();
    if (isDecorator) {
      fields.addAll(schema.getFields());
    }

    try {
      int index = 0;

      for (MapAttribute outputAttr : outputCP.getAttributes()) {
        SparkField field = createProjectorFieldForOutputAttribute(schema, outputAttr);

        field.setIndex(index++);
        fields.add(field);
      }
    } catch (Exception e) {
      // Any failure while building the fields is reported against the output connector point.
      throw new GenerationException(outputCP, e.getMessage(), e);
    }

    // Renaming runs before setFields, so the schema never holds names containing colons.
    replaceInvalidCharsInFieldName(fields);

    schema.setFields(fields);
    return schema;
  }

  // Replaces colons in raw names with underscores. When the new prefix::name is already taken, the
  // smallest integer suffix not in use is appended. The set is seeded with field names and grows
  // with each renamed prefix::rawName. Example: with prefix "AGG" and raw name "a:b", the result
  // is "a_b"; if "AGG::a_b" is taken, "a_b0", then "a_b1", and so on.
  protected void replaceInvalidCharsInFieldName(List<SparkField> fields) {

    Set<String> usedFieldNames = new HashSet<String>();
    for (SparkField field : fields) {
      usedFieldNames.add(field.getName());
    }

    for (SparkField field : fields) {
      String prefix = field.getPrefix();
      // A blank or null prefix adds no "::" separator.
      if (prefix == null || prefix.trim().length() == 0) {
        prefix = "";
      } else {
        prefix += "::";
      }

      String fieldRawName = field.getRawName();
      boolean rawNameChanged = false;

      //we can't have colon in pyspark column names
      if (fieldRawName.contains(":")) {
        fieldRawName = fieldRawName.replaceAll(":", "_");
        rawNameChanged = true;
      }

      if (rawNameChanged) {
        if (usedFieldNames.contains(prefix + fieldRawName)) {
          int i = 0;
          // Counts up from 0 until a free suffix is found.
          while (usedFieldNames.contains(prefix + fieldRawName + i)) {
            i++;
          }
          fieldRawName += i;
        }
        field.setRawName(fieldRawName);
        // Recorded so a later field that becomes the same text gets a different suffix.
        usedFieldNames.add(prefix + fieldRawName);
      }
    }
  }

  // Creates a scalar field prefixed with the owning schema's name. Its source spec is the
  // attribute with the attribute's own path. The type is the attribute's logical type converted
  // for the template technology with its size and scale, or the logical type name when no
  // conversion exists. adjustOutputFieldByExpr may then override the kind and type.
  protected SparkField createProjectorFieldForOutputAttribute(SparkSchema owningSchema, MapAttribute outputAttr)
    throws GenerationException {
    SparkField field = new SparkField(owningSchema, SparkField.FieldKind.SCALAR);
    field.setPrefix(owningSchema.getName());
    field.setName(outputAttr.getName());
    field.setSourceAttrSpec(new SparkSourceAttribute(outputAttr, new MapPathSpecifier(outputAttr)));

    try {
      IDataType logicalDataType = outputAttr.getDataType();
      Integer size = outputAttr.getSize();
      Integer scale = outputAttr.getScale();
      IDataType.ConvertedDataType convertedDataType =
        logicalDataType.getConvertedDataType(getTemplateUtils().getTechno(), size, scale);
      if (convertedDataType != null && convertedDataType.dataType != null) {
        field.setType(convertedDataType.dataType.getName());
      } else {
        field.setType(logicalDataType.getName());
      }
    } catch (Exception e) {
      // Any failure reading or converting the type is wrapped with an empty message.
      throw new GenerationException("", e);
    }

    adjustOutputFieldByExpr(field, outputAttr.getExpression());
    return field;
  }

  // Promotion applies only when the expression is exactly one column reference. The referenced
  // input attribute and its path become a source spec, and the first equal spec registered in the
  // parent script's input maps supplies its field's kind and type. An output that just passes
  // through a non-scalar input field therefore keeps that field's kind and type.
  public void adjustOutputFieldByExpr(SparkField outputField, MapExpression expr) throws GenerationException {
    /* the code supports field promotion in an expression consisting of a single column reference
    */

    if (expr != null) {
      try {
        ExpressionRefVisitor refVisitor = new ExpressionRefVisitor();
        refVisitor.visit(expr.getParseTree());
        List<ColumnNode> columns = refVisitor.getColumnList();

        // The text comparison rejects wrappers: "UPPER(SRC.X)" has one column, but its text
        // differs from the column's text, so nothing is promoted.
        if (columns.size() == 1 && columns.get(0).getText().equals(expr.getText())) {
          ColumnNode column = columns.get(0);
          String xrefKey = column.getXRefKey();
          if (xrefKey != null && xrefKey.trim().length() > 0) {
            MapAttribute attr = expr.getCrossReference(xrefKey).getReferencedAttribute();

            SparkSourceAttribute sourceAttrSpec = null;
            List<String> pathSpecStringList = column.getPathSpec();
            // A reference without a path spec is flagged to ignore path specs, and the specifier
            // is left null.
            if (pathSpecStringList == null || pathSpecStringList.size() == 0) {
              sourceAttrSpec = new SparkSourceAttribute(attr, null);
              sourceAttrSpec.setIgnorePathSpec(true);
            } else {
              List<RootIssue> issues = new ArrayList<RootIssue>();
              // Turns the path strings written in the expression into a specifier on the
              // referenced attribute.
              MapPathSpecifier pathSpec = expr.getPathSpecifier(issues, attr, pathSpecStringList);
              sourceAttrSpec = new SparkSourceAttribute(attr, pathSpec);
              sourceAttrSpec.setIgnorePathSpec(false);
            }

            Map<SparkSourceAttribute, SparkField> inputAttrToFieldMap = getParentScript().getInputAttrToFieldMap();
            Map<MapAttribute, List<SparkSourceAttribute>> inputAttrToSpecsMap =
              getParentScript().getInputAttrToSpecMap();
            if (inputAttrToSpecsMap.containsKey(attr)) {
              for (SparkSourceAttribute inputSourceAttrSpec : inputAttrToSpecsMap.get(attr)) {
                // The first equal spec wins; later matches are not considered.
                if (inputSourceAttrSpec.equals(sourceAttrSpec)) {
                  SparkField inputField = inputAttrToFieldMap.get(inputSourceAttrSpec);
                  outputField.setFieldKind(inputField.getFieldKind());
                  outputField.setType(inputField.getType());
                  break;
                }
              }
            }
          }
        }
      } catch (Exception e) {
        throw new GenerationException("", e);
      }
    }
  }

  public void setFlexField(String flexFieldName, String flexFieldValue) {
     // Overwrites any earlier value; getPlaceholderMap copies every flex field in as a top-level
     // placeholder.
     flexFields.put(flexFieldName, flexFieldValue);
  }
  
  @SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkCommand.getFlexField")
  public String getFlexField(String flexFieldName, String defaultFieldValue) {
      // The default is returned only when the key is absent; a key stored with a null value
      // returns null.
      if (flexFields.containsKey(flexFieldName)) {
          return  flexFields.get(flexFieldName);
      } else {
          return defaultFieldValue;
      }
  }

  // Reads options from this command but writes them into sparkCmd, which may be another command.
  // Each option sits in its own try, so a missing or malformed option is skipped and the target
  // keeps its earlier value; "abc" for WINDOW_LENGTH leaves the length unchanged. WINDOWING is
  // read after WINDOW_AGGREGATION, so when both are set WINDOWING wins. Any text other than a
  // case-insensitive "true" disables windowing.
  public void setWindowingValues(SparkCommand sparkCmd) throws GenerationException {
    try {
      
    String windowingAggOptionValue =  getOptionValue("WINDOW_AGGREGATION");
    if (!(windowingAggOptionValue == null || windowingAggOptionValue.length() <= 0)) 
        sparkCmd.setStreamEnableWindowing(Boolean.valueOf(windowingAggOptionValue));
    }
    catch(Exception e){}
    try{
    
    String windowingOptionValue =  getOptionValue("WINDOWING");
    if (!(windowingOptionValue == null || windowingOptionValue.length() <= 0)) 
	sparkCmd.setStreamEnableWindowing(Boolean.valueOf(windowingOptionValue));
    }
    catch(Exception e){}
    try{
    String windowLengthOptionValue = getOptionValue("WINDOW_LENGTH");
    if (!(windowLengthOptionValue == null || windowLengthOptionValue.length() <= 0))  
	sparkCmd.setStreamWindowLength(Integer.valueOf(windowLengthOptionValue));
    }
    catch(Exception e){}
    try{
    String slideIntervalOptionValue =  getOptionValue("SLIDING_INTERVAL");
    if (!(slideIntervalOptionValue == null || slideIntervalOptionValue.length() <= 0)) 
	sparkCmd.setStreamSlideInterval(Integer.valueOf(slideIntervalOptionValue));
    }
    catch(Exception e){}
  }

  public void setStreamEnableWindowing(boolean enableWindowing) {
    this.enableWindowing = enableWindowing;
  }

  @SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkCommand.getStreamEnableWindowing")
  public boolean getStreamEnableWindowing() {
    return enableWindowing;
  }

  public void setStreamWindowLength(Integer windowLength) {
    this.windowLength = windowLength;
  }

  @SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkCommand.getStreamWindowLength")
  public Integer getStreamWindowLength() {
    return windowLength;
  }

  public void setStreamSlideInterval(Integer slideInterval) {
    this.slideInterval = slideInterval;
  }

  @SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkCommand.getStreamSlideInterval")
  public Integer getStreamSlideInterval() {
    return slideInterval;
  }

  private String getStreamWindowDuration() {
    // Builds a duration expression as text, the script's batch duration times the length: a batch
    // duration of "10" with length 3 gives "10 * 3". Null when not streaming or when no length is
    // set.
    String windowDuration = (isStreamingMode() && windowLength != null) ? getParentScript().getStreamingBatchDuration() + " * " +
                                                                           windowLength.toString() :
                            null;
   
    return windowDuration;
  }

  private String getStreamSlideDuration() {
    // Same form as the window duration, using the slide interval: "10" with interval 2 gives "10 *
    // 2".
    String slideDuration = (isStreamingMode() && slideInterval != null) ? getParentScript().getStreamingBatchDuration() + " * " +
                                                                          slideInterval.toString() :
                           null;
   
    return slideDuration;
  }

  // The map is created once and reused, so keys from earlier calls stay unless overwritten;
  // CACHE_LEVEL, once set, remains even after caching is turned off. Flex fields go in first, so
  // built-in keys below replace any flex field of the same name. The parent script and its output
  // schema must exist.
  protected Map<String, Object> getPlaceholderMap() throws GenerationException {
    if (placeholderMap == null) {
        placeholderMap = new LinkedHashMap<String, Object>();
    }
    
    placeholderMap.putAll(flexFields);
    
    placeholderMap.put("CMD", this);

    placeholderMap.put("STREAMING_MODE", isStreamingMode());

    // Explicit aliases win; otherwise the input schema names of the parent script are used, and
    // SRC_ALIAS is null when there are none.
    if (getSourceAliases() != null) {
      placeholderMap.put("SRC_ALIASES", getSourceAliases());
      placeholderMap.put("SRC_ALIAS", getSourceAlias());
    } else {
      List<String> inputSchemaNames = new ArrayList<String>();
      for (SparkSchema inputSchema : getParentScript().getInputSchemas()) {
        inputSchemaNames.add(inputSchema.getName());
      }
      placeholderMap.put("SRC_ALIASES", inputSchemaNames);
      placeholderMap.put("SRC_ALIAS", ((inputSchemaNames.size() == 0) ? null : inputSchemaNames.get(0)));
    }

    if (getTargetAlias() != null) {
      placeholderMap.put("TGT_ALIAS", getTargetAlias());
    } else {
      // Without a target alias, the target is named after the parent script's output schema.
      placeholderMap.put("TGT_ALIAS", getParentScript().getOutputSchema().getName());
    }
      
    placeholderMap.put("RDD_SHAPE", getParentScript().getOutputSchema().getRddShape());


    //handle the input RDDShape (e.g Filter or Split )
    SparkSchema outputSchema = getParentScript().getOutputSchema();
    List<String> srcRDDShape = new ArrayList<String>();
    // One shape for each input of the script that owns the output schema, in input order.
    for (SparkSchema schema : outputSchema.getOwnerScript().getInputSchemas()) {
      srcRDDShape.add(schema.getRddShape());
    }
    placeholderMap.put("SRC_RDD_SHAPE", srcRDDShape);

    placeholderMap.put("WINDOW_DURATION", getStreamWindowDuration());
    placeholderMap.put("SLIDE_DURATION", getStreamSlideDuration());
    placeholderMap.put("SPARK_STREAMING_DEBUG", SparkUtils.isDebugMode());
    placeholderMap.put("CHECKPOINTING", getParentScript().isCheckpointEnabled());
    placeholderMap.put("INDEX_IN_SCRIPT", getCommandIndex());

    // Dataframe
    if (isStreamingMode()) {
      // Streaming always turns dataframes off, whatever the script's setting.
      placeholderMap.put("USE_DATAFRAMES", false);
    } else {
      placeholderMap.put("USE_DATAFRAMES", getParentScript().useDataFrames());
    }

    placeholderMap.put("CUSTOM_IMPORTS", getParentScript().customImports());
    placeholderMap.put("USE_SQL_EXPRESSIONS", useSQLExpressions());

    // Repartitioning code
    Boolean repartition = false;
    Boolean cacheData = false;
    // If reading Repartition fails, Cache is not read either, so both stay false. Boolean.valueOf
    // is true only for a case-insensitive "true".
    try{
        repartition = Boolean.valueOf(getOptionValue("Repartition"));
        cacheData = Boolean.valueOf(getOptionValue("Cache"));
        }
    catch(Exception e){}
    if (isStreamingMode()) {
      // Streaming forces repartitioning off even when the option is true.
      repartition = false;  //partitioning in streaming is not applicable this way
    }
    placeholderMap.put("REPARTITION", repartition);

    // Cache
    placeholderMap.put("CACHE_DATA", cacheData);
    if (cacheData) {
      // Unlike the reads above, a failure here is not caught and aborts placeholder building.
      placeholderMap.put("CACHE_LEVEL", getOptionValue("Storage Level"));
    }

    if (repartition) {
      // Example: option "T.A,T.B" gives the parsed expression text for PARTITION_KEY_FUNC and, for
      // dataframes, the list ["T_A","T_B"]. The list is filled only when the parsed text is not
      // blank. Splitting on commas keeps surrounding spaces, so "A, B" yields "A" and " B".
      String keyColumnRefs = this.parseKMOptionToMapExpression("Partition Keys");
      String keyColumnRefsDF = this.parseKMOptionToMapExpressionDF("Partition Keys");
      List<String> keyColumnRefListsDF = new ArrayList<String>();
      if (StringUtils.isNotBlank(keyColumnRefs)) {
        for (String s : keyColumnRefsDF.split(",")) {
          keyColumnRefListsDF.add(s);
        }
      }

      // Multi-column means the parsed key text has more than one comma-separated part; in that
      // case non-dataframe generation requires a partition function.
      boolean isMultiColumnKey = StringUtils.isNotBlank(keyColumnRefs) && (keyColumnRefs.split(",").length > 1);
      String partitionFunc = getOptionValue("Partition Function");
      if (isMultiColumnKey && StringUtils.isBlank(partitionFunc) && !getParentScript().useDataFrames()) {
        throw new GenerationException("Must provide Partitioning Function if key contains multiple columns");
      }

      placeholderMap.put("PARTITION_KEY_FUNC", keyColumnRefs);
      placeholderMap.put("PARTITION_KEY_FUNC_DF", keyColumnRefListsDF);
      placeholderMap.put("IS_MULTI_COLUMN_KEY", isMultiColumnKey);
      placeholderMap.put("REPARTITION_FUNC", partitionFunc);

      // Sort Partitions
      Boolean sortPartitions = Boolean.valueOf(getOptionValue("Sort Partitions"));
      placeholderMap.put("SORT_PARTITIONS", sortPartitions);
      
      if (sortPartitions) {
          placeholderMap.put("PARTITION_SORT_TYPE", getOptionValue("Partition Sort Order"));
      }
      
    }

    Integer levelOfParallelism = 0;
    try{      
        // A blank or non-numeric option leaves the level at 0.
        levelOfParallelism = Integer.parseInt(getOptionValue("Level of Parallelism"));
    }
    catch(Exception e){}
    placeholderMap.put("LEVEL_PARALLELISM", levelOfParallelism);
    
    return placeholderMap;
  }

  @Override
  public Map<String, Object> getTemplateSubstitutionMap()
  {
    // The overridden signature cannot throw checked exceptions, so failures come out as
    // RuntimeException.
    try {
	    return getPlaceholderMap(); 
	}
    catch(Exception ex)
    {
    	throw new RuntimeException(ex);
    }
				
  }
  

  @Override
  @SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkCommand.getText")
  // gets the command text based on the substitution context
  public String getText() throws GenerationException {
    // The template is chosen from the current placeholders, then parsed against a freshly rebuilt
    // map. The cast holds because LinkedHashMap extends HashMap.
    String template = getSelectedTemplate(getTemplateUtils(), getPlaceholderMap());
    try {
      
      return TemplateParser.mainCodeParser(getTemplateUtils(), (HashMap<String, Object>)getPlaceholderMap(), template);
        
    } catch (Exception e) {
      throw new GenerationException("SparkPython.CodeGenerationError", e, getClass().getName());
    }
  }


  public String getExprText(MapConnectorPoint scopingInputPoint, MapExpression expr,
    boolean referenceOutputFields) throws GenerationException {
    // A null expression gives "". With no parent script, the raw expression text is returned
    // unconverted; otherwise the script does the conversion.
    if (expr == null) {
      return "";
    }
    if (getParentScript() == null) {
      return expr.getText();
    }
    return getParentScript().getExprText(scopingInputPoint, expr, referenceOutputFields);
  }

  @SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkCommand.getExprText")
  public String getExprText(MapConnectorPoint scopingInputPoint, MapExpression expr)
    throws GenerationException {
  	// Two-argument form used by templates; it renders against input fields, not output fields.
  	return getExprText(scopingInputPoint, expr, false);
  }




  public String getExprTextDF(MapConnectorPoint scopingInputPoint, MapExpression expr,
    boolean referenceOutputFields, boolean qualified) throws GenerationException {
    // An empty qualifier is passed through to the script.
    return getExprTextDF(scopingInputPoint, expr, referenceOutputFields, qualified, "");
  }



  public String getExprTextDF(MapConnectorPoint scopingInputPoint, MapExpression expr,
    boolean referenceOutputFields, boolean qualified, String qualifier) throws GenerationException {
    // Same null and no-parent fallbacks as getExprText, but converted by the script's dataframe
    // variant.
    if (expr == null) {
      return "";
    }
    if (getParentScript() == null) {
      return expr.getText();
    }
    return getParentScript().getExprTextDF(scopingInputPoint, expr, referenceOutputFields, qualified, qualifier);
  }



  @SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkCommand.getExprTextDF")
  public String getExprTextDF(MapConnectorPoint scopingInputPoint, MapExpression expr)
    throws GenerationException {
  	// Template form: it references input fields and leaves them unqualified.
  	return getExprTextDF(scopingInputPoint, expr, false, false);
  }




  @SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkCommand.convertExprs")
  public List<String> convertExprs(MapConnectorPoint scopingInputPoint, List<MapExpression> exprs,
    boolean referenceOutputFields)
    throws GenerationException {

    // Null or empty input returns null rather than an empty list; otherwise one converted string
    // for each expression, in order.
    List<String> result = null;
    if (exprs != null && exprs.size() > 0) {
      result = new ArrayList<String>();
      for (MapExpression expr : exprs) {

        result.add(this.getExprText(scopingInputPoint, expr, referenceOutputFields));
      }
    }
    return result;
  }



  @SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkCommand.convertExprsDF")
  public List<String> convertExprsDF(MapConnectorPoint scopingInputPoint, List<MapExpression> exprs,
    boolean referenceOutputFields, boolean qualified) throws GenerationException {

    // Same null-for-empty rule as convertExprs, converting each expression with the dataframe
    // variant.
    List<String> result = null;
    if (exprs != null && exprs.size() > 0) {
      result = new ArrayList<String>();
      for (MapExpression expr : exprs) {

        result.add(this.getExprTextDF(scopingInputPoint, expr, referenceOutputFields, qualified));
      }
    }
    return result;
  }





  /*use this instead of calling getText() directly for joiner KM's that can generate
  different code when the join can be performed using the 'join by' versus 'join on' clause.

  If the cross-references in 'expr' represent a series of positional matches (with an equality
  condition) against the ordered list 'inputCPs', then the positional match keys are returned in
  a list of lists ==> [ [pair1_refkey1, pair1_refkey2, ...], [pair2_refkey1, pair2_refkey2,...] ...]

  Otherwise, returns null
  */
  public List<List<MapExpression>> convertToJoinByExprs(List<MapConnectorPoint> inputCPs,
    MapExpression expr) {
    /*The grammer for the join condition can have the following rules:

   <join_expr> = (<cond_expr>)
               | <join_expr> or <join_expr>
               | <join_expr> and <join_expr>
               | <join_expr> xor <join_expr>

   <cond_expr> = <xref key> <relational_op> <xref_key>
               | <cond_expr> <logical_op> <cond_expr>

   In an equality condition mis-matched columns (not pair-wise matched) could include expressions.

    Transformations allowed:
    - rearrange terms in equalities
    - permuting order of equality operands for a positional match

    So, if all you do is build of a List<List<MapExpression>> where each nested list contains all the equal refkeys
    (from distinct pipes) for each equality within the expr text, you basically run into the following cases:

    1. Terms w/ mixed refkeys from the same pipe (leading to more than 2 equal terms)
        Cannot be worked around.
    2. Splitting of the join condition into multiple condition terms joined with 'and'.
        'join by' clause can be generated only if this results in proper positional equalities.
    3. Rearrangement of terms
        Equalities can exist anywhere up the tree (sub-tree with relational operator) and coherence
        of terms within equalities is also needed. Solved by converting expr text into a tree.
        See below for conversion method (and limitations).
     */
    List<List<MapExpression>> result = null;

    // Each refkey maps to one shared set of all keys equated with it, directly or through other
    // equalities; the second map records each key's scoping input point.
    Map<String, Set<String>> refkeyToEqualSetMap = new HashMap<String, Set<String>>();
    Map<String, MapConnectorPoint> refkeyToInputCPMap = new HashMap<String, MapConnectorPoint>();
    // Any exception, whether from a parse error or a leaf that is not a two-key equality, discards
    // the sets so that null is returned.
    try {
      this.convertToJoinByExprsForParsedText(expr.getParsedText(), expr, refkeyToEqualSetMap,
        refkeyToInputCPMap);
    } catch (Exception e) {
      /*TODO: log the exception, or rather filter by reason for throwing this e
        that can be for a variety of reasons, but not an indication of real errors:
        - invalid expressions (null source attribute cases - lookup lhs?)
        - expression parsing errors - e.g. 'CASE WHEN' type of expressions
        - join writers to lookup with complex conditions - text may be parseable as attribute expression
        - not positional match case
       */
      refkeyToEqualSetMap = null;
    }

    if (refkeyToEqualSetMap != null) {
      // Position of each input point in inputCPs, which sets the order within each group.
      Map<MapConnectorPoint, Integer> inputCPToIdxMap = new HashMap<MapConnectorPoint, Integer>();
      for (int i = 0; i < inputCPs.size(); i++) {
        inputCPToIdxMap.put(inputCPs.get(i), i);
      }

      Map<String, Integer> refkeyToInputCPIdxMap = new HashMap<String, Integer>();
      for (String refkey : refkeyToInputCPMap.keySet()) {
        MapConnectorPoint inputCP = refkeyToInputCPMap.get(refkey);
        // A key scoped to a point not in inputCPs makes the whole result null.
        if (!inputCPToIdxMap.containsKey(inputCP)) {
          //disconnected input pipe and/or obsolete references - bail out
          return null;
        }
        refkeyToInputCPIdxMap.put(refkey, inputCPToIdxMap.get(inputCP));
      }

      List<List<String>> intermediateResult = new ArrayList<List<String>>();
      // Keys in the same group share one set object, so collecting the values into a set leaves
      // one entry per group. The group order in the result follows hash iteration, not the
      // condition text.
      Set<Set<String>> equalSets = new HashSet<Set<String>>();
      equalSets.addAll(refkeyToEqualSetMap.values());

      // Insertion sort by input position. Example: k1 on input 1 goes in first; k0 on input 0
      // stops at slot 0 because 1 >= 0, giving [k0, k1]. Meeting two keys on the same input
      // returns null.
      for (Set<String> equalSet : equalSets) {
        List<String> orderedRefkeys = new ArrayList<String>();
        for (String refkey : equalSet) {
          int idx = 0;
          for (; idx < orderedRefkeys.size(); idx++) {
            int refkeyInputIdxSeen = refkeyToInputCPIdxMap.get(orderedRefkeys.get(idx));
            int refkeyInputIdxNext = refkeyToInputCPIdxMap.get(refkey);
            if (refkeyInputIdxSeen == refkeyInputIdxNext) {
              // 2 refkeys from the same pipe are equal - no positional match possible
              return null;
            }
            if (refkeyInputIdxSeen >= refkeyInputIdxNext) {
              break;
            }
          }
          orderedRefkeys.add(idx, refkey);
        }
        intermediateResult.add(orderedRefkeys);
      }

      result = new ArrayList<List<MapExpression>>();
      for (List<String> equalRefkeyList : intermediateResult) {
        List<MapExpression> equalExprList = new ArrayList<MapExpression>();
        for (String refkey : equalRefkeyList) {
          try {
            // Each refkey becomes a new MapExpression on the same owning property, built from the
            // reference text.
            MapExpressionXRef xref = expr.getCrossReference(refkey);
            MapExpression convertedExpr = new MapExpression(expr.getOwningProperty(), xref.getRefText());
            equalExprList.add(convertedExpr);
          } catch (Exception e) {
            return null; //not able to parse and convert cross reference text to expression
          }
        }
        result.add(equalExprList);
      }
    }
    return result;
  }

  private void convertToJoinByExprsForParsedText(String parsedText, MapExpression expr,
    Map<String, Set<String>> refkeyToEqualSetMap, Map<String, MapConnectorPoint> refkeyToInputCPMap) throws
    AdapterException, MappingException {
    // Parses the text into a SQL tree and walks it, filling both maps.
    SQLExpressionNode topNode = SQLExpressionParserManager.parsePlus(parsedText);
    this.convertToJoinByExprsForTopNode(topNode, expr, refkeyToEqualSetMap, refkeyToInputCPMap);
  }

  // A leaf wrapped in parentheses is re-parsed from its inner text. Any other leaf must be a
  // single "=" or "==" joining exactly two references from different input points, or an
  // ExpressionParseException is thrown. Non-leaf nodes just visit each child, so every leaf of the
  // condition must pass.
  private void convertToJoinByExprsForTopNode(SQLExpressionNode topNode, MapExpression expr,
    Map<String, Set<String>> refkeyToEqualSetMap, Map<String, MapConnectorPoint> refkeyToInputCPMap) throws
    AdapterException, MappingException {

    if (topNode.getChildNodes() == null || topNode.getChildNodes().size() == 0) {
      String parsedText = topNode.getText().trim();

      if (parsedText.startsWith("(") && parsedText.endsWith(")")) {
        String payload = parsedText.substring(1, parsedText.length() - 1);
        this.convertToJoinByExprsForParsedText(payload, expr, refkeyToEqualSetMap, refkeyToInputCPMap);
        return;
      }

      if (topNode.getRelationalOps().size() == 1) {
        String relationalOp = topNode.getRelationalOps().get(0);
        String relationalOpTrimmed = relationalOp.trim();
        if ((relationalOpTrimmed.equals("=") || relationalOpTrimmed.equals("==")) &&
            topNode.getXRefKeys().size() == 2) {
          String r0 = topNode.getXRefKeys().get(0);
          String r1 = topNode.getXRefKeys().get(1);

          // Requires the leaf to hold nothing but the two references around the operator, in
          // either order. "@{K1}=@{K2}" passes, while "@{K1}=@{K2}+1" does not. The untrimmed
          // operator is used, so its spacing must match too.
          if (parsedText.equals("@{" + r0 + "}" + relationalOp + "@{" + r1 + "}") ||
              parsedText.equals("@{" + r1 + "}" + relationalOp + "@{" + r0 + "}")) {

            MapExpressionXRef xref0 = expr.getCrossReference(r0);
            MapExpressionXRef xref1 = expr.getCrossReference(r1);
            MapConnectorPoint inputCP0 = xref0.getScopingInputPoint();
            MapConnectorPoint inputCP1 = xref1.getScopingInputPoint();

            // References scoped to the same input point fall through to the exception.
            if (inputCP0 != inputCP1) {

              Set<String> equalSet0 = refkeyToEqualSetMap.get(r0);
              Set<String> equalSet1 = refkeyToEqualSetMap.get(r1);

              // Union of groups. Both keys new start a shared set. One known key adds the other
              // key to its set. Both known moves every key of the second set into the first, which
              // is a no-op when they already share a set.
              if (equalSet0 == null && equalSet1 == null) {
                equalSet0 = new HashSet<String>();
                equalSet0.add(r0);
                equalSet0.add(r1);
                refkeyToEqualSetMap.put(r0, equalSet0);
                refkeyToEqualSetMap.put(r1, equalSet0);
              } else {
                if (equalSet0 == null && equalSet1 != null) {
                  equalSet1.add(r0);
                  refkeyToEqualSetMap.put(r0, equalSet1);
                } else {
                  if (equalSet0 != null && equalSet1 == null) {
                    equalSet0.add(r1);
                    refkeyToEqualSetMap.put(r1, equalSet0);
                  } else {
                    equalSet0.addAll(equalSet1);
                    for (String rk : equalSet1) {
                      refkeyToEqualSetMap.put(rk, equalSet0);
                    }
                  }
                }
              }
              // Kept so convertToJoinByExprs can check every key's input point against inputCPs.
              refkeyToInputCPMap.put(r0, inputCP0);
              refkeyToInputCPMap.put(r1, inputCP1);
              return;
            }
          }
        }
      }
      throw new ExpressionParseException("Not positional match condition.");
    }

    for (SQLExpressionNode childNode : topNode.getChildNodes()) {
      this.convertToJoinByExprsForTopNode(childNode, expr, refkeyToEqualSetMap, refkeyToInputCPMap);
    }
  }

  @SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkCommand.getStrctType")
  public String getStrctType(String builtinType) {

    // Maps a type name to PySpark type-constructor text, matching case exactly. Unlisted names get
    // their first letter capitalised and "Type()" appended: "boolean" becomes "BooleanType()",
    // "double" becomes "DoubleType()". A null name throws in the switch, and an empty one throws
    // in substring.
    String structType = "";
	  switch(builtinType){
	     case "bytes" : 	structType = "BinaryType()";
							 			break;
	     case "bigint" :
	     case "Bigint" : 	structType = "LongType()";
									break;
				case "unicode":  
				case "str": 			structType = "StringType()";
									break;
				case "number":		structType = "FloatType()";
									break;
				case "int":  
				case "Int": 			structType = "IntegerType()";
									break;
				case "fixed":			structType = "BinaryType()";
									break;
				case "date" : 		structType = "DateType()";
									break;
				case "Numeric" : 			structType = "DecimalType()";
									break;
				case "Date" : 		structType = "DateType()";
									break;
				default: 		  		structType = builtinType.substring(0, 1).toUpperCase() + builtinType.substring(1) + "Type()";
									break;
		}
    
		return structType;
	 
	}

	String parseDataFormat(String dataFormat){
		// Parses the JSON text with Jackson and renders it through processSchema; parse errors are
		// printed, not thrown.
		ObjectMapper mapper = new ObjectMapper();   
		JsonNode rootNode = null;
		try {
			rootNode = mapper.readTree(dataFormat);
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}


	    String complexField = processSchema(rootNode);
	    

	    
	    return complexField;

		
	}
	 // Renders a JSON type schema as PySpark type text. "array" becomes ArrayType of its items,
	 // "map" becomes MapType with string keys, "record" or "object" becomes StructType over its
	 // fields. Example: a record with fields id:"int" and tags:{"type":"array","items":"str"}
	 // gives "StructType([StructField('id',IntegerType(), True)
	 // ,StructField('tags',ArrayType(StringType()), True) ])".
	 String processSchema(JsonNode node){
		String complexField;
		
		JsonNode typeNode = node.path("type");
		String typeNodeText = typeNode.getTextValue();
		
		// A type that is itself an object, such as {"type":{"type":"map",...}}, is rendered by
		// recursing into that object.
		if(typeNode.isContainerNode()){
			complexField = processSchema(typeNode);
		}
		else if (typeNodeText != null && typeNodeText.equalsIgnoreCase("array")){
			
			  JsonNode itemNode = node.path("items");
			  complexField = "ArrayType(" + processSchema(itemNode)+  ")";

		}
		else if (typeNodeText != null && typeNodeText.equalsIgnoreCase("map")){
			
			  JsonNode itemNode = node.path("values");
			  // Keys are always rendered as StringType(); only the "values" schema varies.
			  complexField = "MapType(StringType()," + processSchema(itemNode)+  ")";

		}
		else if (typeNodeText != null && (typeNodeText.equalsIgnoreCase("record") || typeNodeText.equalsIgnoreCase("object"))){
			StringBuffer cf = new StringBuffer();
	    	  cf.append("StructType([");
	      	JsonNode fieldsNode = node.path("fields");
	      	Iterator<JsonNode> fields = fieldsNode.getElements();
	      	
	      	while(fields.hasNext()){
	       		 JsonNode fieldNode = fields.next();
	       		 String fieldName = fieldNode.path("name").getTextValue();
	       		 JsonNode fieldTypeNode = fieldNode.path("type");
	       		 boolean isContainerNode = fieldTypeNode.isContainerNode();
	       		 String type = null;
	       		 
	    		  if(isContainerNode){    			   
	    			  // Every field is nullable (True), and each entry ends with " ," so the last
	    			  // comma can be removed below.
	    			  cf.append("StructField('" + fieldName + "'," + processSchema(fieldTypeNode) + ", True) ,");
	    		  }
	    		  else{
	    			  type = fieldTypeNode.getTextValue();   
	    			  cf.append("StructField('" + fieldName + "'," + getStrctType(type) + ", True) ,");

	    		  }
	      		  
	      	
	      		 
	      	} 
	      	// Drops the trailing comma left by the last field before the list is closed.
	      	cf.deleteCharAt(cf.length() - 1);
	      	cf.append("])");
			complexField = cf.toString();
		}
		else{
			if(typeNodeText != null &&(typeNodeText.equalsIgnoreCase("string")
					|| typeNodeText.equalsIgnoreCase("fixed") || typeNodeText.equalsIgnoreCase("integer") ||
					typeNodeText.equalsIgnoreCase("double")||	typeNodeText.equalsIgnoreCase("float")||
					typeNodeText.equalsIgnoreCase("long")	||	typeNodeText.equalsIgnoreCase("number"))){
			
			 
			  // These names pass through unconverted: {"type":"long"} yields "long", not a PySpark
			  // constructor.
			  complexField = typeNodeText;   
		  }
		else{
			// Covers bare type strings such as an items value "str": a text node has no "type"
			// child, so its own text is mapped, giving "StringType()".
			complexField = getStrctType(node.getValueAsText());
			}
		}
		return complexField;
		
	}
	
	
  @SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkCommand.getSparkContextType")
  public String getSparkContextType() {
    // Fixed class name that templates insert for the context type.
    return "SparkContext";
  }

  @SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkCommand.getSparkContextName")
  public String getSparkContextName() {
    // Fixed variable name that templates use for the context.
    return "sc";
  }

  @Override
  @SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkCommand.toString")
  public String toString() {
    // Appends the node's logical component name when a node is set; if reading that name fails,
    // only the class name is returned.
    try {
      return getClass().getCanonicalName() +
             (getPhysicalNode() != null ? (" for " + getPhysicalNode().getLogicalComponentName()) : "");

    } catch (MapComponentException e) {
      return getClass().getCanonicalName();
    }
  }

  public void setCommandIndex(int idx) {
    // Negative indexes are clamped, so -3 is stored as 0.
    index = (idx >=0 ? idx : 0);
  }

  @SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkCommand.getCommandIndex")
  public int getCommandIndex() {
    return index;
  }
}
