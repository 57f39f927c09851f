package oracle.odi.mapping.generation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * Holds either one table, subquery or table-function reference, or one join. The table query
 * reference is checked first everywhere, so it wins if both are set.
 */
@AbstractSyntaxTree.ASTClass
@AbstractSyntaxTree.SubstitutionVariables(
  {
    @AbstractSyntaxTree.SubstitutionVariable(name="JOIN",
      type = JoinTable.class)
    ,
    @AbstractSyntaxTree.SubstitutionVariable(name="TABLE",
      type = Table.class)
  }
)
@AbstractSyntaxTree.KMTemplate(name = "FromClause")
public class FromClause extends QueryClause
{
	private JoinTable joinTableClause = null;
	private TableQueryReference tableQueryClause = null;
		
	/**
	 * Constructs a FromClause with the specified TableReference
	 * 
	 * @param table - A TableReference to use on the left side of the Join
	 * @param alias - The SQL alias for the DataSet to be joined with the internal queries
	 */
	public FromClause(TableReference table, String alias, String tableAliasSeparator)
	{
	  tableQueryClause = new TableQueryReference(table, alias, tableAliasSeparator);
		addChild(tableQueryClause);
	}
	
	/**
	 * Constructs a FromClause with the specified subquery
	 * 
	 * @param query - The SqlQuery to use as a source for the IDataSet to be joined
	 * @param alias - The SQL alias for the DataSet to be joined with the internal queries
	 */
	public FromClause(SqlQuery query, String alias, String tableAliasSeparator)
	{
	  tableQueryClause = new TableQueryReference(query, alias, tableAliasSeparator);
		addChild(tableQueryClause);
	}
	
  /**
   * Constructs a FromClause with the specified TableReference
   * 
   * @param table - A TableReference to use on the left side of the Join
   * @param alias - The SQL alias for the DataSet to be joined with the internal queries
   */
  public FromClause(TableReference table, String alias)
  {
    // The two-argument constructors use a single space as the separator between table and alias.
    this(table, alias, " ");
  }
  
  /**
   * Constructs a FromClause with the specified subquery
   * 
   * @param query - The SqlQuery to use as a source for the IDataSet to be joined
   * @param alias - The SQL alias for the DataSet to be joined with the internal queries
   */
  public FromClause(SqlQuery query, String alias)
  {
    this(query, alias, " ");
  }
  
	/**
	 * Constructs a FromClause with the specified table function
	 * 
	 * @param tableFunction - A TableFunctionReference to use as the source
	 * @param alias - The SQL alias for the DataSet to be joined with the internal queries
	 */
	public FromClause(TableFunctionReference tableFunction, String alias)
	{
	  tableQueryClause = new TableQueryReference(tableFunction, alias);
		addChild(tableQueryClause);
	}
	
	/**
	 * Constructs a FromClause with the specified join table
	 * 
	 * @param joinTable - A JoinTable that represents all or part of the logical FromClause
	 */
	public FromClause(JoinTable joinTable)
	{
		joinTableClause = joinTable;
		super.addChild(joinTableClause);
	}
	
	/**
	 * Constructs a cloned FromClause based on the specified FromClause
	 * 
	 * @param from - The FromClause to clone
	 */
	public FromClause(FromClause from)
	{
		// A table or table function reference and a join are cloned deeply; a query reference is
		// reused, as a set query's FROM names the set query itself (SetQuery.updateQuery). When
		// both are present, only the table query reference is carried over.
		super(from);

		if(from.getTableQuery() != null)
		{
			tableQueryClause = from.getTableQuery().getQuery() != null ? from.getTableQuery()
					: (TableQueryReference)from.getTableQuery().cloneAST();
			addChild(tableQueryClause);			
		} else if(from.getJoinTable() != null)
		{
			joinTableClause = (JoinTable)from.getJoinTable().cloneAST();
			addChild(joinTableClause);
		}
	}
	
	public AbstractSyntaxTree cloneAST()
	{
		FromClause clonedAST = new FromClause(this);
		
		return clonedAST;
	}
	
	
	// Only a single table/query/function source can be constant. A join always reports false.
	public boolean isConstantSource() throws GenerationException
	{
    if(tableQueryClause != null)
    {
      return tableQueryClause.isConstantSource();
    }
    else
    {
      return false;
    }
	}
	
	@Override
	public List<Expression> getExpressions()
	{
		List<Expression> result = new ArrayList<Expression>();
		
		if (joinTableClause != null)
		{
			result.addAll(joinTableClause.getExpressions());
		}
		if (tableQueryClause != null)
		{
		  result.addAll(tableQueryClause.getExpressions());
		}
		
		return result;
	}
	
