/*
 * Generates SQL for a lookup mapping component, reusing the join generation of the class it
 * extends. SELECT takes the driver and lookup input queries and puts the driver first. The
 * component's join type then picks one of three shapes: a plain or outer join for LEFT_OUTER and
 * ALL_ROWS, a window-function query from nthSingleRow for FIRST_ROW, NTH_ROW, ANY_ROW and
 * LAST_ROW, or one correlated subquery per referred lookup attribute for any other type. Defaults
 * for unmatched rows are applied through CASE or COALESCE wrappers. The nested
 * AttrRefReplaceVisitor rewrites column references inside default expressions, and all methods
 * share the inherited component, physicalNode and generatorContext fields.
 */
package oracle.odi.domain.mapping.component.km;

import groovy.lang.Binding;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.project.IKnowledgeModule;
import oracle.odi.domain.adapter.topology.ITechnology;
import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.IMapSignatureOwnerHolder;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.MapPathSpecifier;
import oracle.odi.domain.mapping.component.LookupComponent;
import oracle.odi.domain.mapping.component.ReusableMappingComponent;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.expression.parser.ExpressionParserManager;
import oracle.odi.domain.mapping.expression.parser.tree.ColumnNode;
import oracle.odi.domain.mapping.expression.parser.tree.ExpressionListNode;
import oracle.odi.domain.mapping.expression.parser.tree.ExpressionNode;
import oracle.odi.domain.mapping.expression.parser.tree.ExpressionVisitor;
import oracle.odi.domain.mapping.expression.parser.tree.FreeFormExpression;
import oracle.odi.domain.mapping.expression.parser.tree.FunctionNode;
import oracle.odi.domain.mapping.expression.parser.tree.ObjectRefNode;
import oracle.odi.domain.mapping.expression.parser.tree.StringNode;
import oracle.odi.domain.mapping.generator.KMGeneratorDelegateRegistry;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.domain.mapping.properties.PropertyException;
import oracle.odi.domain.mapping.xreference.IExpressionReferencedObject;
import oracle.odi.domain.mapping.xreference.MapExpressionXRef;
import oracle.odi.domain.root.RootIssue;
import oracle.odi.mapping.generation.AbstractSyntaxTree;
import oracle.odi.mapping.generation.ArrayExpression;
import oracle.odi.mapping.generation.CorrelatedQuery;
import oracle.odi.mapping.generation.Expression;
import oracle.odi.mapping.generation.FromClause;
import oracle.odi.mapping.generation.GenerationException;
import oracle.odi.mapping.generation.IConditionItem;
import oracle.odi.mapping.generation.ISelectItem;
import oracle.odi.mapping.generation.JoinTable;
import oracle.odi.mapping.generation.MappingGenerationUtils;
import oracle.odi.mapping.generation.SqlQuery;
import oracle.odi.mapping.generation.StringExpression;
import oracle.odi.mapping.generation.TemplateUtils;
import oracle.odi.mapping.generation.WrappedCorrelatedQuery;

/**
*  SQL code generator delegate for the lookup component
*/
@KMGeneratorDelegateRegistry.GeneratorDelegateClass(componentType="LOOKUP",descriptionKey="GeneratorDelegateClass.SQLLookupCompKM")
public class SQLLookupCompKM extends SQLJoinCompKM {

  protected String mLookupObjectName;	// The lookup object name

  /**
   * @param variableBinding data binding
   */
  @Override
  public void setBinding(Binding variableBinding) {
    // Binding setup is left entirely to the join generator; this class keeps nothing from the
    // binding.
    super.setBinding(variableBinding);
    variableBinding.getVariables();
    }
  
  /**
   * Returns the name of the physical node that produces the lookup source, which later code uses
   * as the lookup-side alias, or null when the lookup has no lookup source. When that source is a
   * reusable mapping, the search goes inside it: the reusable component is pushed onto the holder
   * stack and its output signature component is searched for instead, so the node found lies
   * within the reusable mapping.
   */
  protected String getLookupTableAlias() throws MappingException, AdapterException {
      LookupComponent comp = (LookupComponent) component.getDelegate();
      IMapComponent lookupSrcComp = comp.getLookupSource();
      if (lookupSrcComp != null) {
    	MapPhysicalNode physNode;
    	if (lookupSrcComp instanceof ReusableMappingComponent)
    	{
    		Stack<IMapSignatureOwnerHolder> rmcStack = physicalNode.getSignatureOwnerHolderComponents();
    		// A null holder stack is replaced by an empty one, so the reusable component can
    		// always be pushed.
    		if (rmcStack == null)
    			rmcStack = new Stack<IMapSignatureOwnerHolder>();
    		ReusableMappingComponent rmcComp = (ReusableMappingComponent)lookupSrcComp;
    		rmcStack.push(rmcComp);
    		IMapComponent component = rmcComp.findOutputSignature(new ArrayList(), lookupSrcComp.getOutputPoint()); 
    		physNode = physicalNode.getPhysicalDesign().findNode(component, rmcStack);
    	}
    	else
    		physNode = physicalNode.getPhysicalDesign().findNode(lookupSrcComp, physicalNode.getSignatureOwnerHolderComponents());
        return physNode.getName();
      }
      else
    	  return null;
  }
    
