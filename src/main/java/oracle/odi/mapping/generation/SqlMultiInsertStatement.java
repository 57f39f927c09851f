package oracle.odi.mapping.generation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.odi.mapping.generation.parser.ParseException;
import oracle.odi.mapping.generation.parser.TemplateParser;

/** The multi-table insert statement is either an unconditional multi-table insert, a conditional multi-table
 * insert, or a conditional late insert.  
 */
@AbstractSyntaxTree.ASTClass
@AbstractSyntaxTree.SubstitutionVariables({
	// The names here must match the keys put into the map by getTemplateSubstitutionMap, which are
	// "INSERT" and "QUERY".
	@AbstractSyntaxTree.SubstitutionVariable(name="INSERT", type=SqlMultiInsertStatement.class),
	@AbstractSyntaxTree.SubstitutionVariable(name="QUERY", type=SqlQuery.class)
})
@AbstractSyntaxTree.KMTemplate(name="SqlMultiInsertStatement")
public class SqlMultiInsertStatement extends SqlInsertStatement implements SqlStatement {

	/** The list of target tables modified by this Statement. 
	 */
	protected List<Table> targetTables;
	/** The list of InsertItems composing the INSERT ... statement.
	 */
	protected List<InsertItem> insertItemList;

	/** Create a multi-insert statement for a list of target tables and a SELECT statement.
	 * @param tableList list of target tables
	 * @param tableColumnMap columns of each target table
	 * @param tableColumnExpMap column expressions of each target table
	 * @param tableWhenClauseMap WHEN clause conditions of each target table
	 * @param query the SELECT query
	 */
	public SqlMultiInsertStatement(List<Table> tableList, 
			   		HashMap<Table, List<Column>> tableColumnMap, 
			   		HashMap<Table, List<StringExpression>> tableColumnExpMap,
			   		HashMap<Table, List<IConditionItem>> tableWhenClauseMap, 
			   		SqlQuery query) {
		// Lists from the caller are copied into fresh lists, so later changes to tableList do not
		// alter targetTables, though the Table objects themselves are shared.
		init(tableList, tableColumnMap, tableColumnExpMap, tableWhenClauseMap, query);
	}

	/** Create an empty multi-insert statement.
	 */
	public SqlMultiInsertStatement() {
		// Both lists start empty rather than null, so addTargetTable and createInsertItem work
		// right away.
		init();
	}

	/** Initialize the MultiInsertStatement with its target tables, columns, SELECT statement, when clause.
	 * @param tableList list of target tables
	 * @param tableColumnMap columns of each target table
	 * @param tableColumnExpMap column expressions of each target table
	 * @param tableWhenClauseMap WHEN clause conditions of each target table
	 * @param query parse tree of query following insert statement
	 */
	public void init(List<Table> tableList, 
		   			 HashMap<Table, List<Column>> tableColumnMap, 
		   			 HashMap<Table, List<StringExpression>> tableColumnExpMap,
		   			 HashMap<Table, List<IConditionItem>> tableWhenClauseMap, 
		   			 SqlQuery query) {

		// Calling init() first discards any earlier tables and items, so calling this method twice
		// replaces the contents instead of appending to them.
		init();
		// A null tableList throws NullPointerException here, after the lists have already been
		// reset.
		this.targetTables.addAll(tableList);
		this.selectQuery = query;
		
		// One InsertItem is built per table, in list order, so the item order follows tableList
		// order. A table that is listed twice gets two items.
		for (Table table: tableList)  {
			// Each map lookup returns null for a table that has no entry. The InsertItem
			// constructor then throws on a null column or expression list, while a null WHEN list
			// is accepted.
			InsertItem oneInsertItem = new InsertItem(table, 
					tableColumnMap.get(table), tableColumnExpMap.get(table), tableWhenClauseMap.get(table));
			insertItemList.add(oneInsertItem);
		}
	}

    /** Initializes the variables.
	 */
	private void init() {
		targetTables = new ArrayList<Table>();
		insertItemList = new ArrayList<InsertItem>();		
	}
	
	/** Sets the list of target tables.
	 * @param tables list of target tables
	 */
	public void setTargetTables(List<Table> tables) {
		// This keeps the caller's list itself rather than a copy, so later changes on either side
		// are shared. Passing null makes addTargetTable throw.
		targetTables =tables;
	}

    /** Obtains list of target tables.
	 */
	public List<Table> getTargetTables() {
		// The live list is returned, so callers can modify the statement through it.
		return targetTables;
	}

	/** Add a target table.
	 * @param table a target table
	 */
	public void addTargetTable(Table table) {
		// Only the table list is extended. No InsertItem is created, so getInsertItem(table) still
		// returns null for this table until an item is added.
		targetTables.add(table);
	}
	
	/** Create and add a empty InsertItem.
	 * @return Created InsertItem 
	 */
	public InsertItem createInsertItem() {
		// The new item starts with a null table and empty lists. It is added before the caller
		// fills it in.
		InsertItem newInsertItem = new InsertItem();
		insertItemList.add(newInsertItem);
		return newInsertItem;
	}
	
