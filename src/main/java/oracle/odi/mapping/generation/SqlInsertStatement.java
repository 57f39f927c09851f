/*
 * Models an SQL INSERT whose rows come from a select query, holding the target table, the ordered
 * target columns and that query. Text is produced in three steps: build a substitution map (this
 * statement's own keys, then any keys from the select query that are not already present), pick a
 * template for it, and run the template through TemplateParser. A single flag decides whether that
 * text is reported as source text or as target text, never both. Cloning deep-copies the select
 * query, copies the column list into a new list, and shares the table, the extension lists and the
 * log counter.
 */
package oracle.odi.mapping.generation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.odi.domain.adapter.topology.ILocation;
import oracle.odi.domain.adapter.topology.ITechnology;
import oracle.odi.mapping.generation.parser.ParseException;
import oracle.odi.mapping.generation.parser.TemplateParser;

@AbstractSyntaxTree.ASTClass
@AbstractSyntaxTree.SubstitutionVariables({@AbstractSyntaxTree.SubstitutionVariable(name = "INSERT",type = SqlInsertStatement.class),@AbstractSyntaxTree.SubstitutionVariable(name = "TABLE", type = Table.class),@AbstractSyntaxTree.SubstitutionVariable(name = "QUERY", type = SqlQuery.class),@AbstractSyntaxTree.SubstitutionVariable(name = "JOIN", type = JoinTable.class)})
@AbstractSyntaxTree.KMTemplate(name = "SqlInsertStatement")
public class SqlInsertStatement extends QueryClause implements SqlStatement
{
    protected Table targetTable;	
    protected List<Column> targetColumnList;
    protected SqlQuery selectQuery;
    protected HashMap<String, List> itemMap;
    private boolean mMTICandidate;
    private boolean mHasSourceText;
    private LogCounter logCounter = null;
    
    // The query must be non-null, because init adds it as a child and reads its push-from-source
    // flag.
    public SqlInsertStatement(Table table, List<Column> columnList,
			       SqlQuery query)
    {    	    	    	
    	itemMap = new LinkedHashMap<String, List>();
    	mMTICandidate = false;
    	mHasSourceText = false;
    	
    	init(table, columnList, query);
    }

    // Starts with an empty target column list. Unlike the three-argument constructor, it neither
    // adds the query as a child nor copies its push-from-source flag.
    public SqlInsertStatement(Table table,
			      SqlQuery query)
    {
    	itemMap = new LinkedHashMap<String, List>();
    	mMTICandidate = false;
    	mHasSourceText = false;
    	init();
        
        targetTable = table;
        selectQuery = query;
    }

    public SqlInsertStatement()
    {
    	itemMap = new LinkedHashMap<String, List>();
    	mMTICandidate = false;
    	mHasSourceText = false;
    	init();
    }
    
    public SqlInsertStatement(SqlInsertStatement otherStatement)
    {
    	super(otherStatement);

        targetTable= otherStatement.targetTable;
        targetColumnList = otherStatement.targetColumnList == null
							? null
							: new ArrayList<Column>(otherStatement.targetColumnList);
        
        // cloneAST gives the copy its own query tree, so later edits to that tree do not reach the
        // original statement.
        if (otherStatement.selectQuery != null)
			this.selectQuery = (SqlQuery)otherStatement.selectQuery.cloneAST();

		// The map itself is new, but the extension lists inside it are the same objects as in the
		// original.
		itemMap = new LinkedHashMap<String, List>();
		itemMap.putAll(otherStatement.itemMap);

		mMTICandidate = otherStatement.mMTICandidate;
		mHasSourceText = otherStatement.mHasSourceText;
        logCounter = otherStatement.logCounter;
    }    
    
    @Override
    public AbstractSyntaxTree cloneAST()
    {
    	return new SqlInsertStatement(this);
    }

    // Keeps the caller's column list by reference, so later calls to addTargetColumn also change
    // the caller's list.
    public void init(Table table, List<Column>columnList, SqlQuery query)
    {
        targetTable = table;
        targetColumnList = columnList;
        selectQuery = query;
        addChild(selectQuery);
        setIsPushFromSource(query.isPushFromSource());
    }

    private void init()
    {
    	targetColumnList = new ArrayList<Column>();
    }

    @Override
	public TemplateUtils getSourceTemplateUtils()
	{
		return (selectQuery != null)
					? selectQuery.getTemplateUtils()
					: null;		
	}

	public void setTargetTable(Table table)
    {
        targetTable = table;
    }

    public Table getTargetTable()
    {
        return targetTable;
    }

    public void setTargetColumns(ArrayList<Column> columnList)
    {
        targetColumnList = columnList;
    }

    public List<Column> getTargetColumns()
    {
        return targetColumnList;
    }

    public void addTargetColumn(Column column)
    {
        targetColumnList.add(column);
    }

    public void setSelectQuery(SqlQuery query)
    {
        selectQuery = query;
    }

    public SqlQuery getSelectQuery()
    {
        return selectQuery;
    }