  /**
   * Builds the lookup query from exactly two inputs, the driver source and the lookup source. With
   * any other count, a lookup flagged as a join falls back to the plain join SELECT, and any other
   * lookup raises GenerationException. For FIRST_ROW, NTH_ROW, ANY_ROW or LAST_ROW with no
   * referred lookup attributes, nothing is built and null is returned.
   */
  @Override
  @AbstractSyntaxTree.ASTProducerMethod(processingType = IKnowledgeModule.ProcessingType.SOURCE, producedASTType = SqlQuery.class, styleKey = "ProcessingStyleKey.SQLLookup.SELECT")
  public AbstractSyntaxTree SELECT(List<SqlQuery> pInputQueries)  throws GenerationException, MappingException, AdapterException {
	    
	    List<SqlQuery> inputQueries = null;
	    SqlQuery result = null;
	    if ( pInputQueries.size() != 2 ) {
	      LookupComponent lookup = (LookupComponent) component.getDelegate();
	      // bypass non technology specific driver differ Lookup
	      if (lookup.isJoin())
	    	  return super.SELECT(pInputQueries);
	      throw new GenerationException( "Lookup component must have 2 inputs - driver source and lookup source");
	    }

	    LookupComponent lookup = (LookupComponent) component.getDelegate();
	    MapConnectorPoint driverCP = lookup.getDriverConnectorPoint();
	    MapConnectorPoint lookupCP = lookup.getLookupConnectorPoint();
	    TemplateUtils templateUtils = physicalNode.getTemplateUtils(true);
	    // The query inputQueries list always has 2  elements (this is required check in orphanNodeCheck and
	    // lookup must have 2 inputs)
	    if (lookup.getInputConnectorPoint(0) !=  driverCP) {
    		inputQueries = new ArrayList<SqlQuery>();
    		inputQueries.add(pInputQueries.get(1));
    		inputQueries.add(pInputQueries.get(0));
    	}
    	else
    		inputQueries = pInputQueries;
	    // Each input query records the connector point it arrives through, so references in the
	    // generated code can be traced back to the driver or lookup side.
	    inputQueries.get(0).addPathPoint(driverCP);
	    inputQueries.get(1).addPathPoint(lookupCP);
	    
	    // Referred lookup attributes are the in-scope attributes upstream of the lookup connector
	    // point; only these get default-value handling or subqueries below.
	    List< MapAttribute> referredLookupAttrs = getReferredLookupAttrs(lookup);
	    LookupComponent.NO_MATCH_ROWS noMatchRowsOption = lookup.getNoMatchRows();
	    Map<String, String> defaults = lookup.getLookupAttributesDefaultValue();
	    HashMap<ISelectItem, List<ISelectItem>> driverSelectMap = null;
	    if (LookupComponent.LookupType.LEFT_OUTER.name().equals((component.getJoinType())) ||
	    		LookupComponent.LookupType.ALL_ROWS.name().equals((component.getJoinType())))    {
	      // With NO_ROW, driver rows that have no match must disappear, so an inner join is used;
	      // every other option keeps them through a left outer join.
	      if (LookupComponent.NO_MATCH_ROWS.NO_ROW.equals(noMatchRowsOption)) {
	    	  result = (SqlQuery)super.SELECT(inputQueries,"INNER"); }
	      else {
	    	  // set output query to left outer join
	          result = (SqlQuery)super.SELECT(inputQueries,JoinTable.JoinType.LEFT_OUTER.name());
	          // get the list of select items
	          List< ISelectItem > items = result.getSelectList();
	          List<StringExpression> aliases = result.getAliasList();
	          // list of items on the lookup side
	          List< ISelectItem> lookupSideItems = new ArrayList<ISelectItem>();
	          // The lookup-side select items collected here are narrowed to the join-condition
	          // keys; the default-value CASE then tests whether those keys are null.
	          List< MapAttribute> lookupSideAttrs = lookup.getInScopeLookupAttributes();
	          // find select items that represent lookup attributes
	          for (ISelectItem item : items) {
	        	  Object refAttr = item.getRefObject();
	        	  if (refAttr != null && (refAttr instanceof MapAttribute)) {
	        		  MapAttribute theAttr = (MapAttribute)refAttr;
	        		  if (lookupSideAttrs.contains(theAttr))
	        			  lookupSideItems.add(item);
	        	  }
	          }
	          // use lookupSideItems to find the join items in the condition
	          List<ISelectItem> lookupSelectItemsFromJoinCond = getJoinItemsFromCondition(lookup.getJoinCondition(), lookupSideItems);
	          // iterate over select items backwards
	          for (int idx = items.size()-1; idx >= 0; idx--)
	          {
	        	  // get the underlying object
	        	  Object refAttr = items.get(idx).getRefObject();
	        	  if (refAttr != null && (refAttr instanceof MapAttribute)) {
	        		  MapAttribute theAttr = (MapAttribute)refAttr;
	        		  // if attribute belongs to the lookup source, is referred and has a default value then replace in select item
	        		  if (theAttr.getOwningComponent().equals(lookup.getLookupSource()) && 
	        				  referredLookupAttrs.contains(refAttr) &&
	        				  LookupComponent.NO_MATCH_ROWS.DEFAULT_VALUES.equals(noMatchRowsOption) &&
	        				  defaults.containsKey(theAttr.getName())) {
	        			  // The select item is replaced by a CASE expression that yields the
	        			  // default when all lookup join keys are null, which is what an unmatched
	        			  // outer-join row produces. For example, key L.ID, value L.NAME and
	        			  // default 'N/A' give CASE WHEN (L.ID IS NULL) THEN 'N/A' ELSE L.NAME
	        			  // END. The reference object and path are copied over so later stages
	        			  // still map the column to the attribute.
	        			  Expression newExpr = wrapDefaultValues(result, theAttr, items.get(idx).getText(templateUtils),
						  defaults.get(theAttr.getName()), lookupSelectItemsFromJoinCond, templateUtils);
	        			  newExpr.setRefObject(theAttr);
	        			  MapPathSpecifier refPath = items.get(idx).getRefPath();
	        			  newExpr.setRefPath(refPath);
			      //replace the old expression in result outer join
	        			  items.set(idx, newExpr);
	        		  }
	        	  }
	          }
	          // Items were replaced in place by index, so the unchanged alias list still lines up
	          // one-to-one with the select list.
	          result.setSelectList(items);
	          result.setAliasList(aliases);
	      }
    }	 else if (LookupComponent.LookupType.FIRST_ROW.name().equals((component.getJoinType())) ||
	    		LookupComponent.LookupType.NTH_ROW.name().equals((component.getJoinType())) ||
	    		LookupComponent.LookupType.ANY_ROW.name().equals((component.getJoinType())) ||
	    		LookupComponent.LookupType.LAST_ROW.name().equals((component.getJoinType())))    {
	      // When no lookup attribute is referred to, no single-row query is built and result stays
	      // null.
	      if (!referredLookupAttrs.isEmpty()) {
	    	result = nthSingleRow(inputQueries);
	       }
	    }
	    else {
	      // Extract driver table
	      SqlQuery driverQuery = inputQueries.get(0);
           // A driver with aggregation or window functions is turned into an inline view that the
           // new outer query selects from. driverSelectMap records how the original driver items
           // map to the inline-view columns. It is merged into selectMap below, so the correlated
           // join conditions refer to the inline view rather than to the aggregated query.
           if (driverQuery.hasAggregation() || driverQuery.hasWindowFunction()){
                result = driverQuery.createQuery();
                SqlQuery inlineView = driverQuery.createInlineView();
                driverSelectMap = new HashMap<ISelectItem, List<ISelectItem>>();
                driverSelectMap = driverQuery.createSelectMap(driverSelectMap);
                inlineView.updateAliasList(driverSelectMap);
                String inlineViewAlias =  driverQuery.getAliasName();
                // driver CP
                MapConnectorPoint fromPoint = component.findConnectorPointWithRole("DRIVER");
                driverSelectMap = driverQuery.createSelectListFromInlineView(result, inlineViewAlias, driverSelectMap,fromPoint);

                ArrayList<FromClause> newFromList = new ArrayList<FromClause>();
                newFromList.add(new FromClause(inlineView, inlineViewAlias));
                result.setFromList(newFromList);
           }else{
                // Without aggregation, the result starts as a clone of the driver query, and the
                // correlated subqueries are appended to its select list.
                result = inputQueries.get(0).clone();
           }
	      SqlQuery lookupQuery = inputQueries.get(1);
	      List<CorrelatedQuery> subQueries = new ArrayList<CorrelatedQuery>();
	      List<ISelectItem> lookupSelectList = lookupQuery.getSelectList();
         // selectMap ties each lookup select item to its rewritten forms against the lookup alias.
         // The element at index 1 of each entry becomes the selected expression of the correlated
         // subquery.
         String lookupAlias = getLookupTableAlias();
         HashMap<ISelectItem, List<ISelectItem>> selectMap = new HashMap<ISelectItem, List<ISelectItem>>();
         selectMap = lookupQuery.createSelectMap(selectMap);
         MapConnectorPoint fromPoint = component.findConnectorPointWithRole("LOOKUP");
         selectMap = lookupQuery.createSelectListFromInlineView(lookupQuery.createQuery(), lookupAlias, selectMap,fromPoint);
         
         if (driverSelectMap != null)
              selectMap.putAll(driverSelectMap);

	      // keep only the join key columns in the lookup query
          List< MapAttribute> joinAttributes = new ArrayList<MapAttribute>();
          // The cross references of the join condition give the attributes it mentions. The lookup
          // query is then cut down to the select items for those attributes, for example keeping
          // only ID when the lookup selects ID, NAME and CODE and the join is on ID.
          List<MapExpressionXRef> joinXRefs = component.getJoinCondition().getCrossReferences();
          List<ISelectItem> newSelectItemList = new ArrayList<ISelectItem>();
          List<StringExpression> newAliasList = null;
          List<StringExpression> lookupAliasList = lookupQuery.getAliasList();
          // A new alias list is built only when the lookup alias list covers every select item.
          // Otherwise the wrapped query gets a null alias list and no aliases are copied.
          if (lookupAliasList != null) {
        	  if (lookupAliasList.size() >= lookupSelectList.size())
        		  newAliasList = new ArrayList<StringExpression>();
          }
          for (MapExpressionXRef xref:joinXRefs) {
               MapAttribute referencedMapAttr = xref.getReferencedAttribute();
               joinAttributes.add(referencedMapAttr);
          }
          for (int i=0; i<lookupSelectList.size(); i++) {
	         ISelectItem selectItem = lookupSelectList.get(i);
             if (joinAttributes.contains(selectItem.getRefObject())){
                newSelectItemList.add(selectItem);
                if (newAliasList != null)
                  newAliasList.add(lookupAliasList.get(i));
             }
          }
          // wrappedQuery is the key-only template that is cloned once for each referred attribute.
          SqlQuery wrappedQuery = lookupQuery.clone();
          wrappedQuery.setSelectList(newSelectItemList);
          wrappedQuery.setAliasList(newAliasList);

	      // loop on all referred attributes of lookup component
	      for (MapAttribute attr :referredLookupAttrs) {

	        // Each referred attribute gets its own copy of the key-only query as the FROM source
	        // of a correlated subquery. The attribute's own column is added to that copy only when
	        // it is not already a key. For a join on ID, the subquery for NAME selects ID and
	        // NAME, while the one for ID adds nothing.
	        SqlQuery inlineQuery = wrappedQuery.clone();
	        FromClause from = new FromClause(inlineQuery, lookupAlias );

            for (int i = 0; i < lookupSelectList.size(); i++) {
	          ISelectItem selectItem = lookupSelectList.get(i);
	          if (selectItem.getRefObject() != null) {
	        	Object selectRef = selectItem.getRefObject();
	        	// Attributes are matched by identity, not by equals, so only the exact attribute
	        	// object selects its item.
	        	if (selectRef instanceof MapAttribute && ((MapAttribute) selectRef) == attr) {
				  if (!newSelectItemList.contains(selectItem)){
	               inlineQuery.addSelect(selectItem.cloneSelectItem());
                   if (newAliasList != null)
	                 inlineQuery.addAlias(lookupAliasList.get(i));
				  }
	              Expression select = (Expression)selectMap.get(selectItem).get(1);
	              ArrayList<IConditionItem> where = new ArrayList<IConditionItem>();
	        	  // The join condition is rebuilt for each subquery and rewritten against the
	        	  // lookup alias. It becomes the WHERE clause that ties each subquery row to the
	        	  // current driver row.
	        	  ArrayExpression newJoinCondition = new ArrayExpression(physicalNode, component.getJoinCondition(),inputQueries);
	              selectMap = lookupQuery.createJoinConditionFromInlineView(newJoinCondition, lookupAlias, selectMap);
	              ArrayExpression joinConditionExp = (ArrayExpression)newJoinCondition.getExpForInlineView();
	              where.add(joinConditionExp);
	              StringExpression alias = new StringExpression(attr.getName(), attr, attr);
	              CorrelatedQuery correlatedSubQuery = new CorrelatedQuery(templateUtils, select, alias, from, where, attr, attr);
	              correlatedSubQuery.setSourcePhysicalNode(physicalNode);
	              // With DEFAULT_VALUES and a default set for this attribute, the plain subquery
	              // is swapped for a wrapper that returns the default when the subquery yields
	              // null.
	              if (LookupComponent.NO_MATCH_ROWS.DEFAULT_VALUES.equals(noMatchRowsOption) &&
	                  defaults.containsKey(attr.getName())) {
	                  correlatedSubQuery = wrapDefaultValues(select, alias, from, where, attr,  
	                		  defaults.get(attr.getName()));
	               }
                  // The path runs from the lookup connector to the component output, so the
                  // selected value is credited to the lookup's output attribute.
                  correlatedSubQuery.setRefPath(selectItem.getRefPath());
                  correlatedSubQuery.addPathPoint(lookupCP);
                  correlatedSubQuery.addPathPoint(component.getOutputPoint());
	              subQueries.add(correlatedSubQuery);
	        	}
	          }
	        }
	      }
	      // The correlated subqueries are appended after the driver columns, one per referred
	      // attribute.
	      result.getSelectList().addAll(subQueries);
	    }
	    return result;
  }

