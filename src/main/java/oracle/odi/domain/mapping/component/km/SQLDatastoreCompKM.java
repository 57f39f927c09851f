/*
 * Generates SQL syntax trees for a datastore component in a mapping, either as a source SELECT or
 * as an INSERT, UPDATE or MERGE target. setBinding must run first: it copies the node, component
 * and context from a Groovy binding and derives the table name, qualifier, partition data and a
 * unique alias that every producer method reads. getASTProcessorMethodName picks which annotated
 * producer method to run from the processing type, the knowledge module's name and
 * multi-connection support, and the node's integration type. Target producers take the upstream
 * SqlQuery, narrow or clone it into a subquery, and pair its select items with target columns, key
 * match expressions and insert or update source expressions before calling init on the statement.
 * Every target producer ends by copying the node's TARGET option values onto the statement as
 * properties.
 */
package oracle.odi.domain.mapping.component.km;

import groovy.lang.Binding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.project.IKnowledgeModule;
import oracle.odi.domain.adapter.project.IOptionValue;
import oracle.odi.domain.adapter.relational.IColumn;
import oracle.odi.domain.adapter.relational.ISequence;
import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.MapReference;
import oracle.odi.domain.mapping.component.DataStorageDelegate;
import oracle.odi.domain.mapping.component.DatastoreComponent;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.exception.RMUnconnectedInputException;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.generator.GeneratorContext;
import oracle.odi.domain.mapping.generator.GroovyComponentGeneratorDelegateBase;
import oracle.odi.domain.mapping.generator.KMGeneratorDelegateRegistry;
import oracle.odi.domain.mapping.physical.MapPhysicalColumn;
import oracle.odi.domain.mapping.physical.MapPhysicalExpression;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.domain.odireference.OdiDataSetRef;
import oracle.odi.domain.odireference.OdiRef;
import oracle.odi.domain.project.ComponentKM;
import oracle.odi.mapping.generation.AbstractSyntaxTree;
import oracle.odi.mapping.generation.ArrayExpression;
import oracle.odi.mapping.generation.Column;
import oracle.odi.mapping.generation.Expression;
import oracle.odi.mapping.generation.FromClause;
import oracle.odi.mapping.generation.GenerationException;
import oracle.odi.mapping.generation.ISelectItem;
import oracle.odi.mapping.generation.NullTarget;
import oracle.odi.mapping.generation.SetQuery;
import oracle.odi.mapping.generation.SqlInsertStatement;
import oracle.odi.mapping.generation.SqlMergeStatement;
import oracle.odi.mapping.generation.SqlQuery;
import oracle.odi.mapping.generation.SqlUpdateStatement;
import oracle.odi.mapping.generation.StringExpression;
import oracle.odi.mapping.generation.Table;
import oracle.odi.mapping.generation.TableReference;
import oracle.odi.mapping.generation.TemplateUtils;

/**
 * The registry annotation ties this delegate to DATASTORE components; the producer methods below
 * are reached by the method name that getASTProcessorMethodName returns.
 */
@KMGeneratorDelegateRegistry.GeneratorDelegateClass( componentType="DATASTORE", descriptionKey="GeneratorDelegateClass.SQLDatastoreCompKM" )
public class SQLDatastoreCompKM extends GroovyComponentGeneratorDelegateBase
{
  // Instance variables
  protected DataStorageDelegate component;
  /**
   * The fields from here to subtype are copied from the Groovy binding in setBinding; each one
   * stays null when its variable is absent from the binding.
   */
  protected MapConnectorPoint connector;
  protected MapPhysicalNode physicalNode;
  protected List<AbstractSyntaxTree> upstreamASTList;
  protected GeneratorContext generatorContext;
  protected ComponentKM componentKM;
  protected String subtype;

  /**
   * The fields from here to tableAlias are derived once in setBinding; every producer method reads
   * them, so a producer called before setBinding would find them null.
   */
  protected String tableName;
  protected IMapComponent tableCmp;
  protected String tableQualifier;
  protected String tableContextCode;
  /**
   * Index 0 holds the partition name and index 1 the partition type, as setPartitionInfo reads
   * them; producers apply partitioning only when index 0 is non-null and non-empty.
   */
  protected String[] partitionInfo;
  /**
   * Unique alias for this node, used as the FROM alias in SELECT and as the prefix of the
   * target-side key expressions in UPDATE and MERGE.
   */
  protected String tableAlias;

  protected List<IColumn> colList;
  protected List<ISelectItem> selectExprList;
  protected List<IColumn> tgtColList;
  protected SqlQuery tgtSelectQuery;

  /**
   * The binding last passed to setBinding, kept so variables are read from the same binding whose
   * variable map was checked.
   */
  private Binding mBinding = null;

