package oracle.odi.mapping.generation;

import com.torrorix.tools.core.SnpsStringTools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * SELECT <column>, ... FROM 
 *    <table_name> [[<astext>] <alias>]
 *  | ( SELECT ... FROM ...) [[<astext>] <alias>]
 * [WHERE] 
 * [ORDER BY]
 */
@AbstractSyntaxTree.ASTClass
@AbstractSyntaxTree.KMTemplate(name = "TableQueryReference")
public class TableQueryReference extends QueryClause
{
  /**
   * Shared placeholder with fixed names. Its inner table is never replaced.
   */
  public static final TableQueryReference DUMMY_TABLE_QUERY_REF = new TableQueryReference(
      new TableReference(new Table("DUMMY_TAB")), "DUMMY_TAB_ALIAS");

  /** Base Table */
  private TableReference tableRef = null;

  /** Query that is used rather than a single table */
  private SqlQuery queryRef = null;

  /** Table Function that is used rather than a single table */
  private TableFunctionReference tableFunctionRef = null;

  /** Alias of the Table or Query */
  private String alias = "";

  /** Separator used between tablename (or query) and the alias */
  private String tableAliasSeparator;

  /**
   * Creates an AST representing a Table or Query with an Alias
   * 
   * @param table
   *        The Table Reference
   * @param refAlias
   *        The Alias for the Table or Query (may be <code>null</code>)
   */
  public TableQueryReference(final TableReference table, final String refAlias,
      String tableAliasSeparator)
  {
    this.tableRef = table;
    this.addChild(table);
    this.alias = refAlias;
    this.tableAliasSeparator = tableAliasSeparator;
  }

  /**
   * Creates an AST representing a Table or Query with an Alias
   * 
   * @param query
   *        The Query Reference
   * @param refAlias
   *        The Alias for the Table or Query (may be <code>null</code>)
   */
  public TableQueryReference(final SqlQuery query, final String refAlias,
      String tableAliasSeparator)
  {
    this.queryRef = query;
    this.addChild(query);
    this.alias = refAlias;
    this.tableAliasSeparator = tableAliasSeparator;
  }

  /**
   * Creates an AST representing a Table or Query with an Alias
   * 
   * @param table
   *        The Table Reference
   * @param refAlias
   *        The Alias for the Table or Query (may be <code>null</code>)
   */
  public TableQueryReference(final TableReference table, final String refAlias)
  {
    this(table, refAlias, "");
  }

  /**
   * Creates an AST representing a Table or Query with an Alias
   * 
   * @param query
   *        The Query Reference
   * @param refAlias
   *        The Alias for the Table or Query (may be <code>null</code>)
   */
  public TableQueryReference(final SqlQuery query, final String refAlias)
  {
    this(query, refAlias, "");
  }

  /**
   * Copy Constructor
   * 
   * @param otherRef
   *        AST to be copied
   */
  public TableQueryReference(final TableQueryReference otherRef)
  {
    // Each non-null reference is cloned so the copy owns its own subtree. addChild is also called
    // with null references.
    super(otherRef);
    this.tableRef = otherRef.tableRef == null ? null : (TableReference)otherRef.tableRef
        .cloneAST();
    this.addChild(tableRef);
    this.queryRef = otherRef.queryRef == null ? null : (SqlQuery)otherRef.queryRef
        .cloneAST();
    this.addChild(queryRef);
    this.tableFunctionRef = otherRef.tableFunctionRef == null ? null
        : (TableFunctionReference)otherRef.tableFunctionRef.cloneAST();
    this.addChild(tableFunctionRef);
    this.alias = otherRef.alias;
    this.tableAliasSeparator = otherRef.tableAliasSeparator;
  }

  /**
   * Return a clone of this AST and all its Children. Only the Top Level AST
   * should have a cloned parent, other levels children should have a link to their
   * parent.
   * 
   * @return The cloned AST
   */
  @Override
  public AbstractSyntaxTree cloneAST()
  {
    final TableQueryReference clonedAST = new TableQueryReference(this);

    return clonedAST;
  }

  public boolean isConstantSource() throws GenerationException
  {
    if (tableRef != null) { return tableRef.isConstantSource(); }

    return false;
  }

  /**
   * Creates an AST representing a Table Function with an Alias
   * 
   * @param tableFunction
   *        The Table Function Reference
   * @param refAlias
   *        The Alias for the Table Function (may be <code>null</code>)
   */
  public TableQueryReference(final TableFunctionReference tableFunction,
      final String refAlias)
  {
    // Unlike the other constructors, this one does not register the function with addChild and
    // leaves the separator null. Text generation treats a null separator like a blank one.
    this.tableFunctionRef = tableFunction;
    this.alias = refAlias;
  }

  public TableReference getTable()
  {
    return this.tableRef;
  }

  public SqlQuery getQuery()
  {
    return this.queryRef;
  }

  public TableFunctionReference getTableFunction()
  {
    return this.tableFunctionRef;
  }

  public String getAlias()
  {
    return this.alias;
  }

  @Override
  public Map<String, Object> getTemplateSubstitutionMap()
  {
    return new LinkedHashMap<String, Object>();
  }

  @Override
  public String getText() throws GenerationException
  {
    return this.getText(this.getTemplateUtils());
  }

