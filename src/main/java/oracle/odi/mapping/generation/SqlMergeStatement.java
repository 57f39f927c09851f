/*
 * Extends the insert statement to model a MERGE: target and query aliases, ON-clause target
 * columns, source expressions and conditions, insert and update column/expression pairs, and merge
 * columns. The full init assigns all of these and rebuilds the inherited target column list from
 * the insert, update and merge columns, ordered by a name-to-position map. Text is produced
 * through its own substitution map, which does not merge in the query's variables the way the
 * parent's map does. getText returns null when no query is set. Copying puts every list into a new
 * ArrayList whose elements are shared with the original, while the aliases are shared directly.
 */
package oracle.odi.mapping.generation;

import com.torrorix.tools.core.SnpsStringTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import oracle.odi.domain.adapter.topology.ILocation;
import oracle.odi.mapping.generation.parser.ParseException;
import oracle.odi.mapping.generation.parser.TemplateParser;

/**
 * An abstract representation of the SQL MERGE statement.
 *
 */
@AbstractSyntaxTree.ASTClass
@AbstractSyntaxTree.SubstitutionVariables({@AbstractSyntaxTree.SubstitutionVariable(name = "QUERY", type = SqlQuery.class),@AbstractSyntaxTree.SubstitutionVariable(name = "MERGE", type = SqlMergeStatement.class)})
@AbstractSyntaxTree.KMTemplate(name = "SqlMergeStatement")
public class SqlMergeStatement extends SqlInsertStatement
{
    private StringExpression targetTableAlias = null;
    private StringExpression selectQueryAlias = null;
    private List<Column> mergeColumnList;
    private List<Expression> mergeOnTargetColumnList;
    private List<Expression> mergeOnSourceExpressionList;
    private List<ArrayExpression> mergeConditionList;
    private List<Column> insertColumnList;
    private List<Expression> insertSourceExpressionList;
    private List<Column> updateColumnList;
    private List<Expression> updateSourceExpressionList;

    // init gives every list an empty ArrayList, so the add methods work right after construction.
    public SqlMergeStatement(Table table,
			     SqlQuery query)
    {
 	super(table, query);
        init();
    }
    
    public SqlMergeStatement()
    {
    	super();
        init();
    }

    // The parent constructor has already cloned the select query and copied the target column
    // list; here each merge-specific list is copied while its elements stay shared.
    public SqlMergeStatement(SqlMergeStatement otherStatement)
    {    	
    	super(otherStatement);
    	
    	targetTableAlias = otherStatement.targetTableAlias;
    	selectQueryAlias = otherStatement.selectQueryAlias;
    	mergeColumnList = otherStatement.getMergeColumns() == null ? null : new ArrayList<Column>(otherStatement.getMergeColumns());
    	mergeOnTargetColumnList = otherStatement.getMergeOnTargetColumns() == null? null : new ArrayList<Expression>(otherStatement.getMergeOnTargetColumns());
    	mergeOnSourceExpressionList = otherStatement.getMergeOnSourceExpressions() == null? null : new ArrayList<Expression>(otherStatement.getMergeOnSourceExpressions());
    	mergeConditionList = otherStatement.getMergeConditions() == null ? null : new ArrayList<ArrayExpression>(otherStatement.getMergeConditions());
    	insertColumnList = otherStatement.getInsertColumns() == null ? null : new ArrayList<Column>(otherStatement.getInsertColumns());
    	insertSourceExpressionList = otherStatement.getInsertSourceExpressions() == null ? null : new ArrayList<Expression>(otherStatement.getInsertSourceExpressions());
        updateColumnList = otherStatement.getUpdateColumns() == null ? null : new ArrayList<Column>(otherStatement.getUpdateColumns());
        updateSourceExpressionList = otherStatement.getUpdateSourceExpressions() == null ? null : new ArrayList<Expression>(otherStatement.getUpdateSourceExpressions());
      }
	
    @Override
    public AbstractSyntaxTree cloneAST()
    {
    	return new SqlMergeStatement(this);
    }

    private void init()
    {
 		mergeConditionList = new ArrayList<ArrayExpression>();
        mergeOnTargetColumnList = new ArrayList<Expression>();
        mergeOnSourceExpressionList = new ArrayList<Expression>();
    	insertColumnList = new ArrayList<Column>();
    	insertSourceExpressionList = new ArrayList<Expression>();
    	updateColumnList = new ArrayList<Column>();
    	updateSourceExpressionList = new ArrayList<Expression>();
    	mergeColumnList = new ArrayList<Column>();
    }
    