    @Override
	public Map<String, Object> getTemplateSubstitutionMap()
	{
    	// LinkedHashMap keeps insertion order, so the insert-level keys come before any keys
    	// merged in from the query.
    	HashMap<String, Object> templateVar = new LinkedHashMap<String, Object>();
		templateVar.put("INSERT", this);
		templateVar.put("TARGET", targetTable);
		templateVar.put("QUERY", selectQuery);
		// selectQuery must be non-null at this point. Unlike getExpressions, this method does not
		// check for null.
		if (selectQuery.hasCustomTemplate())
		{
			// expose the custom template under both the query type key
			// and CUSTOM_TEMPLATE
			String type = selectQuery.getCustomTemplate();
    		templateVar.put("SqlQuery", type);
    		templateVar.put("CUSTOM_TEMPLATE", type);	
		} 

		// add the variables of the select query
		Map<String, Object> selectVars = selectQuery.getTemplateSubstitutionMap();

		// Existing keys are never replaced. For example, if the query's map also holds "QUERY",
		// the entry put above for this statement is kept.
		for (String key : selectVars.keySet())
		{
			if (!templateVar.containsKey(key)) // don't override more specific var
				templateVar.put(key, selectVars.get(key));
		}
		return templateVar;
	}
    
    @Override
	public String getText(TemplateUtils templateUtils)
			throws GenerationException
	{
		Map<String, Object> templateVar = getTemplateSubstitutionMap();
		String template = getSelectedTemplate(templateUtils, templateVar);
		try
		{
			return TemplateParser.mainCodeParser(templateUtils,
					   templateVar, template);
		}
		catch (ParseException e)
		{
			// If a GenerationException caused the parse failure, it is rethrown as it is rather
			// than wrapped a second time.
			Throwable cause = e.getCause();
			if (cause instanceof GenerationException)
				throw (GenerationException)cause;
			else
				throw new GenerationException("Template parser exception: " +
										e.getMessage(), e);
		}
	}

    /**
	 * Returns the text of this statement only when it is flagged as having
	 * separate source text; otherwise returns null.
	 */
    @Override
	public String getSourceText(TemplateUtils templateUtils)
			throws GenerationException
	{
    	// This method and getTargetText split on the same flag. With the flag false, target text
    	// is the full text and source text is null; with it true, the reverse.
    	return (mHasSourceText) 
					? getText(templateUtils)
					: null;
	}
    
    @Override
	public String getTargetText(TemplateUtils templateUtils)
			throws GenerationException
	{
    	return (!mHasSourceText)
					? getText(templateUtils)
					: null;
	}

    public Table getTable()
    {
        return targetTable;
    }

    public List<Column> getColumnList() //NOPMD
    {
        return targetColumnList;
    }

    @SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SqlInsertStatement.getQuery")
    public SqlQuery getQuery()
    {
        return selectQuery;
    }

    @Override
    public AbstractSyntaxTree combineTree(AbstractSyntaxTree tree)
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
		return getClass().getName();
	}
	
	public void setExtensionComponent(String compName, List component) {
		itemMap.put(compName, component);
	}

	public ArrayList getExtensionComponent(String compName) {
		// Returns null when no list was stored under the name.
		return (ArrayList) itemMap.get(compName);
	}
	
	// Returns the string "true" only when the name is present and its list has at least one
	// element. An unknown name or an empty list gives "false".
	public String hasExtensionComponent(String compName) {
		return (itemMap.containsKey(compName) && itemMap.get(compName).size() > 0) ? "true" : "false";
	}
	
	@Override
	public List<Expression> getExpressions()
	{
        if (selectQuery != null)
            return selectQuery.getExpressions();
        else
            return null;
    }


	/**
	 * Returns whether the insert statement is marked as a MTI candidate.
	 */
	public boolean getIsMTICandidate()
	{
		return mMTICandidate;
	}
	
	/**
	 * Mark the insert statement to be a MTI candidate.
	 * @param pMTI
	 */
	public void setIsMTICandidate(boolean pMTI)
	{
		mMTICandidate = pMTI;
	}
	
	/**
	 * Check if the insert has an aggregation function or a group by
	 * @param techno
	 * @return true if an aggregation or a group by is found
	 */
	public boolean hasAggregation(ITechnology techno)
	{
		// selectQuery and its select list must be non-null. The loop stops at the first item that
		// aggregates for the given technology.
		List<ISelectItem> selectList = selectQuery.getSelectList();
		boolean foundAgg = false;
		for (ISelectItem si : selectList)
		{
			if (si.isAggregation(techno))
			{
				foundAgg = true;
				break;
			}
		}
		
		// A non-empty group-by list counts as aggregation even when no select item aggregates.
		List<ArrayExpression> groupByList = selectQuery.getGroupByList();
		if (groupByList != null && groupByList.size() > 0)
			foundAgg = true;
		
		return foundAgg;
	}

	@Override
	public boolean hasSourceAndTargetText()
	{
		return mHasSourceText;
	}
	
	public void setHasSourceAndTargetText(boolean hasSrcAndTgtText)
	{
		mHasSourceText = hasSrcAndTgtText;
	}
	
	
	
	@Override
	public LogCounter getLogCounter()
	{
		// When no counter was set, INSERT is the default. A copied statement shares the counter of
		// its original.
		if (logCounter != null)
		{
			return logCounter;
		}
		else
		{
			return LogCounter.INSERT;
		}
	}
	
	//Get the SQL query source location as the location where this statement must be logged.
		@Override
		public ILocation getSourceLocation() throws GenerationException
		{
			// Uses the select query's location, so with no query, or a query without a location,
			// the result is null.
			if (getSelectQuery() != null && getSelectQuery().getSourceLocation() != null)
			{
				return getSelectQuery().getSourceLocation();
			}
			else 
			{
				return null;
			}
		}
		
		public void setLogCounter(LogCounter logCounter) 
		{
			this.logCounter = logCounter;
		}
}
