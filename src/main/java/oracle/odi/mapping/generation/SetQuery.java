/*
 * Builds a set operation over several input SQL queries and renders it either as those queries
 * joined by their operators or, once the branches no longer line up with the outer select, through
 * the inherited query rendering. Construction stores the operators and aliases, adds each input
 * query and points the from list at this set under its alias. It then builds an outer select of
 * alias.column references. Later calls to setSelectList and setAliasList push select items and
 * column aliases down into each branch, reordered to match the outer select, and set the flag that
 * getText reads.
 */
package oracle.odi.mapping.generation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.odi.domain.mapping.MapAttribute;

/**
 * @see {@link AbstractSyntaxTree}
 * 
 */
@AbstractSyntaxTree.ASTClass
@AbstractSyntaxTree.SubstitutionVariable(name = "QUERY", type = SetQuery.class)
@AbstractSyntaxTree.KMTemplate(name = "SqlQuery")
public class SetQuery extends SqlQuery implements SqlStatement {

  /**
   * Branch queries in set order; getChildren, getSourceTables, getText and both push-down methods
   * walk this list.
   */
  private List<SqlQuery>     mSqlQueries = new ArrayList<SqlQuery>();
  /**
   * Operators read by index in getText: entry i is written before branch i, so entry 0 is not read
   * and the list needs at least as many entries as there are branches.
   */
  private List<String>       mSetOperationTypes;
  private String             mSetAlias;
  /**
   * Column aliases shared by the outer select and every branch; init reads one entry per top-level
   * attribute, and setAliasList may replace the list with a reordered one.
   */
  private List<StringExpression> mColumnsAlias;
  /**
   * Set to true by setAliasList or setSelectList when branches cannot be aligned with the outer
   * select, and nothing here resets it; getText then renders through the superclass instead of
   * joining branches.
   */
  private boolean            mIsSubQueryRequired = false;

  public SetQuery(TemplateUtils templateUtils) {
    super(templateUtils);
  }

  public SetQuery(TemplateUtils templateUtils,
                  List<String> pSetOperationTypes,
                  String pSetAlias,
                  List<StringExpression> pColumnsAlias,
                  List<SqlQuery> pInputQueries,
                  List<MapAttribute> pTopLevelSelect,
                  Set<String> existingAliasSet) throws GenerationException {

    // Order matters here: the alias must be set before addAll, whose updateQuery builds the from
    // clause under it, and the column aliases must be set before init, which reads them.
    super(templateUtils);
    setSetOperationTypes(pSetOperationTypes);
    setSetAlias(pSetAlias);
    setColumnsAlias(pColumnsAlias);
    addAll(pInputQueries, existingAliasSet);
    init(pTopLevelSelect);
  }
  
  public SetQuery(SetQuery otherQuery) {
    super(otherQuery);
    // Runs the copy on the source object, so its branches are cloned one by one into this new
    // query rather than shared.
    otherQuery.internalCopyFields(this);
  }
  
  private final void internalCopyFields(SetQuery toQuery) {
    for (SqlQuery otherChildQuery : mSqlQueries) {
      SqlQuery clonedQuery = otherChildQuery.clone();
      // addChild is called on toQuery, so the clone is registered under the copy and kept in its
      // list.
      toQuery.addChild(clonedQuery);
      toQuery.mSqlQueries.add(clonedQuery);
    }
    // The operator and alias lists are copied into new lists but their elements are shared with
    // the source; null stays null.
    toQuery.mSetOperationTypes = (mSetOperationTypes == null ? null : new ArrayList<String>(mSetOperationTypes));
    toQuery.mSetAlias = mSetAlias; // String is immutable
    toQuery.mColumnsAlias = (mColumnsAlias == null ? null : new ArrayList<StringExpression>(mColumnsAlias));
    toQuery.mIsSubQueryRequired = mIsSubQueryRequired;
  }
  
