package oracle.odi.mapping.generation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.odi.mapping.generation.parser.ParseException;
import oracle.odi.mapping.generation.parser.TemplateParser;

/** An UPDATE statement with support for restricted and correlated UPDATEs.  
 * This extends the SqlInsertStatement since the update contains a sub-query modeled by the 
 * SqlInsertStatement base class.
 */
@AbstractSyntaxTree.ASTClass
@AbstractSyntaxTree.SubstitutionVariables({
	// These names must match the "UPDATE" and "QUERY" keys put into the map by
	// getTemplateSubstitutionMap. "TARGET" and "SqlQuery" are put into the map too, but are not
	// declared here.
	@AbstractSyntaxTree.SubstitutionVariable(name="UPDATE", type=SqlUpdateStatement.class),
	@AbstractSyntaxTree.SubstitutionVariable(name="QUERY", type=SqlQuery.class)
})
@AbstractSyntaxTree.KMTemplate(name="SqlUpdateStatement")
public class SqlUpdateStatement extends SqlInsertStatement {

	/** The list of top level expressions from the parent Select
	 * Query when this is a correlated UPDATE.
	 */
	private List<ISelectItem> topLevelSelectList=null;
	/** List of top level select list expressions for correlated updates that are
	 * to be used for the source of the comparison: <tt>T.expr1 = S.expression1</tt> so that
	 * this list is <tt>S.expression1</tt> or <tt>P.pk1</tt> for non-matching expressions.
	 */ 
	private List<StringExpression> sourceExpressionMatchList = null; 
	/** List of top level select list expressions for correlated updates that are
	 * to be used for the target of the comparison: <tt>T.expr1 = S.expr1</tt> so that
	 * this list is <tt>T.expression1</tt> or <tt>A.expr1</tt> for non-matching expressions.
	 */
	private List<StringExpression> targetExpressionMatchList = null;
	/** Specifies the alias name for the inline query or sub-query.
	 */
	private StringExpression selectQueryAlias=null;
	/** Specifies the table alias for the restricted UPDATE so that
	 * columns in this table can be correlated with the columns in the
	 * subquery.  If no table alias is defined in the restricted update, this field remains <code>null</code>.
	 */
	private StringExpression tableAlias=null;

	/** The logCounter for this statement; UPDATE is used when none is set.
	 */
	private LogCounter logCounter = null;
	
	
	/** Creates an UPDATE statement.
	 * @param table target table
	 * @param columnList list of updated columns
	 * @param query SELECT query for loading the source data
	 */
	public SqlUpdateStatement(Table table, ArrayList<Column> columnList, SqlQuery query) {
		super(table, columnList, query);
		// This runs after the superclass constructor and replaces the three lists with empty ones.
		init();
	}
	
	/** Creates an empty UPDATE statement.
	 */
	public SqlUpdateStatement() {
		init();
	}

	/** Copy constructor: the parent copy constructor already cloned the query; the lists here are
	 * copied shallowly and the aliases are shared.
	 */
	public SqlUpdateStatement(SqlUpdateStatement otherStatement) {
		super(otherStatement);
		topLevelSelectList = otherStatement.topLevelSelectList == null ? null : new ArrayList<ISelectItem>(otherStatement.topLevelSelectList);
		sourceExpressionMatchList = otherStatement.sourceExpressionMatchList == null ? null : new ArrayList<StringExpression>(otherStatement.sourceExpressionMatchList);
		targetExpressionMatchList = otherStatement.targetExpressionMatchList == null ? null : new ArrayList<StringExpression>(otherStatement.targetExpressionMatchList);
		selectQueryAlias = otherStatement.selectQueryAlias;
		tableAlias = otherStatement.tableAlias;
		logCounter = otherStatement.logCounter;
	}

	@Override
	public AbstractSyntaxTree cloneAST() {
		return new SqlUpdateStatement(this);
	}
	
	/** Initializes the variables.
	 */
	private void init() {
		topLevelSelectList = new ArrayList<ISelectItem>();
		sourceExpressionMatchList = new ArrayList<StringExpression>();
		targetExpressionMatchList = new ArrayList<StringExpression>();
	}