  // Main method for getting component initialized
  @Override
  public void setBinding(Binding binding)
  {
    mBinding = binding;
    // Each variable is checked with containsKey first, because Groovy's Binding.getVariable throws
    // MissingPropertyException for a name that is not bound.
    Map variables = binding.getVariables();
    if( variables.containsKey( "component" ) )
    {
      component = (DataStorageDelegate) mBinding.getVariable( "component" );
    }
    if( variables.containsKey( "connector" ) )
    {
      connector = (MapConnectorPoint) mBinding.getVariable( "connector" );
    }
    if( variables.containsKey( "physicalNode" ) )
    {
      physicalNode = (MapPhysicalNode) mBinding.getVariable( "physicalNode" );
    }
    if( variables.containsKey( "upstreamASTList" ) )
    {
      // Unchecked cast; the list elements are not verified here, so a wrongly typed entry fails
      // only when it is used.
      upstreamASTList = (List<AbstractSyntaxTree>) mBinding.getVariable( "upstreamASTList" );
    }
    if( variables.containsKey( "generatorContext" ) )
    {
      generatorContext = (GeneratorContext) mBinding.getVariable( "generatorContext" );
    }
    if( variables.containsKey( "componentKM" ) )
    {
      componentKM = (ComponentKM) mBinding.getVariable( "componentKM" );
    }
    if( variables.containsKey( "subtype" ) )
    {
      subtype = (String) mBinding.getVariable( "subtype" );
    }

    // Checked exceptions from the node, component and context calls are wrapped in
    // RuntimeException because this overriding setBinding declares none; a missing physicalNode,
    // component or generatorContext also fails here with a NullPointerException that gets wrapped.
    try {
      // Table name
      tableName = physicalNode.getBoundObjectName();
  
      // Qualified Name
      tableCmp = physicalNode.getLogicalComponent();
      // The logical location is looked up twice; when it is null the qualifier stays null and the
      // Table is built without one.
      tableQualifier = physicalNode.getLogicalLocation( true ) == null ? null : physicalNode.getLogicalLocation( true ).getName();
      tableContextCode = physicalNode.getCurrentContextCode();
      partitionInfo = component.getPartitionInfo();
      // The alias is generated once per binding, so SELECT, UPDATE and MERGE all use the same
      // alias for this node.
      tableAlias = generatorContext.generateUniqueAlias( physicalNode );
    }
    catch ( Exception ex )
    {
      throw new RuntimeException( ex );
    }
  }

  /**
   * Builds one Column per attribute of the component, in the order getAttributes returns them,
   * whether or not the attribute is connected.
   */
  public List<Column> getColList(Table tgtTab) throws AdapterException,MappingException  { 
    List<Column> result = new ArrayList<Column>();
    List<MapAttribute> attrs = component.getAttributes();
    for (MapAttribute attr : attrs) {
      result.add(Column.getColumn(tgtTab,  attr));
    }
    return result;
  }

  /**
   * Each select item's text is the attribute's SQL access name prefixed with the alias from
   * getFullTableAlias, and the attribute is passed as both mapping objects of the
   * StringExpression.
   */
  public List<ISelectItem> getSelectExprList(Table tgtTab) throws MappingException,AdapterException  { 
    List<ISelectItem> result = new ArrayList<ISelectItem>();
    List<MapAttribute> attrs = component.getAttributes();
    String fullTableAlias = getFullTableAlias();
    for (MapAttribute attr : attrs) {
      result.add(new StringExpression(attr.getSQLAccessName(fullTableAlias), attr, attr));
    }
    return result;
  }

  /**
   * Same as getSelectExprList but limited to connected attributes; SELECT uses this so only
   * attributes that feed something downstream appear in the source query.
   */
  public List<ISelectItem> getConnectedSelectExprList(Table tgtTab) throws MappingException,AdapterException  { 
    List<ISelectItem> result = new ArrayList<ISelectItem>();
    List<MapAttribute> attrs = component.getConnectedAttributes();
    String fullTableAlias = getFullTableAlias();
    for (MapAttribute attr : attrs) {
      result.add(new StringExpression(attr.getSQLAccessName(fullTableAlias), attr, attr));
    }
    return result;
  }
  /**
   * Several target expressions can share one owning attribute; the processed set keeps only the
   * first, so expressions owned by A, A, B give the columns A, B in that sorted order.
   */
  public List<Column> getTgtColList(Table tgtTab) throws AdapterException,MappingException  { 
    List<Column> result = new ArrayList<Column>();
    List<MapPhysicalExpression> exprs = physicalNode.getSortedTargetPhysicalExpressions();
    Set<MapAttribute> processed = new HashSet<MapAttribute>();
    for (MapPhysicalExpression expr : exprs) {
        MapAttribute attr = (MapAttribute) expr.getRefLogicalExpression().getOwner();
        if (processed.contains(attr)) {
            continue;
        }
        processed.add(attr);
      result.add(Column.getColumn(tgtTab,  attr));
    }
    return result;
  }

  /**
   * Builds one ArrayExpression per distinct owning attribute against the query narrowed by
   * getTargetQuery, then copies that query into a new SqlQuery whose select list is replaced.
   */
  public SqlQuery getTgtSelectQuery(SqlQuery inputQuery) throws AdapterException,MappingException,GenerationException  { 
    List<ISelectItem> newSelectList = new ArrayList<ISelectItem>();
    List<MapPhysicalExpression> exprs = physicalNode.getSortedTargetPhysicalExpressions();
    Set<MapAttribute> processed = new HashSet<MapAttribute>();
    SqlQuery newQuery = inputQuery.getTargetQuery(exprs);
    for (MapPhysicalExpression expr : exprs) {
        MapAttribute attr = (MapAttribute) expr.getRefLogicalExpression().getOwner();
        if (processed.contains(attr)) {
            continue;
        }
        processed.add(attr);
        ArrayExpression arrayExpr = new ArrayExpression(physicalNode, expr, newQuery);
        newSelectList.add(arrayExpr);
    }
    SqlQuery result = (SqlQuery) createSourceASTObject(physicalNode.getTemplateUtils(), "SELECT");
    result.copyFrom(newQuery);
    result.setSelectList(newSelectList);
    // The alias list is cleared so aliases copied from newQuery are not paired with the replaced
    // select items.
    result.setAliasList(null);
    return result;
  }
    
