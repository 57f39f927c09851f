/*
 * Represents a subquery used as a filter condition item in generated SQL. It wraps an SqlQuery
 * together with a role, such as IN, EXISTS or a comparison, that is rendered as operator text, an
 * optional ALL, SOME or ANY keyword, and lists of array expressions. Text generation builds a
 * substitution map with this object under SUBQUERY and the query under QUERY, picks a template
 * from that map, and parses it with TemplateParser. A new instance starts with role EXISTS and
 * empty lists, while a copy shares its query and lists with the source.
 */
package oracle.odi.mapping.generation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.odi.mapping.generation.parser.ParseException;
import oracle.odi.mapping.generation.parser.TemplateParser;

@AbstractSyntaxTree.ASTClass
@AbstractSyntaxTree.KMTemplate(name = "FilterSubQuery")
@AbstractSyntaxTree.SubstitutionVariables(
  {
    @AbstractSyntaxTree.SubstitutionVariable(name="SUBQUERY",
      type = FilterSubQuery.class)
    ,
    @AbstractSyntaxTree.SubstitutionVariable(name="QUERY",
      type = SqlQuery.class)
  }
)
public class FilterSubQuery extends QueryClause implements IConditionItem
{
	// Says how the subquery takes part in the condition; getQueryRoleText maps each role to the
	// SQL operator text it emits.
	public static enum QueryRole
	{
		IN,
		NOT_IN,
		EXISTS,
		NOT_EXISTS,
		EQUAL,
		UNEQUAL,
		XOR_BEFORE_EQUAL,
		LESS_OR_GREATER,
		GREATER,
		LESS,
		EQUAL_OR_GREATER,
		EQUAL_OR_LESS
	}
	
	// Quantifier put before a comparison subquery; when left unset (null) it renders as an empty
	// string.
	public static enum GroupComparisonKeyword
	{
		ALL,
		SOME,
		ANY
	}

	private SqlQuery selectQuery;

	// Expressions tested against the subquery result, such as the left side of an IN;
	// getExpressions lists them after the query's own expressions.
	private List<ArrayExpression> subqueryInExpressionList = null;

	private QueryRole queryRole;
	private GroupComparisonKeyword groupComparisonKeyword;
	
	private static final String IN = "IN";
	private static final String NOT_IN = "NOT IN";
	private static final String EXISTS = "EXISTS";
	private static final String NOT_EXISTS = "NOT EXISTS";
	private static final String EQUAL = "=";
	private static final String UNEQUAL = "!=";
	private static final String XOR_BEFORE_EQUAL = "^=";
	private static final String LESS_OR_GREATER = "<>";
	private static final String GREATER = ">";
	private static final String LESS = "<";
	private static final String EQUAL_OR_GREATER = ">=";
	private static final String EQUAL_OR_LESS = "<=";
	
	private static final String ALL = "ALL";
	private static final String SOME = "SOME";
	private static final String ANY = "ANY";
	private List<ArrayExpression> refObjectExpressList = null;
		
	// The query is registered as a child node, and init then sets the defaults, so a fresh
	// instance has role EXISTS and two empty, mutable lists.
	public FilterSubQuery(SqlQuery selectQuery)
	{
		this.selectQuery = selectQuery;
		addChild(selectQuery);
		
		init();
	}
	
	private void init()
	{
		queryRole = QueryRole.EXISTS;
		subqueryInExpressionList = new ArrayList<ArrayExpression>();
		refObjectExpressList = new ArrayList<ArrayExpression>();
	}

	public List<ArrayExpression> getRefObjectExpressionList() {
		return refObjectExpressList;
	}

	public void setRefObjectExpressionList(
			List<ArrayExpression> referenceObjectsList) {
		this.refObjectExpressList = referenceObjectsList;
	}
	
	public void addRefObjectExpression(ArrayExpression refObjectExpression)
	{
		refObjectExpressList.add(refObjectExpression);
	}
	
	// Copies references only: the clone shares the SqlQuery and both list instances with pQuery,
	// so adding an expression through either object is visible in both. It calls neither addChild
	// nor init.
	public FilterSubQuery(FilterSubQuery pQuery)
	{
		super(pQuery);
		this.queryRole = pQuery.queryRole;
		this.groupComparisonKeyword = pQuery.groupComparisonKeyword;
		this.subqueryInExpressionList = pQuery.subqueryInExpressionList;
		this.refObjectExpressList = pQuery.refObjectExpressList;
		this.selectQuery = pQuery.selectQuery;
	}
	
	public AbstractSyntaxTree cloneAST()
	{
		FilterSubQuery clonedAST = new FilterSubQuery(this);
		
		return clonedAST;
	}
	
	public List<ArrayExpression> getSubqueryInExpressionList() {
		return subqueryInExpressionList;
	}

	public void setSubqueryInExpressionList(
			List<ArrayExpression> subqueryInExpressionList) {
		this.subqueryInExpressionList = subqueryInExpressionList;
	}
	
	public void addSubqueryInExpression(ArrayExpression expression)
	{
		subqueryInExpressionList.add(expression);
	}

