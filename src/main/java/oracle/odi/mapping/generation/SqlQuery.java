/*
 * Models one SQL SELECT as a syntax-tree node: parallel select and alias lists, from clauses,
 * where conditions, group-by, having and order-by lists, plus an optional set operation and
 * operand. Mapping generation grows a query step by step through addFilter, addSorter,
 * addAggregation and addJoin, which return this query or a new one. When a step cannot be
 * expressed at the same query level, the current query or a join side is copied into an inline
 * view, and the outer select list and conditions are rewritten to reference that view's alias
 * through a map from select items to their aliases. Column and inline view aliases are made unique
 * and cut to length limits taken from the source location's technology. getText renders the query
 * by pushing getTemplateSubstitutionMap onto the TemplateUtils variable stack, parsing the
 * selected template and popping the frame.
 */
package oracle.odi.mapping.generation;

import com.torrorix.tools.core.SnpsStringTools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.di.util.DiLogger;
import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.IModelObject;
import oracle.odi.domain.adapter.relational.IColumn;
import oracle.odi.domain.adapter.relational.ISequence;
import oracle.odi.domain.adapter.topology.ILanguage;
import oracle.odi.domain.adapter.topology.ILocation;
import oracle.odi.domain.adapter.topology.ITechnology;
import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.MapPathSpecifier;
import oracle.odi.domain.mapping.MapReference;
import oracle.odi.domain.mapping.MappingUtils;
import oracle.odi.domain.mapping.component.JoinComponent;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.physical.MapPhysicalExpression;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.domain.mapping.xreference.IExpressionReferencedObject;
import oracle.odi.domain.mapping.xreference.MapExpressionXRef;
import oracle.odi.mapping.generation.JoinTable.JoinType;
import oracle.odi.mapping.generation.parser.ParseException;
import oracle.odi.mapping.generation.parser.TemplateParser;

/**
 * Every clause list starts non-null and empty from init. The set methods install the caller's list
 * object itself, and setAliasList or setFromList can install null, which is why several methods
 * guard against null or lazily recreate a list before use.
 */
@AbstractSyntaxTree.ASTClass(descriptionKey = "ASTClass.SqlQuery")
@AbstractSyntaxTree.SubstitutionVariables({
  @AbstractSyntaxTree.SubstitutionVariable(name = "QUERY", type = SqlQuery.class),
  @AbstractSyntaxTree.SubstitutionVariable(name = "JOIN", type = JoinTable.class),
  @AbstractSyntaxTree.SubstitutionVariable(name = "ATTR", type = MapAttribute.class)
})
@AbstractSyntaxTree.UsesTemplate(name = "SourceMapAttribute")
public class SqlQuery extends QueryClause implements SqlStatement, ITableFunctionParameter {
  // Select items and aliases are matched by position: alias i names select item i. aliasList may
  // be shorter than selectList; updateAliasList pads it with empty aliases and
  // generateUniqueAliases fills every position.
  private List<ISelectItem> selectList = null;
  private List<StringExpression> aliasList = null;
  private List<FromClause> fromList = null;
  // Holds ArrayExpression or FilterSubQuery conditions; the copying code casts any item that is
  // not an ArrayExpression to FilterSubQuery.
  private List<IConditionItem> whereList = null;
  private List<ArrayExpression> groupByList = null;
  private List<ArrayExpression> havingList = null;
  // Empty after init and null after clearQuery; internalCopyFields copies it together with
  // setOperand.
  private String setOperation;
  private SqlQuery setOperand = null;
  // Read by combineTree: a passive query's select, alias and where items are merged into a
  // non-passive one.
  private boolean isPassive = false;
  // Named extension component lists, kept in insertion order; see setExtensionComponent.
  private Map<String, List> itemMap = null;
  // The technology of this location drives the dialect choices made here: nested subselects for
  // multi-way joins, join brackets, object delimiters, maximum column alias length and the
  // constant-source FROM text.
  private ILocation mSourceLocation = null;
  private List<ArrayExpression> orderByList = null;
  private boolean isDistinct = false;
  private boolean isPivot=false;
  private boolean isScalarTableFunctionWithAggregate = false;
  // addJoin lets at most one journalized source reach a joined query and raises
  // SqlQuery.MultipleJrnSources when both sides carry one.
  private MapPhysicalNode mJournalizedSource;
  private JoinComponent thisJoin = null;
  // Copied by internalCopyFields and reset by clearQuery; this class only stores it.
  private boolean filterWithAggregation = false;
  // Set by addAggregation. When true, addFilter, addJoin and getTargetQuery wrap this query in an
  // inline view instead of extending it at the same level.
  private boolean hasAggregation = false;

  private Expression newExpForInlineView = null;
  // Components recorded by non-ordered outer joins; they are copied between queries by reference,
  // not cloned.
  private List<IMapComponent> nonOrderedComponentList = null;
  private IMapComponent querySourceComponent = null;
  private boolean isStagingQuery = false;

  // Creates an empty query with all clause lists initialised; most other constructors append the
  // given items to these fresh lists.
  public SqlQuery(TemplateUtils templateUtils) {
    init();
    setTemplateUtils(templateUtils);
  }

  public SqlQuery(TemplateUtils templateUtils, List<FromClause> pFrom) {
    setTemplateUtils(templateUtils);
    init();
    fromList.addAll(pFrom);
  }

  // Copies the items, not the lists, so later changes to the caller's lists do not affect this
  // query; the items themselves are shared.
  public SqlQuery(TemplateUtils templateUtils, List<ISelectItem> select, List<StringExpression> alias, List<FromClause> from) {
    init();
    setTemplateUtils(templateUtils);
    selectList.addAll(select);
    aliasList.addAll(alias);
    fromList.addAll(from);
  }

  protected SqlQuery(TemplateUtils templateUtils, List<ISelectItem> select, List<StringExpression> alias, List<FromClause> from, List<ArrayExpression> where) {
    init();
    setTemplateUtils(templateUtils);
    selectList.addAll(select);
    aliasList.addAll(alias);
    fromList.addAll(from);
    whereList.addAll(where);
  }

  protected SqlQuery(TemplateUtils templateUtils, 
                     List<ISelectItem> select, 
                     List<StringExpression> alias, 
                     List<FromClause> from, 
                     ArrayList<ArrayExpression> where, 
                     ArrayList<ArrayExpression> groupBy, 
                     ArrayList<ArrayExpression> having, 
                     ArrayList<ArrayExpression> orderBy) {
    init();
    setTemplateUtils(templateUtils);
    selectList.addAll(select);
    aliasList.addAll(alias);
    fromList.addAll(from);
    whereList.addAll(where);
    groupByList.addAll(groupBy);
    havingList.addAll(having);
    orderByList.addAll(orderBy);
  }

  // Unlike the other constructors, this one adopts the caller's where list object as this query's
  // where list, so changes made through either reference are shared. The single select, alias and
  // from items are registered as children.
  protected SqlQuery(TemplateUtils templateUtils, 
                     ISelectItem select, 
                     StringExpression alias, 
                     FromClause from, 
                     ArrayList<IConditionItem> where) {
    init();
    setTemplateUtils(templateUtils);
    addSelect(select);
    addAlias(alias);
    addFrom(from);
    this.whereList = where;
  }

  // Copy constructor: the base fields come from the superclass copy. init then creates fresh
  // lists, and internalCopyFields, run on otherQuery, fills them with cloned select and from items
  // and with shared references for everything else.
  public SqlQuery(SqlQuery otherQuery) {
    super(otherQuery);
    init();
    this.mSourceLocation = otherQuery.mSourceLocation;
    otherQuery.internalCopyFields(this);
  }

  //create query where columns are constant.
  public static SqlQuery createConstantQuery(TemplateUtils templateUtils, String alias) {
    // The result has no select items and one from clause under the given alias, over a
    // TableReference built with no arguments.
    SqlQuery result = new SqlQuery(templateUtils);
    TableReference constantTable = new TableReference();
    FromClause from = new FromClause(constantTable, alias);
    result.addFrom(from);
    return result;
  }

  // New empty query that shares this query's template utilities and source location. The
  // query-building methods start their results from it so that technology-dependent behaviour
  // carries over.
  public SqlQuery createQuery() {
    SqlQuery result = new SqlQuery(this.getTemplateUtils());
    initSourceLocation(result);
    return result;
  }

  // A GenerationException from getSourceLocation is swallowed and leaves the target's location
  // unset.
  protected void initSourceLocation(SqlQuery query) {
    try {
      query.setSourceLocation(getSourceLocation());
    } catch (GenerationException e) {
      /* ignore*/
    }
  }

  // Creates every clause list fresh; setOperation starts as an empty string here, whereas
  // clearQuery sets it to null.
  private void init() {
    selectList = new ArrayList<ISelectItem>();
    aliasList = new ArrayList<StringExpression>();
    fromList = new ArrayList<FromClause>();
    whereList = new ArrayList<IConditionItem>();
    itemMap = new LinkedHashMap<String, List>();
    groupByList = new ArrayList<ArrayExpression>();
    havingList = new ArrayList<ArrayExpression>();
    orderByList = new ArrayList<ArrayExpression>();
    this.setOperation = "";
    this.nonOrderedComponentList = new ArrayList<IMapComponent>();
  }

  @Override
  public SqlQuery clone() {
    return new SqlQuery(this);
  }

  @Override
  public AbstractSyntaxTree cloneAST() {
    return clone();
  }

  // Fills this query from pFromQuery (copyFields runs on the source and writes into its argument),
  // then attaches pFromQuery as a child of this query.
  public void copyFrom(SqlQuery pFromQuery) {
    pFromQuery.copyFields(this);
    addChild(pFromQuery);
  }

  protected void copyFields(SqlQuery pQuery) {
    internalCopyFields(pQuery);
  }

  // Direction matters: this query is the source and pQuery the target. Values are appended to
  // pQuery's existing lists, so a target that is not empty ends up with both sets of items. Fields
  // not handled here, such as the passive flag, the extension components and the constant FROM
  // text, keep the target's own values.
  private final void internalCopyFields(SqlQuery pQuery) {
    copyBaseASTFields(pQuery);
    // Select items are cloned so the copy can rewrite them without touching this query; the where,
    // group-by, having and order-by items below are shared.
    for (ISelectItem selItem : selectList) {
      pQuery.selectList.add(selItem.cloneSelectItem());
    }
    if (pQuery.aliasList != null && aliasList != null)
      pQuery.aliasList.addAll(aliasList);
    // From clauses are cloned as AST nodes and registered as children of the target.
    for (FromClause from : fromList) {
      FromClause newFromClause = (FromClause) from.cloneAST();
      pQuery.fromList.add(newFromClause);
      pQuery.addChild(newFromClause);
    }
    pQuery.whereList.addAll(whereList);
    pQuery.groupByList.addAll(groupByList);
    pQuery.havingList.addAll(havingList);
    pQuery.orderByList.addAll(orderByList);
    pQuery.setSetOperation(setOperation);
    pQuery.setSetOperand(setOperand);
    pQuery.setSourceLocation(mSourceLocation);
    pQuery.setCustomTemplate(getCustomTemplate());
    pQuery.setJournalizedSource(mJournalizedSource);
    pQuery.setFilterWithAggregation(filterWithAggregation);
    pQuery.nonOrderedComponentList.addAll(nonOrderedComponentList);
    pQuery.setTemplateUtils(this.getTemplateUtils());
    pQuery.setIsPushFromSource(this.isPushFromSource());
    pQuery.setIsStagingQuery(this.isStagingQuery());
    pQuery.hasAggregation = this.hasAggregation;
    pQuery.isDistinct = this.isDistinct;
    pQuery.isPivot=this.isPivot;
    pQuery.isScalarTableFunctionWithAggregate=this.isScalarTableFunctionWithAggregate;
  }

  // Empties every clause list and resets the flags that describe the query's contents. The source
  // location, template utilities, distinct and pivot flags and the extension components are left
  // as they are. pushThisQueryToInlineView relies on this to rebuild the query in place.
  protected void clearQuery() {
    this.selectList.clear();
    this.aliasList.clear();
    this.fromList.clear();
    this.whereList.clear();
    this.groupByList.clear();
    this.havingList.clear();
    this.orderByList.clear();
    this.setOperation = null;
    this.setOperand = null;
    this.setCustomTemplate(null);
    this.mJournalizedSource = null;
    this.filterWithAggregation = false;
    this.nonOrderedComponentList.clear();
    this.setIsPushFromSource(false);
    this.setIsStagingQuery(false);
    this.hasAggregation = false;
    this.isScalarTableFunctionWithAggregate=false;
  }

  // Adopts the list object itself; only entries that are AbstractSyntaxTree nodes become children.
  public void setSelectList(List<ISelectItem> select) {
    selectList = select;
    for (ISelectItem sel : select) {
      if (sel instanceof AbstractSyntaxTree)
        addChild((AbstractSyntaxTree) sel);
    }
  }

  public void addSelect(ISelectItem exp) {
    selectList.add(exp);
    if (exp instanceof AbstractSyntaxTree)
      addChild((AbstractSyntaxTree) exp);
  }

  public List<ISelectItem> getSelectList() {
    return selectList;
  }

  public void setAliasList(List<StringExpression> alias) {
    this.aliasList = alias;
    if (alias != null)
      for (StringExpression aliasExp : alias) {
        addChild(aliasExp);
      }
  }

  public void addAlias(StringExpression alias) {
    aliasList.add(alias);
    addChild((AbstractSyntaxTree) alias);
  }

  // Returns null instead of an empty list, so callers test for null; the field itself stays an
  // empty list.
  public List<StringExpression> getAliasList() {
    if (aliasList != null && aliasList.size() == 0)
      return null;
    else
      return aliasList;
  }

  public boolean isPassive() {
    return isPassive;
  }

