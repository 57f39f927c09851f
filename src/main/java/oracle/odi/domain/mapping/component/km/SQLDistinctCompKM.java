/*
 * Generates the SQL for a DISTINCT component. setBinding copies the generator's variables from a
 * Groovy binding into fields, then reads the component's attributes and reserves a unique alias
 * for the physical node. SELECT clones the upstream query and gives it one select item per sorted
 * target expression. It marks that query DISTINCT and wraps it as an inline view under that alias,
 * inside a new outer query that selects alias.column. A set-query input is first nested in a FROM
 * clause, and journal virtual columns are carried through when the source is journalized.
 * setBinding must run before SELECT, which reads physicalNode, generatorContext and compAlias.
 */
package oracle.odi.domain.mapping.component.km;

import groovy.lang.Binding;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.project.IKnowledgeModule;
import oracle.odi.domain.adapter.relational.IColumn;
import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.generator.GeneratorContext;
import oracle.odi.domain.mapping.generator.GroovyComponentGeneratorDelegateBase;
import oracle.odi.domain.mapping.generator.KMGeneratorDelegateRegistry;
import oracle.odi.domain.mapping.physical.MapPhysicalExpression;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.domain.odireference.OdiDataSetRef;
import oracle.odi.domain.project.ComponentKM;
import oracle.odi.mapping.generation.AbstractSyntaxTree;
import oracle.odi.mapping.generation.ArrayExpression;
import oracle.odi.mapping.generation.FromClause;
import oracle.odi.mapping.generation.GenerationException;
import oracle.odi.mapping.generation.ISelectItem;
import oracle.odi.mapping.generation.SetQuery;
import oracle.odi.mapping.generation.SqlQuery;
import oracle.odi.mapping.generation.StringExpression;

/**
 * Registers this class as the generator delegate for components of type DISTINCT.
 */
@KMGeneratorDelegateRegistry.GeneratorDelegateClass(componentType="DISTINCT", descriptionKey="GeneratorDelegateClass.SQLDistinctCompKM")
public class SQLDistinctCompKM extends GroovyComponentGeneratorDelegateBase
{
  // variables passed to the generator in the binding
  protected IMapComponent         component;
  /**
   * Each of these fields is assigned only when the binding holds the matching key; a missing key
   * leaves the field unchanged, which is null on the first call.
   */
  protected MapConnectorPoint     connector;
  protected MapPhysicalNode       physicalNode;
  protected List<AbstractSyntaxTree> upstreamASTList;
  protected GeneratorContext      generatorContext;
  protected ComponentKM           componentKM;
  protected String                subtype;

  // other useful attributes
  protected List<MapAttribute>    attributes;

  // and some more
  protected String compAlias;  // the SELECT alias for this component

  /**
   * Kept so the binding's variables can be read back by name.
   */
  private Binding mBinding = null;

  /**
   * Copies each known variable by key, then derives the attribute list and the alias. If component
   * or generatorContext was never bound, the derivation fails, and that failure is rethrown as a
   * RuntimeException.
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
    if (vars.containsKey("connector"))
    {
      connector = (MapConnectorPoint)mBinding.getVariable("connector");
    }
    if (vars.containsKey("physicalNode"))
    {
      physicalNode = (MapPhysicalNode)mBinding.getVariable("physicalNode");
    }
    if (vars.containsKey("upstreamASTList"))
    {
      upstreamASTList = (List)mBinding.getVariable("upstreamASTList");
    }
    if (vars.containsKey("generatorContext"))
    {
      generatorContext = (GeneratorContext)mBinding.getVariable("generatorContext");
    }
    if (vars.containsKey("componentKM"))
    {
      componentKM = (ComponentKM)mBinding.getVariable("componentKM");
    }
    if (vars.containsKey("subtype"))
    {
      subtype = (String)mBinding.getVariable("subtype");
    }

    // setBinding declares no checked exceptions, so any failure here is wrapped as unchecked.
    try
    {
      attributes = component.getAttributes();

      // Reserved once per binding; SELECT reuses this alias for the inline view and as the prefix
      // of every outer column.
      compAlias = generatorContext.generateUniqueAlias(physicalNode);
    }
    catch (Exception ex)
    {
      throw new RuntimeException(ex);
    }
  }

  /**
   * Builds a new mutable list with one ArrayExpression per target physical expression, in sorted
   * order, each resolved against inputQuery. SELECT later appends journal columns to this list.
   */
  protected List<ISelectItem> getSelectList(SqlQuery inputQuery)
    throws MappingException, GenerationException, AdapterException
  {
    List<ISelectItem> res = new ArrayList<ISelectItem>();

    List<MapPhysicalExpression> physExprs = physicalNode.getSortedTargetPhysicalExpressions();
    for (MapPhysicalExpression physExpr : physExprs)
    {
      ArrayExpression expression = new ArrayExpression(physicalNode, physExpr, inputQuery);

      res.add(expression);
    }

    return res;
  }