	/** Add a InsertItem with the passing entries.
	 * @param table  the target table of this Insert Item
	 * @param columnList list of columns of the table 
	 * @param columnExpList  list of the column expressions correlated to the table columns
	 * @param whenList when clause of this Insert Item
	 */
	public void addInsertItem(Table table, List<Column> columnList, 
							  List<StringExpression> columnExpList, 
							  List<IConditionItem> whenList)  {
		
		// addInsertItem does not add the table to targetTables, so the two lists can fall out of
		// step.
		InsertItem newInsertItem = new InsertItem(table, columnList, columnExpList, whenList);
		insertItemList.add(newInsertItem);
	}

	/** Obtains list of InsertItems in this InsertMultiTable statement.
	 */
	public List<InsertItem> getInsertItems() {
		return insertItemList;
	}
	
	/** Get InsertItem based on the target table passed in.
	 * @param table the target table of the InsertItem.
	 * @return InsertItem that has the target table, or null if none
	 */
	public InsertItem getInsertItem(Table table) {
		// The match is by reference, not equals(). With duplicate tables, the first matching item
		// in insertion order wins.
		for (InsertItem item: insertItemList) {
            if (item.getTargetTable() == table)  {
            	return item;
            }
		}
		// This null is returned both when no item has this table and when the list is empty.
		return null;
	}

	/**
	 * Inner class for INSERT Item
	 *
	 */
	public class InsertItem {
		/** The target table of this insert item.
		 */
		protected Table targetTable;
		/** List of the columns in targetTable that are set.
		 */
		protected List<Column> targetTableColumnList;
		/** The expression containing the values to be assigned
		 * to each field of the target table.
		 */
		protected List<StringExpression> targetColumnExpressionList;
		/** List of the WHEN clause conditions of the target table.
		 */
		protected List<IConditionItem> targetTableWhenClauseList;
		
		/** Create an empty multi-insert item
		 */
		public InsertItem() {
			// Every list starts empty and non-null, so the add methods never need a null check.
			init();
		}
		
		
		/** Create a multi-insert item with its table, columns, column expressions and WHEN clauses.
		 */
		public InsertItem(Table table, List<Column> columnList, 
		  				  List<StringExpression> columnExpList,
		  				  List<IConditionItem> tableWhenList) {
			init();
			
			targetTable = table;
	        // The column and expression lists are copied and must not be null. Their lengths are
	        // not checked against each other, so position i of each is assumed to belong together.
	        targetTableColumnList.addAll(columnList);
	        targetColumnExpressionList.addAll(columnExpList);
	        // A null or empty WHEN list leaves the clause list empty, which lets the same class
	        // express an unconditional insert.
	        if (tableWhenList != null && tableWhenList.size() != 0)  {
	            targetTableWhenClauseList.addAll(tableWhenList);
	        }
		}
		
		/**
		 * Initializes the column list, column expressions and the WHEN clause conditions.
		 */
		private void init() {
			targetTableColumnList = new ArrayList<Column>();
			targetColumnExpressionList = new ArrayList<StringExpression>();
			targetTableWhenClauseList = new ArrayList<IConditionItem>();			
		}
		
		/** Sets the target table.
		 * @param table the target table
		 */
		public void setTargetTable(Table table) {
			targetTable =table;
		}
		
		/** Obtains the target table.
		 */
		public Table getTargetTable() {
			return targetTable;
		}

		/** Sets the list of target table columns.
		 * @param tableColumns list of target table columns
		 */
		public void setTargetTableColumns(List<Column> tableColumns) {
			// This setter stores the caller's list directly, unlike the constructor, which copies
			// it. A null here makes addTargetTableColumn throw.
			targetTableColumnList =tableColumns;
		}
		
		/** Obtains list of target table columns.
		 */
		public List<Column> getTargetTableColumns() {
			return targetTableColumnList;
		}

		/** Add a target table column.
		 * @param column a target table column.
		 */
		public void addTargetTableColumn(Column column) {
			targetTableColumnList.add(column);
		}

		/** Sets the list of target table column expressions.
		 * @param tableColumnExp list of target table column expressions
		 */
		public void setTargetColumnExpressions(List<StringExpression> tableColumnExp) {
			targetColumnExpressionList =tableColumnExp;
		}
		
		/** Obtains list of target table column expressions.
		 */
		public List<StringExpression> getTargetColumnExpressions() {
			return targetColumnExpressionList;
		}

		/** Add a target table column expression.
		 * @param columnExp a target table column expression.
		 */
		public void addTargetColumnExpressions(StringExpression columnExp) {
			targetColumnExpressionList.add(columnExp);
		}

		/** Sets the list of target table When clause conditions.
		 * @param tableWhenClause list of target table when clause conditions
		 */
		public void setTargetWhenClauses(List<IConditionItem> tableWhenClause) {
			// Passing null makes addTargetWhenClause throw NullPointerException.
			targetTableWhenClauseList = tableWhenClause;
		}
		