    // The query and all column lists must be non-null. tgtColOrder must map target names to
    // positions from 0 to size minus 1, because those positions index an array of that size.
    public void init(Table table,
    			SqlQuery query,
                     List<ArrayExpression> mergeConditionList,
                     List<Expression> mergeOnTargetColumnList,
                     List<Expression> mergeOnSourceExpressionList,
                     List<Column> mergeColumnList,                     
                     List<Column> insertColumnList,
                     List<Expression> insertSourceExpressionList,
                     List<Column> updateColumnList,
                     List<Expression> updateSourceExpressionList,
                     StringExpression targetTableAlias,
                     StringExpression selectQueryAlias,
                     Map<String, Integer> tgtColOrder)
    {
        targetTable = table;
        setSelectQuery(query);        
        this.mergeConditionList = mergeConditionList;
        this.mergeOnTargetColumnList = mergeOnTargetColumnList;
        this.mergeOnSourceExpressionList = mergeOnSourceExpressionList;        
        this.insertColumnList = insertColumnList;
        this.insertSourceExpressionList = insertSourceExpressionList;
        this.updateColumnList = updateColumnList;        
    	this.updateSourceExpressionList = updateSourceExpressionList;
    	this.targetTableAlias = targetTableAlias;
    	this.selectQueryAlias = selectQueryAlias;
    	this.mergeColumnList = mergeColumnList;
    	// Appends to the inherited target column list rather than replacing it. That list is empty
    	// after the no-argument or two-argument constructor.
    	initTargetColumnList(insertColumnList, updateColumnList,mergeColumnList, tgtColOrder);
	    setIsPushFromSource(query.isPushFromSource());
    }

    // orders the target columns by their position in tgtColOrder, each column once
    private void initTargetColumnList(List<Column> insertList, List<Column> updateList, List<Column> mergeList, Map<String, Integer> tgtColOrder){
    	List<Column> allColumns = new LinkedList<Column>();
    	List<String> addedColumns = new LinkedList<String>();
    	// Insert columns are concatenated first, then update columns, then merge columns. Because
    	// later duplicates are skipped, when a name appears in several lists, the earliest list's
    	// Column object is the one kept.
    	allColumns.addAll(insertList);
    	allColumns.addAll(updateList);
    	allColumns.addAll(mergeList);
    	Column[] tgtColumns = new Column[tgtColOrder.size()];
    	Integer position = null;
    	for (Column col : allColumns){
    		// The lookup uses the referenced object's name when there is one. The duplicate check
    		// below always uses the column's own name.
    		if(col.getRefObject() != null){
    			position = tgtColOrder.get(col.getRefObject().getName());
    		}else{
    			position = tgtColOrder.get(col.getName());
    		}
    		// The quote-stripped name is tried only after the first lookup misses. A column that
    		// still has no position is left out of the target list.
    		if (position == null){
                String unquotedColName = SnpsStringTools.stripQuotes(col.getName());
        		position = tgtColOrder.get(unquotedColName);
        	}
    		// Example: with order {ID:0, NAME:1, AMT:2}, insert columns [AMT, ID] and update
    		// columns [AMT, NAME], the array becomes [ID, NAME, AMT]. The update list's AMT is
    		// skipped as a duplicate.
    		if(position != null && !addedColumns.contains(col.getName()) ){
    			tgtColumns[position] = col;
    			addedColumns.add(col.getName());
    		}
    	}
    	// Walking the array in index order removes the gaps left by unused positions while keeping
    	// the target table's column order.
    	for(int i = 0 ; i < tgtColumns.length; i++){
    		if(tgtColumns[i] != null){
    			targetColumnList.add(tgtColumns[i]);
    		}
    	}
    }
    
    public void setTargetAlias(StringExpression alias)
    {
	    targetTableAlias = alias;
    }

    public StringExpression getTargetAlias()
    {
	    return targetTableAlias;
    }

    public void setQueryAlias(StringExpression alias)
    {
	    selectQueryAlias = alias;
    }

    public StringExpression getQueryAlias()
    {
	    return selectQueryAlias;
    }
    
    public void setMergeConditions(ArrayList<ArrayExpression> conditionList)
    {
        mergeConditionList = conditionList;
    }

    // The getters return the held list itself, so the matching add methods and any caller changes
    // affect the same list.
    public List<ArrayExpression> getMergeConditions()
    {
        return mergeConditionList;
    }

    public void addMergeCondition(ArrayExpression condition)
    {
        mergeConditionList.add(condition);
    }
    
    public void setMergeOnTargetColumns(ArrayList<Expression> columnList)
    {
        mergeOnTargetColumnList = columnList;
    }

    public List<Expression> getMergeOnTargetColumns()
    {
        return mergeOnTargetColumnList;
    }

    public void addMergeOnTargetColumn(Expression column)
    {
        mergeOnTargetColumnList.add(column);
    }