  /**
   * Returns the in-scope attributes upstream of the lookup connector point; SELECT and
   * nthSingleRow treat only these as lookup values.
   */
  protected List<MapAttribute> getReferredLookupAttrs(LookupComponent lookup) throws AdapterException, MappingException, MapComponentException  {
	  List<MapAttribute>  referedLookupAttrs = new ArrayList<MapAttribute>();
	  referedLookupAttrs = lookup.getLookupConnectorPoint().getUpstreamInScopeAttributes();
	  return referedLookupAttrs;
  }
  
  
  /**
   * Builds the CASE used on outer-join select items. Each lookup key contributes a "key IS NULL"
   * test, and the tests are joined with AND. Keys L.ID and L.TYPE, default 0 and value L.AMT give
   * CASE WHEN (L.ID IS NULL AND L.TYPE IS NULL) THEN 0 ELSE L.AMT END. The text is parsed as a map
   * expression owned by attr in the context of inputQuery.
   */
  protected Expression wrapDefaultValues( 
	        SqlQuery inputQuery,
		    MapAttribute attr,
		    String valExpr, 
		    String defaultVal,
		    List<ISelectItem> lookupKeys,
		    TemplateUtils templateUtils)
		    throws GenerationException, MappingException, AdapterException {
		    // if values of lookup keys are all null do not bring the value,
		    // just set the default
	          ArrayExpression wrappedExprWithDefaults = null;
	          String nullKeysPredicate = "";
	          for (ISelectItem lookupKey : lookupKeys) {
	            if (!nullKeysPredicate.isEmpty())
	              nullKeysPredicate =  nullKeysPredicate + " AND ";
	            nullKeysPredicate =  nullKeysPredicate + lookupKey.getText(templateUtils) + " IS NULL";
	          }
	    	  
			String template = "CASE WHEN ("+ nullKeysPredicate +") THEN "+ defaultVal +" ELSE " + valExpr + " END";
	    	wrappedExprWithDefaults = new ArrayExpression(physicalNode, new MapExpression(attr, template), inputQuery);	          
	    	return wrappedExprWithDefaults;
	  }
  
