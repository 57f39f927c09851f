/*
 * Generates SQL for a pivot component: attributes without a pivot matching row pass through as
 * group-by columns, and attributes with one become aggregated CASE columns keyed on the row
 * locator. setBinding must run before SELECT. It copies the binding variables, then caches the
 * component attributes and a unique component alias, rethrowing any failure unchecked. When the
 * input query has a journalized source, its journal columns are added to the inner and pivot
 * queries, and the pivot query also groups by them. The journalized source is copied onto the top
 * query.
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
import oracle.odi.domain.adapter.relational.IColumn;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.component.PivotComponent;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.expression.parser.ExpressionRefVisitor;
import oracle.odi.domain.mapping.expression.parser.tree.ColumnNode;
import oracle.odi.domain.mapping.expression.parser.tree.ExpressionNode;
import oracle.odi.domain.mapping.generator.GeneratorContext;
import oracle.odi.domain.mapping.generator.GroovyComponentGeneratorDelegateBase;
import oracle.odi.domain.mapping.generator.KMGeneratorDelegateRegistry;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.domain.odireference.OdiDataSetRef;
import oracle.odi.domain.project.ComponentKM;
import oracle.odi.mapping.generation.AbstractSyntaxTree;
import oracle.odi.mapping.generation.ArrayExpression;
import oracle.odi.mapping.generation.FromClause;
import oracle.odi.mapping.generation.GenerationException;
import oracle.odi.mapping.generation.ISelectItem;
import oracle.odi.mapping.generation.MappingGenerationUtils;
import oracle.odi.mapping.generation.SqlQuery;
import oracle.odi.mapping.generation.StringExpression;

@KMGeneratorDelegateRegistry.GeneratorDelegateClass(componentType = "PIVOT", descriptionKey = "GeneratorDelegateClass.SQLPivotCompKM")
public class SQLPivotCompKM  extends GroovyComponentGeneratorDelegateBase {
	
	protected PivotComponent		component;
	protected MapConnectorPoint 	connector;
	protected MapPhysicalNode 		physicalNode;
	protected List<AbstractSyntaxTree> upstreamASTList;
	protected GeneratorContext 		generatorContext;
	protected ComponentKM 			componentKM;
	protected String 				subtype;
	protected List<MapAttribute>	attributes;
	protected String 				compAlias;
	
	private Binding mBinding = null;

	public SQLPivotCompKM() {
		super();
	}
	
	/**
	 * Reads the binding variables that will be used in the groovy code
	 * into the fields of this delegate.
	 */
	@Override
	public void setBinding(final Binding binding) {
		// The base class receives the binding before the fields of this class are read from it.
		super.setBinding(binding);
		
		mBinding = binding;
		Map variables = binding.getVariables();
		if (variables.containsKey("component"))
			component=(PivotComponent)mBinding.getVariable("component");
		if (variables.containsKey("connector"))
			connector=(MapConnectorPoint)mBinding.getVariable("connector");
		if (variables.containsKey("physicalNode"))
			physicalNode=(MapPhysicalNode)mBinding.getVariable("physicalNode");
		if (variables.containsKey("upstreamASTList"))
			upstreamASTList=(List<AbstractSyntaxTree>)mBinding.getVariable("upstreamASTList");
		if (variables.containsKey("generatorContext"))
			generatorContext=(GeneratorContext)mBinding.getVariable("generatorContext");
		if (variables.containsKey("componentKM"))
			componentKM=(ComponentKM)mBinding.getVariable("componentKM");
		if (variables.containsKey("subtype"))
			subtype=(String)mBinding.getVariable("subtype");
		
		// attributes and compAlias are computed once per binding. If component or generatorContext
		// was not bound, the resulting exception surfaces as a RuntimeException.
		try {
			attributes 		= component.getAttributes();
			compAlias 		= generatorContext.generateUniqueAlias(physicalNode);
		}
		catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * The alias is the column name of the first column reference the visitor collects. For an
	 * expression that references two columns, only the first one in the visitor's list names the
	 * alias. An expression with no column references yields COL.
	 */
	public String getAliasFromExpression(MapExpression mapExpr)
			throws AdapterException, MappingException {
		String alias = null;
		ExpressionNode rootNode = mapExpr.getParseTree();
		ExpressionRefVisitor visitor = new ExpressionRefVisitor();
		visitor.visit(rootNode);
		List<ColumnNode> columnNodes = visitor.getColumnList();
		if (columnNodes != null && columnNodes.size() > 0) {
			ColumnNode colNode = columnNodes.get(0);
			alias = colNode.getColumnName();
		} else {
			// Fixed alias for the function arguments that only contains
			// constants or variables
			alias = "COL";
		}
		return alias;
	}

	/*
	 * Builds three nested queries: an inner select of the source expressions
	 * and the row locator, a pivot query that aggregates the pivoted attributes
	 * with CASE expressions and groups by the other attributes, and a top-level
	 * select over the pivot query.
	 */
	@AbstractSyntaxTree.ASTProducerMethod(processingType=IKnowledgeModule.ProcessingType.SOURCE, producedASTType=SqlQuery.class, styleKey="ProcessingStyleKey.SQLPivot.SELECT")
	AbstractSyntaxTree SELECT(SqlQuery inputQuery) throws GenerationException, MappingException, AdapterException {
		// This length cap is passed to every getUniqueAlias call below.
		int maxLength = generatorContext.getMaxColumnAliasLength(physicalNode.getExecutionTechnology());
		
		// First SQL Select Query
		SqlQuery sqlquery							= inputQuery.clone();
		List<ISelectItem> 			selectList		= new ArrayList<ISelectItem>();
		List<StringExpression>		aliasesList		= new ArrayList<StringExpression>();
		Map<String, String> 		expressionMap	= new HashMap<String, String>();
		// innerQueryAliasSet tracks names used in the inner select, and pivotQueryAliasSet tracks
		// output names. Because the sets are separate, the same attribute name can appear at both
		// levels.
		Set<String>					innerQueryAliasSet	= new HashSet<String>();
		
		//Pivot Query
		SqlQuery pivotQuery							= new SqlQuery(physicalNode.getTemplateUtils());
		List<ISelectItem> 			selectListNew	= new ArrayList<ISelectItem>();
		List<StringExpression>		aliasListNew	= new ArrayList<StringExpression>();
		Set<String>					pivotQueryAliasSet	= new HashSet<String>();
		
		//Top Level Pivot Query
		SqlQuery 					topSqlQuery		= new SqlQuery(physicalNode.getTemplateUtils());
		List<ISelectItem>			topLevelSelectList = new ArrayList<ISelectItem>();
		
		// The row locator alias is reserved in the inner set before any attribute alias. Its
		// expression, however, is appended last to the inner select list.
		ArrayExpression rowLocatorExpression = new ArrayExpression(physicalNode, component.getRowLocator(), inputQuery);
		String rowLocatorAlias = MappingGenerationUtils.getUniqueAlias(getAliasFromExpression(component.getRowLocator()), maxLength, innerQueryAliasSet);
		// The aggregate function text is inserted verbatim as the function name in every CASE
		// column.
		String aggregateFunction = component.getAggregateFunction();
		
		
		for(MapAttribute attr : attributes) {
			// An attribute without an expression is skipped entirely and appears in none of the
			// three queries.
			if(attr.getExpression() != null) {
				if (attr.getPivotMatchingRow() == null || attr.getPivotMatchingRow().length() == 0) {
					
					ArrayExpression expression = new ArrayExpression(physicalNode, physicalNode.findPhysicalExpression(attr.getExpression()), inputQuery);
					selectList.add(expression);
					String alias = MappingGenerationUtils.getUniqueAlias(attr.getName(), maxLength, innerQueryAliasSet);
					aliasesList.add(new StringExpression(alias, attr));
					selectListNew.add(new StringExpression(alias, attr, attr));
					
					//pivotGroupByList
			    	HashMap exp1Children = new LinkedHashMap();
			    	// The group-by item is a template referencing the inner alias, with a child
			    	// map from that alias to itself. For example, alias REGION gives @{REGION}.
			    	String expTemplate = "@{" + alias + "}";
			    	exp1Children.put(alias, alias);
					ArrayExpression groupByExpression = new ArrayExpression(expTemplate, exp1Children, attr);
			    	pivotQuery.addGroupBy(groupByExpression, generatorContext.getAliasSet());
				} else {
					// Pivoted expressions are deduplicated by their text. Two attributes with the
					// same expression and matching rows Q1 and Q2 share a single inner select
					// item, and both CASE columns use its alias.
					String expressionText = attr.getExpression().getText();
					if(!expressionMap.containsKey(expressionText)) {
						ArrayExpression expression = new ArrayExpression(physicalNode, physicalNode.findPhysicalExpression(attr.getExpression()), inputQuery);
				    	selectList.add(expression);
						String alias = MappingGenerationUtils.getUniqueAlias(getAliasFromExpression(attr.getExpression()), maxLength, innerQueryAliasSet);
						aliasesList.add(new StringExpression(alias, attr));
						expressionMap.put(expressionText, alias);
					}
					String outputName = expressionMap.get(expressionText);
					//MAX(CASE WHEN ALIAS1 = 1101 THEN ALIAS0 ELSE NULL END)
			    	StringBuffer templateBuffer = new StringBuffer();
			    	// The matching-row text is appended verbatim. For example, aggregate MAX, row
			    	// locator alias QTR, matching row 'Q1' and value alias AMT give MAX(CASE WHEN
			    	// QTR = 'Q1' THEN AMT ELSE NULL END).
			    	templateBuffer.append(aggregateFunction);
			    	templateBuffer.append("(CASE WHEN ");
			    	templateBuffer.append(rowLocatorAlias);
			    	templateBuffer.append(" = ");
			    	templateBuffer.append(attr.getPivotMatchingRow());
			    	templateBuffer.append(" THEN ");
			    	templateBuffer.append(outputName);
			    	templateBuffer.append(" ELSE NULL END)");
			    	selectListNew.add(new StringExpression(templateBuffer.toString(), attr));
				}
				// To get the alias name of the output signature.
				String alias = MappingGenerationUtils.getUniqueAlias(attr.getName(), maxLength, pivotQueryAliasSet);
				topLevelSelectList.add(new StringExpression(compAlias + '.' + alias, attr, attr));
				aliasListNew.add(new StringExpression(alias, attr));
			}
		}
		
		// Add the row locator at the end
		selectList.add(rowLocatorExpression);
		aliasesList.add(new StringExpression(rowLocatorAlias, null));
		
		// First SQL Query
		sqlquery.setAliasList(aliasesList);
		sqlquery.setSelectList(selectList);
		
		// Pivot Query
		pivotQuery.setSelectList(selectListNew);
		pivotQuery.setAliasList(aliasListNew);
		// The inner query's own alias name is used as its FROM alias inside the pivot query.
		pivotQuery.getFromList().add(new FromClause(sqlquery, sqlquery.getAliasName()));
		
		// Journal columns are added to the inner query without group-by and to the pivot query
		// with group-by, so that they pass through the aggregation. The top query's select list is
		// not extended with them.
		if (inputQuery.getJournalizedSource() != null) {
			List<String> jrnColumns = getJrnColumnNames(inputQuery);
			enrichJrnColumns(sqlquery, jrnColumns, false);
			enrichJrnColumns(pivotQuery, jrnColumns, true);
		}
		
		//Top Level
		topSqlQuery.setSelectList(topLevelSelectList);
		topSqlQuery.getFromList().add(new FromClause(pivotQuery, compAlias));
		
		topSqlQuery.setJournalizedSource(inputQuery.getJournalizedSource());
		return topSqlQuery;
	}

	/**
	 * Returns the names of the journal virtual columns for the query. The list is empty when there
	 * is no journal info or when hasJrn is false.
	 */
	protected List<String> getJrnColumnNames(SqlQuery rawQuery) throws MappingException, AdapterException {
		List<String> jrnColumns = new ArrayList<String>();
		OdiDataSetRef.JRNInfo jrnInfo = OdiDataSetRef.getJRNInfo(rawQuery, physicalNode.getExecutionTechnology());
		if (jrnInfo != null && jrnInfo.hasJrn()) {
			List<IColumn> jrcCols = jrnInfo.getJRNVirtualColumns();
			for (IColumn col : jrcCols) {
				jrnColumns.add(col.getName());
			}
		}
		return jrnColumns;
	}

	/**
	 * Appends each journal column whose name is not already among the query's alias templates,
	 * adding it both as a select item and as an alias. When addGroupBy is true, the column is also
	 * grouped by an @{name} template, the same form used for pass-through attributes.
	 */
	protected void enrichJrnColumns(SqlQuery selectQuery, List<String> jrnColumns, boolean addGroupBy) {
		List<String> aliases = new ArrayList<String>();
		if (selectQuery.getAliasList() != null) {
			for (StringExpression expr : selectQuery.getAliasList()) {
				aliases.add(expr.getTemplate());
			}
		}
		for (String jrnColumn : jrnColumns) {
			// Only add it if the query does not already have this alias
			if (!aliases.contains(jrnColumn)) {
				selectQuery.addSelect(new StringExpression(jrnColumn));
				selectQuery.addAlias(new StringExpression(jrnColumn));
				if (addGroupBy) {
			    	HashMap exp1Children = new LinkedHashMap();
			    	String expTemplate = "@{" + jrnColumn + "}";
			    	exp1Children.put(jrnColumn, jrnColumn);
					ArrayExpression groupByExpression = new ArrayExpression(expTemplate, exp1Children, null);
			    	selectQuery.addGroupBy(groupByExpression, generatorContext.getAliasSet());
				}
			}
		}
	}
}