  /**
   * Fills the caller's selectList and tgtCols in step, one entry each per distinct owning
   * attribute, so position i of one list matches position i of the other.
   */
  private void getSourceAndTargetExpressions(Table tgtTab, SqlQuery inputQuery, List<ISelectItem> selectList, List<Column> tgtCols) throws AdapterException,MappingException,GenerationException  { 
    List<MapPhysicalExpression> exprs = physicalNode.getSortedTargetPhysicalExpressions();
    SqlQuery newQuery = null;
    newQuery =  inputQuery.getTargetQuery(exprs);

    Set<MapAttribute> processed = new HashSet<MapAttribute>();
    for (MapPhysicalExpression expr : exprs) {
        MapAttribute attr = (MapAttribute) expr.getRefLogicalExpression().getOwner();
        if (processed.contains(attr)) {
            continue;
        }
        // The attribute is marked processed before the try, so if its first expression throws
        // RMUnconnectedInputException a later expression owned by the same attribute is not tried.
        processed.add(attr);
        try {
          ArrayExpression arrayExpr = new ArrayExpression(physicalNode, expr, newQuery);
          // Flagging the expression as a target expression and naming its target column lets it be
          // matched to the column added next.
          arrayExpr.setIsTargetExpression(true);
          arrayExpr.setTargetColumnName(attr.getName());
          selectList.add(arrayExpr);
          tgtCols.add(Column.getColumn(tgtTab, attr, arrayExpr));
        }
        catch (RMUnconnectedInputException e) {
            // swallow exception intentionally.  do not add attr to attr list if no expr exists
        }
    }
  }

  /**
   * Copies every option value the node holds for the TARGET group onto the statement, keyed by
   * option name; INSERT, UPDATE, MERGE and MULTI_CONNECT_MERGE all call this last.
   */
  public void initTargetAST(SqlInsertStatement insertStmt) throws AdapterException,MappingException,GenerationException  {
  List<IOptionValue> optValues = physicalNode.getOptionValues("TARGET");
  for( IOptionValue optValue : optValues ) {

    insertStmt.setPropertyValue( optValue.getName(),

    optValue.getOptionValue());

        }}

    /**
     * Requires partitionInfo to have at least two entries; callers invoke it only after checking
     * that the partition name at index 0 is non-empty.
     */
    public void setPartitionInfo(Table table) {
      table.setTableProperty("PARTITION_NAME", partitionInfo[0]);
      table.setTableProperty("PARTITION_TYPE", partitionInfo[1]);
    }

    /**
     * Only the subtype SELECT yields an object, a SqlQuery over a new TemplateUtils built from the
     * given one; any other subtype returns null, which callers would then cast and dereference.
     */
    public AbstractSyntaxTree createSourceASTObject(TemplateUtils templateUtils, String subtype) throws AdapterException {
      AbstractSyntaxTree result = null;
      if (subtype.equals("SELECT")) {
        result = new SqlQuery(new TemplateUtils(templateUtils, null));
      }
      return result; 
    }

    /**
     * INSERT and MERGE statements get getTemplateUtils(true) while UPDATE gets the no-argument
     * getTemplateUtils; an unrecognised subtype returns null.
     */
    public AbstractSyntaxTree createTargetASTObject(String subtype) throws AdapterException,MappingException {
      AbstractSyntaxTree result = null;
      if (subtype.equals("INSERT")) {
        result = new SqlInsertStatement();
        result.setTemplateUtils(physicalNode.getTemplateUtils(true));
      }
      else if (subtype.equals("UPDATE")) {
          result = new SqlUpdateStatement();
          result.setTemplateUtils(physicalNode.getTemplateUtils());
      }
      else if (subtype.equals("MERGE")) {
        result = new SqlMergeStatement();
        result.setTemplateUtils(physicalNode.getTemplateUtils(true));
      }
      return result; 
    }

    /**
     * Returns the alias generated in setBinding; the select list builders and SELECT all go
     * through this method rather than reading tableAlias directly.
     */
    public String getFullTableAlias() throws MappingException,AdapterException {
          return tableAlias;
    }

    // SELECT generation to pass along Journalized Information in the AST

    @AbstractSyntaxTree.ASTProducerMethod( processingType=IKnowledgeModule.ProcessingType.SOURCE, producedASTType=SqlQuery.class, styleKey="ProcessingStyleKey.SQL.SELECT" )
    public AbstractSyntaxTree SELECT( )
    throws MappingException, AdapterException, GenerationException
    {
         // The source query starts empty; the FROM clause, select list, optional journal filter
         // and source location are then added in turn.
         SqlQuery result =  (SqlQuery) createSourceASTObject(physicalNode.getTemplateUtils(), "SELECT");
         MapExpression jrnFilterExpr = null;
         OdiDataSetRef.JRNInfo jrnInfo = null;
         // For a journalized node the query is marked as a journalized source and the journal info
         // is fetched for this node and its execution technology; the filter comes from the
         // journal info's journalized source node, not from this node.
         if (DatastoreComponent.isJournalizedDatastoreNode( physicalNode))
         {
             result.setJournalizedSource(physicalNode);
             jrnInfo = generatorContext.getJRNInfo(physicalNode, physicalNode.getExecutionTechnology());
             // Need to add the journalizing filter
             jrnFilterExpr = DatastoreComponent.getJournalizedFilterExpression( jrnInfo.getJournalizedSourceNode() );
         }
         // The SOURCE_NAME generated access name becomes the custom text of the source Table.
         String customSrcText = OdiRef.getOdiGeneratedAccessName("SOURCE_NAME", physicalNode);
         Table srcTable = new Table(tableName, tableQualifier, customSrcText, physicalNode);
         srcTable.setModelTable(tableCmp);

         // A non-empty partition name adds CREATE_TARG creation text and the name and type
         // properties to the table.
         if (partitionInfo[0] != null && partitionInfo[0].length() >0 ) {
            String creationText = OdiRef.getOdiGeneratedAccessName("CREATE_TARG", physicalNode);
            srcTable.setCreationText(creationText);
            setPartitionInfo(srcTable);
         }
        String tableAliasSeparator = physicalNode.getExecutionTechnology().getTableAliasSeparator();
        String fullTableAlias = getFullTableAlias();

        // When the technology gives no alias separator a single space is used, so the FROM item
        // reads as table, space, alias.
        FromClause from = new FromClause(new TableReference(srcTable),fullTableAlias,tableAliasSeparator==null?" ":tableAliasSeparator);
        List<FromClause> fromList = new ArrayList<FromClause>();
        fromList.add(from);
        result.setFromList(fromList);

        // Only connected attributes are selected, each as alias-prefixed access name.
        result.setSelectList(getConnectedSelectExprList(srcTable));
        // Add any journalizing filters now
        if (jrnFilterExpr != null)
        {
           // addFilter returns the query to keep, so result is reassigned before the virtual
           // columns are appended to its select list.
           result = result.addFilter( new ArrayExpression( physicalNode, jrnFilterExpr, result ), generatorContext.getAliasSet() );

           // Virtual journal columns are added only when a journal filter exists and the journal
           // info reports journalizing; each is prefixed with the alias, so alias T1 and column C1
           // give the text T1.C1.
           if (jrnInfo != null && jrnInfo.hasJrn())
           {
               List<IColumn> virtualColumns = null;
               
               virtualColumns = jrnInfo.getJRNVirtualColumns();

               String jrnTableName = fullTableAlias + ".";
               if (virtualColumns != null)
               {
                   for (IColumn virtCol: virtualColumns)
                       result.getSelectList().add(new StringExpression(jrnTableName+virtCol.getName(),null));
               }
           }
      }
      
      // The source location is the node's logical location looked up with true, the same call used
      // for the table qualifier.
      result.setSourceLocation(physicalNode.getLogicalLocation(true));
       return result;
    }