	/** Initializes the statement with its table, columns, query, match lists and aliases.
	 */
	public void init(Table table, List<Column> columnList, SqlQuery query,
					 List<ISelectItem> topLevelSelectList,
					 List<StringExpression> sourceExpressionMatchList,
					 List<StringExpression> targetExpressionMatchList,
					 StringExpression selectQueryAlias,
					 StringExpression targetTableAlias) {
		// The caller's lists are stored directly, not copied, and may be null, unlike the empty
		// defaults set by init().
		super.init(table, columnList, query);
		this.topLevelSelectList = topLevelSelectList;
		this.sourceExpressionMatchList = sourceExpressionMatchList;
		this.targetExpressionMatchList = targetExpressionMatchList;
		this.selectQueryAlias = selectQueryAlias;
		this.tableAlias = targetTableAlias;
	}
	
	
	/** Overrides the base class in order to provide the target table, the query and this UPDATE,
	 * plus the query's custom template when it has one.
	 * @return a HashMap containing Object List of objects for variable substitution
	 */
	public Map<String, Object> getTemplateSubstitutionMap() {
		// A LinkedHashMap keeps TARGET, QUERY, UPDATE in this order, with the optional SqlQuery
		// entry last.
		HashMap templateVar = new LinkedHashMap();
		templateVar.put("TARGET", targetTable);
		templateVar.put("QUERY", selectQuery);
		templateVar.put("UPDATE", this);
		/** Input any custom templates that might be relevant
		 */
		if (selectQuery.hasCustomTemplate()) {
			templateVar.put("SqlQuery", selectQuery.getCustomTemplate());		
		}
		return templateVar;
	}

	/** Overrides the standard getText in order to obtain the selected template and 
	 * use the TemplateParser.mainCodeParser() to process the SQL substitution 
	 * variables.
	 * @param templateUtils the utils to access the template specified in <template>
	 * @return the SQL UPDATE statement text
	 * @throws GenerationException if the template cannot be parsed
	 */
	public String getText(TemplateUtils templateUtils) throws GenerationException {
		String result = null;
	
		Map<String, Object> templateVar = getTemplateSubstitutionMap();
		/** Find the template to use from the query or child component.
		 */
		String template = getSelectedTemplate(templateUtils, templateVar);
		
		// A parse error wrapping a GenerationException is unwrapped; any other is wrapped with its message.
		try {
			result = TemplateParser.mainCodeParser(templateUtils, templateVar, template);
		} catch (ParseException e) {
			Throwable cause = e.getCause();
			if (cause instanceof GenerationException)
				throw (GenerationException)cause;
			throw new GenerationException("Template parser exception: " + e.getMessage(), e);
		}
		return result;		
	}

	// This overloads, and does not override, the superclass method that takes a List, because the
	// parameter type differs.
	public void setExtensionComponent(String compName, ArrayList component) {
        itemMap.put(compName, component);
    }

    public ArrayList getExtensionComponent(String compName) {
        return (ArrayList) itemMap.get(compName);
    }
	
	/**
	 * The Query alias is the name designated for the query sub-query in the correlated subquery.
	 * The correlated UPDATE could be written: <pre><code>update (select * from t1) t 
	 * set a = (select x from src s, a where t.id = s.id)</code></pre>
	 * In this example, the queryAlias would be <tt>s</tt> and the
	 * the tableAlias would be <tt>t</tt>.
	 */
	public StringExpression getQueryAlias() {
		return selectQueryAlias;
	}
	
	/**
	 * The Query alias is the name designated for the query sub-query in the correlated subquery.
	 * The correlated UPDATE could be written: <pre><code>update (select * from t1) t 
	 * set a = (select x from src s, a where t.id = s.id)</code></pre>
	 * In this example, the queryAlias would be <tt>s</tt> and the
	 * the tableAlias would be <tt>t</tt>.
	 */
	public void setQueryAlias(StringExpression selectQueryAlias) {
		this.selectQueryAlias = selectQueryAlias;
	}