  /**
   * Wraps a correlated subquery as COALESCE(subquery,default), for example COALESCE(<subquery>,0)
   * for default 0. A lookup with no match, and a matched row whose value is null, both produce the
   * default.
   */
  protected WrappedCorrelatedQuery wrapDefaultValues( 
      Expression select, 
      StringExpression alias,
    FromClause from,
    ArrayList<IConditionItem> where,
    IExpressionReferencedObject referenceObject,
    String defaultVal)
    throws GenerationException, MappingException, AdapterException {
    
    String nullValueFunctionName =  "COALESCE";   
    return new WrappedCorrelatedQuery(physicalNode, physicalNode.getTemplateUtils(),select, alias, from, where, referenceObject, nullValueFunctionName + "(" /*prefixString*/, "," + defaultVal + ")"/*postfixString*/);
  }
  
  
  /**
   * Produces a query that keeps one lookup row per driver row. A row-number column is added to the
   * driver and pushed into an inline view. The driver is then left-outer-joined to the lookup, and
   * each joined row gets a row number partitioned by the driver row number plus a match count. An
   * outer query filters on those two columns and applies defaults. This needs window-function
   * support and a technology name other than the excluded one, otherwise GenerationException is
   * thrown. With no referred attributes, the driver query is returned unchanged.
   */
  protected SqlQuery nthSingleRow(List<SqlQuery> inputQueries) throws GenerationException, MappingException, AdapterException {

		ITechnology tech = generatorContext.getPhysicalNode().getExecutionTechnology();

		// check if window function support exists

		if (tech.isWindowFunctionSupported() && !tech.getName().equalsIgnoreCase("MySQL")) {
			// ok, we can generate the row
			SqlQuery source = inputQueries.get(0);
			
			SqlQuery lookupInputQuery = inputQueries.get(1);
			SqlQuery wrappedQuery = source;
			SqlQuery joinedQuery = null;
			LookupComponent lookup = (LookupComponent) component.getDelegate();

			List<MapAttribute> lookupReferredAttrs = getReferredLookupAttrs(lookup);
			SqlQuery.SelectMapContainer selectMapContainer = new SqlQuery.SelectMapContainer();

			if (!lookupReferredAttrs.isEmpty()) {

				String joinType = component.getJoinType();
				String lookupAlias = getLookupTableAlias();
				// The journalized source is taken from the driver, or from the lookup when the
				// driver has none. It is set again on the joined query and on the final query
				// because both are new query objects.
				MapPhysicalNode jrnSource = source.getJournalizedSource();
				if (jrnSource == null) jrnSource = lookupInputQuery.getJournalizedSource();
				// map expression copy
				MapExpression joinExpr = component.getJoinCondition();

				ArrayExpression newJoinCondition = new ArrayExpression(physicalNode, joinExpr, inputQueries);

				// if there is a window function on the source, then we have
				// to push to inline view
				if (source.hasWindowFunction() || source.hasAggregation()) {
					// convert to inline view
					HashMap<ISelectItem, List<ISelectItem>> selectMap = new HashMap<ISelectItem, List<ISelectItem>>();
					SqlQuery inlineView = source.pushThisQueryToInlineView(generatorContext.getAliasSet(), selectMap);
					selectMap = newJoinCondition.modifyColumnExpressionWithAlias(selectMap, inlineView.getAliasName());
					newJoinCondition = (ArrayExpression) newJoinCondition.getExpForInlineView();
				}
			      // if there is an aggregation on the left
				// side then add rn value so we can use that
				// during nth join. during nth join we use
				// the inline view
				source.generateUniqueAliases();
				// The driver row-number alias must be unique among the driver's aliases and fit
				// the technology's maximum column alias length.
				int maxLength = generatorContext.getMaxColumnAliasLength(physicalNode.getExecutionTechnology());
			    Set<String> innerQueryAliasSet = new HashSet<String>();
			    for ( StringExpression selectAlias : source.getAliasList())
			    	innerQueryAliasSet.add( selectAlias.getText() );
				String rnForDriverAlias = MappingGenerationUtils.getUniqueAlias("RN", maxLength, innerQueryAliasSet);

		        // A template helper for the component KM's target language and technology produces
		        // the three row-number and count expressions below.
		        TemplateUtils templateUtils = new TemplateUtils(physicalNode.getAdapter(), componentKM.getTargetLanguage(), componentKM.getTargetTechnology());
		
		        Expression rnExpressionForDriver = getRowNumberExpressionForDriver(templateUtils, lookup.getJoinCondition(), source);

				// add new rn to input source
				source.addSelect(rnExpressionForDriver);
				source.addAlias(new StringExpression(rnForDriverAlias, component));

				// push input to inline
				HashMap<ISelectItem, List<ISelectItem>> selectMap = new HashMap<ISelectItem, List<ISelectItem>>();
				// The driver, now carrying its row-number column, is pushed into an inline view.
				// The join condition and the row-number expression are rewritten to refer to that
				// view's alias, so later expressions refer to the view's column.
				SqlQuery inlineView = source.pushThisQueryToInlineView(generatorContext.getAliasSet(), selectMap);

				selectMap = newJoinCondition.modifyColumnExpressionWithAlias(selectMap, inlineView.getAliasName());
				newJoinCondition = (ArrayExpression) newJoinCondition.getExpForInlineView();
				selectMap = rnExpressionForDriver.modifyColumnExpressionWithAlias(
						selectMap, inlineView.getAliasName());
				rnExpressionForDriver = rnExpressionForDriver.getExpForInlineView();
				

				IMapComponent owningComp = component.getOwningComponent();
			      // absorbSingleInputJoins is applied only when the lookup sits inside an owning
			      // component.
			      if (owningComp != null) {
				        absorbSingleInputJoins(newJoinCondition, physicalNode, inputQueries, owningComp);
			     }
			     // A left outer join keeps driver rows without a lookup match. If the join cannot
			     // be generated, an error issue is recorded in the generator context instead of
			     // the exception being propagated.
			     try {
				    ArrayExpression[] joinConditionHolder = new ArrayExpression[1];
				    joinConditionHolder[0] = newJoinCondition;
					joinedQuery = source.addJoin(physicalNode,
					JoinTable.JoinType.valueOf("LEFT_OUTER"),
					lookupInputQuery, joinConditionHolder,
					true ,  component.isGenerateANSISyntax(), selectMapContainer, component.getComponentForRole("LEFT"), component.getComponentForRole("RIGHT"),
					component.findConnectorPointWithRole("LEFT"), component.findConnectorPointWithRole("RIGHT"),
					false, generatorContext.getAliasSet());
			    }catch (GenerationException e){
                  generatorContext.getIssueList().add(new RootIssue(RootIssue.Level.ERROR, this,  e.getMessageKey()));
			    }
			     
				// update temp index
				updateTempIndex(inputQueries);

				joinedQuery.setJournalizedSource(jrnSource);
				
				joinedQuery.generateUniqueAliases();
				
				Set<String> joinedQueryAliasSet = new HashSet<String>();
			    for ( StringExpression selectAlias : joinedQuery.getAliasList())
			    	joinedQueryAliasSet.add( selectAlias.getText() );
				// RN and TC are made unique against the joined query's aliases, so they cannot
				// collide with driver or lookup column names.
				String RN = MappingGenerationUtils.getUniqueAlias("RN", maxLength, joinedQueryAliasSet);
				String TC = MappingGenerationUtils.getUniqueAlias("TC", maxLength, joinedQueryAliasSet);

				// Get Order by
				List<String> orderByList = buildAttrOrderBy(joinedQuery);
				
				// The partition key defaults to the driver row number. When the join's select map
				// holds it and the first FROM entry is a join with a left table, it is qualified
				// with that left table's alias so it resolves inside the joined query.
				FromClause joinedFromClause = joinedQuery.getFromList().get(0);
				Expression partitionByExpr = rnExpressionForDriver;
				if (selectMapContainer.getMap().containsKey(rnExpressionForDriver) &&
			            joinedFromClause.getJoinTable() != null && joinedFromClause.getJoinTable()
								.getLeftTableQueryRef() != null) {
					// partition by expression needs to be qualified with
					// the driver query alias name
					rnExpressionForDriver.modifyColumnExpressionWithAlias(selectMapContainer.getMap(),
							joinedFromClause.getJoinTable().getLeftTableQueryRef()
									.getAlias());
					partitionByExpr = rnExpressionForDriver.getExpForInlineView();
				}

				// The templates read their inputs from this map by key, so renaming
				// "paritionByExpr" or "orderByList" changes what they receive.
				Map<String, Object> varMap = new LinkedHashMap<String, Object>();
				varMap.put("paritionByExpr", partitionByExpr);
				varMap.put("orderByList", orderByList);
				String rnExpr =  templateUtils.getParsedTemplateText("NthRowLookupSelectItem", varMap);
				 // generate Nth row number append to the select list
		        // RN is a new expr
				joinedQuery.addSelect(new StringExpression(rnExpr, component));

				// add a new alias
				joinedQuery.addAlias(new StringExpression(RN, component));

				// add a count column
				String rowCountExpr = templateUtils.getParsedTemplateText("NthRowLookupRowCount", varMap);
				joinedQuery.addSelect(new StringExpression(rowCountExpr, component));
				joinedQuery.addAlias(new StringExpression(TC, component));

				// The joined query becomes an inline view under the lookup alias, and wrappedQuery
				// selects from it; all outer expressions below are therefore qualified with
				// lookupAlias.
				wrappedQuery = joinedQuery.createQuery();

				joinedQuery = joinedQuery.createInlineView();
				ArrayList<FromClause> newFromList = new ArrayList<FromClause>();
				newFromList.add(new FromClause(joinedQuery, lookupAlias));
				wrappedQuery.setFromList(newFromList);

				// create where condition based on nth - last
				Map<String,Object> map= new HashMap<String,Object>();
				StringBuffer strWhere = new StringBuffer();
				
				// FIRST_ROW and ANY_ROW keep RN=1, and LAST_ROW keeps TC=RN. NTH_ROW with n=3
				// gives (TC>=3 AND RN=3) OR (TC<3 AND RN=1). A driver row with fewer than n
				// matches keeps its first row instead of being dropped, and the NTH_ROW CASE below
				// then swaps in the default.
				if (LookupComponent.LookupType.FIRST_ROW.name().equals((joinType)) ||
		    			LookupComponent.LookupType.ANY_ROW.name().equals((joinType))){	
					strWhere.append(RN).append("=1");
				} else if (LookupComponent.LookupType.NTH_ROW.name().equals((joinType))){
					strWhere.append("(").append(TC).append(">=").append(lookup.getNthRowNumber()).append(" AND ")
		    			  .append(RN).append("=").append(lookup.getNthRowNumber()).append(")");
		    		strWhere.append(" OR (").append(TC).append("<").append(lookup.getNthRowNumber()).append(" AND ")
		    			  .append(RN).append("=1)");
				} else {// LastRow
					strWhere.append(TC).append("=").append(RN);
				}
				map.put("R0", strWhere.toString());
				ArrayExpression whereExpr = new ArrayExpression("@{R0}", map, component);
                // Marks this filter as the lookup row-match condition, so other generation steps
                // can recognise it.
                whereExpr.setIsLookupRowMatchCondition(true);
				wrappedQuery.addWhereCondition(whereExpr);

				/**
				 * To protect against the non existence of lookup match row, all
				 * attributes in the outer select clause (joinedQuery's wrappedQuery)
				 * must be filtered by join key values. Also note that the filtering is
				 * done for all lookup attrs in scope not just the ones specified in the
				 * lookup Condition.
				 */
				// build redirectable component expressions if needed
				HashMap<String, String> redirectRawAttrToWrappedAttr = new HashMap<String, String>();
				
				// The last two columns are RN and TC, so both loops stop before them. Each lookup
				// attribute's reference name maps to its column in the inline view, for example
				// alias NAME under lookup alias LKP maps to LKP.NAME.
				List<ISelectItem>  joinedQueryItems = joinedQuery.getSelectList();
				// map raw attr of RHS to wrapped joined query's output
				for (int idx = 0; idx < (joinedQueryItems.size()-2); idx++) {
					ISelectItem item = joinedQueryItems.get(idx);
					IExpressionReferencedObject refObj = item.getRefObject();
					if (refObj instanceof MapAttribute) {
						MapAttribute refAttr = (MapAttribute) refObj;
						String refExpr = lookupAlias + "." + joinedQuery.getAliasList().get(idx);
						redirectRawAttrToWrappedAttr.put(refAttr.getRefName(), refExpr);
					}
				}
				Map<String, String> defaults = lookup.getLookupAttributesDefaultValue();
				
				// This pass builds the outer select list, keeping each column's alias from the
				// inline view.
				for (int idx = 0; idx < (joinedQueryItems.size()-2); idx++) {
					ISelectItem item = joinedQueryItems.get(idx);
					if (item.getRefObject() instanceof MapAttribute) {
						MapAttribute refAttr = (MapAttribute) item.getRefObject();
						StringBuffer baseRefExpr = new StringBuffer().append(lookupAlias).append('.')
								.append(joinedQuery.getAliasList().get(idx));
						StringBuffer refExpr = new StringBuffer();
						// if the attribute does not belong to the RHS argument refer to wrapped joined
						// query's attribute
						if (!lookupReferredAttrs.contains(refAttr)) {
							refExpr.append(baseRefExpr);
						} else {
							String defaultVal = defaults.get(refAttr.getName());
							// check if default value is defined for this lookup attribute
							if (defaultVal != null) {
								// A default expression may name attributes. It is parsed, and each
								// column whose text matches a reference name collected above is
								// replaced by the qualified inline-view column, so the default
								// still resolves outside the view.
								ExpressionNode exprNode = ExpressionParserManager
										.parse(defaultVal);
								AttrRefReplaceVisitor exprVisitor = new AttrRefReplaceVisitor(
										redirectRawAttrToWrappedAttr);
								exprNode.accept(exprVisitor);
								defaultVal = exprVisitor.toString();
							} else {
								// Without a configured default, unmatched rows get NULL.
								defaultVal = "NULL";
							}
							
							// Only NTH_ROW reaches this branch. The value is kept only when RN
							// equals n, so the fallback row kept when fewer than n matches exist
							// gets the default. For n=3 this gives CASE WHEN RN=3 THEN LKP.NAME
							// ELSE 0 END.
							if (!(LookupComponent.LookupType.FIRST_ROW.name().equals(joinType) ||
							    LookupComponent.LookupType.ANY_ROW.name().equals(joinType) ||
							    LookupComponent.LookupType.LAST_ROW.name().equals(joinType)))
							{
								refExpr
								.append("CASE WHEN ").append(RN)
								.append('=').append(lookup.getNthRowNumber()).append(" THEN ")
								.append(baseRefExpr).append(" ELSE ").append(defaultVal)
								.append(" END");
							} else {
								// For FIRST_ROW, ANY_ROW and LAST_ROW, the value is kept when the
								// count exceeds 1 or every lookup join key found in the joined
								// query is not null. For example: CASE WHEN LKP.TC > 1 OR LKP.ID
								// IS NOT NULL THEN LKP.NAME ELSE NULL END.
								List<ISelectItem> lookupItemsFromJoinCondition =
									getJoinItemsFromCondition(lookup.getJoinCondition(), lookupInputQuery.getSelectList());
								StringBuffer joinKeysNotNullCondition = new StringBuffer();
								List<StringExpression> joinedQueryAliases = joinedQuery.getAliasList();
								for (ISelectItem lookupJoinCondItem : lookupItemsFromJoinCondition) {
									IExpressionReferencedObject lookupJoinCondItemRefObject =
										lookupJoinCondItem.getRefObject();
									// i tracks the position of the matching item, so its alias can
									// be taken from the parallel alias list; only the first match
									// per key is used.
									int i = 0;
									// try to find the join item in joinedQueryItems
									for (ISelectItem joinedQueryItem : joinedQueryItems) {
										IExpressionReferencedObject joinQItemRefObj =
											joinedQueryItem.getRefObject();
										if (joinQItemRefObj != null &&
											joinQItemRefObj.equals(lookupJoinCondItemRefObject)) {
											if (joinKeysNotNullCondition.length() > 0)
												joinKeysNotNullCondition.append(" AND ");
											joinKeysNotNullCondition.append(lookupAlias).append('.')
												.append(joinedQueryAliases.get(i)).append(" IS NOT NULL");
											break;
										}
										i++;
									}
								}
								refExpr
								.append("CASE WHEN ").append(lookupAlias).append('.').append(TC).append(" > 1 OR ")
								    .append(joinKeysNotNullCondition)
								 .append(" THEN ")
									.append(baseRefExpr).append(" ELSE ").append(defaultVal)
									.append(" END");
							}
						}
						// The reference object and path are preserved, so the outer column still
						// maps to its mapping attribute.
						StringExpression sExpr = new StringExpression(refExpr.toString(), refAttr, refAttr);
						sExpr.setRefPath(item.getRefPath());
						wrappedQuery.addSelect(sExpr);
						wrappedQuery.addAlias(joinedQuery.getAliasList().get(idx));
					}
				}
			      wrappedQuery.setJournalizedSource(jrnSource);

			}
			return wrappedQuery;
		} 
		// Raised when the execution technology lacks window functions or is the excluded one,
		// since the single-row lookup needs them.
		throw new GenerationException("LookupComponent.ANSI_SQL_NOT_SUPPORT_SINGLE_ROW", tech
				.getName());
		
	}
  