    @AbstractSyntaxTree.ASTProducerMethod(processingType=IKnowledgeModule.ProcessingType.TARGET, producedASTType=SqlInsertStatement.class, styleKey="ProcessingStyleKey.SQL.INSERT")
    public AbstractSyntaxTree INSERT(SqlQuery input) 
    throws MappingException, AdapterException, GenerationException {
        // Target Table built from the TARG_NAME generated access name; INSERT, UPDATE, MERGE and
        // MULTI_CONNECT_MERGE all start this way.
        String customTgtText = OdiRef.getOdiGeneratedAccessName("TARG_NAME", physicalNode, "D");
	    Table tgtTable = new Table(tableName, tableQualifier, customTgtText, physicalNode);
        tgtTable.setModelTable(tableCmp);
        if (partitionInfo[0] != null && partitionInfo[0].length() >0 ) {
            String creationText = OdiRef.getOdiGeneratedAccessName("CREATE_TARG", physicalNode);
              tgtTable.setCreationText(creationText);
            setPartitionInfo(tgtTable);
        }
        SqlInsertStatement result = (SqlInsertStatement) createTargetASTObject("INSERT");
        List<Column> tgtColList = new ArrayList<Column>();
        List<ISelectItem> selectList = new ArrayList<ISelectItem>();
        // Fills tgtColList and selectList in step, one pair per distinct attribute whose
        // expression could be built.
        getSourceAndTargetExpressions(tgtTable, input , selectList, tgtColList);

        SqlQuery selectQuery = null;
        List<MapPhysicalExpression>  exprs = physicalNode.getSortedTargetPhysicalExpressions();
        // A narrowed query is taken from the input again and copied into a new SqlQuery whose
        // select list is the one paired with the target columns and whose aliases are cleared.
        SqlQuery newQuery = input.getTargetQuery(exprs);
        selectQuery =  (SqlQuery) createSourceASTObject(physicalNode.getTemplateUtils(), "SELECT");
        selectQuery.copyFrom(newQuery);
        selectQuery.setSelectList(selectList);
        selectQuery.setAliasList(null);


        // init receives the target table, the columns and the query whose select items line up
        // with those columns by position.
        result.init(tgtTable, tgtColList, selectQuery);

        initTargetAST(result);

        return result;
     }
    
    /**
     * Builds an UPDATE that reads from the input query as a subquery aliased UPDATE_SUBQUERY and
     * matches it to the target on key attributes.
     */
    @AbstractSyntaxTree.ASTProducerMethod(processingType=IKnowledgeModule.ProcessingType.TARGET, producedASTType=SqlUpdateStatement.class, styleKey="ProcessingStyleKey.SQL.UPDATE")
    public AbstractSyntaxTree UPDATE(SqlQuery inputQuery) 
    throws AdapterException,MappingException,GenerationException {
        String customTgtText = OdiRef.getOdiGeneratedAccessName("TARG_NAME", physicalNode, "D");
        Table tgtTable = new Table(tableName, tableQualifier, customTgtText, physicalNode);
        tgtTable.setModelTable(tableCmp);

        if (partitionInfo[0] != null && partitionInfo[0].length() > 0) {
        	String creationText = OdiRef.getOdiGeneratedAccessName("CREATE_TARG", physicalNode);
            tgtTable.setCreationText(creationText);
        	setPartitionInfo(tgtTable);
        }
        List<Column> tgtColList = new ArrayList<Column>();
        List<ISelectItem> srcTopLevelSelectList = new ArrayList<ISelectItem>();
        List<ISelectItem> newSelectList = new ArrayList<ISelectItem>();
        List<StringExpression> newAliasList = new ArrayList<StringExpression>();
        List<StringExpression> tgtMatchExpressionList = new ArrayList<StringExpression>();
        List<StringExpression> srcMatchExpressionList = new ArrayList<StringExpression>();
        List<MapPhysicalExpression>  tgtPhysicalExprs = physicalNode.getSortedTargetPhysicalExpressions();
        String subQueryAlias = "UPDATE_SUBQUERY";
        // Only active attributes flagged for update or as key are kept; one flagged as both lands
        // in the set list and the match lists. Example: ID key, NAME update, X neither gives
        // subquery items ID and NAME, SET NAME from UPDATE_SUBQUERY.NAME, and a match of ID's
        // alias-prefixed access name to UPDATE_SUBQUERY.ID.
        for(MapPhysicalExpression tgtPhysicalExpr : tgtPhysicalExprs) {
            MapExpression expr = tgtPhysicalExpr.getGeneratedLogicalExpression();
            MapAttribute attr = expr.getOwningAttribute();
            if (attr==null || !attr.isActive() || (!attr.isUpdateIndicator() && !attr.isKeyIndicator()) ) {
                continue;
            }
            if (attr.isUpdateIndicator()) {
                tgtColList.add(Column.getColumn(tgtTable, attr));
                srcTopLevelSelectList.add(new StringExpression(subQueryAlias+ "." + attr.getName(), attr));
            }
            if (attr.isKeyIndicator()) {
                tgtMatchExpressionList.add(new StringExpression(attr.getSQLAccessName(tableAlias), attr, attr));
                srcMatchExpressionList.add(new StringExpression(subQueryAlias+ "." + attr.getName(), attr));
            }
            // Every kept attribute is selected in the subquery under its plain name, which is what
            // the UPDATE_SUBQUERY.name references above point to.
            newSelectList.add(new ArrayExpression(physicalNode, tgtPhysicalExpr, inputQuery));
            newAliasList.add(new StringExpression(attr.getName(), attr));
        }

      // Final Statement
        SqlQuery query = null;
      // With a null input the query stays null and init receives null; otherwise the clone keeps
      // the input's other clauses and gets the new select and alias lists.
      if (inputQuery != null) {
        query = inputQuery.clone();
        query.setSelectList(newSelectList);
        query.setAliasList(newAliasList);
      }



        SqlUpdateStatement result = (SqlUpdateStatement) createTargetASTObject("UPDATE");
        result.init(tgtTable, tgtColList, query, srcTopLevelSelectList, 
        		srcMatchExpressionList, tgtMatchExpressionList, new StringExpression(subQueryAlias, null), new StringExpression(tableAlias, null));
        initTargetAST(result);
        
        return result;
    }

