package oracle.odi.domain.mapping.component.km;

import groovy.lang.Binding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.project.IKnowledgeModule;
import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.component.SubqueryFilterComponent;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.generator.GeneratorContext;
import oracle.odi.domain.mapping.generator.GroovyComponentGeneratorDelegateBase;
import oracle.odi.domain.mapping.generator.KMGeneratorDelegateRegistry;
import oracle.odi.domain.mapping.physical.MapPhysicalExpression;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.mapping.generation.AbstractSyntaxTree;
import oracle.odi.mapping.generation.ArrayExpression;
import oracle.odi.mapping.generation.FilterSubQuery;
import oracle.odi.mapping.generation.FromClause;
import oracle.odi.mapping.generation.GenerationException;
import oracle.odi.mapping.generation.ISelectItem;
import oracle.odi.mapping.generation.MapAttributeWithPath;
import oracle.odi.mapping.generation.MappingGenerationUtils;
import oracle.odi.mapping.generation.SqlQuery;
import oracle.odi.mapping.generation.StringExpression;

/**
 * Default generator delegate for SubqueryFilterComponent.
 */
@KMGeneratorDelegateRegistry.GeneratorDelegateClass(componentType = "SUBQUERYFILTER", descriptionKey = "GeneratorDelegateClass.SQLSubqueryFilterCompKM")
public class SQLSubqueryFilterCompKM extends GroovyComponentGeneratorDelegateBase {


	/** The map component associated with the current script variable
	 * binding */
	protected  IMapComponent component;

	/** The MapPhysicalNode instance associated with the current IKM
	 * generation */
	protected  MapPhysicalNode physicalNode;

	// Generator Parameters
	private Binding mBinding = null;
	private GeneratorContext mGeneratorContext = null;

	/**
	 * Sets the binding associated with the currently executing Groovy script and
	 * its variables to provide access to the execution context and its
	 * services.
	 *
	 * @param binding the binding populated with script arguments.
	 */
	@Override
	public void setBinding(Binding binding) {
		// Each variable is read only when the script binding defines it, so a binding without one
		// of them keeps the value set by an earlier call.
		super.setBinding(binding);
		mBinding = binding;
		Map variables = binding.getVariables();
		if (variables.containsKey("component"))
			component = (IMapComponent) mBinding.getVariable("component");
		if (variables.containsKey("physicalNode"))
			physicalNode = (MapPhysicalNode) mBinding.getVariable("physicalNode");
		if (variables.containsKey("generatorContext"))
			mGeneratorContext = (GeneratorContext) mBinding.getVariable("generatorContext");

	}

	/**
	 * Wraps an aggregated or windowed query in an inline view so later filters apply to its
	 * computed columns. The driverSelectMap passed in is filled with the mapping from original
	 * select items to their inline-view columns.
	 */
	private SqlQuery createQueryWithInlineView(final SqlQuery inputQuery, final MapConnectorPoint inputPoint, HashMap<ISelectItem, List<ISelectItem>> driverSelectMap)
	{
		// The new query starts empty, and its only FROM entry is the inline view built below.
		SqlQuery result = inputQuery.createQuery();
		//Create inline view from input query
		SqlQuery inlineView = inputQuery.createInlineView();
		//Generate select map
		driverSelectMap = inputQuery.createSelectMap(driverSelectMap);
		//Update alias list in inline view with select map
		inlineView.updateAliasList(driverSelectMap);
		//Create inline view node, with generated alias
		String inlineViewAlias = inputQuery.getAliasName();
		//Update select list in new query with select map and alias
		driverSelectMap = inputQuery.createSelectListFromInlineView(result, inlineViewAlias, driverSelectMap, inputPoint);
		//Update from (from clause + joins) in new query
		ArrayList<FromClause> newFromList = new ArrayList<FromClause> ();
		// The inline view is aliased with the input query's alias name, which must match the alias
		// passed to createSelectListFromInlineView above.
		newFromList.add(new FromClause(inlineView, inlineViewAlias));
		result.setFromList(newFromList);
		return result;
	}