	public QueryRole getQueryRole() {
		return queryRole;
	}

	// Checks the roles one by one. EXISTS, and any role not matched including null, falls through
	// to the "EXISTS" default; for example, LESS_OR_GREATER yields "<>".
	public String getQueryRoleText() {
		String result = EXISTS;
		if(queryRole == QueryRole.IN){
			result = IN;
		} else if(queryRole == QueryRole.NOT_EXISTS){
			result = NOT_EXISTS;
		} else if(queryRole == QueryRole.NOT_IN){
			result = NOT_IN;
		} else if(queryRole == QueryRole.UNEQUAL){
			result = UNEQUAL;
		} else if(queryRole == QueryRole.EQUAL){
			result = EQUAL;
		} else if(queryRole == QueryRole.XOR_BEFORE_EQUAL){
			result = XOR_BEFORE_EQUAL;
		} else if(queryRole == QueryRole.LESS){
			result = LESS;
		} else if(queryRole == QueryRole.GREATER){
			result = GREATER;
		} else if(queryRole == QueryRole.LESS_OR_GREATER){
			result = LESS_OR_GREATER;
		} else if(queryRole == QueryRole.EQUAL_OR_GREATER){
			result = EQUAL_OR_GREATER;
		} else if(queryRole == QueryRole.EQUAL_OR_LESS){
			result = EQUAL_OR_LESS;
		}
		return result;
	}

	public void setQueryRole(QueryRole queryRole) {
		this.queryRole = queryRole;
	}
		
	// Yields "" when no keyword is set, so a template can place the result unconditionally before
	// the subquery.
	public String getGroupComparisonKeywordText() {
		String result = "";
		if(groupComparisonKeyword == GroupComparisonKeyword.ALL){
			result = ALL;
		} else if(groupComparisonKeyword == GroupComparisonKeyword.SOME){
			result = SOME;
		} else if(groupComparisonKeyword == GroupComparisonKeyword.ANY){
			result = ANY;
		}
		return result;
	}

	public void setGroupComparisonKeyword(GroupComparisonKeyword groupComparisonKeyword) {
		this.groupComparisonKeyword = groupComparisonKeyword;
	}
	
	public GroupComparisonKeyword getGroupComparisonKeyword() {
		return groupComparisonKeyword;
	}

	@Override
	public List<Expression> getExpressions()
	{
		// Builds a new list on each call, with the query's expressions first and then the IN-side
		// expressions.
		List<Expression> result = new ArrayList<Expression>();
		
		result.addAll(selectQuery.getExpressions());
		result.addAll(subqueryInExpressionList);
			
		return result;
	}

	@Override
	public AbstractSyntaxTree combineTree(AbstractSyntaxTree tree) throws GenerationException
	{
	  // Do nothing by default
		return null;
	}

	@Override
	public List<AbstractSyntaxTree> getChildren()
	{
	  // Do nothing by default
		return null;
	}

	@Override
	public String getType()
	{
		return this.getClass().getName();
	}

	/**
	 * @return the selectQuery
	 */
	public SqlQuery getSelectQuery()
	{
		return selectQuery;
	}

	/**
	 * @param query the selectQuery to set
	 */
	public void setSelectQuery(SqlQuery query)
	{
		this.selectQuery = query;
	}

	@Override
	public boolean isFilterSubquery() {
		return true;
	}

	@Override
	public FilterSubQuery getFilterSubquery() {
		return this;
	}

	@Override
	public boolean isArrayExpression() {
		return false;
	}

	@Override
	public ArrayExpression getArrayExpression() {
		return null;
	}

	public String toString()
	{
		try
		{
			// Renders with the query's TemplateUtils; any exception during generation makes
			// toString return null.
			return getText(selectQuery.getTemplateUtils());
		}
		catch (Exception ex)
		{
			return null;
		}
	}
	
	// LinkedHashMap keeps insertion order: SUBQUERY, then QUERY, then the optional SqlQuery entry.
	@SuppressWarnings("unchecked")
	public Map<String, Object> getTemplateSubstitutionMap()
	{
	    Map<String, Object> templateVar;
	    templateVar = new LinkedHashMap<String, Object>();
	    templateVar.put("SUBQUERY", this);
	    
	    templateVar.put("QUERY", selectQuery);
	    if(selectQuery.hasCustomTemplate()) {
	    	// Only a query with a custom template adds this key, and its value is that template
	    	// rather than the query.
	    	templateVar.put("SqlQuery", selectQuery.getCustomTemplate());
	    }
		return templateVar;
	}

	@Override
	public String getText(TemplateUtils templateUtils) throws GenerationException
	{
		Map<String, Object> templateVar = getTemplateSubstitutionMap();
		// A GenerationException from template selection propagates, but a ParseException from the
		// parser turns into a null result.
		String template = getSelectedTemplate(templateUtils, templateVar);
		try
		{
			return TemplateParser.mainCodeParser(templateUtils, templateVar, template);
		}
		catch (ParseException e)
		{
			return null;
		}
	}

}