  public void setIsPassive(boolean value) {
    isPassive = value;
  }
  
  public boolean isDistinct() {
    return isDistinct;
  }

  public void setIsDistinct(boolean value) {
    isDistinct = value;
  }

  public void setIsPivot(boolean value){
    this.isPivot=value;
  }
  public boolean isPivot(){
    return isPivot;
  }
  public void setIsScalarTableFunctionWithAggregate(boolean value) {
    isScalarTableFunctionWithAggregate = value;
  }
  
  public boolean isScalarTableFunctionWithAggregate() {
    return isScalarTableFunctionWithAggregate; 
  }
  
  public void setFromList(List<FromClause> from) {
    this.fromList = from;
    if (from != null)
      for (FromClause fr : from)
        addChild((AbstractSyntaxTree) fr);
  }

  public void addFrom(FromClause from) {
    this.fromList.add(from);
    addChild((AbstractSyntaxTree) from);
  }


  // Besides returning the list, this checks that outer join types are not mixed; FULL_OUTER cannot
  // sit with LEFT or RIGHT outer joins, nor LEFT with RIGHT; joins of one type may repeat.
  public List<FromClause> getFromList() throws GenerationException {
    // check that different outer join types are not mixed
    boolean hasFullOuter = false;
    boolean hasLeftOuter = false;
    boolean hasRightOuter = false;
    // Example: LEFT_OUTER followed by LEFT_OUTER passes, LEFT_OUTER followed by FULL_OUTER throws
    // on the second clause, and INNER or CROSS joins set no flag. Clauses without a join table are
    // skipped.
    for (FromClause from : fromList) {
      if (from.getJoinTable() != null) {
        JoinTable joinTable = from.getJoinTable();
        if (joinTable.getJoinType() == JoinType.FULL_OUTER) {
          if (hasLeftOuter || hasRightOuter)
            throw new GenerationException("Cannot mix outer joins");
          hasFullOuter = true;
        } else if (joinTable.getJoinType() == JoinType.RIGHT_OUTER) {
          if (hasFullOuter || hasLeftOuter)
            throw new GenerationException("Cannot mix outer joins");
          hasRightOuter = true;
        } else if (joinTable.getJoinType() == JoinType.LEFT_OUTER) {
          if (hasFullOuter || hasRightOuter)
            throw new GenerationException("Cannot mix outer joins");
          hasLeftOuter = true;
        }
      }
    }

    return fromList;
  }

  // Adopts the list object; a null list is stored as it is.
  public void setWhereList(ArrayList<IConditionItem> where) {
    this.whereList = where;
    if (where != null)
      for (IConditionItem wh : where)
        if (wh instanceof AbstractSyntaxTree)
          addChild((AbstractSyntaxTree) wh);
  }

  public void addWhereCondition(IConditionItem whereCondition) {
    this.whereList.add(whereCondition);
    if (whereCondition != null && whereCondition instanceof AbstractSyntaxTree)
      addChild((AbstractSyntaxTree) whereCondition);
  }

  public List<IConditionItem> getWhereList() {
    return whereList;
  }

  // These four methods answer the ITableFunctionParameter questions: a SqlQuery is passed as a
  // query, not as an array expression.
  public boolean isArrayExpression() {
    return false;
  }

  public ArrayExpression getArrayExpression() {
    return null;
  }

  public boolean isSqlQuery() {
    return true;
  }

  public SqlQuery getSqlQuery() {
    return this;
  }

  public String getText() throws GenerationException {
    return getText(this.getTemplateUtils());
  }

  // Builds the variables visible to the template when this query is rendered. The list values are
  // this query's live lists, not copies, so a template sees the current clause contents.
  public Map<String, Object> getTemplateSubstitutionMap() {
    // setup standard substitution variables
    HashMap<String, Object> templateVar = new LinkedHashMap<String, Object>();
    templateVar.put("QUERY", this);
    templateVar.put("WHERELIST", whereList);
    templateVar.put("SELECTLIST", selectList);
    templateVar.put("ALIASLIST", (aliasList != null && aliasList.size() != 0) ? aliasList : null);
    templateVar.put("JOIN", JoinTable.DUMMY_JOIN_TABLE);
    templateVar.put("GROUPBYLIST", groupByList);
    templateVar.put("HAVINGLIST", havingList);
    templateVar.put("ORDERBYLIST", orderByList);
    templateVar.put("TABLE", null);
    templateVar.put("JOIN", null);
    return templateVar;
  }

  // Renders the query. The substitution variables are pushed as a new frame on the TemplateUtils
  // stack, the selected template is parsed against them, and the frame is popped in finally
  // whether parsing succeeds or fails. A null templateUtils falls back to this query's own.
  public String getText(TemplateUtils templateUtils) throws GenerationException {
    Map<String, Object> templateVar = getTemplateSubstitutionMap();

    if (templateUtils == null)
      templateUtils = this.getTemplateUtils();

    // The template is chosen using the variables before they are pushed; parsing uses the
    // recalculated map that recalculateVarsAndPush returns.
    String template = getSelectedTemplate(templateUtils, templateVar);

    // parse the variables in the template
    templateVar = templateUtils.addVariablesToCurrentFrame(templateVar);
    templateVar = templateUtils.recalculateVarsAndPush();
    try {
      return TemplateParser.mainCodeParser(templateUtils, templateVar, template);
    } catch (ParseException e) {
      // A GenerationException wrapped in the ParseException is rethrown unwrapped, so callers see
      // the original error; any other cause is logged and wrapped in a new GenerationException.
      Throwable cause = e.getCause();
      if (cause != null && cause instanceof GenerationException)
        throw (GenerationException) cause;
      DiLogger.logStackTrace(MappingUtils.JAVA_LOGGER, Level.WARNING, e);
      throw new GenerationException("Error when parsing SqlQuery template", e);
    } finally {
      templateUtils.popVariableStackFrame();
    }
  }

  // Merges two queries when at most one of them is non-passive: the result is the non-passive
  // query with the passive one's select, alias and where items appended. A tree that is not a
  // SqlQuery, or two non-passive queries, raises GenerationException.
  public AbstractSyntaxTree combineTree(AbstractSyntaxTree tree) throws GenerationException {
    if (tree instanceof SqlQuery) {
      SqlQuery otherQuery = (SqlQuery) tree;

      if (!this.isPassive() && !otherQuery.isPassive()) {
        throw new GenerationException("Cannot combine multiple non-passive queries.");
      } else {
        SqlQuery nonPassiveQuery = this;
        SqlQuery passiveQuery = otherQuery;

        // When both queries are passive, this one is treated as the passive side, so its items go
        // into the argument and the argument is returned.
        if (this.isPassive()) {
          nonPassiveQuery = otherQuery;
          passiveQuery = this;
        }

        // add selectList, aliasList and whereList to the non-passive query
        nonPassiveQuery.selectList.addAll(passiveQuery.selectList);
        nonPassiveQuery.aliasList.addAll(passiveQuery.aliasList);
        nonPassiveQuery.whereList.addAll(passiveQuery.whereList);

        // The passive query's from clauses and its group-by, having and order-by entries are not
        // carried over.
        return nonPassiveQuery;
      }
    }
    throw new GenerationException("Cannot combine QueryClause tree with " + tree.getType());
  }

  /**
   * Returns the from clauses of this query as its children.
   */
  public List<AbstractSyntaxTree> getChildren() {
    // Only from clauses count as children here; select items, conditions and other clause entries
    // are not returned.
    List<AbstractSyntaxTree> result = new ArrayList<AbstractSyntaxTree>();
    result.addAll(fromList);
    return result;
  }

  public String getType() {
    return this.getClass().getName();
  }

  /**
   * Indicates whether this SqlQuery is ANSI standard.
   * @return
   */
  public boolean isANSI() {
    return true;
  }

  // Applies a filter and returns a new query. Without aggregation or a window function, the filter
  // becomes one more WHERE condition at the same level. Otherwise this query is wrapped in an
  // inline view and the filter goes into the outer WHERE, so it is evaluated against the
  // aggregated or windowed results rather than before them, as a WHERE at the same level would be.
  public SqlQuery addFilter(ArrayExpression filterExp, Set<String> existingAliasSet) throws GenerationException {

    SqlQuery newQuery = createQuery();
    if (!hasAggregation() && !hasWindowFunction()) {
      copySelectHints(newQuery);
      copySelectList(newQuery, filterExp.getAssociatedPathPoint());
      copyAliasList(newQuery);
      copyFromList(newQuery);
      copyWhereList(newQuery);
      copyOrderByList(newQuery);
      newQuery.setJournalizedSource(mJournalizedSource);
      copyNonOrderedComponentList(newQuery);
      copyCustomTemplate(newQuery);
      // With a custom template, the copied query is pushed into an inline view of itself before
      // the filter is added, so the filter lands in the outer query and not inside the
      // custom-rendered one.
      if (hasCustomTemplate()) {
        newQuery.pushThisQueryToInlineView(existingAliasSet);
      }
    } else {
      // This is the inline-view sequence used throughout this class: copy this query into the
      // view, map each select item to its alias with createSelectMap, give the view those aliases,
      // pick a view alias that is not in existingAliasSet, then fill the outer select list with
      // expressions that reference the view alias.
      SqlQuery inlineView = createInlineView();

      HashMap<ISelectItem, List<ISelectItem>> selectMap = new HashMap();
      selectMap = createSelectMap(selectMap);
      inlineView.updateAliasList(selectMap);
      String inlineViewAlias = getAliasName(existingAliasSet);
      selectMap = createSelectListFromInlineView(newQuery, inlineViewAlias, selectMap, null);


      ArrayList<FromClause> newFromList = new ArrayList();
      newFromList.add(new FromClause(inlineView, inlineViewAlias));
      newQuery.setFromList(newFromList);

      // The filter is copied and rewritten against selectMap so its column references point at the
      // inline view's aliased columns; the rewritten form replaces filterExp.
      ArrayExpression newFilterCondition = new ArrayExpression(filterExp);
      selectMap = newFilterCondition.modifyColumnExpressionWithAlias(selectMap, inlineViewAlias);
      if (filterExp != null)
        filterExp = (ArrayExpression) newFilterCondition.getExpForInlineView();
    }

    // Both branches end here: the filter, original or rewritten, is appended to the new query's
    // WHERE list.
    newQuery.addWhereCondition(filterExp);
    newQuery.addChild(filterExp);

    return newQuery;
  }

  /**
   * Add a pathpoint to all ISelectItems.
   * @param point
   */
  public void addFromPoint(MapConnectorPoint point) {
    for (ISelectItem item : selectList) {
      item.addPathPoint(point);
    }
  }

  // Returns a new query with every clause copied and the sorter appended to ORDER BY; unlike
  // addFilter, it creates no inline view even when the query aggregates.
  public SqlQuery addSorter(ArrayExpression sorterExp) {
    SqlQuery newQuery = createQuery();
    copySelectHints(newQuery);

    copySelectList(newQuery, sorterExp.getAssociatedPathPoint());
    copyAliasList(newQuery);
    copyFromList(newQuery);
    copyWhereList(newQuery);
    copyGroupByList(newQuery);
    copyHavingList(newQuery);
    copyOrderByList(newQuery);
    newQuery.setJournalizedSource(mJournalizedSource);
    newQuery.addOrderBy(sorterExp);
    copyNonOrderedComponentList(newQuery);
    copyCustomTemplate(newQuery);
    return newQuery;
  }

  // Adds GROUP BY and HAVING to this query and returns it. A null group-by or having expression,
  // or one whose template text is empty, is ignored, but the query is still marked as aggregated.
  // For example, a call with no grouping key and a having condition adds only the HAVING entry.
  public SqlQuery addAggregation(ArrayExpression pGroupBy, ArrayExpression pHaving, Set<String> existingAliasSet) {

    SqlQuery result = this;
    if (pGroupBy != null && pGroupBy.getTemplate().length() > 0) {
      result = addGroupBy(pGroupBy, existingAliasSet);
    }
    // set after addGroupBy, whose inline view push for a custom template clears the flag
    hasAggregation = true;
    if (pHaving != null && pHaving.getTemplate().length() > 0) {
      result.addHaving(pHaving);
    }
    return result;
  }

  // With a custom template, this query is first rebuilt as a plain select over an inline view of
  // itself, so the GROUP BY added next applies to the view's output rather than inside the
  // custom-rendered query. Returns this query.
  public SqlQuery addGroupBy(ArrayExpression pGroupBy, Set<String> existingAliasSet) {
    SqlQuery result = this;
    if (hasCustomTemplate()) {
      pushThisQueryToInlineView(existingAliasSet);
    }

    if (groupByList == null) {
      groupByList = new ArrayList<ArrayExpression>();
    }
    groupByList.add(pGroupBy);
    addChild(pGroupBy);

    return this;
  }

  public List<ArrayExpression> getGroupByList() {
    return groupByList;
  }

  public void addHaving(ArrayExpression pHaving) {

    if (havingList == null) {
      havingList = new ArrayList<ArrayExpression>();
    }
    havingList.add(pHaving);
    addChild(pHaving);

  }

  public List<ArrayExpression> getHavingList() {
    return havingList;
  }

  public void addOrderBy(ArrayExpression sorterExp) {
    if (orderByList == null) {
      orderByList = new ArrayList<ArrayExpression>();
    }
    orderByList.add(sorterExp);
    addChild(sorterExp);
  }

  public List<ArrayExpression> getOrderByList() {
    return orderByList;
  }

  // Wraps the select-item-to-alias map so successive addJoin calls can share and extend it; the
  // LinkedHashMap keeps insertion order. getMap returns the live map, which callers pass to the
  // rewrite methods.
  public static class SelectMapContainer {
    private HashMap<ISelectItem, List<ISelectItem>> mMap =
      new LinkedHashMap<ISelectItem, List<ISelectItem>>();