    /**
     * Builds a MERGE whose source is the input query as a subquery aliased MERGE_SUBQUERY, with
     * ON, INSERT and UPDATE parts taken from attribute flags, keeping sequence calls out of that
     * subquery.
     */
    @AbstractSyntaxTree.ASTProducerMethod(processingType = IKnowledgeModule.ProcessingType.TARGET, producedASTType = SqlMergeStatement.class, styleKey = "ProcessingStyleKey.SQL.MERGE")
    public AbstractSyntaxTree MERGE(SqlQuery inputQuery)
            throws AdapterException, MappingException, GenerationException

    {
        String customTgtText = OdiRef.getOdiGeneratedAccessName("TARG_NAME", physicalNode, "D");
        Table tgtTable = new Table(tableName, tableQualifier, customTgtText, physicalNode);
        tgtTable.setModelTable(tableCmp);
        if (partitionInfo[0] != null && partitionInfo[0].length() > 0) {
            String creationText = OdiRef.getOdiGeneratedAccessName("CREATE_TARG", physicalNode);
            tgtTable.setCreationText(creationText);
            setPartitionInfo(tgtTable);
        }
        List<ISelectItem> newSelectList = new ArrayList<ISelectItem>();
        List<ArrayExpression> selectList = new ArrayList<ArrayExpression>();
        List<StringExpression> newAliasList = new ArrayList<StringExpression>();
        List<StringExpression> aliasList = new ArrayList<StringExpression>();
        List<Expression> mergeOnTargetColumnList = new ArrayList<Expression>();
        List<Expression> mergeOnSourceExpressionList = new ArrayList<Expression>();
        List<ArrayExpression> mergeConditionList = new ArrayList<ArrayExpression>();

        List<Column> insertColumnList = new ArrayList<Column>();
        List<Expression> insertSourceExpressionList = new ArrayList<Expression>();

        List<Column> updateColumnList = new ArrayList<Column>();
        List<Column> mergeColumnList = new ArrayList<Column>();

        List<Expression> updateSourceExpressionList = new ArrayList<Expression>();

        List<MapPhysicalExpression> tgtPhysicalExprs = physicalNode.getSortedTargetPhysicalExpressions();
        String subQueryAlias = "MERGE_SUBQUERY";

        // Maps each active attribute name to its position among active attributes; ai counts every
        // active attribute while si counts only attributes that got a select item.
        HashMap<String, Integer> tgtColListOrder = new HashMap<String, Integer>();
        int physicalExprsSize = tgtPhysicalExprs.size();
        // The flag arrays are indexed by select item position si; sizing them by the expression
        // count is enough because si never exceeds it.
        boolean[] insertList = new boolean[physicalExprsSize];
        boolean[] updateList = new boolean[physicalExprsSize];
        boolean[] mergeOnList = new boolean[physicalExprsSize];
        int si = 0, ai = 0;
        for (int ci = 0; ci < physicalExprsSize; ci++) {
            MapPhysicalExpression tgtPhysicalExpr = tgtPhysicalExprs.get(ci);
            MapAttribute attr = tgtPhysicalExpr.getGeneratedLogicalAttribute();
            if (attr != null && attr.isActive()) {
                tgtColListOrder.put(attr.getName(), ai);
                ArrayExpression attrSelectItem = null;
                boolean selectItemAdded = false;
                // Example: K key and insert, V update and insert, Z active with no flags gives
                // select items 0 for K and 1 for V; insert flags at 0 and 1, update at 1, ON at 0;
                // tgtColListOrder is K 0, V 1, Z 2.
                if (attr.isUpdateIndicator() || attr.isInsertIndicator() || attr.isKeyIndicator()) {
                    attrSelectItem = new ArrayExpression(physicalNode, tgtPhysicalExpr, inputQuery);
                    selectList.add(attrSelectItem);
                    aliasList.add(new StringExpression(attr.getSQLAccessName(false, null), attr));
                    selectItemAdded = true;
                }
                // Key attributes are left out of the update list even when flagged for update,
                // since they are used in the ON condition.
                if (attr.isUpdateIndicator() && !attr.isKeyIndicator()) {
                    updateColumnList.add(Column.getColumn(tgtTable, attr));
                    updateList[si] = true;
                }
                if (attr.isInsertIndicator()) {
                    insertColumnList.add(Column.getColumn(tgtTable, attr));
                    insertList[si] = true;
                }
                if (attr.isKeyIndicator()) {
                    mergeOnTargetColumnList.add(new StringExpression(attr.getSQLAccessName(tableAlias), attr, attr));
                    mergeColumnList.add(Column.getColumn(tgtTable, attr));
                    mergeOnList[si] = true;
                }
                if (selectItemAdded)
                    si++;
                ai++;
            }
        }
        int sidx = 0;

        // if sequence is used in updateExpr or insertExpr of SqlMergeStatement,
        // then sequence needs to be added to the inputQuery
        // so that sqlmergestatement mergeSeqStm call works
        // create per updateExpr and insertExpr a newquery
        // update exprs like attrC and attrD can have sequence embedded and
        // the select
        // query needs to query for these sequence so that they can be filled in
        // the merge update/insert sql access.
        for (ArrayExpression selectItem : selectList) {
            List<ISelectItem> childSelectList = new ArrayList<ISelectItem>();
            boolean foundSeq = false;
            foundSeq = hasSeq(selectItem, childSelectList);
            if (!foundSeq) {
                newSelectList.add(selectItem);
                newAliasList.add(aliasList.get(sidx));
            } else {
                // A child already present is neither added nor aliased, so newSelectList and
                // newAliasList stay the same length.
                for (ISelectItem childItem : childSelectList) {
                    if (!newSelectList.contains(childItem)) {
                        newSelectList.add(childItem);
                        StringExpression aliasExp = aliasList.get(sidx);
                        String aliasName = aliasExp.getText();
                        String baseAliasName = aliasName;
                        int aidx = 1;
                        boolean newAliasCreated = false;
                        boolean checkAlias = true;
                        // The list is rescanned after each rename until no alias matches; aidx
                        // keeps rising, so if V and V_1 exist the next child becomes V_2.
                        while (checkAlias) {
                            newAliasCreated = false;
                            for (StringExpression alias : newAliasList) {
                                if (alias.getText().equals(aliasName)) {
                                    aliasName = baseAliasName + "_" + aidx++;
                                    aliasExp = new StringExpression(aliasName, childItem.getMappingObject());
                                    newAliasCreated = true;
                                    break;
                                }
                            }
                            if (!newAliasCreated)
                                checkAlias = false;
                        }
                        newAliasList.add(aliasExp);
                    }
                }
            }
            sidx++;
        }

        SqlQuery query = null;
        if (inputQuery != null) {
            query = inputQuery.clone();
            query.setSelectList(newSelectList);
            query.setAliasList(newAliasList);
        }
        // get the list of selectitem and match the aliasName with the attribute
        // in the guiexpr
        // Now build the SqlMergeStatement.

        newAliasList = query.getAliasList();
        // Index j equals the si used when the flags were set, because selectList grew exactly when
        // si did; the rewritten expression is routed to every part whose flag is set at j.
        for (int j = 0; j<selectList.size(); j++)
        {
            ArrayExpression iexp = selectList.get(j);
            Expression newExp = getNewExpressionForMerge(iexp, newSelectList, subQueryAlias, newAliasList);
            if (insertList[j])
                insertSourceExpressionList.add(newExp);
            if (updateList[j])
                updateSourceExpressionList.add(newExp);
            if (mergeOnList[j])
                mergeOnSourceExpressionList.add(newExp);
        }

        // Final Statement:
        SqlMergeStatement result = (SqlMergeStatement) createTargetASTObject("MERGE");
        
        result.init(tgtTable, query, mergeConditionList, mergeOnTargetColumnList, mergeOnSourceExpressionList,
                mergeColumnList, insertColumnList, insertSourceExpressionList, updateColumnList,
                updateSourceExpressionList, new StringExpression(tableAlias, null),
                new StringExpression(subQueryAlias, null), tgtColListOrder);
        initTargetAST(result);
        
        return result;
    }