  	/**
  	 * Returns the select items whose reference object is an attribute named in the join
  	 * expression's cross references, kept in select-list order. The result is empty when none
  	 * match, and an attribute selected twice yields both items.
  	 */
  	protected List<ISelectItem> getJoinItemsFromCondition(MapExpression joinExpr, List<ISelectItem> selectItems)
  		throws AdapterException, MappingException{
		List< MapAttribute> joinAttributes = new ArrayList<MapAttribute>();
	    List<MapExpressionXRef> joinXRefs = joinExpr.getCrossReferences();
	    List<ISelectItem> lookupMatchItems = new ArrayList<ISelectItem>();
	    for (MapExpressionXRef xref:joinXRefs)  {
	      MapAttribute referencedMapAttr = xref.getReferencedAttribute();
	      joinAttributes.add(referencedMapAttr);
	    }
	    for (ISelectItem selectItem:selectItems)  {
	      if (joinAttributes.contains(selectItem.getRefObject()))
	 	        lookupMatchItems.add(selectItem);
	    }
	    return lookupMatchItems;
  	}
	/**
	 * Builds the driver row-number expression from a template, ordered by the first driver select
	 * item that is a join key, or by the first select item when no key is selected. An empty
	 * driver select list makes get(0) throw IndexOutOfBoundsException.
	 */
	protected Expression getRowNumberExpressionForDriver(TemplateUtils templateUtils, MapExpression joinCondition, SqlQuery driverQuery)    
		throws AdapterException, MappingException, GenerationException {
    List<ISelectItem> allSelectItems = driverQuery.getSelectList();
    List<ISelectItem> orderByList = new ArrayList<ISelectItem>();
    List<ISelectItem> orderByItems = getJoinItemsFromCondition(joinCondition, allSelectItems);
    ISelectItem orderByItem = allSelectItems.get(0);
    if (!orderByItems.isEmpty()) {
    	orderByItem = orderByItems.get(0);
	  }
	    orderByList.add(orderByItem);
	    Map<String, Object> varMap = new LinkedHashMap<String, Object>();
	    varMap.put("orderByList", orderByList);

		String rnForDriverExpr = templateUtils.getParsedTemplateText("NthRowLookupDriverRownum", varMap);
	    StringExpression rnExpr = new StringExpression(rnForDriverExpr, component);
	    return rnExpr;
  }
  /**
   * Returns the ORDER BY entries for the row number and count templates. For every type but
   * ANY_ROW, each ordered lookup attribute with a non-empty order setting adds one entry per
   * select item bound to it, formed as the item's string form plus the setting, for example the
   * item text followed by " DESC". ANY_ROW instead adds a single entry: the first lookup join-key
   * item, or the first lookup item when no key is selected.
   */
  private List<String> buildAttrOrderBy(SqlQuery inputQuery) 
  							throws MapComponentException, PropertyException, MappingException, AdapterException, GenerationException {
	    List<String> orderByList = new ArrayList<String>();
	    LookupComponent lookup = (LookupComponent)component;
	    if (!LookupComponent.LookupType.ANY_ROW.name().equals((component.getJoinType()))){
            for (MapAttribute oattr:lookup.getOrderedLookupAttributes()) {
            	String orderBy = lookup.getLookupAttributeOrderBy(oattr.getName());
    	    	if (orderBy != null && !orderBy.isEmpty()) {
    	    		for (ISelectItem item : inputQuery.getSelectList()) {
    	    			if (item.getRefObject() == oattr){
    	    				String orderByItem = item + " " + orderBy;
    	    				orderByList.add(orderByItem);
    	    			}
    	    		}
    	    	}
            }
	    } else {
            // for any row lookup, we will parition by on the join key on lookup side. So update the lookup key in order by list below
            List<ISelectItem> lookupItems = new ArrayList<ISelectItem>();
            List<MapAttribute> lookupInscopeAttrs = Arrays.asList(lookup.getOrderedLookupAttributes());
            for (ISelectItem item : inputQuery.getSelectList()){
            	if (lookupInscopeAttrs.contains(item.getRefObject())){            		
            		lookupItems.add(item);
            	}
            }
            
            List<ISelectItem> orderByItems = getJoinItemsFromCondition(lookup.getJoinCondition(), lookupItems);
            // With no in-scope lookup item in the query, get(0) throws IndexOutOfBoundsException.
            ISelectItem orderByItem = lookupItems.get(0);
            if (!orderByItems.isEmpty()) {
            	orderByItem = orderByItems.get(0);
    	    }
	        orderByList.add(orderByItem.getText(physicalNode.getTemplateUtils()));

	    }
	    return orderByList;
  	}    	

