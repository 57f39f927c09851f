package oracle.odi.domain.mapping.component.km;

import com.torrorix.tools.core.SnpsStringTools;

import groovy.lang.Binding;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.project.IKnowledgeModule;
import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.MappingUtils;
import oracle.odi.domain.mapping.component.AggregateComponent;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.generator.GeneratorContext;
import oracle.odi.domain.mapping.generator.GroovyComponentGeneratorDelegateBase;
import oracle.odi.domain.mapping.generator.KMGeneratorDelegateRegistry;
import oracle.odi.domain.mapping.physical.MapPhysicalExpression;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.mapping.generation.AbstractSyntaxTree;
import oracle.odi.mapping.generation.ArrayExpression;
import oracle.odi.mapping.generation.Expression;
import oracle.odi.mapping.generation.FromClause;
import oracle.odi.mapping.generation.GenerationException;
import oracle.odi.mapping.generation.ISelectItem;
import oracle.odi.mapping.generation.MappingGenerationUtils;
import oracle.odi.mapping.generation.SqlQuery;
import oracle.odi.mapping.generation.StringExpression;

/**
 * Groovy based GeneratorDelegate code for the Aggregate
 * component with the SQLQuery AST structure and formatters.
 */
@KMGeneratorDelegateRegistry.GeneratorDelegateClass(componentType = "AGGREGATE", descriptionKey = "GeneratorDelegateClass.SQLAggregateCompKM")
public class SQLAggregateCompKM extends GroovyComponentGeneratorDelegateBase
{
  /** The JAVA Logger */
  private static Logger JAVA_LOGGER = MappingUtils.JAVA_LOGGER;

  /**
   * Filled only by setBinding, and only when the binding contains the matching key.
   */
  protected IMapComponent component;

  protected MapPhysicalNode physicalNode;

  protected String compAlias = null;
  
  private GeneratorContext mGeneratorContext = null;
  
  private Binding mBinding = null;
  
  @Override
  protected void setBinding(Binding variableBinding) 
  {
    mBinding  = variableBinding;
    Map variables = variableBinding.getVariables();    
    if (variables.containsKey("component") == true)
    {
      this.component = (IMapComponent)mBinding.getVariable("component");
    }
    
    if (variables.containsKey("physicalNode") == true)
    {
      this.physicalNode = (MapPhysicalNode)mBinding.getVariable("physicalNode");      
    }
    
    if (variables.containsKey("generatorContext") == true)
    {
      this.mGeneratorContext = (GeneratorContext)mBinding.getVariable("generatorContext");
    }
  }  
      
  /**
   * Builds the select list from the sorted target expressions of the physical node.
   *
   * @param inputQuery query passed from the input component
   * @return the select items, each referring to its owning attribute
   */
  List<ISelectItem> getSelectList(SqlQuery inputQuery) throws MappingException, GenerationException, AdapterException 
  {
    ArrayList<ISelectItem> res = new ArrayList<ISelectItem>();
    
    MapAttribute mapAttr = null;

    // Iterate through the ordered list of target expressions
    // and add them as Select Items to the SELECT clause.
    List<MapPhysicalExpression> exprs = physicalNode.getSortedTargetPhysicalExpressions();
    
    for (MapPhysicalExpression expr : exprs) 
    {
      ArrayExpression arrayExpr = new ArrayExpression(physicalNode, expr, inputQuery);
      mapAttr = expr.getRefLogicalExpression().getOwningAttribute();
      if (mapAttr != null) 
      {
        arrayExpr.setRefObject(mapAttr);
      }
      res.add(arrayExpr);
    }

    return res;
  }