    // test if the attribute descending from arrayexpression has sequence or not.
    private boolean hasSeq(ArrayExpression exp, List<ISelectItem> items) {
        // Collects into items the select items that can go into the subquery in place of exp: a
        // child with no sequence is taken whole, a child containing one contributes its own
        // collected children.
        boolean foundSeq = false;

        Map<String, Object> hm = exp.getChildMap();
        for (String key : hm.keySet()) {
            Object o = hm.get(key);

            // A child that is a MapReference to an ISequence marks a sequence and is not
            // collected, so the sequence call stays out of the subquery select list.
            if (o instanceof MapReference && ((MapReference) o).getReferencedObject() instanceof ISequence)
                foundSeq = true;
            else if (o instanceof ArrayExpression) {
                List<ISelectItem> childList = new ArrayList<ISelectItem>();
                boolean foundSeqInchild = hasSeq((ArrayExpression) o, childList);
                if (!foundSeqInchild) {
                    items.add((ISelectItem) o);
                } else {
                    items.addAll(childList);
                }
                foundSeq = foundSeq || foundSeqInchild;
            } else if (o instanceof ISelectItem) {
                items.add((ISelectItem) o);
            }
        }

        //test seq.nextval, seq.currentval - invalid nodes
        if(hm.isEmpty() && exp.getText()!=null ) {
        
            // With no children the expression text itself is checked, case-insensitively: text
            // starting with <% and ending in .nextval or .currentval counts as a sequence.
            String expText = exp.getText().toLowerCase();
            if ( expText.startsWith("<%") && (expText.endsWith(".nextval") || expText.endsWith(".currentval")) ) {
                foundSeq = true;
            }
        }
                
        return foundSeq;
    }