  /**
   * Returns "fromAlias.columnAlias" for the first select item whose reference object equals attr,
   * or null when none does. For a correlated query the search runs on the subquery in its first
   * FROM entry, and the alias of that entry qualifies the column.
   */
  private String attributeTo_ILV_ColumnAlias2(MapAttribute attr, SqlQuery inputQuery) throws GenerationException{
	String alias = null;
	if (inputQuery instanceof CorrelatedQuery){
		FromClause cqFrom = inputQuery.getFromList().get(0);
		SqlQuery cqQuery = cqFrom.getSubquery();
		List<ISelectItem> cqQuerySelects = cqQuery.getSelectList();
		int selectItemIndex=0;
		for (ISelectItem cqSelectItem : cqQuerySelects) {
			IExpressionReferencedObject refObj = cqSelectItem.getRefObject();
			if (refObj.equals(attr)){
				alias = cqFrom.getAliasList().get(0) + "." + cqQuery.getAliasList().get(selectItemIndex);
				break;
			}
			selectItemIndex++;
		}
	} else {
		List<ISelectItem> querySelects =  inputQuery.getSelectList();
		int selectItemIndex=0;
		for ( ISelectItem cqSelectItem :  querySelects ) {
			IExpressionReferencedObject refObj = cqSelectItem.getRefObject();
			if (refObj.equals(attr)){
				FromClause fromClause = inputQuery.getFromList().get(0);
				String fromAlias = fromClause.getAliasList().get(0);
				alias = fromAlias + "." + inputQuery.getAliasList().get(selectItemIndex);
				break;
			}
			selectItemIndex++;
		}
	}
	return alias;
  }
  