	/**
	 * Generate an AbstractSyntaxTree to represent subquery filtering
         * from input query to output query.
	 *
	 * @param pInputQueries A list of AbstractSyntaxTree instances produced by
	 * the component producing access processing styles.
	 * @return The AbstractSyntaxTree instance generated
	 * @throws GenerationException An exception during generation
	 * @throws MappingException  An exception handling metadata during generation
	 * @throws AdapterException  An exception handling metadata during generation
	 */
	@AbstractSyntaxTree.ASTProducerMethod(processingType = IKnowledgeModule.ProcessingType.SOURCE, producedASTType = SqlQuery.class, styleKey = "ProcessingStyleKey.SQLSubqueryFilter.SELECT")
	public AbstractSyntaxTree SELECT(final List<SqlQuery> pInputQueries) throws GenerationException, MappingException, AdapterException {
		// Input 0 is taken as the driver query and input 1 as the subquery, so both must be
		// present in that order.
		SubqueryFilterComponent comp = (SubqueryFilterComponent) component.getDelegate();
		String inputRole = comp.getSubqueryFilterInputRole();
		SqlQuery driverQuery = pInputQueries.get(0);
		SqlQuery filterQuery= pInputQueries.get(1);
                SqlQuery newFilterQuery = null;
		HashMap<ISelectItem, List<ISelectItem>> subqSelectMap = new HashMap<ISelectItem, List<ISelectItem>>();
		boolean  subqInlineViewUsed = false;
                // Aggregated or windowed subqueries get an inline view so the added WHERE
                // condition filters their results, not the rows before grouping.
                if (!filterQuery.hasAggregation() && !filterQuery.hasWindowFunction() )
                {
                   //Nothing to do when filterQuery isn't aggregated
                   newFilterQuery = filterQuery.clone();
                }
                else
                {
                   //Create inline view from filterQuery and use new query
                   newFilterQuery = createQueryWithInlineView(filterQuery, comp.getSubqueryFilterConnectorPoint(), subqSelectMap);
                   // This flag tells the filter-condition step to rewrite column references
                   // against the subquery's inline view.
                   subqInlineViewUsed = true;
                }
                // The subquery node wraps the final filter query, so select and where changes made
                // later to newFilterQuery are part of it.
                FilterSubQuery subQuery = new FilterSubQuery(newFilterQuery);
		SqlQuery result = null;
		HashMap<ISelectItem, List<ISelectItem>> driverSelectMap = new HashMap<ISelectItem, List<ISelectItem>>();

                // This flag tells the filter-condition step to rewrite column references against
                // the driver's inline view.
                boolean driverInlineViewUsed = false;
                //Subquery filter on input query
                if (!driverQuery.hasAggregation() && !driverQuery.hasWindowFunction())
                {
                  //Driver query isn't aggregated, no need for inline view
                  result = driverQuery.clone();
                }
                else
                {

                   //Create inline view from driverQuery, to filter result of aggregated props
	           result = createQueryWithInlineView(driverQuery, comp.getDriverConnectorPoint(), driverSelectMap);
                   driverInlineViewUsed = true;
                }

                // Driver expressions for the IN or comparison list. Each entry lines up by
                // position with newFilterSelectList, because the two lists are only ever appended
                // together.
                List<ArrayExpression> driverAttrInMatchingList= new ArrayList<ArrayExpression>();
		List<ISelectItem> newSelectList = new ArrayList<ISelectItem>();
	        List<StringExpression> newAliasList = new ArrayList<StringExpression>();
		List<ISelectItem> newFilterSelectList = new ArrayList<ISelectItem>();
                List<StringExpression> newFilterAliasList = new ArrayList<StringExpression>();

		// Two separate sets keep aliases unique within each query, so the same alias may appear
		// once in the outer query and once in the subquery.
		Set<String> aliasSet = new HashSet<String>();
		Set<String> filterAliasSet= new HashSet<String>();
		// Prepare Output list based on attributes, and remove any duplicate aliases.
		int maxLength = mGeneratorContext.getMaxColumnAliasLength(physicalNode.getExecutionTechnology());
		//Add attribute expressions to select list and add aliases.
		List<MapAttribute> componentAttributes = component.getAttributes();
		// Attributes with no expression on the driver connector, or no physical form, are left out
		// of the output entirely.
		for (MapAttribute attr : componentAttributes) {
			MapExpression mappingExpr = attr.getExpressionMap().get(comp.getDriverConnectorPoint());
			if (mappingExpr != null) {
				MapPhysicalExpression physExpr = physicalNode.findPhysicalExpression(mappingExpr);
				if (physExpr != null) {
					//Create select item for driver query
					ArrayExpression expression = new ArrayExpression(physicalNode, physExpr, result);
					newSelectList.add(expression);
					expression.setRefObject(attr);
					//Add relevant alias for driver query
					newAliasList.add(new StringExpression(MappingGenerationUtils.getUniqueAlias(
							physExpr.getAlias(), maxLength, aliasSet), attr));
                                        //No matching list for EXISTS and NOT_EXISTS
				        if( !( inputRole.equals("EXISTS") || inputRole.equals("NOT_EXISTS"))) {
					// A blank or missing subquery-side expression leaves the attribute out of the
					// matching list while it stays in the outer select list.
					MapExpression inMatchingLogicalExpr = attr.getExpressionMap().get(comp.getSubqueryFilterConnectorPoint());
					if ((inMatchingLogicalExpr != null) && (inMatchingLogicalExpr.getText() != null) && (inMatchingLogicalExpr.getText().length() > 0)) {
					    MapPhysicalExpression inMatchingPhysExpr = physicalNode.findPhysicalExpression(inMatchingLogicalExpr);
					    if (inMatchingPhysExpr != null) {
						//Create select item for inmatchinglist
						ArrayExpression inMatchingExpression = new ArrayExpression(physicalNode, inMatchingPhysExpr, newFilterQuery);
						// The outer query's expression is added, not a new one, so the IN-list
						// item and the select item are the same object.
						driverAttrInMatchingList.add(expression);
						newFilterSelectList.add(inMatchingExpression);
						//Add relevant filter alias for filter query
						newFilterAliasList.add(new StringExpression(MappingGenerationUtils.getUniqueAlias(
									inMatchingPhysExpr.getAlias(), maxLength, filterAliasSet), attr));
					    }
					}
                                      } //not exists
				}
			}
		}
                
                //Prepare the select list (for subquery) for the exists and not exists case.
                //We will put logical 1 in it.
		if ( inputRole.equals("EXISTS") || inputRole.equals("NOT_EXISTS")) {
                   // EXISTS and NOT_EXISTS only test whether rows exist, so the subquery selects a
                   // constant 1 with no alias list.
                   newFilterSelectList.add(new StringExpression("1", null));
                   newFilterAliasList = null;
                }
                //Set possible comparison clause, only in the case : 
                //'AttributeExpr = /<>/>/etc ALL/ANY/SOME (select inMatchingExpr from )'
 		if (!( inputRole.equals("EXISTS") || inputRole.equals("NOT_EXISTS"))) {
                   // A comparison keyword is set only for comparison roles with a real condition.
                   // The condition text must be a FilterSubQuery.GroupComparisonKeyword name, or
                   // valueOf throws.
                   if (comp.isComparisonOperation() && !("NO_CONDITION".equals(comp.getGroupComparisonCondition()))) {
                      subQuery.setGroupComparisonKeyword(FilterSubQuery.GroupComparisonKeyword.valueOf(comp.getGroupComparisonCondition()));
                   }
                }
                //Add the optional where condition of the subqFilterComponent.
		if (comp.getSubqueryFilterConditionText() != null && comp.getSubqueryFilterConditionText().trim().length() > 0) {
                        //Create array expression from SubqueryFilterCondition
			ArrayExpression newSubqueryFilterCondition = new ArrayExpression(physicalNode, comp.getSubqueryFilterCondition(), pInputQueries);
                        
                        // The condition is built from the original inputs. When an inline view
                        // replaced the driver, its column references are renamed to the view's
                        // aliases.
                        if (driverInlineViewUsed) {
                            driverSelectMap = newSubqueryFilterCondition.modifyColumnExpressionWithAlias(driverSelectMap, driverQuery.getAliasName());
                            newSubqueryFilterCondition = (ArrayExpression) newSubqueryFilterCondition.getExpForInlineView();
                        }
                        
                        // Runs after the driver rewrite, so a condition that refers to both inputs
                        // is adjusted for each inline view in turn.
                        if (subqInlineViewUsed) {
                            subqSelectMap = newSubqueryFilterCondition.modifyColumnExpressionWithAlias(subqSelectMap, filterQuery.getAliasName());
                            newSubqueryFilterCondition = (ArrayExpression) newSubqueryFilterCondition.getExpForInlineView();
                        }
                        newFilterQuery.addWhereCondition(newSubqueryFilterCondition);

			//Check the filter condition for attributes coming from the driver input
			HashMap<String, MapAttributeWithPath> attributes = newSubqueryFilterCondition.getAttributesWithPath();
			// Driver attributes used inside the condition make the subquery correlated, so they
			// are registered as references to the outer query.
			if (attributes != null) {
				for (MapAttributeWithPath attr : attributes.values()) {
					//Driver input contains attribute, register it as a reference of the subquery
					if (comp.getDriverConnectorPoint().getUpstreamInScopeAttributes().contains(attr.getAttribute())) {
						subQuery.addRefObjectExpression( new ArrayExpression(physicalNode, attr.getAttribute(), attr.getPathSpecifier(), driverQuery));
					}
				}
			}
		}
                //Set select list and alias list of filter query.
                newFilterQuery.setSelectList(newFilterSelectList);
                // This is null for EXISTS and NOT_EXISTS, as set above.
                newFilterQuery.setAliasList(newFilterAliasList);
		//Set query role and in-expression list of the subquery
                subQuery.setQueryRole(FilterSubQuery.QueryRole.valueOf(inputRole));
                // The role string must be a FilterSubQuery.QueryRole name, or valueOf throws. The
                // list is empty for EXISTS and NOT_EXISTS.
                subQuery.setSubqueryInExpressionList(driverAttrInMatchingList);
                
		//Set new select and alias list to result query
		result.setSelectList(newSelectList);
		// Aliases line up by position with newSelectList, one for each attribute that was kept.
		result.setAliasList(newAliasList);
		//Add filter clause to result query
		result.addWhereCondition(subQuery);
		
		return result;
	}

}