	/**
	 * The list of source expressions making up the comparable lists in
	 * the EXISTS condition of the correlated update.  For example,
	 * the correlated UPDATE might be <tt>UPDATE t1 SET (a,b)= (SELECT 1,2 FROM dual s WHERE s.dummy = t.id)</tt>
	 * In this cases, the <tt>sourceExpressionList</tt> would be <tt>[s.dummy, 1, 2]</tt>.
	 * @return List of source expression for a correlated UPDATE
	 */
	public List<StringExpression> getSourceExpressionMatchList() {
		return sourceExpressionMatchList;
	}
	
	/**
	 * The list of source expressions making up the comparable lists in
	 * the EXISTS condition of the correlated update.  For example,
	 * the correlated UPDATE might be <tt>UPDATE t1 SET (a,b)= (SELECT 1,2 FROM dual s WHERE s.dummy = t.id)</tt>
	 * In this cases, the <tt>sourceExpressionList</tt> would be <tt>[s.dummy, 1, 2]</tt>.
	 * @param sourceExpressionMatchList List of source expression for a correlated UPDATE
	 */
	public void setSourceExpressionMatchList(ArrayList<StringExpression> sourceExpressionMatchList) {
		this.sourceExpressionMatchList = sourceExpressionMatchList;
	}
	
	/**
	 * The list of target expressions making up the comparable lists in
	 * the WHERE EXISTS condition of the correlated UPDATE.  For example,
	 * the correlated UPDATE might be <tt>UPDATE t1 SET (a,b)= (SELECT 1,2 FROM dual s WHERE s.dummy = t.id)</tt>
	 * In this cases, the <tt>targetExpressionList</tt> would be <tt>["1", "2", "t"."id"]</tt>.
	 * The target expressions can include expressions outside the table.
	 * @return List of target expression for a correlated UPDATE
	 */
	public List<StringExpression> getTargetExpressionMatchList() {
		return targetExpressionMatchList;
	}
	
	/**
	 * The list of target expressions making up the comparable lists in
	 * the WHERE EXISTS condition of the correlated UPDATE.  For example,
	 * the correlated UPDATE might be <tt>UPDATE t1 SET (a,b)= (SELECT 1,2 FROM dual s WHERE 
	 * <tt>s.dummy = t.id</tt>).  In this cases, the <tt>targetExpressionList</tt> would be <tt>["1", "2", "t"."id"]</tt>.
	 * The target expressions can include expressions outside the table.
	 * @param targetExpressionMatchList List of target expression for a correlated UPDATE
	 */
	public void setTargetExpressionMatchList(ArrayList<StringExpression> targetExpressionMatchList) {
		this.targetExpressionMatchList = targetExpressionMatchList;
	}
	
	

	/** The table alias specifies the table alias for the restricted UPDATE so that
	 * columns in this table can be correlated with the columns in the
	 * subquery.  If no table alias is defined, this field remains null.
	 */
	public StringExpression getTableAlias() {
		return tableAlias;
	}
	
	

	/** The table Alias specifies the table alias for the restricted UPDATE so that
	 * columns in this table can be correlated with the columns in the
	 * subquery. For example:
	 * <tt>update t table (select x from source s where s.id = table.id) set x = subquery(x)</tt>.
	 * the tableAlias would be <tt>t</tt>.
	 */
	public void setTableAlias(StringExpression targetTableAlias) {
		this.tableAlias = targetTableAlias;
	}

	

	/** Returns a list of select list item items when this is 
	 * a correlated UPDATE.
	 */
	public List<ISelectItem> getTopLevelSelectList() {
		return topLevelSelectList;
	}

	public void setTopLevelSelectList(
			List<ISelectItem> topLevelSelectList) {
		this.topLevelSelectList = topLevelSelectList;
	}
	
	public LogCounter getLogCounter() {
		// An unset counter falls back to LogCounter.UPDATE, so this getter never returns null.
		if (logCounter != null) {
			return logCounter;
		}
		return LogCounter.UPDATE;
	}

	public void setLogCounter(LogCounter logCounter) {
		this.logCounter = logCounter;
	}
	
}