    public HashMap<ISelectItem, List<ISelectItem>> getMap() {
      return mMap;
    }

    public void putAll(HashMap<ISelectItem, List<ISelectItem>> map) {
      mMap.putAll(map);
    }
  }


  /**
   * Joins this SqlQuery to another SqlQuery.
   * @param joinType
   * @param joinQuery
   * @param joinConditionHolder An 1-sized array containing join condition expression. We use an
   *   array instead of a simple declared ArrayExpression to allow call-by-reference
   *   to Java. The lost join conditions generated from the alias resolution is returned.
   * @param selectMapContainer
   * @return
   * @throws GenerationException
   */
  public SqlQuery addJoin(MapPhysicalNode physicalNode, JoinType joinType, SqlQuery joinQuery, ArrayExpression[] joinConditionHolder,
                          boolean addJoinCondition, boolean orderedJoin, SelectMapContainer selectMapContainer,
                          IMapComponent leftComponent, IMapComponent rightComponent, 
                          MapConnectorPoint leftPoint, MapConnectorPoint rightPoint, 
                          boolean inDataset, Set<String> existingAliasSet)
    throws GenerationException {
    // Defaults optimizeLeftInlineViews to true.
    return addJoin(physicalNode, joinType, joinQuery, joinConditionHolder,
                   addJoinCondition, orderedJoin, selectMapContainer,
                   leftComponent, rightComponent, leftPoint, rightPoint,
                   inDataset, existingAliasSet, true);
  }
  
  /**
  * Joins this SqlQuery to another SqlQuery.
  * @param joinType
  * @param joinQuery
  * @param joinConditionHolder An 1-sized array containing join condition expression. We use an
  *   array instead of a simple declared ArrayExpression to allow call-by-reference
  *   to Java. The lost join conditions generated from the alias resolution is returned.
  * @param selectMapContainer
  * @return
  * @throws GenerationException
  */
 public SqlQuery addJoin(MapPhysicalNode physicalNode, JoinType joinType, SqlQuery joinQuery, ArrayExpression[] joinConditionHolder,
                         boolean addJoinCondition, boolean orderedJoin, SelectMapContainer selectMapContainer,
                         IMapComponent leftComponent, IMapComponent rightComponent,
                         MapConnectorPoint leftPoint, MapConnectorPoint rightPoint,
                         boolean inDataset, Set<String> existingAliasSet,
                         boolean optimizeLeftInlineViews)
   throws GenerationException {
   // Defaults isCombinedQuery to false.
   return addJoin(physicalNode, joinType, joinQuery, joinConditionHolder,
                  addJoinCondition, orderedJoin, selectMapContainer,
                  leftComponent, rightComponent, leftPoint, rightPoint,
                  inDataset, existingAliasSet, optimizeLeftInlineViews, false);
 }
 