  @Override
  protected void copyFields(SqlQuery toQuery) {
    super.copyFields(toQuery);
    // Only another SetQuery has branch fields to receive; any other SqlQuery target gets just the
    // inherited fields.
    if (toQuery instanceof SetQuery) {
      internalCopyFields((SetQuery)toQuery);
    }
  }
  
  @Override
  public SqlQuery clone() {
    return new SetQuery(this);
  }

  private void setColumnsAlias(List<StringExpression> pColumnsAlias) {
    this.mColumnsAlias = pColumnsAlias;
  }

  public void setSetAlias(String pSetAlias) {
    this.mSetAlias = pSetAlias;
  }

  public String getSetAlias() {
    return mSetAlias;
  }

  private void addQuery(SqlQuery pSqlQuery, Set<String> existingAliasSet) {
    // A branch with a custom template or an ORDER BY is cloned and the clone is wrapped in an
    // inline view, so the caller's query is left as is; existingAliasSet is passed on for the
    // wrapper's alias.
    if (pSqlQuery.hasCustomTemplate() || !pSqlQuery.getOrderByList().isEmpty()) {
      pSqlQuery = pSqlQuery.clone();
      pSqlQuery.pushThisQueryToInlineView(existingAliasSet);
    }
    mSqlQueries.add(pSqlQuery);
  }

  /**
   * Attribute i becomes the text setAlias.columnAlias[i], for example alias U and column template
   * C1 give U.C1, with the attribute passed as both other arguments; mColumnsAlias must have at
   * least as many entries as the attribute list.
   */
  private void init(List<MapAttribute> pTopLevelSelectList) {
    ArrayList<Expression> topLevelSelectList = new ArrayList<Expression>();
    int i = 0;
    for (MapAttribute attr : pTopLevelSelectList) {
      StringExpression topLevelSelect =
        new StringExpression(mSetAlias + '.' + mColumnsAlias.get(i).getTemplate(), attr, attr);

      topLevelSelectList.add(topLevelSelect);
      i++;
    }
    ArrayList<ISelectItem> selectItemList = new ArrayList<ISelectItem>();
    selectItemList.addAll(topLevelSelectList);
    super.setSelectList(selectItemList);
    // Going through this class's setAliasList also pushes the aliases into every branch already
    // added, which is why init runs after addAll.
    setAliasList(mColumnsAlias);
  }

  public void addAll(List<SqlQuery> pSqlQueryList,
                     Set<String> existingAliasSet) throws GenerationException {
    for (SqlQuery query : pSqlQueryList) {
      addQuery(query, existingAliasSet);
    }

    updateQuery();
  }

  private void updateQuery() throws GenerationException {
    // Replaces any existing from list with a single clause over this set under mSetAlias, so the
    // outer query selects from the set by that alias.
    getFromList().clear();
    getFromList().add(new FromClause(this, mSetAlias));
  }

  /**
   * @param pOperationType the mSetOperationTypes to set
   */
  public void setSetOperationTypes(List<String> pOperationType) {
    this.mSetOperationTypes = pOperationType;
  }

  /**
   * @return the mSetOperationTypes
   */
  public List<String> getSetOperationTypes() {
    return this.mSetOperationTypes;
  }

  public boolean isSubqueryRequired() {
    return mIsSubQueryRequired;
  }

  @Override
  public String getType() {
    return null;
  }

  @Override
  public List<AbstractSyntaxTree> getChildren() {
    List<AbstractSyntaxTree> result = new ArrayList<AbstractSyntaxTree>();
    // Returns a new list, so changes to it do not add or remove branches.
    result.addAll(mSqlQueries);
    return result;
  }

  @Override
  public Collection<Table> getSourceTables() {

    // A LinkedHashSet drops a table named by several branches and keeps the order in which
    // branches first name it.
    Collection<Table> resultSet = new LinkedHashSet<Table>();

    for (SqlQuery union : mSqlQueries) {
      // Get the tables from each query in the union
      resultSet.addAll(union.getSourceTables());
    }

    return resultSet;
  }