		/** Obtains list of target table When clause conditions.
		 */
		public List<IConditionItem> getTargetWhenClauses() {
			return targetTableWhenClauseList;
		}

		/** Add a When clause condition for a targetTable.
		 * @param whenClause When clause condition .
		 */
		public void addTargetWhenClause(ArrayExpression whenClause) {
			// The parameter is an ArrayExpression, yet it is stored in a list of IConditionItem,
			// so ArrayExpression must implement that interface.
			targetTableWhenClauseList.add(whenClause);
		}
		
	}

	/**
	 * @param query to set
	 */
	public void setSelectQuery(SqlQuery query) {
		selectQuery = query;
	}

	/** Get the query sub-querie in the INSERT statement.
	 * @return SelectStatement containing the select query of the multi-table Insert statement
     */
	public SqlQuery getSelectQuery() {
		return selectQuery;
	}

	/** Obtain variables including the SQL SELECT statement and this statement used when creating
	 * the INSERT statement from multiple template text.
	 * @return Map containing template variables 
	 */
	public Map<String, Object> getTemplateSubstitutionMap() {
		// A LinkedHashMap keeps QUERY before INSERT when the variables are iterated.
		HashMap templateVar = new LinkedHashMap();
		templateVar.put("QUERY", selectQuery);
		templateVar.put("INSERT", this);
		return templateVar;
	}

	/** Obtains the text of the INSERT...SELECT statement.  The template is retrieved from 
	 * the KM based on the TemplateUtils passed in. The
	 * template selection should be based on context supplied by the KM template variables.
	 * First determine the template and then call TemplateParser.mainCodeParser() to process the 
	 * substitution variables and produce the target text.
	 * @param templateUtils the utils to access the template specified in <template>
	 * @return the Insert...Select statement text
	 * @throws GenerationException if the template cannot be parsed
	 */
	public String getText(TemplateUtils templateUtils) throws GenerationException {
		String result = null;
	    System.out.println(".....template is: " + getClass().getName());

	    // The template is looked up from this statement's class through its KMTemplate annotation
	    // context.
	    String template = templateUtils.findTemplateText(this);
		Map templateVar = getTemplateSubstitutionMap();
		// A parse error wrapping a GenerationException is unwrapped; any other is wrapped with its
		// message. GenerationException from the lookup still propagates to the caller.
		try {
			result = TemplateParser.mainCodeParser(templateUtils, templateVar, template);
		}  catch (ParseException e)  {
			Throwable cause = e.getCause();
			if (cause instanceof GenerationException)
				throw (GenerationException)cause;
			throw new GenerationException("Template parser exception: " + e.getMessage(), e);
		}
		return result;		
	}
	
	/** Overrides in order to redirect tree requests to the underlying Query.
	 * @return the query object extending the parse tree of the INSERT ... SELECT statement.
	 */
	public SqlQuery getQuery() {
		return selectQuery;
	}

	/** Not supported for this statement.
	 * @param tree the other tree
	 * @return always null
	 */
	public AbstractSyntaxTree combineTree(AbstractSyntaxTree tree) throws GenerationException {
		return null;
	}
	
	/** This statement reports no children.
	 * @return always null
	 */
	public List<AbstractSyntaxTree> getChildren() {
		return null;
	}

	/** Obtain the name of the class implementing this object.
	 * @return java.lang.String with the className.
	 */
	public String getType() {
		return this.getClass().getName();
	}

	/** Put extension component in itemMap.
	 * @param compName name of component
	 * @param component to add to itemMap with name compName
	 */
	public void setExtensionComponent(String compName, List component) {
	    // itemMap is shared with the superclass. Storing under an existing name replaces the
	    // earlier component.
	    itemMap.put(compName, component);
	}

	/** Get extension component in Map.
	 * @param compName name of component
	 * @return component named compName in the itemMap
	 */
	public ArrayList getExtensionComponent(String compName) {
	    // The cast throws ClassCastException if a List that is not an ArrayList was stored under
	    // this name.
	    return (ArrayList)itemMap.get(compName);
	}

	/** Checks whether a non-empty extension component is present.
	 * @param compName name of component
	 * @return "true" if a non-empty component named compName is in the itemMap, otherwise "false".
	 */
	public String hasExtensionComponent(String compName) {
	    // The result is a String, not a boolean, so templates can test it as text. A name mapped
	    // to null makes this throw.
	    return (itemMap.containsKey(compName) && itemMap.get(compName).size() > 0) ? "true" : "false";
	}

	/** A list of Expressions of the select query.
	 * @return a list of Expressions within the SQL Query, or null if there is no select query
	 */
	public List<Expression> getExpressions() {
		// Returns null, not an empty list, when there is no query.
		if(selectQuery != null) 
		return selectQuery.getExpressions();
		return null;
	}

}