  // Builds a new query whose single from clause is a JoinTable of this query (the left side) and
  // joinQuery (the right side). Each side enters the join either through its first from clause or,
  // when it cannot be joined at the same level, as an inline view with a fresh alias; select
  // items, the join condition and filters are then rewritten against those aliases through
  // selectMapContainer. Filters of unwrapped sides are copied into the new WHERE list, and a
  // non-ordered join moves its condition into WHERE. When any side was wrapped, the rewritten
  // condition is handed back through joinConditionHolder.
  public SqlQuery addJoin(MapPhysicalNode physicalNode, JoinType joinType,
		  SqlQuery joinQuery, ArrayExpression[] joinConditionHolder,
		  boolean addJoinCondition, boolean orderedJoin,
		  SelectMapContainer selectMapContainer,
		  IMapComponent leftComponent, IMapComponent rightComponent, 
		  MapConnectorPoint leftPoint, MapConnectorPoint rightPoint, 
		  boolean inDataset, Set<String> existingAliasSet, 
		  boolean optimizeLeftInlineViews, boolean isCombinedQuery)
throws GenerationException {
  
  // The node is recorded on this query first; in the general branch it is also set on each inline
  // view and, at the end, on the join table.
  if (physicalNode != null) {
    setSourcePhysicalNode(physicalNode);
  }
 

  // The combined query can carry only one journalized source: joinQuery's is adopted when this
  // query has none, and two sources raise an error naming both.
  if (joinQuery.getJournalizedSource() != null) {
    if (getJournalizedSource() != null) {
      // two different journalized sources cannot be joined
      throw new GenerationException("SqlQuery.MultipleJrnSources", 
                                    new Object[] { getJournalizedSource().getFullName(),
                                      joinQuery.getJournalizedSource().getFullName() });
    } else
      setJournalizedSource(joinQuery.getJournalizedSource());
  }
  
  TableQueryReference leftQueryRef = null;
  TableQueryReference rightQueryRef = null;
  SqlQuery leftInlineView = null;
  SqlQuery rightInlineView = null;

  boolean isLeftSplitMergePoint = false;
  // The left point is tested as a split/merge input only when its connector index is 0, while the
  // right point is tested for any index. A failure of either test is printed and counts as false.
  if (leftPoint !=  null && leftPoint.getCPIndex() == 0) {
    try {
      isLeftSplitMergePoint = (leftPoint != null && MapPathSpecifier.isSplitMergeInputPoint(leftPoint));
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
  
  boolean isRightSplitMergePoint = false;
  try {
    isRightSplitMergePoint = (rightPoint != null && MapPathSpecifier.isSplitMergeInputPoint(rightPoint));
  } catch (Exception ex) {
    ex.printStackTrace();
  }

  JoinTable joinTab = null;
  SqlQuery newQuery = createQuery();

  // joinConditionHolder must hold at least one element. joinConditionExp becomes the ON condition
  // of the JoinTable, and joinConditionForWhere becomes the predicate used for non-ordered joins;
  // with addJoinCondition false, both start as empty expressions.
  ArrayExpression joinCondition = joinConditionHolder[0];
  ArrayExpression joinConditionExp = addJoinCondition ? new ArrayExpression(joinCondition) : new ArrayExpression((ArrayExpression) null);
  ArrayExpression joinConditionForWhere = addJoinCondition ? new ArrayExpression(joinCondition) : new ArrayExpression((ArrayExpression) null);
  // the joinCondition is accumulative while joinConditionExp is empty if the join is nonordered.
  ArrayExpression joinConditionAccumulator = null;

  // Only non-ordered joins are checked for an outer-join condition. hasOneOuterJoinTable then
  // tells whether that condition's unmarked sides all point at one component, in which case no
  // side is wrapped for this reason.
  boolean hasNonOrderOuterJoinCond = ((!orderedJoin)&&(joinCondition.hasNonOrderOuterJoin())); // if true, check whether choose inlineview
  
  boolean hasOneOuterJoinTable = hasNonOrderOuterJoinCond ? hasSingleOuterJoinSrcTable(joinCondition) : false;
  
  // A non-ordered join gets no ON condition; its condition is added to the WHERE list further down
  // instead.
  if (!orderedJoin)
    joinConditionExp = null;

  // Without a source location, right sides that already hold a join are not forced into
  // subselects, and join brackets are requested.
  boolean useSubselectForMultiJoin = false; /* default should be false */
  boolean addParen = true;
  //somehows getSourceLocation may return null.
  ILocation loc = getSourceLocation();
  ITechnology techno = null;

  if (loc != null) {
    techno = loc.getTechnology();
    useSubselectForMultiJoin = techno.isOrderedJoinNestedSubselectSupported();
    addParen = techno.isJoinBracketsSupported();
  }
  
  
  
  // Plain inner join with no filters on either side: each side is joined directly unless it needs
  // isolating. When either side has WHERE conditions, or the join is not INNER, the general branch
  // below decides instead.
  if (joinType == JoinType.INNER && whereList.isEmpty() && joinQuery.getWhereList().isEmpty()) {
    JoinTable leftJoinTable = null;
    JoinTable rightJoinTable = null;
    // Mind the grouping: && binds tighter than ||, so the non-ordered outer-join test is one term.
    // That term needs all of the following: not a combined query, such a condition, a left side
    // whose first from clause is a join, and a condition spanning more than one component.
    if (hasAggregation || hasWindowFunction() || isLeftSplitMergePoint || hasCorrelatedSubquery() || 
        (orderedJoin && hasNonOrderedJoin()) || hasCustomTemplate() || 
        (!isCombinedQuery && hasNonOrderOuterJoinCond) && (getFromList().get(0).getJoinTable() != null) && (!hasOneOuterJoinTable) || 
        isScalarTableFunctionWithAggregate) {
      //add left side as an inline view
      leftInlineView = createInlineView(optimizeLeftInlineViews);
      selectMapContainer.putAll(createSelectMap(selectMapContainer.getMap()));
      leftInlineView.updateAliasList(selectMapContainer.getMap());
      String leftInlineViewAlias = getAliasName(existingAliasSet);
      selectMapContainer.putAll(createSelectListFromInlineView(newQuery, leftInlineViewAlias, selectMapContainer.getMap(), leftPoint));
      
      ArrayExpression newJoinCondition = new ArrayExpression(joinCondition);
      selectMapContainer.putAll(createJoinConditionFromInlineView(newJoinCondition, leftInlineViewAlias, selectMapContainer.getMap()));
      if (joinConditionExp != null && addJoinCondition)
        joinConditionExp = (ArrayExpression) newJoinCondition.getExpForInlineView();
      if (addJoinCondition)
        joinConditionForWhere = (ArrayExpression) newJoinCondition.getExpForInlineView();
      joinConditionAccumulator = (ArrayExpression) newJoinCondition.getExpForInlineView();

      leftQueryRef = new TableQueryReference(leftInlineView,
                                             leftInlineViewAlias);
    } else {
      // Left side joined directly: its select items and aliases are copied, and its first from
      // clause supplies either a table or query reference or an existing join table to nest.
      copySelectList(newQuery, leftPoint);
      copyAliasList(newQuery);

      FromClause leftFrom = fromList.get(0);
      leftQueryRef = leftFrom.getTableQuery();
      leftJoinTable = leftFrom.getJoinTable();
    }

    // The right side gets the same tests plus one more: a right side that already holds a join is
    // wrapped when the technology supports nested subselects for ordered joins. The non-ordered
    // outer-join term here does not depend on isCombinedQuery.
    if (joinQuery.hasAggregation || joinQuery.hasWindowFunction() || isRightSplitMergePoint ||
        joinQuery.hasCorrelatedSubquery() || (orderedJoin && joinQuery.hasNonOrderedJoin()) ||
        joinQuery.hasCustomTemplate() || 
        ((joinQuery.hasOrderedJoin() || joinQuery.hasNonOrderedJoin()) && useSubselectForMultiJoin) ||
        hasNonOrderOuterJoinCond && (joinQuery.getFromList().get(0).getJoinTable() != null) && (!hasOneOuterJoinTable) || 
        joinQuery.isScalarTableFunctionWithAggregate) {
      //add right side as an inline view
      rightInlineView = joinQuery.createInlineView();
      selectMapContainer.putAll(joinQuery.createSelectMap(selectMapContainer.getMap()));
      rightInlineView.updateAliasList(selectMapContainer.getMap());
      // reserve the aliases of the left side so that the right inline view alias does not clash with them
      existingAliasSet.addAll(this.getFromList().get(0).getAliasList());
      String rightInlineViewAlias = joinQuery.getAliasName(existingAliasSet);

      selectMapContainer.putAll(joinQuery.createSelectListFromInlineView(newQuery,
                                                                         rightInlineViewAlias,
                                                                         selectMapContainer.getMap(),
                                                                         rightPoint));
      
      // The rewrite again starts from the original condition; at this point selectMapContainer
      // also holds any entries added for the left side.
      ArrayExpression newJoinCondition = new ArrayExpression(joinCondition);
      selectMapContainer.putAll(createJoinConditionFromInlineView(newJoinCondition, rightInlineViewAlias, selectMapContainer.getMap()));
      if (joinConditionExp != null && addJoinCondition)
        joinConditionExp = (ArrayExpression) newJoinCondition.getExpForInlineView();
      if (addJoinCondition)
        joinConditionForWhere = (ArrayExpression) newJoinCondition.getExpForInlineView();
      joinConditionAccumulator = (ArrayExpression) newJoinCondition.getExpForInlineView();
      rightQueryRef = new TableQueryReference(rightInlineView, rightInlineViewAlias);
    } else {
      joinQuery.copySelectList(newQuery, rightPoint);
      joinQuery.copyAliasList(newQuery);

      FromClause rightFrom = joinQuery.getFromList().get(0);
      rightQueryRef = rightFrom.getTableQuery();
      rightJoinTable = rightFrom.getJoinTable();
    }

    // Each side contributes either a query reference or, when its first from clause has none, its
    // join table, which gives four JoinTable combinations.
    if (leftQueryRef != null) {
      if (rightQueryRef != null) {
        joinTab = new JoinTable(leftQueryRef, rightQueryRef, joinType, joinConditionExp, orderedJoin);
      } else {
        joinTab = new JoinTable(leftQueryRef, rightJoinTable, joinType, joinConditionExp, orderedJoin);
      }
    } else {
      if (rightQueryRef != null) {
        joinTab = new JoinTable(leftJoinTable, rightQueryRef, joinType, joinConditionExp, orderedJoin);
      } else {
        joinTab = new JoinTable(leftJoinTable, rightJoinTable, joinType, joinConditionExp, orderedJoin);
      }
    }
  } else {
    //non-inner join or filters present: sides that need it are pushed into inline views
    if (joinQuery.hasAggregation || joinQuery.hasWindowFunction() || isRightSplitMergePoint ||
        joinQuery.hasCorrelatedSubquery() || ((joinQuery.hasOrderedJoin() || joinQuery.hasNonOrderedJoin()) && useSubselectForMultiJoin) ||
        (orderedJoin && joinQuery.hasNonOrderedJoin()) ||
        (((joinType != JoinType.INNER) && (
                                           (!inDataset && !joinQuery.getWhereList().isEmpty()) ||
                                           //an outer join condition containing "||" is pushed into an inline view
                                           (
                                            !inDataset &&
                                              ((joinType == JoinType.LEFT_OUTER) || (joinType == JoinType.RIGHT_OUTER) || (joinType == JoinType.FULL_OUTER)) &&
                                              ((joinCondition!=null) && (joinCondition.getText().contains("||")))
                                            ) ||
                                            (inDataset && joinQuery.hasFilterCond()) ||
                                            (!orderedJoin && joinQuery.hasOrderedJoin()) ||
                                            joinQuery.hasCustomTemplate()
                                           )
          )
         )
        || ((hasNonOrderOuterJoinCond) && (joinQuery.getFromList().get(0).getJoinTable() != null) && (!hasOneOuterJoinTable))) {
      //add right side as an inline view
      rightInlineView = joinQuery.createInlineView();
      // For a CROSS join, pruning unreferenced columns can leave the view with an empty select
      // list; the view is then rebuilt without pruning so it still selects columns.
      if (rightInlineView.getSelectList().isEmpty() && joinType == JoinType.CROSS)
      {
        rightInlineView=joinQuery.createInlineView(false);
      }
      selectMapContainer.putAll(joinQuery.createSelectMap(selectMapContainer.getMap()));
      
      // As in the inner branch, the aliases of the left side's first from clause are reserved
      // before the right view alias is chosen.
      existingAliasSet.addAll(this.getFromList().get(0).getAliasList());

      String rightInlineViewAlias = joinQuery.getAliasName(existingAliasSet);
      rightInlineView.updateAliasList(selectMapContainer.getMap());
      selectMapContainer.putAll(joinQuery.createSelectListFromInlineView(newQuery,
                                                                         rightInlineViewAlias,
                                                                         selectMapContainer.getMap(),
                                                                         rightPoint));
      ArrayExpression newJoinCondition = new ArrayExpression(joinCondition);
      selectMapContainer.putAll(createJoinConditionFromInlineView(newJoinCondition, rightInlineViewAlias, selectMapContainer.getMap()));
      if (joinConditionExp != null && addJoinCondition)
        joinConditionExp = (ArrayExpression) newJoinCondition.getExpForInlineView();
      if (addJoinCondition)
        joinConditionForWhere = (ArrayExpression) newJoinCondition.getExpForInlineView();
      joinConditionAccumulator = (ArrayExpression) newJoinCondition.getExpForInlineView();

      rightQueryRef = new TableQueryReference(rightInlineView, rightInlineViewAlias);
    }
    // Left side, with the same reasons as the right, except that the non-ordered outer-join term
    // is skipped for combined queries. It is handled after the right side, so its alias is chosen
    // with the right view's alias already in existingAliasSet.
    if (hasAggregation || hasWindowFunction() || isLeftSplitMergePoint || hasCorrelatedSubquery() ||
        (orderedJoin && hasNonOrderedJoin()) ||
        (((joinType != JoinType.INNER) && (
                                           (!inDataset && !getWhereList().isEmpty()) ||
                                           //an outer join condition containing "||" is pushed into an inline view
                                           (
                                            !inDataset &&
                                              ((joinType == JoinType.LEFT_OUTER) || (joinType == JoinType.RIGHT_OUTER) || (joinType == JoinType.FULL_OUTER)) &&
                                              joinCondition!=null && ((joinCondition.getText().contains("||")))
                                            ) ||
                                            (inDataset && hasFilterCond()) ||
                                            (!orderedJoin && hasOrderedJoin()) ||
                                            hasCustomTemplate()
                                           )
          )
         )
        || (!isCombinedQuery && hasNonOrderOuterJoinCond) && (getFromList().get(0).getJoinTable() != null) && (!hasOneOuterJoinTable)) {
      //add left side as an inline view
      leftInlineView = createInlineView(optimizeLeftInlineViews);
      // The CROSS join fallback also turns off pruning of the outer select list built from this
      // view, which keeps that list in step with the unpruned view.
      Boolean optimizeForCrossJoin = optimizeLeftInlineViews;
      if (leftInlineView.getSelectList().isEmpty()&& joinType==JoinType.CROSS) {
        leftInlineView = createInlineView(false);
        optimizeForCrossJoin=false;
      }
      selectMapContainer.putAll(createSelectMap(selectMapContainer.getMap()));
      String leftInlineViewAlias = getAliasName(existingAliasSet);
      leftInlineView.updateAliasList(selectMapContainer.getMap());
      selectMapContainer.putAll(createSelectListFromInlineView(newQuery, leftInlineViewAlias, selectMapContainer.getMap(), leftPoint,optimizeForCrossJoin));

      ArrayExpression newJoinCondition = new ArrayExpression(joinCondition);
      // For an ordered FULL_OUTER join the rewritten condition is the current joinConditionExp; a
      // non-ordered join, where it is null, rewrites the copy as the other join types do.
      if (joinType == JoinType.FULL_OUTER && joinConditionExp != null)
        newJoinCondition = joinConditionExp;
      selectMapContainer.putAll(createJoinConditionFromInlineView(newJoinCondition, leftInlineViewAlias, selectMapContainer.getMap()));
      if (joinConditionExp != null && addJoinCondition)
        joinConditionExp = (ArrayExpression) newJoinCondition.getExpForInlineView();
      if (addJoinCondition)
        joinConditionForWhere = (ArrayExpression) newJoinCondition.getExpForInlineView();
      joinConditionAccumulator = (ArrayExpression) newJoinCondition.getExpForInlineView();

      leftQueryRef = new TableQueryReference(leftInlineView, leftInlineViewAlias);
    }

    // Inline views built here inherit the join's physical node.
    if (physicalNode != null) {
      if (leftQueryRef != null && leftQueryRef.getQuery() != null)
        leftQueryRef.getQuery().setSourcePhysicalNode(physicalNode);
      if (rightQueryRef != null && rightQueryRef.getQuery() != null) {
        rightQueryRef.getQuery().setSourcePhysicalNode(physicalNode);
      }
    }

    // Only wrapped sides have a query reference here. An unwrapped side is joined through its
    // first from clause, and its select items and aliases are copied at this point.
    if (leftQueryRef != null && rightQueryRef != null) {
      joinTab = new JoinTable(leftQueryRef, rightQueryRef, joinType, joinConditionExp, orderedJoin);
    } else if (leftQueryRef != null && rightQueryRef == null) {
      joinQuery.copySelectList(newQuery, rightPoint);
      joinQuery.copyAliasList(newQuery);
      FromClause rightFrom = joinQuery.getFromList().get(0);
      TableQueryReference rightRef = rightFrom.getTableQuery();
      JoinTable rightJoinTable = rightFrom.getJoinTable();
      if (rightRef != null) {
        joinTab = new JoinTable(leftQueryRef, rightRef, joinType, joinConditionExp, orderedJoin);
      } else {
        joinTab = new JoinTable(leftQueryRef, rightJoinTable, joinType, joinConditionExp, orderedJoin);
      }
    } else if (leftQueryRef == null && rightQueryRef != null) {
      //In this case, leftQueryRef == null && rightQueryRef != null
      copySelectList(newQuery, leftPoint);
      copyAliasList(newQuery);
      FromClause leftFrom = fromList.get(0);
      TableQueryReference leftRef = leftFrom.getTableQuery();
      JoinTable leftJoinTable = leftFrom.getJoinTable();
      if (leftRef != null) {
        joinTab = new JoinTable(leftRef, rightQueryRef, joinType, joinConditionExp, orderedJoin);
      } else {
        joinTab = new JoinTable(leftJoinTable, rightQueryRef, joinType, joinConditionExp, orderedJoin);
      }
    }
  }
  // The inner branch always builds joinTab, so only the general branch reaches this point, when
  // neither side was wrapped. Both sides' select, alias, group-by and having entries are copied,
  // and the JoinTable is built from their first from clauses.
  if (joinTab == null) {
    copySelectList(newQuery, leftPoint);
    copyAliasList(newQuery);
    copyGroupByList(newQuery);
    copyHavingList(newQuery);
    joinQuery.copySelectList(newQuery, rightPoint);
    joinQuery.copyAliasList(newQuery);
    joinQuery.copyGroupByList(newQuery);
    joinQuery.copyHavingList(newQuery);

    FromClause leftFrom = fromList.get(0);
    FromClause rightFrom = joinQuery.getFromList().get(0);
    TableQueryReference leftRef = leftFrom.getTableQuery();
    JoinTable leftJoinTable = leftFrom.getJoinTable();
    TableQueryReference rightRef = rightFrom.getTableQuery();
    JoinTable rightJoinTable = rightFrom.getJoinTable();
    if (leftRef != null) {
      if (rightRef != null) {
        joinTab = new JoinTable(leftRef, rightRef, joinType, joinConditionExp, orderedJoin);
      } else {
        joinTab = new JoinTable(leftRef, rightJoinTable, joinType, joinConditionExp, orderedJoin);
      }

    } else {
      if (rightRef != null) {
        joinTab = new JoinTable(leftJoinTable, rightRef, joinType, joinConditionExp, orderedJoin);
      } else {
        joinTab = new JoinTable(leftJoinTable, rightJoinTable, joinType, joinConditionExp, orderedJoin);
      }

    }
  }
  
  // Bracket use comes from the technology's join-bracket support, and is true when no location is
  // known.
  joinTab.setAddParen(addParen);
  
  // The new query has exactly one from clause, which wraps the whole join.
  ArrayList<FromClause> newFromList = new ArrayList<FromClause>();
  newFromList.add(new FromClause(joinTab));

  newQuery.setFromList(newFromList);

  // Non-ordered join: this query's non-ordered components are carried over, plus joinQuery's when
  // it holds a non-ordered join, and the condition becomes a WHERE predicate flagged as a
  // non-ordered join condition. For LEFT_OUTER the right component is recorded on the predicate
  // and on the query, and for RIGHT_OUTER the left component; FULL_OUTER and CROSS add no
  // predicate. A predicate whose text is NULL is not added.
  if (!orderedJoin)
  {
    copyNonOrderedComponentList(newQuery);
    if (joinQuery.hasNonOrderedJoin())
    {
      joinQuery.copyNonOrderedComponentList(newQuery);
    }
    joinConditionForWhere.setNonOrderedJoin(true);
    if (joinType == joinType.LEFT_OUTER)
    {
      joinConditionForWhere.addNonOrderedComponent(rightComponent);
      newQuery.addNonOrderedComponent(rightComponent);
      if (!joinConditionForWhere.getText().equals("NULL"))
        newQuery.whereList.add(joinConditionForWhere);
    }
    else if (joinType == joinType.RIGHT_OUTER)
    {
      joinConditionForWhere.addNonOrderedComponent(leftComponent);
      newQuery.addNonOrderedComponent(leftComponent);
      if (!joinConditionForWhere.getText().equals("NULL"))
      {  newQuery.whereList.add(joinConditionForWhere);
      newQuery.addChild(joinConditionForWhere);
      }
    }
    else if (joinType == joinType.INNER)
    {
      if (!joinConditionForWhere.getText().equals("NULL"))
      {
        newQuery.whereList.add(joinConditionForWhere);
        newQuery.addChild(joinConditionForWhere);
      }
    }
    
    
    // The JoinTable also keeps a reference to the WHERE form of its condition.
    if ((joinTab != null) && !joinConditionForWhere.getText().equals("NULL")) {
      joinTab.setJoinConditionForWhere(joinConditionForWhere);
    }
  }

  
  // The left side's filters are copied only when that side was not wrapped, since a wrapped side's
  // inline view already holds its WHERE list. Ordered joins copy them unchanged.
  if (!whereList.isEmpty() && leftInlineView==null) {
    if (!orderedJoin)
    {
      // copy the filters of the left side, tagging them with the non-ordered outer component
      
      List<IConditionItem> nonOrderedWhereList = new ArrayList<IConditionItem>();
      nonOrderedWhereList.addAll(whereList);
      
      // For LEFT_OUTER and RIGHT_OUTER joins, each filter that is not itself a non-ordered join
      // condition is tagged with rightComponent or leftComponent respectively. The tag is added to
      // the original expression before it is copied, so this query's own where item carries it
      // too.
      for (IConditionItem whereClauseItem: nonOrderedWhereList)
      {
        if (whereClauseItem instanceof ArrayExpression)
        {
          ArrayExpression whereClause = (ArrayExpression)whereClauseItem;
          if ((joinType == joinType.LEFT_OUTER) && !whereClause.isNonOrderedJoinCondition())
          {
            whereClause.addNonOrderedComponent(rightComponent);
          }
          else if ((joinType == joinType.RIGHT_OUTER) && !whereClause.isNonOrderedJoinCondition())
          {
            whereClause.addNonOrderedComponent(leftComponent);
          }
          ArrayExpression newWhereClause = new ArrayExpression(whereClause);
          newQuery.whereList.add(newWhereClause);
          newQuery.addChild(newWhereClause);
  
        }
        else
        {
          // Items that are not ArrayExpressions are taken to be FilterSubQuery and copied as such.
          FilterSubQuery newFilterSubquery = new FilterSubQuery((FilterSubQuery)whereClauseItem);
          newQuery.whereList.add(newFilterSubquery);
          newQuery.addChild(newFilterSubquery);
        }
      }
    }
    else
    {
      copyWhereList(newQuery);
    }
  }

  // The right side's filters are handled the same way, with the same tag choice for each join
  // type.
  if (!joinQuery.getWhereList().isEmpty() && rightInlineView==null) {
    if (!orderedJoin)
    {
      // copy the filters of the right side, tagging them with the non-ordered outer component
      List<IConditionItem> nonOrderedWhereList = new ArrayList<IConditionItem>();
      nonOrderedWhereList.addAll(joinQuery.whereList);
      
      for (IConditionItem whereClauseItem: nonOrderedWhereList)
      {
        if (whereClauseItem instanceof ArrayExpression)
        {
          ArrayExpression whereClause = (ArrayExpression)whereClauseItem;
          if ((joinType == joinType.LEFT_OUTER)&& !whereClause.isNonOrderedJoinCondition())
          {
            whereClause.addNonOrderedComponent(rightComponent);
          }
          else if ((joinType == joinType.RIGHT_OUTER) && !whereClause.isNonOrderedJoinCondition())
          {
            whereClause.addNonOrderedComponent(leftComponent);
          }
          ArrayExpression newWhereClause = new ArrayExpression(whereClause);
          newQuery.whereList.add(newWhereClause);
          newQuery.addChild(newWhereClause);
  
        }
        else
        {
          FilterSubQuery newFilterSubquery = new FilterSubQuery((FilterSubQuery)whereClauseItem);
          newQuery.whereList.add(newFilterSubquery);
          newQuery.addChild(newFilterSubquery);
        }
        
      }
    }
    else
    {
      joinQuery.copyWhereList(newQuery);
    }
  }

  if (joinTab != null)
    joinTab.setSourcePhysicalNode(physicalNode);

  // Merges select hints without duplicates. In this class getSelectHints returns null, so nothing
  // is added unless it is overridden.
  if (this.getSelectHints() != null) {
    for (Expression expr : this.getSelectHints()) {
      if (newQuery.getSelectHints() != null && !newQuery.getSelectHints().contains(expr)) {
        newQuery.addSelectHint(expr);
      }
    }
  }

  newQuery.addSelectHints(joinQuery.getSelectHints());
  // Both sides may contribute columns with the same alias; making the aliases unique here turns,
  // for example, two ID columns into ID and ID_1.
  newQuery.generateUniqueAliases();
  // The holder changes only when some side was wrapped; it then receives the condition rewritten
  // for the side that was wrapped last.
  if (joinConditionAccumulator != null) {
    joinConditionHolder[0] = joinConditionAccumulator;
  }
  return newQuery;
}
 
  // Tells whether an outer-join condition written with (+) markers points, on its unmarked sides,
  // at attributes of a single component. In each equality, the side without (+) is scanned for
  // @{...} references, and each reference is resolved through getAttributesWithPath to the name of
  // its owning component. Example: @{a} = @{b}(+) AND @{c} = @{d}(+), with a and c owned by one
  // component, yields one name and so true; if no equality qualifies, zero names are found and the
  // result is false.
  private boolean hasSingleOuterJoinSrcTable(ArrayExpression joinCondition)  {
   // TGT.c1 = SRC1.c2(+) AND TGT.c2 = SRC1.c3(+)
   LinkedHashSet<String> uniqueSrc = new LinkedHashSet<String>();
   // The split ignores case, so AND, and or And all separate terms.
   String[] exprs = joinCondition.getTemplate().split("(?i:and)");
   for (String expr : exprs) {
     if (expr.contains("=")) {
       String[] src = expr.split("=");
       String srctable = null;
       if (src[0].trim().contains("@{") && src[0].contains("(+)")) {
         srctable = src[1].trim();
       } else if (src[1].trim().contains("@{") && src[1].contains("(+)")) {
         srctable = src[0].trim();
       }
       // Each pass takes the text between the first { and the next }, then continues after that },
       // so several references on one side are all collected.
       while (srctable !=null && srctable.contains("@{")) {
         String ref = srctable.substring(srctable.indexOf('{') + 1, srctable.indexOf('}'));
         MapAttribute attr = ((joinCondition.getAttributesWithPath().get(ref))).getAttribute();
         uniqueSrc.add(attr.getOwningComponent().getName());
         srctable = srctable.substring(srctable.indexOf("}") + 1);
       }
     }
   }
   return uniqueSrc.size() == 1;
  }

  // Clones each select item, adds fromPoint to its path and appends it to toQuery; aliases are
  // copied separately by copyAliasList.
  public void copySelectList(SqlQuery toQuery, MapConnectorPoint fromPoint) {
    for (ISelectItem select : selectList) {
      ISelectItem newSelectItem = select.cloneSelectItem();
      newSelectItem.addPathPoint(fromPoint);
      toQuery.selectList.add(newSelectItem);
      if (newSelectItem instanceof AbstractSyntaxTree)
        toQuery.addChild((AbstractSyntaxTree) newSelectItem);
    }
  }

  public void copyCustomTemplate(SqlQuery toQuery) {
    toQuery.setCustomTemplate(getCustomTemplate());
  }
  
  // Defaults optimize to true, which prunes unreferenced attribute columns.
  public HashMap<ISelectItem, List<ISelectItem>> createSelectListFromInlineView(SqlQuery toQuery,
                                                                                String alias,
                                                                                HashMap<ISelectItem, List<ISelectItem>> selectMap,
                                                                                MapConnectorPoint fromPoint) {
    return this.createSelectListFromInlineView(toQuery,
                                               alias,
                                               selectMap,
                                               fromPoint,
                                               true);
  }
  
  // Builds toQuery's select list over an inline view named alias. Each select item of this query
  // is rewritten to reference the view's aliased column, the rewrite updates selectMap, which is
  // returned, and the matching alias is copied when present. With optimize, items whose attribute
  // has no forward references are skipped together with their alias, the same kind of pruning that
  // copySelectAliasListForInlineView applies to the view's own list.
  public HashMap<ISelectItem, List<ISelectItem>> createSelectListFromInlineView(SqlQuery toQuery,
                                                                                String alias,
                                                                                HashMap<ISelectItem, List<ISelectItem>> selectMap,
                                                                                MapConnectorPoint fromPoint,
                                                                                boolean optimize) {

    for (int i = 0; i < selectList.size(); i++) {
      ISelectItem newSelectItem = null;
      ISelectItem select = selectList.get(i);
      if (select instanceof ArrayExpression) {
        //If selectList is [....,substr(T.TABLENAME,1,8),...], the process is resolve the parentheses
                //after all the ArrayExpressions are resolved, we will integrate all the expressions.
                ArrayExpression selectArrayExp = (ArrayExpression) select;
        selectMap = selectArrayExp.modifyColumnExpressionWithAlias(selectMap, alias);
        
        if (selectArrayExp.getRefAttributeWithPath() != null) {
          MapAttributeWithPath attr = ((ArrayExpression)select).getRefAttributeWithPath();
          if (optimize) {
            List<MapExpressionXRef> refs =
                attr.getAttribute().getForwardReferences();
            if (refs.size() == 0) {
              continue;
            }
          }
        }
        
        newSelectItem = selectArrayExp.getExpForInlineView();
      } else if (select instanceof StringExpression) {
        StringExpression selectStringExp = (StringExpression) select;
        selectMap = selectStringExp.modifyColumnExpressionWithAlias(selectMap, alias);
        
        if (selectStringExp.getRefObject() instanceof MapAttribute) {
          MapAttribute attr =
            (MapAttribute)((StringExpression)select).getRefObject();
          if (optimize) {
            List<MapExpressionXRef> refs =
                attr.getForwardReferences();
                // StringExpression items whose attribute belongs to a target component are kept
                // even without forward references. A MappingException during this check is
                // printed, and the item is then treated as not coming from a target.
                Boolean isPushedFromTarget = false;
                try {
                if (attr.getOwningComponent().isTarget()){
                    isPushedFromTarget = true;
                }
                } catch (MappingException ex) {
                    ex.printStackTrace();
                }
            if (refs.size() == 0 && !isPushedFromTarget) {
              continue;
            }
          }
        }
        
        newSelectItem = selectStringExp.getExpForInlineView();
      }
      else{
        // Any other item kind is rebuilt for the view by
        // ArrayExpression.createNewSelectItemForInlineView.
        newSelectItem = ArrayExpression.createNewSelectItemForInlineView(select,
                                                                         selectMap,
                                                                         alias);
      }
      // The rewritten item keeps the original's reference path, and then gains fromPoint when one
      // is given.
      newSelectItem.setRefPath(select.getRefPath());
      if (fromPoint != null)
        newSelectItem.addPathPoint(fromPoint);
      toQuery.selectList.add(newSelectItem);
      if (newSelectItem instanceof AbstractSyntaxTree)
        toQuery.addChild((AbstractSyntaxTree) newSelectItem);

      // Alias i is copied only for items that were not skipped, so the select and alias lists stay
      // aligned by position.
      if (aliasList != null && aliasList.size() > i) {
        StringExpression selectAlias = aliasList.get(i);
        StringExpression newExp = new StringExpression(selectAlias);
        toQuery.aliasList.add(newExp);
        toQuery.addChild(newExp);
      }
    }
    return selectMap;
  }

  // Copies this query's aliases, as new StringExpressions, onto the end of toQuery's alias list.
  // When this query has select items but no aliases, toQuery generates unique aliases for its
  // whole select list instead.
  public void copyAliasList(SqlQuery toQuery) {
    for (StringExpression alias : aliasList) {
      StringExpression newExp = new StringExpression(alias);
      toQuery.aliasList.add(newExp);
      toQuery.addChild(newExp);
    }
    if (!selectList.isEmpty() && aliasList.isEmpty())
      toQuery.generateUniqueAliases();
  }

  // Copies are made with the FromClause copy constructor, unlike internalCopyFields, which clones
  // through cloneAST.
  public void copyFromList(SqlQuery toQuery) {
    FromClause newFromClause = null;
    for (FromClause from : fromList) {
      newFromClause = new FromClause(from);
      toQuery.fromList.add(newFromClause);
      toQuery.addChild(newFromClause);
    }
  }

  // Each condition is copied. An item that is not an ArrayExpression is cast to FilterSubQuery, so
  // the where list must hold only these two kinds.
  public void copyWhereList(SqlQuery toQuery) {
    for (IConditionItem where : whereList) {
      IConditionItem newWhere = null;
      if (where instanceof ArrayExpression)
        newWhere = new ArrayExpression((ArrayExpression) where);
      else
        newWhere = new FilterSubQuery((FilterSubQuery) where);
      toQuery.whereList.add(newWhere);
      if (newWhere instanceof AbstractSyntaxTree)
        toQuery.addChild((AbstractSyntaxTree) newWhere);
    }
  }

  // The order-by, group-by and having copies each wrap the original in a new ArrayExpression,
  // append it to the target list and register it as a child.
  public void copyOrderByList(SqlQuery toQuery) {
    ArrayExpression newOrderBy = null;
    for (ArrayExpression orderBy : orderByList) {
      newOrderBy = new ArrayExpression(orderBy);
      toQuery.orderByList.add(newOrderBy);
      toQuery.addChild(newOrderBy);
    }
  }
  
  public void copyGroupByList(SqlQuery toQuery) {
    ArrayExpression newGroupBy = null;
    for (ArrayExpression grpBy : groupByList) {
      newGroupBy = new ArrayExpression(grpBy);
      toQuery.groupByList.add(newGroupBy);
      toQuery.addChild(newGroupBy);
    }
  }
  
  public void copyHavingList(SqlQuery toQuery) {
    ArrayExpression newHaving = null;
    for (ArrayExpression havingClause : havingList) {
      newHaving = new ArrayExpression(havingClause);
      toQuery.havingList.add(newHaving);
      toQuery.addChild(newHaving);
    }
  }

  // Component references are shared, and duplicates are not filtered out.
  public void copyNonOrderedComponentList(SqlQuery toQuery) {

    for (IMapComponent nonOrderedComponent : nonOrderedComponentList) {
      toQuery.nonOrderedComponentList.add(nonOrderedComponent);
    }
  }

  // Both single-purpose overloads ask for a unique alias; this one has no external set to check or
  // to reserve the name in.
  public String getAliasName() {
    return getAliasName(true,null);
  }

  public String getAliasName(Set<String> existingAliasSet) {
    return getAliasName(true,existingAliasSet);
  }
    
  // Chooses an inline view alias from the first from clause: its table query alias cut to 30 bytes
  // of UTF-8, or INLINE_VIEW when there is no table query or alias. When unique is set, a numeric
  // suffix is added or increased until neither the from clause nor existingAliasSet knows the
  // name; unique is turned off for a SetQuery whose first from clause has a table query. The
  // result is added to existingAliasSet, so the next call with the same set avoids it. The from
  // list must not be empty.
  public String getAliasName(boolean unique,Set<String> existingAliasSet) {
    String newAlias = "";
    String proposedName = "";
    int maxLength = 30;
    
    FromClause fromCl = fromList.get(0);
    if (fromCl.getTableQuery() != null) {
      // do not make alias name unique for SetQuery
      if (this instanceof SetQuery) {
        unique = false;
      }
      String origAlias = fromCl.getTableQuery().getAlias();
      if (origAlias != null){
        proposedName = origAlias;
        if(SnpsStringTools.getByteLength(proposedName) > maxLength) {
          proposedName = SnpsStringTools.truncateWhenUTF8(proposedName, maxLength);
        }
      }
      else
        proposedName = "INLINE_VIEW";
    }
    else
      proposedName = "INLINE_VIEW";
    
    boolean found = false;
    
    // The first attempt is the base name itself. Example: EMP clashes, so EMP_1 is tried, then
    // EMP_2. A proposed EMP_3 is first tried as EMP and, if that clashes, continues with EMP_4.
    // EMP_X keeps X in the base because X is not a number, and goes on to EMP_X_1.
    BaseNameAndSuffix baseName = getBaseName(proposedName);
    newAlias = baseName.name;
    int suffix = baseName.suffix + 1;
    int maxBaseLength = maxLength;
    while (unique && !found && (!fromCl.isUniqueAlias(newAlias) || ( existingAliasSet != null && existingAliasSet.contains(newAlias)))) {
      // Before each attempt the base is trimmed so that base, underscore and suffix fit in 30
      // bytes; with suffix 12, the base may keep 27 bytes.
      maxBaseLength = maxLength -1 - Integer.toString(suffix).length(); 
      if(SnpsStringTools.getByteLength(baseName.name) > maxBaseLength)
        baseName.name = SnpsStringTools.truncateWhenUTF8(baseName.name, maxBaseLength);     
      newAlias = baseName.name + "_" + suffix++;
    }
    
    if(existingAliasSet != null) {
      existingAliasSet.add(newAlias); 
    }
    return newAlias;
  }
  
  // True when no from clause already uses pAlias. A GenerationException from the outer-join check
  // in getFromList is ignored, and the alias then counts as unique.
  boolean isUniqueAlias(String pAlias) {
    try {
      for (FromClause fromClause : getFromList()) {
        if (!fromClause.isUniqueAlias(pAlias))
          return false;
      }
    } catch (GenerationException e) {
      // just ignore, not supposed to happen
    }
    return true;
  }

  // Rewrites an ArrayExpression condition to reference the inline view alias and returns the
  // updated map; other expression types are not rewritten and leave the map unchanged.
  public HashMap<ISelectItem, List<ISelectItem>> createJoinConditionFromInlineView(Expression joinCond,
                                                                                   String alias,
                                                                                   HashMap<ISelectItem, List<ISelectItem>> selectMap) {
    if (joinCond instanceof ArrayExpression)
      selectMap = ((ArrayExpression) joinCond).modifyColumnExpressionWithAlias(selectMap,alias);
    return selectMap;
  }

  // Applies new aliases from selectMap: for select item i, the first entry of its map list becomes
  // alias i unless the list already contains the current alias i. Missing positions are padded
  // with empty aliases first; for example, with one alias and i equal to 3, empty aliases are
  // added at positions 1 to 3 before position 3 is set. The map entries must be StringExpressions.
  public void updateAliasList(HashMap<ISelectItem, List<ISelectItem>> selectMap) {
    int selIndex = 0;
    for (ISelectItem select : selectList) {
      ArrayList selectValue = (ArrayList) selectMap.get(select);
      if (selectValue != null && selectValue.size() > 0) {
        StringExpression newAlias = (StringExpression) selectValue.get(0);        
        if (newAlias != null) {
          if (aliasList == null) {
            aliasList = new ArrayList<StringExpression>();
          }
          int aliasSize = aliasList.size();
          for (int i = aliasSize; i < selIndex + 1; i++) {
            aliasList.add(new StringExpression("", null));
          }
          StringExpression oldAlias = aliasList.get(selIndex);
          // if the oldAlias is the same object as an existing Select Item, dont change it
          if (!selectValue.contains(oldAlias)) { 
            aliasList.set(selIndex, newAlias);
          }
        }
      }
      selIndex++;
    }
  }
  
    // Ensures that every select item has an alias distinct within this query. An existing alias
    // keeps its text. Otherwise a name is derived from the item: a CorrelatedQuery gets COL, and a
    // simple expression uses its referenced object's name or its text, without outer parentheses
    // and qualifier prefix; COL is the last resort. Duplicates receive a numeric suffix, shortened
    // to the technology's maximum column name length.
    public void generateUniqueAliases() {
    int maxLength = getMaxColAliasNameLength();
    char[] delims = getDelimiters();

        Map<String, StringExpression> usedAliasNames = new LinkedHashMap<String, StringExpression>();
        if (aliasList == null) {
          aliasList = new ArrayList<StringExpression>();
        }
        int selIndex = 0;
        for (ISelectItem select : selectList) {
          StringExpression alias = null;
      String aliasName = null;
      String colName = null;
          if (aliasList != null && aliasList.size() > selIndex) {
            alias = aliasList.get(selIndex);
            if (alias != null) {
              aliasName = alias.getText();
            }
          }
      if (aliasName == null) {
        if (select instanceof CorrelatedQuery) {
          aliasName = "COL"; //Column name will be determined by underline query, set value to COL
        }
        else {
          //derive the alias from the referenced object of a simple expression, or of
          //its first child for an array expression
            
            Expression selectExp = (Expression)select;
            if (selectExp.isSimpleExpression()) {
                if (selectExp instanceof ArrayExpression) {
                    Object[] childExp = (((ArrayExpression)selectExp).getChildMap()).values().toArray();
                    if ( childExp.length>0 && childExp[0] instanceof Expression && ((Expression)childExp[0]).getRefObject() != null)
                      colName = ((Expression)childExp[0]).getRefObject().getName();
                    
                }
                else if (selectExp instanceof StringExpression) {
                    IExpressionReferencedObject refobj = selectExp.getRefObject();
                    colName = (refobj != null) ? refobj.getName() : 
                                selectExp.getText(); 
                }  
                else            
                    colName = selectExp.getText();
                
              // Example: a derived name (T.ENAME) becomes ENAME, because the parentheses are
              // trimmed and then only the text after the last period is kept.
              if (colName != null) {   
                //remove unnecessary parentheses "(" ")"
                aliasName = trimParen(colName);
                int periodIndex = aliasName.lastIndexOf(".");
                if (periodIndex >= 0) 
                    aliasName = aliasName.substring(periodIndex + 1);
              }
            }
                }
          }
          if (aliasName == null)
              aliasName = "COL";
          String newAliasName = aliasName;
          boolean newAliasNameCreated = false;
          
          BaseNameAndSuffix baseName = getBaseName(newAliasName);
              // don't use the value that was used in creating the base name
              // because user may have manually put _2 at the end of a name
              int index = baseName.suffix + 1;

          // Example: three items all named ID become ID, ID_1 and ID_2, because for each item the
          // loop starts again from base ID with index 1 and steps past names already taken. A
          // duplicate name ending in a number, such as ID_4, continues with ID_5.
          while (usedAliasNames.containsKey(newAliasName) == true) {               
            String uniqueName;
            // A name wrapped in the technology's two object delimiters gets its suffix inside
            // them; with double quotes, "ID" becomes "ID_1".
            if ((delims != null) && (delims.length==2) && (baseName.name.charAt(0) == delims[0]) && (baseName.name.charAt(baseName.name.length()-1) == delims[1])) {
            	
            	uniqueName = baseName.name.substring(0,baseName.name.length()-1) + "_" + index++ + delims[1]; 
            }
            else {
              uniqueName = baseName.name + "_" + index++;
            }
            newAliasName = generateAndValidateAlias( uniqueName, maxLength );
            newAliasNameCreated = true;
          }
          // A new alias expression is created only when the name changed or there was no alias, so
          // an unchanged existing alias object stays in place.
          if (newAliasNameCreated || (alias == null)) {
            if (SnpsStringTools.getByteLength(newAliasName) > maxLength) {
              alias = new StringExpression(SnpsStringTools.truncateWhenUTF8(newAliasName, maxLength), select.getMappingObject());
            } else 
              alias = new StringExpression(newAliasName, select.getMappingObject());
          }
    
          // usedAliasNames holds the name before any byte truncation, and later items are checked
          // against that form.
          usedAliasNames.put(newAliasName, alias);
          if (aliasList.size() <= selIndex) {
            aliasList.add(alias);
          } else {
            aliasList.set(selIndex, alias);
          }
          selIndex++;
        }
    }

    
    // Returns the object delimiters of the source technology's default language, or null when the
    // location, technology or language is unknown or a GenerationException occurs; null turns off
    // the delimiter-aware suffixing.
    private char[] getDelimiters() 
    {
        try
        {
          ILocation loc = getSourceLocation();
          if (loc == null)
          {
              return null;
          }
                
          ITechnology tech = loc.getTechnology();
          if (tech == null)
          {
              return null;
          }
          
          ILanguage lang = tech.getDefaultLanguageImpl();
          if (lang == null)
          {
              return null;
          }
          
          return lang.getObjectDelimeters();
        }
        catch (GenerationException e)
        {
            return null;
        }
        
    }
    // Returns the source technology's maximum column name length, or 30 when no location or
    // technology is known or any exception occurs.
    private int getMaxColAliasNameLength() 
    {
      int maxLength = 30; // arbitrary default
      try {
        ILocation loc = getSourceLocation();
        if (loc != null) {
          ITechnology tech = loc.getTechnology();
          if (tech != null) {
            maxLength = tech.getMaxColumnNameLength();
         }
        }
      }
      
      catch (Exception e) {
        // use default
      }
      
      return maxLength;
   }
    

    /**
     * If the supplied aliasName is longer than the supplied maxLength, the part before
     * the last "_" is shortened so that the alias is the same length as maxLength,
     * keeping the suffix.
     */ 
    
    public static String generateAndValidateAlias( String aliasName, int maxLength ){ 
         
        // Example: CUSTOMER_NAME_12 with maxLength 10 is 6 characters too long, so the part before
        // the last underscore, CUSTOMER_NAME, is cut to CUSTOME, giving CUSTOME_12. Lengths here
        // are counted in characters, not bytes. The name must contain an underscore and a prefix
        // long enough to shorten; generateUniqueAliases always passes a name with an underscore.
        String generatedAlias = aliasName;
        if ( aliasName.length() <= maxLength){
            return aliasName;
        }
        
        int subtractIndex = generatedAlias.length() - maxLength;
        
        String aliasPrefix = generatedAlias.substring(0, generatedAlias.lastIndexOf("_"));
        aliasPrefix = aliasPrefix.substring(0,(aliasPrefix.length()-subtractIndex));                
        generatedAlias = aliasPrefix + generatedAlias.substring( generatedAlias.lastIndexOf("_"), generatedAlias.length());
        return generatedAlias;        
    }
    
    // Result holder for getBaseName: the name without its trailing numeric suffix, and that
    // suffix, which is 0 when there is none.
    public static class BaseNameAndSuffix
    {
        public String name;
        public int suffix = 0;
        
        public BaseNameAndSuffix(String pBaseName)
        {
            this.name = pBaseName;
        }
    }
    
    /**
     * Gets the base name of a name.  In other words, it gets the string name without the 
     * numeric suffix.
     * 
     * EXAMPLES:
     *   getBaseName("foo") --> "foo"
     *   getBaseName("foo_24") --> "foo"
     *   getBaseName("foo_24_6") --> "foo_24"
     * 
     * @param alias the name to get the base name of.
     * @return the base name and the numeric suffix of the name.
     */
  protected BaseNameAndSuffix getBaseName(String alias)
    {
        // More cases: foo_ keeps its trailing underscore with suffix 0, and foo_bar is not split
        // because bar is not a number.
        BaseNameAndSuffix result = new BaseNameAndSuffix(alias);
        
        int underscoreIndex = alias.lastIndexOf("_");

        if (underscoreIndex >= 0 && underscoreIndex != alias.length() - 1)
        {
            String suffix = alias.substring(underscoreIndex + 1);
            
            int suffixInt = -1;
            
            try
            {
                suffixInt = Integer.parseInt(suffix);
                
                // ex = foo_21_6, we want the base name to be foo_21
                
                result.name = alias.substring(0, underscoreIndex);
                result.suffix = suffixInt;
            }
            catch (NumberFormatException ex)
            {
                // do nothing
            }
            
            return result;
        } 
        else
        {
            return result;
        }
    }
    
    // Builds a map from referenced objects to the select items that expose them. From clauses
    // contribute their own maps first. Then each select item that has a reference object is added
    // under that object, and ArrayExpression items not fed through a projector component also add
    // the references found inside them.
    public Map<Object, List<ISelectItem>> getRefRedirectionMap(boolean hasUpstreamSplitPath)
    {
      Map<Object, List<ISelectItem>> result = new LinkedHashMap<Object, List<ISelectItem>>();
      
      int index = 0;
      for (FromClause fromClause : fromList) {
        ArrayExpression.putAllRedirectionMapItems(result, fromClause.getRefRedirectionMap(hasUpstreamSplitPath), 
                                                  hasUpstreamSplitPath);
      }
    
      Object refObject = null;

      for (ISelectItem select : selectList) {
        ISelectItem alias = null;
        
        if ((aliasList != null) && aliasList.size() > index) {
          alias = aliasList.get(index);
        } 
        else {
          alias = select;
        }

        index++;
        
        // For lines of the form Select ((col1 + col2)/col3 as Alias) from 
        // ArrayExpression (Refobject = col1). Search recursively for reference objects in Arrayexpression
        if (select instanceof ArrayExpression) {
          ArrayExpression arrayExpr = ((ArrayExpression)select);          
          MapConnectorPoint exprPathPoint = arrayExpr.getAssociatedPathPoint();
          // Expressions that arrive through a projector's connector point are not searched inside;
          // only their own reference object is added below.
          if (exprPathPoint == null || !exprPathPoint.getOwningComponent().isProjector()) {
            arrayExpr.internalGetRefRedirectionMap(result, hasUpstreamSplitPath);  
          }        
        } 
        refObject = select.getRefObject();
        MapPathSpecifier refPath = select.getRefPath();
        if (refObject == null) {
          continue;
        }
        // Pass the original select of index as a list_key into the map.
        ArrayExpression.putRedirectionMapItem(result, refObject, select, hasUpstreamSplitPath);

      }
      return result;
    }
    
    
    public SqlQuery createInlineView() {
      return createInlineView(true);
    }
    
    // Returns a new query holding copies of this query's select and alias entries (pruned when
    // optimize is true), its from, where, group-by, having and order-by clauses, its non-ordered
    // components, journalized source, custom template and physical node. The view is not linked to
    // this query; callers put it in a FromClause of an outer query.
    public SqlQuery createInlineView(boolean optimize) {
        SqlQuery inlineView = createQuery();
                
        //copy select, alias list and pathPoint
        copySelectAliasListForInlineView(inlineView, optimize);
        copyFromList(inlineView);
        copyWhereList(inlineView);
        copyGroupByList(inlineView);
        copyHavingList(inlineView);
        copyOrderByList(inlineView);
        copyNonOrderedComponentList(inlineView);
        
        inlineView.setJournalizedSource(mJournalizedSource);
        inlineView.setCustomTemplate(getCustomTemplate());
        inlineView.setSourcePhysicalNode(getMapPhysicalNode());

        return inlineView;
    }

    
    public SqlQuery pushThisQueryToInlineView(Set<String> existingAliasSet) {
        HashMap<ISelectItem, List<ISelectItem>> selectMap = new HashMap();
        return pushThisQueryToInlineView(existingAliasSet, selectMap);
    }
    
    // Rebuilds this query in place as a plain select over an inline view of its former self, and
    // returns that view. selectMap receives the item-to-alias entries. With a custom template, the
    // view alias is not made unique, and the template stays on the view while clearQuery removes
    // it from this query.
    public SqlQuery pushThisQueryToInlineView(Set<String> existingAliasSet, HashMap<ISelectItem, List<ISelectItem>> selectMap) {
        
        SqlQuery inlineView = createInlineView();
        
        selectMap = createSelectMap(selectMap);
        inlineView.updateAliasList(selectMap);

        // when a custom template is used, the inline view alias is not made unique
        String inlineViewAlias = getAliasName(!hasCustomTemplate(), existingAliasSet);
        //keep a copy of this query to build the new select list from
        SqlQuery pQuery = this.clone();

        //clear the current query
        clearQuery();

        // This runs on the clone because clearQuery emptied this query's lists; the clone's items
        // are rewritten against the view alias and written into this query's select and alias
        // lists.
        selectMap = pQuery.createSelectListFromInlineView(this, inlineViewAlias, selectMap, null);

        // Set the the inline view to this query
        ArrayList<FromClause> newFromList = new ArrayList<FromClause>();
        newFromList.add(new FromClause(inlineView, inlineViewAlias));

        setFromList(newFromList);
        
        return inlineView;
    }
    
    // First gives every select item a unique alias. Then, for each item, it adds the item's alias
    // to that item's list in selectMap, creating the list when needed and skipping an alias
    // already present. Entries from earlier calls are kept, so one map can collect the aliases of
    // several sides of a join.
    public HashMap<ISelectItem, List<ISelectItem>> createSelectMap(HashMap<ISelectItem, List<ISelectItem>> selectMap) {
        this.generateUniqueAliases();

        int aliasListSize = (aliasList==null) ? 0 : aliasList.size();

        for (int i = 0; i < selectList.size(); i++) {

            ISelectItem item = selectList.get(i);
            List<ISelectItem> selectValue = selectMap.get(item);

            if (selectValue == null) {
                selectValue = new ArrayList<ISelectItem>();
                selectMap.put(item, selectValue);
            }

            if (aliasListSize > i) {
                ISelectItem alias = (ISelectItem) aliasList.get(i);
                if (!selectValue.contains(alias)) {
                  selectValue.add(alias);
                }
            }
        }
        return selectMap;
    }

    // Adds the same entries as createSelectMap: aliases are generated first, and each item's alias
    // is appended once.
    public HashMap<ISelectItem, List<ISelectItem>> cloneSelectMap(HashMap<ISelectItem, List<ISelectItem>> selectMap) {
        this.generateUniqueAliases();
        
        List<ISelectItem> selectValue = new ArrayList<ISelectItem>();
        
        for (int i = 0; i < selectList.size(); i++) {
            if (!selectMap.containsKey(selectList.get(i))) {
                selectMap.put(selectList.get(i), new ArrayList<ISelectItem>());
            }

            if ((aliasList != null) && (aliasList.size() > i)) {
              List<ISelectItem> objList = selectMap.get(selectList.get(i));
              if (!objList.contains(aliasList.get(i))) {
                  objList.add(aliasList.get(i));
              }
            }
        }
        return selectMap;
    }


    // Lists registered here are read back by getExtensionComponent, which casts them to ArrayList,
    // so callers must store ArrayLists.
    public void setExtensionComponent(String compName, List component) {
        itemMap.put(compName, component);
    }

    public ArrayList getExtensionComponent(String compName) {
        return (ArrayList)itemMap.get(compName);
    }
    
    // Returns the text true or false; an absent name and a registered empty list both give false.
    public String hasExtensionComponent(String compName) {
        return (itemMap.containsKey(compName) && (itemMap.get(compName)).size() > 0) ? "true" : "false";
    }

    // Collects the distinct bound columns behind the select list, in order of first appearance. An
    // item bound directly to a column contributes that column; otherwise an ArrayExpression
    // contributes the columns of its direct children. Correlated queries are skipped.
    public List<IColumn> getSourceColumns() throws AdapterException 
    {
        List<IColumn> result = new ArrayList<IColumn>();
        for (ISelectItem expr : selectList)
        {
            if (expr instanceof CorrelatedQuery) {
                continue;
            }
            
            // first, check if expression directly references a column
            IColumn exprCol = getExpressionColumn((Expression)expr);
            if (exprCol != null)
            {
                if (!result.contains(exprCol))
                    result.add(exprCol);
            }
            else
                // second, check if the expression map contains columns in
                // its sub expressions
                if (expr instanceof ArrayExpression)
                {
                    ArrayExpression arrayExpr = (ArrayExpression)expr;
                    Map childMap = arrayExpr.getChildMap();
                    Object childObj = null;
                    for (Object key : childMap.keySet())
                    {
                        childObj = childMap.get(key);
                        if (childObj instanceof Expression)
                        {
                            exprCol = getExpressionColumn((Expression)childObj);
                            if (exprCol != null && !result.contains(exprCol))
                                result.add(exprCol);
                        }
                    }
                }
        }
        return result;
       
    }

    /**
     * @param expr expression to get the column of
     * @return the column that this expression references. The expression must
     *  directly reference a column, otherwise null is returned.
     */
    public IColumn getExpressionColumn(Expression expr)
        throws AdapterException
    {
        // Only attributes bound to an IColumn count; other bound objects and unbound attributes
        // give null.
        Object refObj = expr.getRefObject();
        if (refObj != null && refObj instanceof MapAttribute)
        {
            MapAttribute refAttr = (MapAttribute)refObj;
            if (refAttr.isBoundAttribute())
            {
                Object boundObj = refAttr.getBoundObject();
                if (boundObj instanceof IColumn)
                    return (IColumn)boundObj;
            }
        }
        return null;
    }

  public void setSourceLocation(ILocation sourceLocation) {
    this.mSourceLocation = sourceLocation;
  }
  
  // This implementation does not throw, but callers such as initSourceLocation still catch the
  // declared GenerationException.
  public ILocation getSourceLocation() throws GenerationException {
    return mSourceLocation;
  }

  // Collects the expressions of the select (correlated queries excluded), from, where, group-by
  // and having clauses, in that order; order-by entries are not included.
  public List<Expression> getExpressions() {
    
    List<Expression> result = new ArrayList<Expression>();
    
    for (ISelectItem select : selectList)
    {
        if (select instanceof CorrelatedQuery) {
            continue;
        }
        
        result.add((Expression)select);
    }
    
    for (FromClause from : fromList)
    {
        result.addAll(from.getExpressions());
    }
    
    for (IConditionItem where : whereList)
    {
        if (where instanceof Expression)
            result.add((Expression)where);
        else if (where instanceof FilterSubQuery)
            result.addAll(((FilterSubQuery)where).getExpressions());
    }
    
    result.addAll(this.groupByList);
    
    result.addAll(this.havingList);
    
    return result;
  }

  // A plain query is its own single input dataset, so any index other than 0 raises
  // GenerationException.
  public SqlQuery getInputQuery(int index) throws GenerationException {
    if (index != 0)
      throw new GenerationException("Dataset index out of range, must be 0 for this query.");
      
    return this;
  }

  public int getInputQueryCount() {
    return 1;
  }
  
  public void setSetOperation(String setOp)
  {
      this.setOperation = setOp;
  }
  
  public String getSetOperation()
  {
      return this.setOperation;
  }
  
  // The operand is also registered as a child of this query.
  public void setSetOperand(SqlQuery query)
  {
      this.setOperand = query;
      addChild(query);
  }

  public SqlQuery getSetOperand()
  {
      return this.setOperand;
  }

  // Returns the first from clause's match for baseName, or null when no clause matches.
  public TableReference getSourceTable(String baseName)
  {
    TableReference result = null;
    for (FromClause from : fromList)
    {
      result = from.getSourceTable(baseName);
      if (result != null)
        return result;
    }
    
    return null;
  }

  // Returns the tables of all from clauses, with duplicates removed and first-seen order kept.
  public Collection<Table> getSourceTables()
  {
    Collection<Table> resultSet = new LinkedHashSet<Table>();
    for (FromClause from : fromList)
    {
      resultSet.addAll(from.getSourceTables());
    }
    
    return resultSet;
  }
  
  @Override
  public String toString()
  {
      // Renders through getText; any failure is printed and replaced by fixed text, so toString
      // does not throw.
      try
    {
          return this.getText();
      }
      catch (Exception ex)
      {
          ex.printStackTrace();
          return "SqlQuery: unknown text.";
      }
  }

   /**
    * @return Returns the journalized source.
    */
   public MapPhysicalNode getJournalizedSource() {
     return mJournalizedSource;
   }
   
   /**
    * @param pJournalizedSource The journalized source to set.
    */
   public void setJournalizedSource(MapPhysicalNode pJournalizedSource) {
     this.mJournalizedSource = pJournalizedSource;
   }
   
   public boolean hasJournalizedSource(){
	  return (mJournalizedSource != null);
   }
   
    // This goes through getFromList, so mixed outer-join types raise GenerationException before
    // any suffix is set.
    public void setSuffix(String suffix) throws GenerationException {
      
        for (FromClause fc : this.getFromList()) {
            fc.setSuffix(suffix);
        }
      
    }

   public void setFilterWithAggregation(boolean agg) {
     this.filterWithAggregation = agg;
   }
   
   public boolean hasFilterWithAggregation() {
     return this.filterWithAggregation;
   }
   
   public boolean hasAggregation() {
     return this.hasAggregation;
   }
   
   // Same test as hasWindowFunction(), but with the technology supplied by the caller.
   public boolean hasWindowFunction(ITechnology techno) {

     List<ISelectItem> exprs = this.getSelectList();
     for (ISelectItem expr : exprs) {
       if (expr.hasWindowFunction(techno)) {
         return true;
       }
     }
     
     return false;        
   }

   protected boolean hasFlattenedCollection() {
     return false;
   }

   public List getLateralViewList() {
     return new ArrayList();
   }

   // Passes each select item the source location's technology, or null when there is no location;
   // the first item that reports a window function ends the search.
   public boolean hasWindowFunction() throws GenerationException {
     ILocation loc = getSourceLocation();
     ITechnology tech = (loc != null) ? loc.getTechnology() : null;
     List<ISelectItem> exprs = this.getSelectList();
     for (ISelectItem expr : exprs) {
       if (expr.hasWindowFunction(tech)) {
         return true;
       }
     }

     return false;
   }
   
   // This class does not keep select hints: the add methods do nothing and getSelectHints returns
   // null.
   public void addSelectHints (List<Expression> hints) {
       // ignore by default
   }
   
   public void addSelectHint (Expression expr) {
       // ignore by default
   }
   
   public void copySelectHints (SqlQuery toQuery) {
     // ignore by default
   }
   
   public List<Expression> getSelectHints(){
       // null by default.
       return null;
   }
   
   // Rewrites this query's own select items to reference alias, after giving them unique aliases
   // through createSelectMap. ArrayExpressions with a reference object and StringExpressions are
   // replaced by their inline-view forms, an ArrayExpression without a reference object is
   // reparsed in place and kept, and other items are kept as they are. The new list replaces the
   // old one through setSelectList.
   public void modifyColumnExpressionsWithAlias(String alias)
   {
    List<ISelectItem> newSelectList = new ArrayList<ISelectItem>();
    HashMap<ISelectItem, List<ISelectItem>> selectMap = new HashMap();
    selectMap = createSelectMap(selectMap);
    for (int i = 0; i < selectList.size(); i++) {
        ISelectItem newSelectItem = null;
        ISelectItem select = selectList.get(i);
        if (select instanceof ArrayExpression) {
            //If selectList is [....,substr(T.TABLENAME,1,8),...], the process is resolve the parentheses
            //after all the ArrayExpressions are resolved, we will integrate all the expressions.
            ArrayExpression selectArrayExp = (ArrayExpression) select;
            if (selectArrayExp.getRefObject() != null) {
                selectMap = selectArrayExp.modifyColumnExpressionWithAlias(selectMap, alias);
                newSelectItem = selectArrayExp.getExpForInlineView();
            } else {
                selectArrayExp.parseExpForInlineView(selectMap, alias);
                newSelectItem = selectArrayExp;
            }
        } else if (select instanceof StringExpression) {
            StringExpression selectStringExp = (StringExpression) select;
            selectMap = selectStringExp.modifyColumnExpressionWithAlias(selectMap, alias);
            newSelectItem = selectStringExp.getExpForInlineView();
        }
        else{
            newSelectItem =  select;
        }
        newSelectList.add(newSelectItem);
    }
    this.setSelectList(newSelectList);
  }
  
  // Looks only at the first from clause; true when it is a join table built as non-ordered. The
  // from list must not be empty.
  public boolean hasNonOrderedJoin()
  {
    JoinTable leftJoinTable = fromList.get(0).getJoinTable();
    if (leftJoinTable != null )
    {
      return !leftJoinTable.isOrderedJoin();

    }
    else
    {
      
      return false;
    }
  }
  
  public List<IMapComponent> getNonOrderedComponents()
  {
    return nonOrderedComponentList;
  }
  
  // Recreates the list if it was null, then appends; duplicates are allowed.
  private void addNonOrderedComponent(IMapComponent comp)
  {
    if (nonOrderedComponentList==null)
    {
      nonOrderedComponentList = new ArrayList<IMapComponent>();
    }
    nonOrderedComponentList.add(comp);
  }
  
  // Counterpart of hasNonOrderedJoin: true when the first from clause is an ordered join table.
  private boolean hasOrderedJoin()
  {
    JoinTable leftJoinTable = fromList.get(0).getJoinTable();
    if (leftJoinTable != null )
    {
      return leftJoinTable.isOrderedJoin();
    }
    else
    {
      return false;
    }
  }

  private int getFilterCountOfQuery(SqlQuery pQuery) throws GenerationException
  {
    int count = 0;
    
    for (FromClause from : pQuery.getFromList())
    {
      JoinTable joinTable = from.getJoinTable();
      if (joinTable != null)
      {
        
        
        if ((joinTable.getJoinConditionForWhere()!=null)&&
            (!pQuery.getWhereList().contains(joinTable.getJoinConditionForWhere())))
        {
          ++count;
        }
      }
    }
    return count;

  }
  
  /**
   * Return true if it is a constant query.
   * A query is a constant query, when there is only one from clause, and 
   * its source is constant.
   * @return
   * @throws GenerationException
   */
  public boolean isConstantQuery() throws GenerationException{
	  // True only for a single from clause whose source is constant. Going through getFromList
	  // also applies its outer-join check.
	  boolean result = false;
	  List<FromClause> fromList = this.getFromList();
	  // there is more than one from.
	  if (fromList.size()>1){
		  return result;
	  }
	  FromClause from = fromList.get(0);

	  result = from.isConstantSource();
	  
	  return result;
  }
  
  /**
   * Generate constant query from clause text.
   * @return
   * @throws GenerationException
   */
  public String getConstantFromClauseText() throws GenerationException {
      return getConstantFromClauseText(true); 
  }
  
  // Text set through setConstantFromClauseText takes precedence. Otherwise the technology comes
  // from the source location, or else from the physical node's execution unit, and if no
  // technology is found or it lacks constant source support, SqlQuery.ConstantQueryNotSupported is
  // raised. A technology that names a constant table yields that name, preceded by FROM and a line
  // break when includeFromKeyword is true, or by a space otherwise; a technology that needs no
  // table yields an empty string.
  public String getConstantFromClauseText(boolean includeFromKeyword) throws GenerationException {
	  if (constantFromClauseText != null){
	      return constantFromClauseText;
	  }
	  // if the technology does not support constant query, throw exception
	  
	  ILocation loc = this.getSourceLocation();
      
      ITechnology techno = null;
      if (loc != null) {
          techno = loc.getTechnology();
      } else {
          if (this.getMapPhysicalNode() != null)
          {
              try {
                  techno = this.getMapPhysicalNode().getExecutionUnit().getExecutionTechnology();
              } catch (MappingException ex) {
                  throw new GenerationException(ex.getMessageKey(), ex.getMessageArguments());
              }
          }
      }
      if (techno != null)
      {
	      
	      if (!techno.isConstantSourceSupported()){
	    	  throw new GenerationException("SqlQuery.ConstantQueryNotSupported");
	      }
	      
	      if (techno.isConstantSourceTableNameSupported()){
	    	  return ((includeFromKeyword) ? "FROM \n " : " ") + techno.getConstantSourceTableName();
	      }
	      else{
	    	  return "";
	      }
      }
      else {
          // throw exception
          throw new GenerationException("SqlQuery.ConstantQueryNotSupported");
      }
  }
  
  // Override for getConstantFromClauseText; null means the text is computed from the technology.
  private String constantFromClauseText = null;
  
  public void setConstantFromClauseText(String text){
	  this.constantFromClauseText = text;
  }

  // Fills the inline view's select and alias lists from this query. With optimize, ArrayExpression
  // and StringExpression items whose referenced attribute has no forward references are dropped
  // together with their alias, except that StringExpressions of target-owned attributes are kept.
  // Kept items are copied by type, and alias i is copied with item i so the lists stay aligned.
  private void copySelectAliasListForInlineView(SqlQuery toQuery, boolean optimize)
  {
    for (int i = 0; i<selectList.size(); ++i) 
    {
      ISelectItem select = selectList.get(i);
      ISelectItem newSelectItem = null;
      if (select instanceof ArrayExpression) {
        if (((ArrayExpression)select).getRefObject() instanceof MapAttribute) {
          MapAttribute attr = (MapAttribute) ((ArrayExpression)select).getRefObject();
          if (optimize) {
            List<MapExpressionXRef> refs =
                attr.getForwardReferences();
            if (refs.size() == 0) {
              continue;
            }
          }
        }
        newSelectItem = new ArrayExpression((ArrayExpression)select);
      } else if (select instanceof StringExpression) {
        if (((StringExpression)select).getRefObject() instanceof MapAttribute) {
          MapAttribute attr =
            (MapAttribute)((StringExpression)select).getRefObject();
            
          if (optimize) {
            List<MapExpressionXRef> refs =
                attr.getForwardReferences();
            Boolean isPushedFromTarget = false;
            try {
            if (attr.getOwningComponent().isTarget()) {
              isPushedFromTarget = true;
            }
            } catch (MappingException e) {
            e.printStackTrace();
            }
            if (refs.size() == 0 && !isPushedFromTarget) {
              continue;
            }
          }
        }
        newSelectItem = new StringExpression((StringExpression)select);
        newSelectItem.setRefObject(((StringExpression)select).getRefObject());
      } else if (select instanceof WrappedCorrelatedQuery) {
        newSelectItem = new WrappedCorrelatedQuery((WrappedCorrelatedQuery)select);
        newSelectItem.setRefObject(((WrappedCorrelatedQuery)select).getRefObject());
      } else {
        newSelectItem = new CorrelatedQuery((CorrelatedQuery)select);
        newSelectItem.setRefObject(((CorrelatedQuery)select).getRefObject());
      }
      toQuery.selectList.add(newSelectItem);
      if (newSelectItem instanceof AbstractSyntaxTree)
        toQuery.addChild((AbstractSyntaxTree) newSelectItem);
      if (aliasList != null && aliasList.size() > i) {
        StringExpression alias = aliasList.get(i);
        StringExpression newExp = new StringExpression(alias);
        toQuery.aliasList.add(newExp);
        toQuery.addChild(newExp);
      }
    }
  }
  
  public void setIsStagingQuery(boolean isStagingQuery) {
    this.isStagingQuery = isStagingQuery;
  }
  
  public boolean isStagingQuery() {
    return isStagingQuery;
  }
  
  // Stored for callers; internalCopyFields does not copy it and clearQuery does not reset it.
  public void setQuerySourceComponent(IMapComponent comp) {
    this.querySourceComponent = comp;
  }
  
  public IMapComponent getQuerySourceComponent() {
    return this.querySourceComponent;
  }
  
  // We push the query into an inline view when a
  // sequence is used together with aggregation or order by
  public SqlQuery getTargetQuery(List<MapPhysicalExpression> tgtExpressions) throws MappingException
  {
    // Find out if a sequence is used as a source.
    // Getting source columns to this query can be 
    // a sequence.
    boolean foundSequence = false;
    for (MapPhysicalExpression expr : tgtExpressions) {
      List<MapExpressionXRef> xrefs = expr.getRefLogicalExpression().getCrossReferences();
      for (MapExpressionXRef xref : xrefs) {
        IExpressionReferencedObject refObj = xref.getReferencedObject();
        if (refObj instanceof MapReference) {
          IModelObject refModelObject = ((MapReference) refObj).getReferencedObject();
          if (refModelObject instanceof ISequence) {
            foundSequence = true;
            break;
          }  
        }
      }
      if (foundSequence) {
        break;
      } 
    }
    
    // Example: a target expression that uses a sequence over an aggregating query yields a new
    // outer query that selects the view's columns through its alias and has no GROUP BY or ORDER
    // BY of its own. Without a sequence, or without both aggregation and ordering, this query is
    // returned unchanged. The alias comes from getAliasName() with no reserved set.
    if (foundSequence && (this.hasAggregation || (this.orderByList != null && this.orderByList.size() > 0))) {
      SqlQuery newQuery = createQuery();
      SqlQuery inlineView = createInlineView();
      
      HashMap<ISelectItem, List<ISelectItem>> selectMap = new HashMap();
      selectMap = createSelectMap(selectMap);
      inlineView.updateAliasList(selectMap);
      String inlineViewAlias = getAliasName();
      selectMap = createSelectListFromInlineView(newQuery, inlineViewAlias, selectMap, null);
      
      ArrayList<FromClause> newFromList = new ArrayList<FromClause>();
      newFromList.add(new FromClause(inlineView, inlineViewAlias));
      
      newQuery.setFromList(newFromList);
      return newQuery;
    }
    return this;
  }
  
  // True when any WHERE item is a real filter, meaning anything other than an ArrayExpression
  // flagged as a non-ordered join condition.
  private boolean hasFilterCond()
  {
    boolean filterCond = false;
    for (IConditionItem pwe : this.getWhereList())
    {
      if (!(pwe instanceof ArrayExpression && 
            ((ArrayExpression)pwe).isNonOrderedJoinCondition()))
      {
        filterCond = true;
        break;
      }
    }
    return filterCond;
  }
  
  /**
   * Remove unnecessary "(" ")" around the expression
   * @param text original expression
   * @return trimmed expression
   */
  private String trimParen(String text){
      
      // Strips every leading ( and every trailing ) independently, without matching pairs: ((COL))
      // becomes COL, and (A)+(B) becomes A)+(B.
      String trimmedText = text;
      while (trimmedText.startsWith("(") )
          trimmedText = trimmedText.substring(1);
      while(trimmedText.endsWith(")"))
          trimmedText = trimmedText.substring(0, trimmedText.length() - 1);
      
      return trimmedText;
  } 
  
	// True as soon as one select item reports a correlated subquery.
	private boolean hasCorrelatedSubquery() throws GenerationException {
		boolean hasSubQuery = false;
		MapAttribute mapAttr = null;
		List<ISelectItem> selectItems = this.getSelectList();
		for (ISelectItem selectItem : selectItems) {
			if (selectItem.hasCorrelatedSubquery()) {
				return true;
			}
		}
		return hasSubQuery;
	}
  
  
  // Adds the connector point to the path of every select item.
  public void addPathPoint(MapConnectorPoint point)
  {
      for (ISelectItem item : selectList)
      {
          item.addPathPoint(point);
      }
      
  }

  // Clears the reference path of every select item.
  public void resetReferencePath()
  {
      for (ISelectItem item : selectList)
      {
          item.setRefPath(null);
      }
  }
  
  /**
   * Checks whether any expression in this query has a reference to a source object.
   * @return true if there is at least one expression in this query that has a reference to a source object.
   */
  public boolean hasSourceReference()
  {
      // True when a select item references an object directly, or when an ArrayExpression item has
      // a direct child that does; deeper nesting is not searched.
      for (ISelectItem expr : selectList)
      {
          if (expr.getRefObject() != null)
          {
              return true;
          }
          else if ((expr instanceof ArrayExpression))
          {
              ArrayExpression arrayExpr = (ArrayExpression)expr;
              Map childMap = arrayExpr.getChildMap();
              Object childObj = null;
              for (Object key : childMap.keySet())
              {
                  childObj = childMap.get(key);
                  if ((childObj instanceof Expression) && (((Expression)childObj).getRefObject() != null))
                  {
                      return true;
                  }
              }
          }
      }
      
      return false;
  }
  
  /**
   * Gets the column alias separator between a column name and the alias name.
   * @return the column alias separator between a column name and the alias name.
   */
  public String getColumnAliasSeparator()
  {
      // Takes the separator from the source technology, falling back to the physical node's
      // execution technology; any exception or a null separator yields an empty string.
      String result = "";
      ITechnology srcTechno = null;
      try {
          srcTechno = this.getSourceTechnology();
          if (srcTechno == null)
          {
              MapPhysicalNode srcPhysicalNode = this.getMapPhysicalNode();
              
              if (srcPhysicalNode != null)
              {
                  srcTechno = srcPhysicalNode.getExecutionTechnology();
              }
          }
      } catch (Exception e) {
          // ignore
      }
             
      if (srcTechno != null)
      {
          String colAliasSep = srcTechno.getColumnAliasSeparator();
          if (colAliasSep != null)
          {
              result = colAliasSep;
          }
      }
      
      return result;
  }

  // Gathers subqueries from all from clauses; getFromList's outer-join check applies first.
  public List<SqlQuery> getSubqueries() throws GenerationException {
    
      List<SqlQuery> result = new ArrayList<SqlQuery>();
      
      for (FromClause from : this.getFromList()) {
          result.addAll(from.getSubqueries());
      }
      
      return result;
  }

  // Unlike getSourceTables(), this returns a list without removing duplicates, so a table returned
  // by several from clauses appears each time.
  public List<Table> getSourceTables(boolean includeSubqueries) throws GenerationException {
      
      List<Table> result = new ArrayList<Table>();
      
      for (FromClause from : this.getFromList()) {
          result.addAll(from.getSourceTables(includeSubqueries));
      }
      
      return result;
  }

  // True when getParentQuery returns a query, meaning this query is nested in another.
  public boolean isSubquery() {
      
      SqlQuery parentQuery = this.getParentQuery();
      return (parentQuery != null);
  }
  
}