    public void setMergeOnSourceExpressions(ArrayList<Expression> expList)
    {
        mergeOnSourceExpressionList = expList;
    }

    public List<Expression> getMergeOnSourceExpressions()
    {
        return mergeOnSourceExpressionList;
    }

    public void addMergeOnSourceExpressionList(Expression exp)
    {
        mergeOnSourceExpressionList.add(exp);
    }
    
    public List<Column> getMergeColumns()
    {
		return mergeColumnList;
	}
    
    public void setMergeColumns(List<Column> columnList)
    {
		mergeColumnList = columnList;
	}
    
    public void setInsertColumns(ArrayList<Column> columnList)
    {
        insertColumnList = columnList;
    }

    public List<Column> getInsertColumns()
    {
        return insertColumnList;
    }

    public void addInsertColumn(Column column)
    {
        insertColumnList.add(column);
    }

    public void setInsertSourceExpressions(ArrayList<Expression> expList)
    {
        insertSourceExpressionList = expList;
    }

    public List<Expression> getInsertSourceExpressions()
    {
        return insertSourceExpressionList;
    }

    public void addInsertSourceExpressions(Expression exp)
    {
        insertSourceExpressionList.add(exp);
    }

    public void setUpdateColumns(ArrayList<Column> columnList)
    {
        updateColumnList = columnList;
    }

    public List<Column> getUpdateColumns()
    {
        return updateColumnList;
    }

    public void addUpdateColumn(Column column)
    {
        updateColumnList.add(column);
    }

    public void setUpdateSourceExpressions(ArrayList<Expression> expList)
    {
        updateSourceExpressionList = expList;
    }

    public List<Expression> getUpdateSourceExpressions()
    {
        return updateSourceExpressionList;
    }

    public void addUpdateSourceExpressions(Expression exp)
    {
        updateSourceExpressionList.add(exp);
    }

    @Override
	public Map<String, Object> getTemplateSubstitutionMap()
    {
    	// Unlike the parent map, this one has no "INSERT" or "CUSTOM_TEMPLATE" key and merges in
    	// none of the query's variables. Templates see only the keys listed here.
    	HashMap<String, Object> templateVar = new LinkedHashMap<String, Object>();

		templateVar.put("TARGET", targetTable);
		templateVar.put("TARGETALIAS", targetTableAlias);
		templateVar.put("QUERY", selectQuery);
		templateVar.put("QUERYALIAS", selectQueryAlias);
		templateVar.put("MERGEONTGTCOL", mergeOnTargetColumnList);
		templateVar.put("MERGEONTGTSRCEXP", mergeOnSourceExpressionList);
		templateVar.put("MERGECONDITION", mergeConditionList);
		templateVar.put("MERGEINSERTCOL", insertColumnList);
		templateVar.put("MERGEINSERTEXP", insertSourceExpressionList);
		templateVar.put("MERGEUPDATECOL", updateColumnList);
		templateVar.put("MERGEUPDATEEXP", updateSourceExpressionList);
		templateVar.put("MERGE", this);
		// selectQuery must be non-null here. getText checks for a null query before it calls this
		// method.
		if (selectQuery.hasCustomTemplate())
		{
			String type = selectQuery.getCustomTemplate();
    		templateVar.put("SqlQuery", type);
		} 
		return templateVar;
	}
    
    @Override
	public String getText(TemplateUtils templateUtils)
			throws GenerationException
    {
        // With no query the result is null, so the inherited getSourceText and getTargetText also
        // return null whichever way the flag is set.
        if (selectQuery == null)
        	return null;

		Map<String, Object> templateVar = getTemplateSubstitutionMap();
		String template = getSelectedTemplate(templateUtils, templateVar);
		try
		{
			return TemplateParser.mainCodeParser(templateUtils,
					   templateVar, template);
		}
		catch (ParseException e)
		{
			Throwable cause = e.getCause();
			if (cause instanceof GenerationException)
				throw (GenerationException)cause;
			else
				throw new GenerationException("Template parser exception: " +
										e.getMessage(), e);
		}
    }

	// This overloads the parent's List-taking version and does not override it. Both write into
	// the same inherited itemMap, so either can be read back through getExtensionComponent.
	public void setExtensionComponent(String compName, ArrayList	component)
	{
		itemMap.put(compName, component);
	}

	@Override
	public ArrayList getExtensionComponent(String compName)
	{
		return	(ArrayList)itemMap.get(compName);
	}
	
	@Override
	public ILocation getSourceLocation() throws GenerationException
	{
		// Same rule as the parent: the query's location, or null when there is no query or no
		// location.
		if (getSelectQuery() != null && getSelectQuery().getSourceLocation() != null)
		{
			return getSelectQuery().getSourceLocation();
		}
		else 
		{
			return null;
		}
	}
}