  /**
   * Returns the text of this AST object.
   * 
   * @param templateUtils
   *        The template utils for the KM
   * @return The text representation of the AST
   * 
   * @throws GenerationException
   */
  @Override
  public String getText(TemplateUtils templateUtils) throws GenerationException
  {
    StringBuilder sb = new StringBuilder();
    if (tableRef != null)
    {
      sb.append(tableRef.getText(templateUtils));
    }
    else if (tableFunctionRef != null)
    {
      sb.append(tableFunctionRef.getText(templateUtils));
    }
    else
    {
      // since the query customization can include parenthesis, we only add parenthesis
      // for default query texts
      // TODO: analyze query customization to detect need or use of parenthesis
      if ((queryRef.getCustomTemplate() == null)
          || (!SnpsStringTools.hasText(queryRef.getCustomTemplate()))
          || (queryRef instanceof SetQuery))
      {
        sb.append("(");
      }
      sb.append(queryRef.getText(templateUtils));
      // since the query customization can include parenthesis, we only add parenthesis
      // for default query texts
      // TODO: analyze query customization to detect need or use of parenthesis
      if ((queryRef.getCustomTemplate() == null)
          || (!SnpsStringTools.hasText(queryRef.getCustomTemplate()))
          || (queryRef instanceof SetQuery))
      {
        sb.append("\n  )");
      }
    }

    // The separator is written only when both the separator and the alias are non-blank. With no
    // alias, a single trailing space is still written.
    if (StringUtils.isNotBlank(tableAliasSeparator) && StringUtils.isNotBlank(alias))
      sb.append(" ").append(tableAliasSeparator).append(" ").append(alias);
    else if (StringUtils.isNotBlank(alias))
      sb.append(" ").append(alias);
    else
      sb.append(" ");
    return sb.toString();
  }

  /**
   * Returns the SourceTable which name contains the passed baseTableName
   * 
   * @param baseName
   * @return
   */
  public TableReference getSourceTable(String baseName)
  {
    if (tableRef != null)
    {
      // Matches on a substring of the bare table name. For example, baseName "EMP" matches
      // "EMP_STG".
      if (tableRef.getTable().getName().indexOf(baseName) >= 0)
        return tableRef;
      else
        return null;
    }
    if (queryRef != null) { return queryRef.getSourceTable(baseName); }
    // Reached only when tableRef and queryRef are both null, so tableFunctionRef must be set at
    // this point.
    return tableFunctionRef.getSourceTable(baseName);
  }

  @Override
  public AbstractSyntaxTree combineTree(final AbstractSyntaxTree tree)
      throws GenerationException
  {
    return null;
  }

  @Override
  public List<AbstractSyntaxTree> getChildren()
  {
    return null;
  }

  @Override
  public String getType()
  {
    return this.getClass().getName();
  }

  @Override
  public List<Expression> getExpressions()
  {
    final List<Expression> result = new ArrayList<Expression>();

    // Get the children for each "type" of expression
    if (queryRef != null)
    {
      result.addAll(queryRef.getExpressions());
    }
    if (tableRef != null)
    {
      result.addAll(tableRef.getExpressions());
    }

    return result;
  }

  public Map<Object, List<ISelectItem>> getRefRedirectionMap(boolean hasUpstreamSplitPath)
  {
    Map<Object, List<ISelectItem>> result = new LinkedHashMap<Object, List<ISelectItem>>();
    if (queryRef != null && queryRef.getAliasList() != null)
    {
      // Select items and aliases are read in step. Each item uses up the next alias, even when the
      // redirect fails and the item is skipped.
      Iterator<StringExpression> aliasList = queryRef.getAliasList().iterator();
      for (ISelectItem selectItem : queryRef.getSelectList())
      {
        // With a reference alias, the redirect target is written as alias.columnAlias. Otherwise
        // the column alias is used on its own.
        if (!SnpsStringTools.isEmpty(this.getAlias()))
        {
          try
          {
            ArrayExpression.putRedirectionMapItem(
                result,
                selectItem.getRefObject(),
                new StringExpression(this.getAlias() + "." + aliasList.next(),
                    selectItem.getMappingObject()), hasUpstreamSplitPath);
          }
          catch (Exception e)
          {
            // items that cannot be redirected are skipped
          }
        }
        else
        {
          try
          {
            ArrayExpression.putRedirectionMapItem(result, selectItem.getRefObject(),
                new StringExpression(aliasList.next()), hasUpstreamSplitPath);
          }
          catch (Exception e)
          {
            // items that cannot be redirected are skipped
          }
        }
      }
    }
    return result;
  }

  /**
   * Set the Suffix for the Table reference / values reference
   * 
   * @param suffix
   *        the Suffix value
   */
  public void setSuffix(final String suffix) throws GenerationException
  {
    if (tableRef != null)
    {
      tableRef.setSuffix(suffix);
    }

    // A table function reference gets no suffix.
    if (queryRef != null)
    {
      queryRef.setSuffix(suffix);
    }
  }

  /**
   * Returns true if the given alias is used neither by this reference nor by its subquery.
   * 
   * @param pAlias
   * @return
   */
  protected boolean isUniqueAlias(String pAlias)
  {
    // pAlias must not be null. Nested queries are checked for the alias as well.
    if (pAlias.equals(alias))
      return false;
    else if (queryRef != null)
      return queryRef.isUniqueAlias(pAlias);
    else
      return true;
  }

  /**
   * Returns the parent FROM clause, if any
   */
  public FromClause getFromClause()
  {
    AbstractSyntaxTree parent = getParentAST();
    if (parent != null && parent instanceof FromClause) { return (FromClause)parent; }
    return null;
  }
}