  @Override
  public AbstractSyntaxTree combineTree(AbstractSyntaxTree tree) throws GenerationException {
    return null;
  }

  @Override
  public String getText(TemplateUtils templateUtils) throws GenerationException {

    // Once branches could not be aligned, the inherited query text is used instead of joining
    // branches.
    if (this.isSubqueryRequired())
      return super.getText(templateUtils);

    if (mSqlQueries.size() > 0) {
      StringBuffer res = new StringBuffer();
      int i = 0;
      for (SqlQuery sqlQuery : mSqlQueries) {
        if (i != 0) {
          // An operator is only written when the text built so far is longer than one character,
          // so no operator leads the output after empty branches.
          if (res.length() > 1) {
            res.append("\n");
            res.append(mSetOperationTypes.get(i));
            res.append(" ");
          }
        }
        // Each branch gets the shared column aliases just before it renders, so all branches emit
        // the same column names.
        sqlQuery.setAliasList(mColumnsAlias);
        res.append(sqlQuery.getText(templateUtils));
        i++;
      }
      return res.toString();
    } else {
      // An empty set renders as this fixed message instead of failing.
      return "no text could be created for the set component";
    }
  }

  @Override
  public SqlQuery getInputQuery(int index) throws GenerationException {
    return mSqlQueries.get(index);
  }

  protected SqlQuery getDataSet(int index) throws GenerationException {

    return mSqlQueries.get(index);
  }

  @Override
  public int getInputQueryCount() {
    return mSqlQueries.size();
  }

  protected int getDataSetCount() {
    return mSqlQueries.size();
  }

  @Override
  public void setAliasList(List<StringExpression> alias) {
    super.setAliasList(alias);

    // Each branch below may replace this field again with a reordered list; a branch whose match
    // comes out short receives whatever value the field holds at that point.
    mColumnsAlias = alias;
    for (SqlQuery sqlQuery : mSqlQueries) {

      // A branch takes the aliases only when it has none yet or its select list has exactly as
      // many items as there are aliases; any other branch forces the set to render as a subquery.
      if ((sqlQuery.getAliasList() == null || sqlQuery.getAliasList().size() == 0)
          || (alias != null && sqlQuery.getSelectList().size() == alias.size())) {

        List<StringExpression> newAliasList = alias;

        if (!mIsSubQueryRequired) {

          /* try to find element in select to align top and subqueries */

          newAliasList = new ArrayList<StringExpression>();

          // For each branch select item in order, the alias at the position of the first outer
          // item with an equal ref object is taken, a single-child outer ArrayExpression being
          // compared through its child. Example: outer items referring to X and Y with aliases C1,
          // C2 and a branch selecting Y then X give C2, C1.
          ISelectItem[] outerQueryItems =
            super.getSelectList().toArray(new ISelectItem[alias.size()]);

          for (ISelectItem subQueryItem : sqlQuery.getSelectList()) {

            Object subQueryRefObj = subQueryItem.getRefObject();

            if (subQueryRefObj != null) {
              for (int i = 0; i < outerQueryItems.length; i++) {
                ISelectItem topLevelItem = outerQueryItems[i];
                // deal with arrayExpression(s) from upper query
                if (outerQueryItems[i] instanceof ArrayExpression) {
                  Map children = ((ArrayExpression)outerQueryItems[i]).getChildMap();
                  if (children.size() == 1) {
                    topLevelItem = (ISelectItem)children.values().iterator().next();
                  }
                }
                if (subQueryRefObj.equals(topLevelItem.getRefObject())) {
                  newAliasList.add(alias.get(i));
                  break;
                }
              }
            }
          }
        }

        // The reordered list is used only when it has as many entries as alias; otherwise
        // mColumnsAlias is passed on as it stands.
        if (newAliasList.size() > 0 && newAliasList.size() == alias.size()) {
          mColumnsAlias = newAliasList;
        }

        sqlQuery.setAliasList(mColumnsAlias);

      } else
        mIsSubQueryRequired = true;
    }
  }