  @AbstractSyntaxTree.ASTProducerMethod(processingType = IKnowledgeModule.ProcessingType.SOURCE, producedASTType = SqlQuery.class, styleKey = "ProcessingStyleKey.SQLDistinct.SELECT")
  AbstractSyntaxTree SELECT(SqlQuery inputQuery)
    throws GenerationException, MappingException, AdapterException
  {
    // With no upstream query there is nothing to select from, so no tree is produced.
    if (inputQuery == null)
      return null; // we are configurable for SELECT ONLY

    // Items are built against the original input, not the clone made below.
    List<ISelectItem> selectList = getSelectList(inputQuery);

    // Make a copy of the input query (we add SELECT list expressions to it)
    SqlQuery sqlquery = inputQuery.clone();

    // if input query is a SetQuery, create a subquery and put it in the FROM clause
    SetQuery setQuery = null;
    // A set query cannot take a new select list directly, so the clone becomes a subquery read
    // through its set alias by a fresh query.
    if (sqlquery instanceof SetQuery)
    {
      setQuery = (SetQuery)sqlquery;
      sqlquery = inputQuery.createQuery();

      // reserves another unique alias for this node; the result is not used
      generatorContext.generateUniqueAlias(physicalNode);

      sqlquery.getFromList().add(new FromClause(setQuery, setQuery.getSetAlias()) );
    }

    List<StringExpression> aliases = new ArrayList<StringExpression>();
    List<ISelectItem> topLevelSelectList = new ArrayList<ISelectItem>();

    // Uses the same sorted order as getSelectList, so items, aliases and outer columns line up by
    // position. For expressions A and B under alias X, the inner query selects A and B aliased A
    // and B, and the outer query selects X.A and X.B.
    List<MapPhysicalExpression> physExprs = physicalNode.getSortedTargetPhysicalExpressions();
    for (MapPhysicalExpression physExpr : physExprs)
    {
      aliases.add(new StringExpression(physExpr.getAlias(), physExpr));

      topLevelSelectList.add(new StringExpression(compAlias + "." + physExpr.getAlias(), physExpr, physExpr.getRefObject()));
    }

    // take care of journal columns
    if (inputQuery.getJournalizedSource() != null)
    {
      // Journal metadata comes from the shared generator context, not from the query.
      OdiDataSetRef.JRNInfo jrnInfo = generatorContext.getJRNInfo();
      List<IColumn> virtualColumns = null;
      if (jrnInfo != null && jrnInfo.hasJrn())
      {
        virtualColumns = jrnInfo.getJRNVirtualColumns();
        if (virtualColumns != null)
        {
          for (IColumn virtCol : virtualColumns)
          {
            // Becomes true only when a matching item from the clone's select list is added below.
            Boolean jrnExistInSelectList = false;

            // first check to see if the journal column is in the select list
            for (ISelectItem item : sqlquery.getSelectList())
            {
              // Matching is by text suffix: an item rendering as S.COL matches a virtual column
              // named COL.
              String text = item.toString();

              if (text != null && text.endsWith("." + virtCol.getName()))
              {
                // add the jrn column to mapping column list if not already there

                if( !selectList.contains(item) )
                {
                  // The column is appended to all three lists together to keep them aligned by
                  // position.
                  selectList.add(item);
                  jrnExistInSelectList = true;

                  aliases.add(new StringExpression(virtCol.getName(), null));

                  topLevelSelectList.add(new StringExpression(compAlias + "." + virtCol.getName(), null));
                }
              }
            }

            // then check to see if the journal column is generated by SET query
            if( null != setQuery && !jrnExistInSelectList )
            {
              // When no existing item was added, the column is assumed to come from the set query
              // and is referenced through its set alias.
              StringExpression jrnCol = new StringExpression(setQuery.getSetAlias() + "." + virtCol.getName());

              // Skipped if an equal item is already listed, so the column is not selected twice.
              if( !selectList.contains(jrnCol) )
              {
                selectList.add(jrnCol);

                // also respect the column name in set query
                aliases.add(new StringExpression(virtCol.getName(), null));

                topLevelSelectList.add(new StringExpression(compAlias + "." + virtCol.getName(), null));
              }
            }
          }
        }
      }
    }

    // now do the plumbing
    sqlquery.setSelectList(selectList);
    // DISTINCT is applied to the inner query; the outer query only projects its columns.
    sqlquery.setIsDistinct(true);
    sqlquery.setAliasList(aliases);

    // The outer query reads the inner one as an inline view named compAlias.
    SqlQuery distinctQuery = inputQuery.createQuery();
    distinctQuery.setSelectList(topLevelSelectList);
    distinctQuery.getFromList().add(new FromClause(sqlquery, compAlias));

    // Under a custom template, the outer query is also marked DISTINCT.
    if(inputQuery.hasCustomTemplate())
      distinctQuery.setIsDistinct(true);

    // Copies the journalized source and the source location so downstream steps see the same
    // context as the input.
    distinctQuery.setJournalizedSource(inputQuery.getJournalizedSource());

    distinctQuery.setSourceLocation(inputQuery.getSourceLocation());

    return distinctQuery;
  }
}