    // get a new expression for sequence based on the SelectItem, subqueryAlias,
    // newSelectList and new AliasList
    private Expression getNewExpressionForMerge(ISelectItem exp, List<ISelectItem> newSelectList, String subQueryAlias,
            List<StringExpression> newAliasList) throws GenerationException {
        // An item selected in the subquery becomes MERGE_SUBQUERY followed by a dot and its alias,
        // found at the same index in the alias list.
        int selIndex = newSelectList.indexOf(exp);
        if ( selIndex > -1 ) 
        {
          StringExpression newExp = new StringExpression(subQueryAlias + "." + newAliasList.get(selIndex), exp.getMappingObject());
          return newExp;
        } 
        else if (exp instanceof ArrayExpression) 
        {
          // Otherwise a copy of the array expression is rebuilt child by child: select items are
          // rewritten recursively and other children, such as sequence references, are kept, so
          // only the non-sequence parts point at the subquery.
          Map<String, Object> newhm = new LinkedHashMap<String, Object>();
          ArrayExpression exp1 = new ArrayExpression((ArrayExpression)exp);
          Map<String, Object> hm = exp1.getChildMap();
          for (String key : hm.keySet()) 
          {
            Object o = hm.get(key);
            if (o instanceof ISelectItem) 
            {
              Expression newExp = getNewExpressionForMerge((ISelectItem)o, newSelectList, subQueryAlias, newAliasList);
              newhm.put(key, newExp);
            } 
            else 
            { // Object
              newhm.put(key, o);
            }
          }

          // The child map is replaced only when there were children; a copy with none is returned
          // as copied.
          if (newhm.size() > 0)
            exp1.setChildMap(newhm);

          return exp1;
        }

        // Any other item is returned unchanged, cast to Expression.
        return (Expression)exp;
    }

    /**
     * Returns true for every expression; as a protected method it can be overridden.
     */
    protected boolean shouldAddToSelectList(MapPhysicalExpression tgtPhysicalExpr) throws MappingException, AdapterException {
        return true;
    }

    /**
     * Builds the text subquery alias, dot, attribute name; with UPDATE_SUBQUERY and attribute NAME
     * that is UPDATE_SUBQUERY.NAME.
     */
    protected StringExpression getTargetAttributeExpression(MapAttribute attr, String subQueryAlias,
            MapPhysicalExpression tgtPhysicalExpr, SqlQuery inputQuery) throws MappingException, GenerationException, AdapterException {
        return new StringExpression(subQueryAlias+ "." + attr.getName(), attr);
    }

    /*
     * returns a query with added select column expressions (needed for the
     * multiconnect multi-update)
     */
    private SqlQuery getMultiConnectTgtSelectQuery(SqlQuery inputQuery) throws MappingException,GenerationException,AdapterException {

        // Replaces the input's select list with one item per physical column of the base node,
        // each aliased by the column name.
        List<ISelectItem> newSelectList = new ArrayList<ISelectItem>();
        List<StringExpression> newAliasList = new ArrayList<StringExpression>();
        // The generator context must hold a MapPhysicalNode under baseNode; the cast fails on
        // another type and the next line fails when it is absent.
        MapPhysicalNode apNode = (MapPhysicalNode) generatorContext.getObject("baseNode");
        List<MapPhysicalColumn> cols = apNode.getPhysicalColumns();
        for (MapPhysicalColumn col : cols) {
            newSelectList.add(new ArrayExpression(apNode, col.getReferencedAttribute(), col.getPathSpecifier(), inputQuery));
            newAliasList.add(new StringExpression(col.getName(), (col)));
        }
        // Added to support virtual JRN columns in Multi-Table Merges
        OdiDataSetRef.JRNInfo jrnInfo = generatorContext.getJRNInfo();

        List<IColumn> virtualColumns = null;
        if (jrnInfo!=null && jrnInfo.hasJrn())
        {
          virtualColumns = jrnInfo.getJRNVirtualColumns();
          if (virtualColumns != null)
          {
            // Set queries get the virtual columns without a table prefix
            String jrnTableName = inputQuery instanceof SetQuery? "": jrnInfo.getJRNTable().getName() + ".";
            for (IColumn virtCol: virtualColumns)
            {
              newSelectList.add(new StringExpression(jrnTableName+virtCol.getName(), null));
              newAliasList.add(new StringExpression(virtCol.getName(), null));
            }
          }
        }

        // A clone keeps the input's other clauses while its select and alias lists are replaced.
        SqlQuery result = inputQuery.clone();
        result.setSelectList(newSelectList);
        result.setAliasList(newAliasList);

        return result;
    }