	public TableQueryReference getTableQuery()
	{
		return tableQueryClause;
	}
	
	public JoinTable getJoinTable()
	{
		return joinTableClause;
	}
	
	/**
	 * Get table reference for the table clause
	 */
	public TableReference getTable()
	{
	  if(tableQueryClause != null)
		{
			return tableQueryClause.getTable() ;
		}
	  else
		{
			return null;
		}
	}
	
  // A plain table reference returns null here; only subqueries, table functions and joins are
  // searched by base name.
  public TableReference getSourceTable(String baseName)
  {
    if(tableQueryClause != null)
    {
      if(tableQueryClause.getQuery() != null)
      {
        return tableQueryClause.getQuery().getSourceTable(baseName);
      }
      else if(tableQueryClause.getTableFunction() != null)
      {
        return tableQueryClause.getTableFunction().getSourceTable(baseName);
      }
    }
    else if(joinTableClause != null)
    {
      return joinTableClause.getSourceTable(baseName);
    }
    return null;
  }
  
  public Collection<Table> getSourceTables()
  {
    // The LinkedHashSet drops duplicate tables and keeps first-seen order. The join branch returns
    // the join's own collection directly.
    Collection<Table> resultSet = new LinkedHashSet<Table>();
    
    if(tableQueryClause != null)
    {
      if(tableQueryClause.getTable() != null)
      {
        resultSet.add(tableQueryClause.getTable().getTable());
      }
      else if(tableQueryClause.getQuery() != null)
      {
        resultSet.addAll(tableQueryClause.getQuery().getSourceTables());
      }
      else if(tableQueryClause.getTableFunction() != null)
      {
        resultSet.addAll(tableQueryClause.getTableFunction().getSourceTables());
      }
    }
    else if(joinTableClause != null)
    {
      return joinTableClause.getSourceTables();
    }
    return resultSet;
  }
	
	/**
	 * Get query reference for the table clause
	 */
	public SqlQuery getSubquery()
	{
	  if(tableQueryClause != null)
		{
			return tableQueryClause.getQuery() ;
		}
	  else
		{
			return null;
		}
	}
	
  /**
   * Get TableFunctionReference for the table clause
   */
  public TableFunctionReference getTableFunction()
  {
    if(tableQueryClause != null)
    {
      return tableQueryClause.getTableFunction() ;
    }
    else
    {
      return null;
    }
  }

  @SuppressWarnings("unchecked")
  public Map<String, Object> getTemplateSubstitutionMap()
	{
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		// TABLE is always present in the map, as null when the source is not a plain table, so
		// templates can test it. JOIN is added only when there is a join.
		result.put("TABLE", null);
		if ( getTable() != null && getTable().getTable() != null){
			result.put("TABLE", getTable().getTable());
		}
    if (getJoinTable() != null)
    {
      result.put("JOIN", getJoinTable());
    }
		return result;
	}

	@Override
  public String getText(TemplateUtils templateUtils) throws GenerationException
  {
	  return getText(templateUtils, (SqlQuery) null);
  }