  @AbstractSyntaxTree.ASTProducerMethod(processingType = IKnowledgeModule.ProcessingType.SOURCE, producedASTType = SqlQuery.class, styleKey = "ProcessingStyleKey.SQLAggregate.SELECT")
  public AbstractSyntaxTree SELECT(ArrayList<SqlQuery> inputQueries) throws GenerationException {
    try
    {
      // If the incoming query has a correlated sub query, an order by,
      // aggregates or window functions, it is wrapped in an inline view

      SqlQuery result = null;
      List<ISelectItem> resultSelectList = null;
      
      SqlQuery inputQuery = inputQueries.get(0);
      SqlQuery inlineView = null;
      String inlineViewAlias = null;
      
      // Aggregating on top of a query that already has an ORDER BY, its own aggregation, window
      // functions or a correlated subquery would mix the two levels. That input is therefore
      // pushed into an inline view and aggregated from outside.
      if (hasCorrelatedSubquery(inputQuery) || inputQuery.getOrderByList().size() > 0 || inputQuery.hasAggregation() || inputQuery.hasWindowFunction()) 
      {
        // we have a correlated sub query or an aggregated or order by in the
        // input query, so lets create an inline view
        result = inputQuery.createQuery();

        // create the inline view
        inlineView = inputQuery.createInlineView();

        // Make sure that all columns referenced in the
        // WHERE, GROUP BY etc also are made aliases in the inline view
        HashMap<ISelectItem, List<ISelectItem>> inputSelectMap = inlineView
            .createSelectMap(new HashMap<ISelectItem, List<ISelectItem>>());

        // update the aliases for columns
        inlineView.updateAliasList(inputSelectMap);

        // Get the alias of the inline view
        inlineViewAlias = inlineView.getAliasName();

        // Add the FROM clause to the main query
        // create the from clause
        ArrayList<FromClause> newFromList = new ArrayList<FromClause>();
        newFromList.add(new FromClause(inlineView, inlineViewAlias));
        result.setFromList(newFromList);

        // create the select list
        resultSelectList = new ArrayList<ISelectItem>();
        
        MapAttribute mapAttr = null;

        // Iterate through the ordered list of target expressions
        // and add them as Select Items to the SELECT clause.
        List<MapPhysicalExpression> exprs = physicalNode.getSortedTargetPhysicalExpressions();

        for (MapPhysicalExpression expr : exprs) 
        {
          // Each target expression is rebuilt against the inline view. Its columns are exported
          // through inputSelectMap and replaced with inlineViewAlias-qualified references in the
          // outer expression.
          ArrayExpression newAggExpr = new ArrayExpression(physicalNode, expr, inlineView);

          // modify the select of the inline view
          inputSelectMap = newAggExpr.modifyColumnExpressionWithAlias(inputSelectMap, inlineViewAlias);
          // create an aggregate expression for the outer query
          Expression newAggOuterExpr = newAggExpr.getExpForInlineView();

          mapAttr = expr.getRefLogicalExpression().getOwningAttribute();
          newAggOuterExpr.setRefObject(mapAttr);
          resultSelectList.add(newAggOuterExpr);
        }
      } 
      else 
      {
        // make a copy of the query object
        result = inputQuery.clone();
        resultSelectList = getSelectList(inputQuery);
      }

      // overwrite the select list
      result.setSelectList(resultSelectList);

      // Generate and set aliases
      ArrayList<StringExpression> aliases = new ArrayList<StringExpression>();
      Set<String>              uniqueAliasSet = new HashSet<String>(); 
      // Aliases are truncated to the technology's maximum column alias length and made unique
      // within this component only.
      int                      maxLength = this.mGeneratorContext.getMaxColumnAliasLength(physicalNode.getExecutionTechnology());

      List<MapAttribute> attributes = this.component.getAttributes();
      for (MapAttribute attr : attributes) 
      {
        String alias = MappingGenerationUtils.getUniqueAlias(attr.getName(), maxLength, uniqueAliasSet);
        aliases.add(new StringExpression(alias, attr));
      }
      result.setAliasList(aliases);

      // Group by expression expressed in syntax function name(column_name)
      ArrayExpression groupByArrExpr = null;
      MapExpression groupBy = null;

      // The aggregate component has an explicit group by and
      // an implicit group by derived from other attributes. We
      // use the explicit group by if it is specified, otherwise we use
      // the implicit group by.
      MapExpression manualGroupBy = (MapExpression)((AggregateComponent) this.component).getManualGroupBy().clone();
      // The text check is repeated below; both checks admit the same non-empty text.
      if (manualGroupBy.getText() != null && manualGroupBy.getText().length() != 0) 
      {
        groupBy = manualGroupBy;

        if(groupBy.getText().length() > 0)
        {
          // we need to modify/or create a new select list
          // make sure that all fields appearing in
          // the group by are present in the inline view
          if (inlineView != null)
          {
            HashMap<ISelectItem, List<ISelectItem>> inputSelectMap = inlineView.createSelectMap(new HashMap<ISelectItem, List<ISelectItem>>());
            ArrayExpression newAggGrpByExpr = new ArrayExpression(physicalNode, groupBy, inlineView);
            // modify the select of the inline view
            inputSelectMap = newAggGrpByExpr.modifyColumnExpressionWithAlias(inputSelectMap, inlineViewAlias);
            // create an aggregate expression for the outer query
            groupByArrExpr = (ArrayExpression)newAggGrpByExpr.getExpForInlineView();
          }
          else
          {
            groupByArrExpr = new ArrayExpression(physicalNode, groupBy, inputQuery);
          }
        }
      }
      else
      {
        String groupByString = ((AggregateComponent) this.component).getGroupBy(physicalNode.getExecutionUnit().getExecutionTechnology(), physicalNode);
        // The derived text is parsed with only this component in scope, so its references resolve
        // to this component's attributes. It is then bound to the result query rather than the
        // input.
        manualGroupBy.internalSetText(groupByString, false);
        // parse the generated group by in the scope of this component
        List<IMapComponent> inScopeList = new ArrayList<IMapComponent>();
        inScopeList.add(this.component);
        manualGroupBy.parseExpression(inScopeList);
        groupBy = manualGroupBy;
        // add a new group by ArrayExpression on the result query
        groupByArrExpr = new ArrayExpression(physicalNode, groupBy, result);
      }
      // Unreachable after the branches above, since both of them assign groupBy.
      if (groupBy == null) 
      {
        throw new GenerationException("SQLAggrCompKM.MissGroupByExressionError", this.physicalNode.getName());
      }

      ArrayExpression having = null;
      String havingText = ((AggregateComponent) this.component).getHaving().getText();
      if (SnpsStringTools.hasText(havingText)) 
      {
        MapExpression havingExpr = ((AggregateComponent) this.component).getHaving();
        // we need to modify/or create a new select list
        // make sure that all fields appearing in
        // the having are present in the inline view
        if (inlineView != null)
        {
          HashMap<ISelectItem, List<ISelectItem>> inputSelectMap = inlineView.createSelectMap(new HashMap<ISelectItem, List<ISelectItem>>());
          ArrayExpression newHavingExpr = new ArrayExpression(physicalNode, havingExpr, inlineView);
          // modify the select of the inline view
          inputSelectMap = newHavingExpr.modifyColumnExpressionWithAlias(inputSelectMap, inlineViewAlias);
          // create an aggregate expression for the outer query
          having = (ArrayExpression)newHavingExpr.getExpForInlineView();
        }
        else
        {
          having = new ArrayExpression(physicalNode, havingExpr, inputQuery);
        }
      }
      
      // apply the aggregation to the query
      result = result.addAggregation(groupByArrExpr, having, mGeneratorContext.getAliasSet());
      
      return result;
    } 
    catch (GenerationException e) 
    {
      // GenerationExceptions keep their own message key. All other exceptions are logged and
      // wrapped.
      throw e;
    } 
    catch (Exception e) 
    {
      ByteArrayOutputStream b = new ByteArrayOutputStream();
      PrintStream p = new PrintStream(b);
      e.printStackTrace(p);
      JAVA_LOGGER.warning(b.toString());
      throw new GenerationException("SQLAggrCompKM.ProcessingSelectException", e, new Object[] { this.physicalNode.getName() });
    }
  }
  
  /**
   * This routine verifies if there is any target expression which references 
   * upstream correlated sub query.
   *  
   * @param inputQuery - query passed from input component  
   * @return           - if there is upstream correlated sub query, return true
   */
  private boolean hasCorrelatedSubquery(SqlQuery inputQuery) throws MappingException, GenerationException, AdapterException 
  {
    boolean hasSubQuery = false;
    
    MapAttribute mapAttr = null;

    // Iterate through the target expressions
    List<MapPhysicalExpression> exprs = physicalNode.getTargetPhysicalExpressions();
    
    for (MapPhysicalExpression expr : exprs) 
    {
      ArrayExpression arrayExpr = new ArrayExpression(physicalNode, expr, inputQuery);
      if (arrayExpr.hasCorrelatedSubquery())
      {
        // must wrap aggregation with sub-query expression
        hasSubQuery = true;
        break;
      }
    }   
    
    return hasSubQuery;
  }
}