    /*
     * Generates a merge statement similar to a merge statement (needed for the
     * multiconnect multi-update)
     */
    @AbstractSyntaxTree.ASTProducerMethod(processingType = IKnowledgeModule.ProcessingType.TARGET, producedASTType = SqlMergeStatement.class, styleKey = "ProcessingStyleKey.SQL.MULTI_CONNECT_MERGE")
    public AbstractSyntaxTree MULTI_CONNECT_MERGE(SqlQuery inputQuery)
            throws AdapterException, MappingException, GenerationException {

        // The input is first rewritten to expose the base node's columns and any virtual journal
        // columns, and the merge subquery below is built over that query.
        inputQuery = getMultiConnectTgtSelectQuery(inputQuery);

        String customTgtText = OdiRef.getOdiGeneratedAccessName("TARG_NAME", physicalNode, "D");
        Table tgtTable = new Table(tableName, tableQualifier, customTgtText, physicalNode);
        tgtTable.setModelTable(tableCmp);
        if (partitionInfo[0] != null && partitionInfo[0].length() > 0) {
            String creationText = OdiRef.getOdiGeneratedAccessName("CREATE_TARG", physicalNode);
            tgtTable.setCreationText(creationText);
            setPartitionInfo(tgtTable);
        }

        List<ISelectItem> newSelectList = new ArrayList<ISelectItem>();
        List<StringExpression> newAliasList = new ArrayList<StringExpression>();

        List<Expression> mergeOnTargetColumnList = new ArrayList<Expression>();
        List<Expression> mergeOnSourceExpressionList = new ArrayList<Expression>();
        List<ArrayExpression> mergeConditionList = new ArrayList<ArrayExpression>();

        List<Column> insertColumnList = new ArrayList<Column>();
        List<Expression> insertSourceExpressionList = new ArrayList<Expression>();

        List<Column> updateColumnList = new ArrayList<Column>();
        List<Expression> updateSourceExpressionList = new ArrayList<Expression>();

        List<MapPhysicalExpression> tgtPhysicalExprs = physicalNode.getSortedTargetPhysicalExpressions();

        // Unlike MERGE there is no sequence handling: every active attribute flagged for update,
        // insert or key is selected whole, aliased by getSQLAliasName, and referenced as
        // MERGE_SUBQUERY followed by a dot and that alias.
        String subQueryAlias = "MERGE_SUBQUERY";
        HashMap<String, Integer> tgtColListOrder = new HashMap<String, Integer>();
        int idx = 0;
        for (MapPhysicalExpression tgtPhysicalExpr : tgtPhysicalExprs) {

            MapAttribute attr = tgtPhysicalExpr.getGeneratedLogicalAttribute();
            // Attributes without a logical attribute are skipped before the alias is read;
            // inactive ones are skipped after it and do not advance idx.
            if (attr == null)
                continue;
            String attrAlias = attr.getSQLAliasName();

            if (attr.isActive()) {
                tgtColListOrder.put(attr.getName(), idx);

                // Keys are excluded from the update list here too, and each source and target
                // expression carries the target column name.
                if (attr.isUpdateIndicator() && !attr.isKeyIndicator()) {
                    updateColumnList.add(Column.getColumn(tgtTable, attr));
                    StringExpression colExpr = new StringExpression(subQueryAlias + "." + attrAlias, attr);
                    colExpr.setTargetColumnName(attr.getName());
                    updateSourceExpressionList.add(colExpr);
                }
                if (attr.isInsertIndicator()) {
                    insertColumnList.add(Column.getColumn(tgtTable, attr));
                    StringExpression colExpr = new StringExpression(subQueryAlias + "." + attrAlias, attr);
                    colExpr.setTargetColumnName(attr.getName());
                    insertSourceExpressionList.add(colExpr);

                }
                if (attr.isKeyIndicator()) {
                    StringExpression onTargetColExpr = new StringExpression(attr.getSQLAccessName(tableAlias), attr,
                            attr);
                    onTargetColExpr.setTargetColumnName(attr.getName());
                    StringExpression onSourceColExpr = new StringExpression(subQueryAlias + "." + attrAlias, attr);
                    onSourceColExpr.setTargetColumnName(attr.getName());
                    mergeOnTargetColumnList.add(onTargetColExpr);
                    mergeOnSourceExpressionList.add(onSourceColExpr);
                }

                if ((attr.isUpdateIndicator() || attr.isInsertIndicator() || attr.isKeyIndicator())) {
                    ArrayExpression newSelectExpr = new ArrayExpression(physicalNode, tgtPhysicalExpr, inputQuery);
                    newSelectExpr.setTargetColumnName(attr.getName());
                    newSelectList.add(newSelectExpr);
                    newAliasList.add(new StringExpression(attrAlias, (attr)));
                }

                idx++;
            }

        }

        // Final Statement

        SqlQuery query = inputQuery.clone();
        query.setSelectList(newSelectList);
        query.setAliasList(newAliasList);
        SqlMergeStatement result = (SqlMergeStatement) createTargetASTObject("MERGE");
        // The merge column list is passed empty here, where MERGE passes the key columns.
        result.init(tgtTable, query,
                mergeConditionList, mergeOnTargetColumnList, mergeOnSourceExpressionList, new ArrayList<Column>(),
                insertColumnList, insertSourceExpressionList, updateColumnList, updateSourceExpressionList,
                new StringExpression(tableAlias, null), new StringExpression(subQueryAlias, null), tgtColListOrder);
        initTargetAST(result);
        return result;
    }

    @Override
    public String getASTProcessorMethodName( IKnowledgeModule.ProcessingType type, MapPhysicalNode node, IKnowledgeModule compKM)
    {
        // Source processing returns MULTI_CONNECT_SELECT for a multi-connection KM whose name
        // contains Merge, otherwise SELECT; the name test is a case-sensitive substring search.
        if (type == IKnowledgeModule.ProcessingType.SOURCE)
        {
         if (compKM.isMultiConnectionSupported() && compKM.getName().indexOf("Merge") >=0)
            return "MULTI_CONNECT_SELECT";
        else
            return "SELECT";
        }
        // For targets the KM name decides first: a multi-connection Merge KM gives
        // MULTI_CONNECT_MERGE and any other Merge KM gives MERGE whatever the integration type.
        if (compKM.isMultiConnectionSupported() && compKM.getName().indexOf("Merge") >=0)
            return "MULTI_CONNECT_MERGE";
        if (compKM.getName().indexOf("Merge") >=0)
           return "MERGE";
        String integrationType = "";
        // A failure reading the integration type leaves it empty, which matches neither case below
        // and falls through to MERGE.
        try {
          integrationType = node.getIntegrationType();
        } catch (Exception e) {}
        if (integrationType.equals("CONTROL_APPEND"))
        {
          return "INSERT";
        }
        // A KM without Merge in its name reaches this point, so incremental update gives UPDATE;
        // any other integration type gives MERGE.
        if (integrationType.equals("INCREMENTAL_UPDATE"))
        {
            if (compKM.getName().indexOf("Merge") >=0)
                return "MERGE";
           else
                return "UPDATE";
        }
      return "MERGE";
    }
    
    @AbstractSyntaxTree.ASTProducerMethod(processingType=IKnowledgeModule.ProcessingType.TARGET, producedASTType=NullTarget.class, styleKey="ProcessingStyleKey.GENERIC.NOOP" )
    public AbstractSyntaxTree NOOP( AbstractSyntaxTree input )
    throws MappingException, AdapterException, GenerationException {
      // Returns a new NullTarget whatever the input.
      return new NullTarget();
    }
}