  public String getText(TemplateUtils templateUtils, SqlQuery selectQuery) throws GenerationException 	{
    
    // A constant source renders the "ConstantFromText" template directly. It is parsed with a copy
    // of the query only when the source technology supports constant sources, and it skips the
    // variable stack frame entirely.
    if(isConstantSource())
    {
      if(selectQuery != null &&
         selectQuery.getSourceTechnology() != null &&
         selectQuery.getSourceTechnology().isConstantSourceSupported())
      {
        Map<String, Object> varMap = new LinkedHashMap<String, Object>();
        
        SqlQuery query = new SqlQuery(selectQuery);
        varMap.put("QUERY", query);
        return templateUtils.getParsedTemplateText("ConstantFromText", varMap);
      }
      else
      {
        return templateUtils.getTemplateText("ConstantFromText");
      }
    }
    
		String result = "";

		Map<String, Object> substitutionVars = getTemplateSubstitutionMap();
		
		//Add all of the newly found variable back into the variable map
		templateUtils.addVariablesToCurrentFrame(substitutionVars);
		
		//Recalculate the variables and push a new stack frame
		substitutionVars = templateUtils.recalculateVarsAndPush();
				
		// The frame pushed above is popped in finally, which keeps the template variable stack
		// balanced even when a child throws or the clause is empty.
		try{
			//Call getText on the correct child
			if(tableQueryClause != null)
			{
        result = tableQueryClause.getText(templateUtils);
			}
	    else if(joinTableClause != null)
	    {
	    	result = joinTableClause.getText(templateUtils);
	    }
	    else
	    {
	      throw new RuntimeException("Empty From clause.");
	    }
		}finally{
			templateUtils.popVariableStackFrame();
		}
		
		return result;
	}
	/**
	 * Combines the specified tree into the logical tree of this FromClause
	 * 
	 * @param tree - The other FromClause to be combined
	 * @return this instance if the tree is a FromClause
	 */
	public AbstractSyntaxTree combineTree(AbstractSyntaxTree tree) throws GenerationException
	{
		// A FromClause argument is accepted but not merged: this clause is returned unchanged. Any
		// other type raises a GenerationException.
		if(tree instanceof FromClause)
			{
			    FromClause otherFromClause = (FromClause)tree;
			    return this;
			}else{
				throw new GenerationException("FromClause.CannotCombineFromClauseException", tree.getClass().getName());
			}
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
	
	public String toString()
	{
		return super.toString();
	}

	/**
	 * Collects the reference redirection map items of the table query clause
	 * and the join table clause.
	 * 
	 * @return the refRedirectionMap
	 */
	public Map<Object, List<ISelectItem>> getRefRedirectionMap(boolean hasUpstreamSplitPath)
	{
		Map<Object, List<ISelectItem>> result = new LinkedHashMap<Object, List<ISelectItem>>();
		if(tableQueryClause != null)
		{
			ArrayExpression.putAllRedirectionMapItems(result, tableQueryClause.getRefRedirectionMap(hasUpstreamSplitPath), hasUpstreamSplitPath);
		}
	    
		if(joinTableClause != null)
		{
			ArrayExpression.putAllRedirectionMapItems(result, joinTableClause.getRefRedirectionMap(hasUpstreamSplitPath), hasUpstreamSplitPath);
		}
	    
	    return result;
	}

	public void setSuffix(String suffix) throws GenerationException
	{
		if (tableQueryClause != null)
		{
			tableQueryClause.setSuffix(suffix);
		}
		if (joinTableClause != null)
		{
			joinTableClause.setSuffix(suffix);
		}
	}

	//Returns false only if pAlias exists in the FROM clause
	protected boolean isUniqueAlias(String pAlias)
	{
		// True when there is no source at all. Otherwise the table query reference or the join
		// decides.
		if (tableQueryClause != null)
		{
			return tableQueryClause.isUniqueAlias(pAlias);
		}
		else if(joinTableClause != null)
		{
			return joinTableClause.isUniqueAlias(pAlias);			
		}else{
		  return true;
		}
	}
	
	
	public List<String> getAliasList()
	{
		List<String> result = new ArrayList<String>();
		if(tableQueryClause != null)
		{
			result.add(tableQueryClause.getAlias());
		}
		else if (joinTableClause != null)
		{
			return joinTableClause.getAliasList();			
		}
		
		return result;
	}
	
  // Only the two sides of a join contribute. Each side's query is listed before its own nested
  // subqueries, left side first, so a single table/query source yields an empty list.
  public List<SqlQuery> getSubqueries() throws GenerationException
  {
    List<SqlQuery> result = new ArrayList<SqlQuery>();
    SqlQuery leftQuery = null;
    SqlQuery rightQuery = null;
    
    if(joinTableClause != null)
    {
      TableQueryReference leftQueryRef = joinTableClause.getLeftTableQueryRef();
      if(leftQueryRef != null)
      {
        leftQuery = leftQueryRef.getQuery();
      }
      TableQueryReference rightQueryRef = joinTableClause.getRightTableQueryRef();
      if(rightQueryRef != null)
      {
        rightQuery = rightQueryRef.getQuery();
      }
    }
    
    if(leftQuery != null)
    {
      result.add(leftQuery);
      result.addAll(leftQuery.getSubqueries());
    }
    if(rightQuery != null)
    {
      result.add(rightQuery);
      result.addAll(rightQuery.getSubqueries());
    }
    return result;
  }
  
  // This returns a List, so a table reached both directly and through a subquery appears more than
  // once.
  public List<Table> getSourceTables(boolean includeSubqueries) throws GenerationException
  {
    List<Table> result = new ArrayList<Table>();
    
    if(tableQueryClause != null)
    {
      TableReference tableRef = tableQueryClause.getTable();
      if(tableRef != null)
      {
        result.add(tableRef.getTable());
      }
    }
    
    if(includeSubqueries)
    {
      List<SqlQuery> subqueries = getSubqueries();
      for(SqlQuery query: subqueries)
      {
        result.addAll(query.getSourceTables(includeSubqueries));
      }
    }
    return result;
  }

}
