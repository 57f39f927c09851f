/*
 * Builds the SQL query for an aggregate component by taking the first input query and adding
 * grouping to it. SELECT clones that query, replaces its select list with one ArrayExpression per
 * sorted target expression, and names the columns after the component's attributes. The group-by
 * is the component's manual group-by when its text is non-empty; otherwise it is the group-by the
 * component derives for the execution technology. A HAVING clause is added only when its text has
 * content. SELECT reads the component, physical node and generator context that setBinding stores,
 * so the binding must be set before SELECT is called.
 */
package oracle.odi.domain.mapping.component.km;

import com.torrorix.tools.core.SnpsStringTools;

import groovy.lang.Binding;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.project.IKnowledgeModule;
import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.MappingUtils;
import oracle.odi.domain.mapping.component.Aggregate11gComponent;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.generator.GeneratorContext;
import oracle.odi.domain.mapping.generator.GroovyComponentGeneratorDelegateBase;
import oracle.odi.domain.mapping.generator.KMGeneratorDelegateRegistry;
import oracle.odi.domain.mapping.physical.MapPhysicalExpression;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.mapping.generation.AbstractSyntaxTree;
import oracle.odi.mapping.generation.ArrayExpression;
import oracle.odi.mapping.generation.GenerationException;
import oracle.odi.mapping.generation.ISelectItem;
import oracle.odi.mapping.generation.SqlQuery;
import oracle.odi.mapping.generation.StringExpression;

/**
 * Groovy based GeneratorDelegate code for the Aggregate
 * component with the SQLQuery AST structure and formatters.
 */
@KMGeneratorDelegateRegistry.GeneratorDelegateClass(componentType = "AGGREGATE11G", descriptionKey = "GeneratorDelegateClass.SQLAggregate11gCompKM")
public class SQLAggregate11gCompKM extends GroovyComponentGeneratorDelegateBase
{
  /** The JAVA Logger */
  private static Logger JAVA_LOGGER = MappingUtils.JAVA_LOGGER;

  protected IMapComponent component;

  protected MapPhysicalNode physicalNode;

  protected String compAlias = null;

  private GeneratorContext mGeneratorContext = null;
  
  private Binding mBinding = null;
  
  @Override
  protected void setBinding(Binding variableBinding) 
  {
    mBinding  = variableBinding;
    // Each variable is copied only when its key is present, so a binding that lacks a key leaves
    // the previous field value unchanged.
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
   * Builds one expression per sorted target expression, in that order, each referring to its
   * owning attribute.
   */
  List<ISelectItem> getSelectList(SqlQuery inputQuery) throws MappingException, GenerationException, AdapterException 
  {
    List<ISelectItem> res = new ArrayList<ISelectItem>();

    // Iterate through the ordered list of target expressions
    // and add them as Select Items to the SELECT clause.
    List<MapPhysicalExpression> exprs = physicalNode.getSortedTargetPhysicalExpressions();
    
    for (MapPhysicalExpression expr : exprs) 
    {
      ArrayExpression arrayExpr = new ArrayExpression(physicalNode, expr, inputQuery);
      // When the logical expression has no owning attribute, the select item is added without a
      // reference object.
      MapAttribute mapAttr = expr.getRefLogicalExpression().getOwningAttribute();
      if (mapAttr != null) 
      {
        arrayExpr.setRefObject(mapAttr);
      }
      res.add(arrayExpr);
    }

    return res;
  }

  @AbstractSyntaxTree.ASTProducerMethod(processingType = IKnowledgeModule.ProcessingType.SOURCE, producedASTType = SqlQuery.class, styleKey = "ProcessingStyleKey.SQLAggregate11g.SELECT")
  public AbstractSyntaxTree SELECT(ArrayList<SqlQuery> inputQueries) throws GenerationException 
  {
    try
    {

      // Clone of manual group by expression
      MapExpression manualGroupBy=null;
      // Group by expression expressed in syntax function name(column_name)
      MapExpression groupBy = null;
      // In 11g aggregate component has manual and automatic group by, both need to be checked.
      // Check if the manual group by expression is set by the user and is non-empty 
      manualGroupBy = (MapExpression)((Aggregate11gComponent)this.component).getManualGroupBy().clone();
      // Works on a clone, so setText below writes into the copy rather than into the component's
      // own manual group-by expression.
      if (manualGroupBy.getText() != null && manualGroupBy.getText().length() != 0)
      {
        groupBy=manualGroupBy;
      }
      else
      {
        // The derived group-by depends on the execution unit's technology, so the same component
        // can produce different text on different technologies.
        String groupByString = ((Aggregate11gComponent)this.component).getGroupBy(physicalNode.getExecutionUnit().getExecutionTechnology());
        manualGroupBy.setText(groupByString);
        groupBy = manualGroupBy;
      }
      if (groupBy == null) {
        throw new GenerationException("SQLAggrCompKM.MissGroupByExressionError", this.physicalNode.getName());
      }

      // Only the first input query is read. An empty list throws here, and the catch below wraps
      // that error as a GenerationException.
      List<ISelectItem> selectList = getSelectList(inputQueries.get(0));
      ArrayExpression groupByArrExpr = null; 
      // If both the manual and the derived group-by text are empty, groupByArrExpr stays null and
      // addAggregation receives no group-by expression.
      if(groupBy.getText().length() > 0){
        groupByArrExpr = new ArrayExpression(physicalNode, groupBy, inputQueries.get(0));
      }

      // Setting the select and alias lists on a clone leaves the input query object's own lists
      // unchanged.
      SqlQuery sqlquery = inputQueries.get(0).clone();
      sqlquery.setSelectList(selectList);

      // Generate aliases
      ArrayList<StringExpression> aliases = new ArrayList<StringExpression>();
      List<MapAttribute> attributes = this.component.getAttributes();

      // Aliases are the attribute names as they stand, in attribute order; unlike the select list,
      // they are not shortened or made unique here.
      for (MapAttribute attr : attributes)
      {
        aliases.add(new StringExpression(attr.getName(), attr));
      }
      sqlquery.setAliasList(aliases);

      // Check HAVING expression
      ArrayExpression having = null;
      String havingText = ((Aggregate11gComponent)this.component).getHaving().getText();
      if (SnpsStringTools.hasText(havingText)) 
      {
        having = new ArrayExpression(physicalNode, ((Aggregate11gComponent)this.component).getHaving(), inputQueries.get(0));
      }
      
      // The query returned by addAggregation, not sqlquery itself, is the result. The context's
      // alias set is passed along so that any new aliases are drawn from it.
      return sqlquery.addAggregation(groupByArrExpr, having, mGeneratorContext.getAliasSet());
    }
    catch (Exception e) 
    {
      // Prints the stack trace into a byte buffer so that the whole trace goes into a single
      // logger warning.
      ByteArrayOutputStream b = new ByteArrayOutputStream();
      PrintStream p = new PrintStream(b);
      e.printStackTrace(p);
      JAVA_LOGGER.warning(b.toString());
      // Every exception is wrapped here, including the GenerationException thrown above, which is
      // then nested inside a second one.
      throw new GenerationException("SQLAggrCompKM.ProcessingSelectException", e, new Object[] { this.physicalNode.getName() });
    }

  }

}
