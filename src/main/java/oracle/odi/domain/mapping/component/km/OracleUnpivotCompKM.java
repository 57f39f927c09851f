package oracle.odi.domain.mapping.component.km;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.project.IKnowledgeModule;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.generator.KMGeneratorDelegateRegistry;
import oracle.odi.domain.mapping.properties.Property;
import oracle.odi.mapping.generation.AbstractSyntaxTree;
import oracle.odi.mapping.generation.FromClause;
import oracle.odi.mapping.generation.GenerationException;
import oracle.odi.mapping.generation.MappingGenerationUtils;
import oracle.odi.mapping.generation.NestedSqlQuery;
import oracle.odi.mapping.generation.SqlQuery;
import oracle.odi.mapping.generation.StringExpression;
import oracle.odi.mapping.generation.Table;
import oracle.odi.mapping.generation.TableReference;

/**
 * Groovy based GeneratorDelegate code for the 
 * Unpivot component with the SQLQuery AST structure and formatters.
 */
@KMGeneratorDelegateRegistry.GeneratorDelegateClass(componentType = "UNPIVOT", descriptionKey = "GeneratorDelegateClass.OracleUnpivotCompKM")
public class OracleUnpivotCompKM extends SQLUnpivotCompKM 
{
  /**
   * Builds an Oracle UNPIVOT query in three layers: a wrap query around the raw query, an unpivot
   * query selecting from it, and a nested top query under a fresh alias. With exactly one value
   * locator and no transform keys, the raw query is returned unchanged.
   */
  @Override
  @AbstractSyntaxTree.ASTProducerMethod(processingType = IKnowledgeModule.ProcessingType.SOURCE, producedASTType = SqlQuery.class, styleKey = "ProcessingStyleKey.OracleUnpivot.SELECT")
  public AbstractSyntaxTree SELECT(SqlQuery rawQuery) throws Throwable 
  {
    // The native UNPIVOT clause below names a single value column, so zero or several value
    // locators fall back to the generic implementation.
    if (component.getValueLocators().size() != 1)
    {
      // Delegate multiple value locators to super
      return super.SELECT(rawQuery);
    }
    
    //-------------------------------------------------------------------------
    // There is only one value locator, use Oracle UNPIVOT syntax
    
    Collection<Property>     transKeyList = component.getTransformKeys();
    if (transKeyList.size() > 0)
    {
      // We have transform keys, so use them
      List<MapAttribute>       topAttributes = component.getAttributes();  // The attributes of the unpivot component
      
      // Journal columns must travel through every layer, so they are collected once and re-added
      // to each query built here with the prefix that layer needs.
      List<String>             jrnColumns = this.getJrnColumnNames(rawQuery);
      // Stays empty when there is no journalized source, so the prefix below becomes just ".".
      String                   jrnNodeName = "";
      if (rawQuery.getJournalizedSource() != null) {
          jrnNodeName = rawQuery.getJournalizedSource().getName();
      }
      this.enrichJrnColumns(rawQuery, jrnColumns, jrnNodeName + ".");
            
      //---------------------------------------------------------------------------
      // Since we have to change the raw query we work with an intermediary
      // query that wraps the raw query
      
      // Aliases are generated short enough
      // that the max column alias length on the execution technology is not exceeded
      int                      maxLength = generatorContext.getMaxColumnAliasLength(physicalNode.getExecutionTechnology());
        
      // One set is shared by every alias generated here, so component attributes and locator
      // aliases can never collide with each other.
      Set<String>              aliasSet = new HashSet<String>(); 
      Map<MapAttribute, String> attrToAliasMap = new HashMap<MapAttribute, String>();  
      for (MapAttribute attr : topAttributes)
      {
        // Generate appropiate alias
        attrToAliasMap.put(attr, MappingGenerationUtils.getUniqueAlias(attr.getName(), maxLength, aliasSet));
      }
  
      // rawQuery must have a mapping for the key and value attribute and 
      // use the chosen alias
      MapAttribute             keyAttr = component.getRowLocator();
      // Locators may not be among the component attributes, yet the UNPIVOT clause needs an alias
      // for both, so they are added afterwards using the same alias set.
      MapAttribute             valAttr = component.getValueLocator();
      
      // Add aliases for the row and value locator if they are not among the component attributes
      if (!attrToAliasMap.containsKey(keyAttr))
        attrToAliasMap.put(keyAttr, MappingGenerationUtils.getUniqueAlias(keyAttr.getName(), maxLength, aliasSet));
      if (!attrToAliasMap.containsKey(valAttr))
        attrToAliasMap.put(valAttr, MappingGenerationUtils.getUniqueAlias(valAttr.getName(), maxLength, aliasSet));
      
      //-----------------------------------------------------------------------
      // Instruct the query to generate unique alias names    
      rawQuery.generateUniqueAliases();
      
      //-----------------------------------------------------------------------
      // Create an inner query around the subquery with columns not used by transform key
      // and make aliases and formatters for them
      Map<MapAttribute, Collection<MapExpression> > vLocatorExprs = getValueLocators(transKeyList);
      // Filled by buildWrapQuery; for each attribute it holds the wrap query column aliases. The
      // value locator's list is indexed in transform key order.
      Map<MapAttribute, List<String> > aliasMap = new HashMap<MapAttribute, List<String> >();
      SqlQuery wrapQuery = buildWrapQuery(topAttributes, rawQuery, aliasMap, vLocatorExprs, jrnColumns);
      // Runs after the wrap query exists, because its source aliases may equal the row or value
      // locator names that the UNPIVOT clause introduces as new columns.
      this.resolveUniqueAlias(wrapQuery);
      
      //-------------------------------------------------------------------------
      // Unpivot keyword
      StringBuffer strBuffer = new StringBuffer();
      strBuffer.append("UNPIVOT");
      // Without INCLUDE NULLS, Oracle drops the rows whose unpivoted value is null.
      if (component.isIncludeNulls())
      {
        strBuffer.append(" INCLUDE NULLS");
      }
      strBuffer.append(" (");
      strBuffer.append(attrToAliasMap.get(valAttr));
      strBuffer.append(" FOR ");
      strBuffer.append(attrToAliasMap.get(keyAttr));
      strBuffer.append(" IN ");
      strBuffer.append("(");
      // Transform keys are turned into an array so that index idx lines up with entry idx in the
      // value locator's alias list. Both lists must keep the same order and length.
      Property[]               transKeyArray = transKeyList.toArray(new Property[0]);
      for (int idx = 0; idx < transKeyArray.length; ++idx) 
      {
        if (idx > 0)
        {
          strBuffer.append(" , ");
        }
        
        // For example, with keys 'Q1' and 'Q2' and wrap aliases C1 and C2, this produces "C1 AS
        // 'Q1' , C2 AS 'Q2'". The key value is inserted verbatim, so it must already be a valid
        // SQL literal.
        strBuffer.append(aliasMap.get(valAttr).get(idx));
        strBuffer.append(" AS ");
        
        strBuffer.append(transKeyArray[idx].getValue().toString());
      }
      strBuffer.append("))");
            
      //-------------------------------------------------------------------------
      // Build unpivot query
      SqlQuery unpivotQuery = new SqlQuery(physicalNode.getTemplateUtils(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
      // The UNPIVOT text is passed as the FROM clause alias, so it is emitted directly after the
      // wrapped subquery.
      unpivotQuery.addFrom(new FromClause(wrapQuery, strBuffer.toString()));
      for (MapAttribute attr : topAttributes)
      {
        // The row and value locator columns are created by UNPIVOT itself, so they are selected by
        // their new alias. Every other attribute is renamed from its first wrap query column to
        // its final alias.
        if (attr.equals(keyAttr) || attr.equals(valAttr)) 
        {
          // Add as plain column
          unpivotQuery.addSelect(new StringExpression(attrToAliasMap.get(attr), attr));
        }
        else
        {
          unpivotQuery.addSelect(new StringExpression(aliasMap.get(attr).get(0)+" "+attrToAliasMap.get(attr), attr));
        }
      }
      this.enrichJrnColumns(unpivotQuery, jrnColumns, "");
      
      //-------------------------------------------------------------------------
      // Build top query
      SqlQuery topQuery = new NestedSqlQuery(physicalNode.getTemplateUtils(), physicalNode, new ArrayList<>()
                                       , new ArrayList<>(), new ArrayList<>());
      // The extra outer layer gives the unpivot result a table alias, so that the attribute
      // columns and journal columns can be qualified with it.
      String topQueryAlias = generatorContext.generateUniqueAlias(physicalNode);
      topQuery.addFrom(new FromClause(unpivotQuery, topQueryAlias));
      for (MapAttribute attr : topAttributes)
      {
        topQuery.addSelect(new StringExpression(topQueryAlias+"."+attrToAliasMap.get(attr), attr, attr));
      }
      this.enrichJrnColumns(topQuery, jrnColumns, topQueryAlias + ".");
      // Carries the journalized source over so that later components still see it after the raw
      // query has been wrapped.
      topQuery.setJournalizedSource(rawQuery.getJournalizedSource());
      
      return topQuery;
    }
    else
    {
      // No transform keys, the raw query is used as is
      return rawQuery;
    }
  }

  /**
   * We need to make the Source Alias unique.
   * If some of the Source Alias clashes with the reserved Alias for Unpivot Component 
   * then change it. 
   */
  private void resolveUniqueAlias(SqlQuery queryCandidate) throws AdapterException, MappingException {
      // Row and value locator names become column names produced by UNPIVOT, so no source column
      // alias in the wrap query may reuse them.
      Set<String> reservedAlias = new HashSet<String>();
      if(component.getRowLocator()!=null){
          reservedAlias.add(component.getRowLocator().getName());
      }
      
      if(component.getValueLocators()!=null){
          for(MapAttribute vAttr:component.getValueLocators()){
              reservedAlias.add((vAttr).getName());
          }
      }
      
      List<StringExpression> srcAlias = queryCandidate.getAliasList();
      int suffix ;
      
      // Seeded with every current alias so that a replacement never duplicates one that is already
      // present.
      Set<String> aliasExisted = new HashSet<String>();
      
      for (StringExpression strExpr:queryCandidate.getAliasList()){
          aliasExisted.add(strExpr.getText());
      }       
      
      for(int idx=0; idx<srcAlias.size(); idx++){
          String alias = srcAlias.get(idx).getText();
          if(reservedAlias.contains(alias)){
              // change this 
              suffix = 2;
              // Probes COL_1, then COL_2, COL_3 and so on, taking the first free name. For
              // example, if COL_1 and COL_2 already exist, the result is COL_3.
              alias = "COL_1";
              while(aliasExisted.contains(alias)){
                  alias = "COL_" + suffix++;
              }
              // persist this alias
              aliasExisted.add(alias);
              // update the SqlQuery Model
              srcAlias.set(idx, new StringExpression(alias, srcAlias.get(idx).getMappingObject()));
          }
      }
  }

  /**
   * Creates an integer query with the given index as its single select statement
   * @param   rawQuery Topmost query
   * @param   idx the integer to select
   * @return  A query representing the integer table SELECT &lt;ix&gt; FROM DUAL
   */
  @Override
  protected SqlQuery queryInteger(SqlQuery rawQuery, int idx) throws GenerationException, MappingException, AdapterException 
  {
    SqlQuery iQuery = new SqlQuery(physicalNode.getTemplateUtils(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>()); 
    // The integer literal is the only select item and has no mapping object attached.
    iQuery.addSelect(new StringExpression(""+idx, null));
    // DUAL is Oracle's one-row table, so the query returns exactly one row holding idx.
    FromClause fc = new FromClause(new TableReference(new Table("DUAL")), "");
    iQuery.addFrom(fc);
    
    return iQuery;
  }
}