  /**
   * Rebuilds the text of a parsed expression into one buffer, replacing column references found in
   * the map and copying every other node's text. An instance collects output across visits, so
   * each expression needs a new visitor, and toString returns the rebuilt text.
   */
  public class AttrRefReplaceVisitor implements ExpressionVisitor {
		private StringBuffer mBuffer = new StringBuffer();
		private HashMap<String, String> replaceCandidates;
		
		public AttrRefReplaceVisitor(HashMap<String, String> replaceCandidates){
			this.replaceCandidates = replaceCandidates;
		}
		
		public void visit(FreeFormExpression expression) {
			List<ExpressionNode> nodes = expression.getNodes();
			
			for(ExpressionNode node : nodes) {
				node.accept(this);
			}

		}

		/**
		 * Functions are written as name(arg1,arg2), with each argument visited so nested columns
		 * are replaced too.
		 */
		public void visit(FunctionNode function) {
			mBuffer.append(function.getName());
			mBuffer.append("(");
			List<ExpressionNode> exprs = function.getParameters().getExpressions();
			boolean first=true;
			for (ExpressionNode expr : exprs) {
				if (!first)
					mBuffer.append(",");
				expr.accept(this);
				first=false;
			}
			mBuffer.append(")");
		}
		
		/**
		 * A column is looked up by its text form; a column not in the map keeps its original text.
		 */
		public void visit(ColumnNode odiColumnNode) {
			String str = odiColumnNode.toString();
			String replaced = replaceCandidates.get(str);
			if ( replaced == null )
				replaced = str;
			mBuffer.append(replaced);

		}

		public void visit(StringNode odiStringNode) {
			mBuffer.append(odiStringNode.toString());
		}
		
		public String toString(){
			return mBuffer.toString();
		}

		public void visit(ObjectRefNode objRef) {
			mBuffer.append(objRef.toString());			
		}

		/**
		 * Bare lists are comma-joined without parentheses; a function call adds its own
		 * parentheses around its parameter list.
		 */
		public void visit(ExpressionListNode list) {
			List<ExpressionNode> exprs = list.getExpressions();
			boolean first=true;
			for (ExpressionNode expr : exprs) {
				if (!first)
					mBuffer.append(",");
				expr.accept(this);
				first=false;
			}
		}
	}
}
