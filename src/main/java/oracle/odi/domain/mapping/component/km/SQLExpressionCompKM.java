package oracle.odi.domain.mapping.component.km;

import groovy.lang.Binding;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.project.IKnowledgeModule;
import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.MapPathSpecifier;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.generator.GeneratorContext;
import oracle.odi.domain.mapping.generator.GroovyComponentGeneratorDelegateBase;
import oracle.odi.domain.mapping.generator.KMGeneratorDelegateRegistry;
import oracle.odi.domain.mapping.physical.MapPhysicalExpression;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.mapping.generation.AbstractSyntaxTree;
import oracle.odi.mapping.generation.ArrayExpression;
import oracle.odi.mapping.generation.FromClause;
import oracle.odi.mapping.generation.GenerationException;
import oracle.odi.mapping.generation.ISelectItem;
import oracle.odi.mapping.generation.SqlQuery;
import oracle.odi.mapping.generation.TableReference;

/**
 * Registered for EXPRESSION components. SELECT returns the upstream query with this component's
 * expressions appended to its select list.
 */
@KMGeneratorDelegateRegistry.GeneratorDelegateClass(componentType="EXPRESSION", descriptionKey="GeneratorDelegateClass.SQLExpressionCompKM")
public class SQLExpressionCompKM  extends GroovyComponentGeneratorDelegateBase
{
  private Binding     mBinding;
  private IMapComponent component;
  private MapPhysicalNode physicalNode;
  private GeneratorContext generatorContext;

  /**
   * Only component, physicalNode and generatorContext are read. Keys missing from the binding
   * leave these fields unset.
   */
  public void setBinding(Binding binding)
  {
    super.setBinding(binding);

    mBinding = binding;
    Map vars = binding.getVariables();

    if (vars.containsKey("component"))
    {
      component = (IMapComponent)mBinding.getVariable("component");
    }
    if (vars.containsKey("physicalNode"))
    {
      physicalNode = (MapPhysicalNode)mBinding.getVariable("physicalNode");
    }
    if (vars.containsKey("generatorContext"))
    {
      generatorContext = (GeneratorContext)mBinding.getVariable("generatorContext");
    }
  }

  /**
   * Return a new <tt>ArrayList</tt> containing the select expressions.
   * These expressions are the individual expressions of the Expression component.
   *
   * @return The expression list for this component.
   */
  private List<ISelectItem> selectExprList(SqlQuery inputQuery)
    throws MappingException, GenerationException, AdapterException
  {
    List<ISelectItem> result = new ArrayList<ISelectItem>();

    for (MapPhysicalExpression physExpr : physicalNode.getSortedSourcePhysicalExpressions())
    {
      ArrayExpression newArrayExpr = new ArrayExpression(physicalNode, physExpr, inputQuery);

      // restore the path to the generated logical attribute
      MapPathSpecifier path = new MapPathSpecifier(physExpr.getGeneratedLogicalAttribute());
      newArrayExpr.setRefPath(path);
      newArrayExpr.setRefObject(physExpr.getRefObject());

      result.add(newArrayExpr);
    }

    return result;
  }

  /**
   * Return the <tt>SqlQuery</tt> for the expression node.
   * Supports an input <tt>SqlQuery</tt>. This is the standard case, except if
   * used as a source. In the latter case, there is no upstream input, so
   * input will be <tt>null</tt>);
   * @return The expression SELECT <tt>SqlQuery</tt>.
   * @throws GenerationException Error creating the <tt>SqlQuery</tt>.
   * @throws MappingException Error creating the <tt>SqlQuery</tt>.
   */
  @AbstractSyntaxTree.ASTProducerMethod(processingType = IKnowledgeModule.ProcessingType.SOURCE, producedASTType = SqlQuery.class, styleKey = "ProcessingStyleKey.SQLExpression.SELECT")
  public AbstractSyntaxTree SELECT(SqlQuery inputQuery)
    throws GenerationException, MappingException, AdapterException
  {
    // add an input FromClause table when used as a source
    if (null == inputQuery)
    {
       inputQuery = new SqlQuery(physicalNode.getTemplateUtils());
       inputQuery.addFrom(new FromClause(new TableReference(), null));
       inputQuery.setSourceLocation(physicalNode.getExecutionUnit().getExecutionLocation());
    }

    SqlQuery result = inputQuery.clone();

    // Under a custom template the clone is wrapped before its select list is replaced, so the list
    // set below is applied after the push.
    SqlQuery selectSource = inputQuery;
    if(result.hasCustomTemplate())
    {
      result.pushThisQueryToInlineView(generatorContext.getAliasSet());
      selectSource = result;
    }

    // Expressions are built against inputQuery, which is the synthetic query when the component is
    // used as a source, or against the pushed query under a custom template.
    List<ISelectItem> selectList = selectExprList(selectSource);

    List<ISelectItem> inputSelectList = selectSource.getSelectList();

    // The resulting order is the upstream select items first, then this component's expressions in
    // sorted source order.
    inputSelectList.addAll(selectList);

    result.setSelectList(inputSelectList);

    return result;
  }
}