  @Override
  public void setSelectList(List<ISelectItem> selectList) {
    // Captured before super.setSelectList replaces it, so new items are checked against the
    // previous outer select; with no previous select, or a subquery already required, no check is
    // made.
    List<ISelectItem> currentSelectList = super.getSelectList();

    /* try to find element of select of the sub query in the super query */

    if (!mIsSubQueryRequired && currentSelectList != null) {
      /* Check for potential subQuery */
      for (ISelectItem item : selectList) {
        // An ArrayExpression with several children, or whose single child is missing from the
        // current select, forces a subquery; one with no children does not.
        if (item instanceof ArrayExpression) {
          Collection childExpr = ((ArrayExpression)item).getChildMap().values();
          // Check for evaluated array expressions not requiring push to inline view
          if ((childExpr.size() > 1)
              || (childExpr.size() > 0 && !currentSelectList.contains(childExpr.iterator().next()))) {
            mIsSubQueryRequired = true;
            break;
          }
        } else {
          if (!currentSelectList.contains(item)) {
            mIsSubQueryRequired = true;
            break;
          }
        }
      }

    }

    super.setSelectList(selectList);

    for (SqlQuery sqlQuery : mSqlQueries) {

      // When a subquery is required, every branch receives the outer list unchanged.
      List<ISelectItem> newSelectList = selectList;

      if (!mIsSubQueryRequired) {
        /* try to find element of select of the sub query in the super query */
        newSelectList = new ArrayList<ISelectItem>();

        // Otherwise each branch list is rebuilt in outer order, keeping the first branch item
        // whose ref object equals the outer item's. Example: outer X, Y over a branch selecting Y,
        // Z, X gives X, Y; Z is dropped, and an outer item with no match is skipped, so the branch
        // list can be shorter.
        ISelectItem[] outerQueryItems =
          super.getSelectList().toArray(new ISelectItem[selectList.size()]);

        for (int i = 0; i < outerQueryItems.length; i++) {
          ISelectItem topLevelItem = outerQueryItems[i];
          // deal with arrayExpression(s) from upper query
          if (outerQueryItems[i] instanceof ArrayExpression) {
            Map<String, Object> children = ((ArrayExpression)outerQueryItems[i]).getChildMap();
            if (children.size() == 1) {
              topLevelItem = (ISelectItem)children.values().iterator().next();
            }
          }
          for (ISelectItem subQueryItem : sqlQuery.getSelectList()) {

            Object subQueryRefObj = subQueryItem.getRefObject();

            if (null != subQueryRefObj && subQueryRefObj.equals(topLevelItem.getRefObject())) {
              newSelectList.add(subQueryItem);
              break;
            }
          }
        }
      }

      sqlQuery.setSelectList(newSelectList);
    }

  }

  @Override
  public void setSuffix(String suffix) throws GenerationException {

    // forward the call to the individual selects

    for (SqlQuery q : mSqlQueries) {
      // Only the branches receive the suffix; the set itself keeps none.
      q.setSuffix(suffix);
    }
  }

  @Override
  boolean isUniqueAlias(String pAlias) {
    // pAlias must not be null; any alias except the set alias counts as unique, and branch aliases
    // are not checked here.
    return !pAlias.equals(mSetAlias);
  }

  @Override
  public SqlQuery addAggregation(ArrayExpression pGroupBy,
                                 ArrayExpression pHaving,
                                 Set<String> existingAliasSet) {

    // The whole set is wrapped first so the aggregation applies to the combined rows; callers must
    // use the returned query, not this one.
    SqlQuery result = createInlineView(); // push all into inline view

    return result.addAggregation(pGroupBy, pHaving, existingAliasSet);
  }

  @Override
  public SqlQuery addGroupBy(ArrayExpression pGroupBy, Set<String> existingAliasSet) {

    // Same wrapping as addAggregation, so the GROUP BY lands on the returned inline view.
    SqlQuery result = createInlineView(); // push all into inline view

    return result.addGroupBy(pGroupBy, existingAliasSet);
  }

}
