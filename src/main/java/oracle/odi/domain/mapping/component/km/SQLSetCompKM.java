/*
 * Generates the SQL for a set component by combining one input query per connected input connector
 * into a single SetQuery. setBinding must run first, because SELECT reads the fields it fills.
 * SELECT clones each input and gives the clone a select list built from each attribute's mapping
 * expression for that input's connector. All clones share one alias list of unique attribute
 * aliases, extended with journal columns when any input is journalized. getSetOperations supplies
 * the operator placed before each input.
 */
package oracle.odi.domain.mapping.component.km;

import groovy.lang.Binding;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.project.IKnowledgeModule;
import oracle.odi.domain.adapter.relational.IColumn;
import oracle.odi.domain.adapter.topology.ITechnology;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.component.SetComponent;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.generator.GeneratorContext;
import oracle.odi.domain.mapping.generator.GroovyComponentGeneratorDelegateBase;
import oracle.odi.domain.mapping.generator.KMGeneratorDelegateRegistry;
import oracle.odi.domain.mapping.physical.MapPhysicalExpression;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.domain.mapping.properties.PropertyException;
import oracle.odi.domain.odireference.OdiDataSetRef;
import oracle.odi.domain.project.ComponentKM;
import oracle.odi.mapping.generation.AbstractSyntaxTree;
import oracle.odi.mapping.generation.ArrayExpression;
import oracle.odi.mapping.generation.GenerationException;
import oracle.odi.mapping.generation.ISelectItem;
import oracle.odi.mapping.generation.MappingGenerationUtils;
import oracle.odi.mapping.generation.SetQuery;
import oracle.odi.mapping.generation.SqlQuery;
import oracle.odi.mapping.generation.StringExpression;

@KMGeneratorDelegateRegistry.GeneratorDelegateClass(
  componentType = "SET",
  descriptionKey= "GeneratorDelegateClass.SQLSetCompKM")
public class SQLSetCompKM extends GroovyComponentGeneratorDelegateBase {
    protected SetComponent component;
    protected MapConnectorPoint connector;
    protected MapPhysicalNode physicalNode;
    protected List<AbstractSyntaxTree> upstreamASTList;
    protected GeneratorContext generatorContext;
    protected ComponentKM componentKM;
    protected String subtype;
    protected List<MapAttribute> attributes;
    protected ITechnology technology;
    /**
     * The binding last passed to setBinding; each variable is read from it only when present.
     */
    private Binding mBinding = null;

    @Override
    public void setBinding(Binding binding) {
        super.setBinding(binding);
        this.mBinding = binding;

        Map<String, Object> variables = binding.getVariables();
        if (variables.containsKey("component")) {
            component = (SetComponent)mBinding.getVariable("component");  
        }
  
        if (variables.containsKey("connector")) {
            connector = (MapConnectorPoint)mBinding.getVariable("connector"); 
        }
        
        if (variables.containsKey("physicalNode")) {
            physicalNode = (MapPhysicalNode)mBinding.getVariable("physicalNode");
        }
        
        if (variables.containsKey("upstreamASTList")) {
            upstreamASTList = (List<AbstractSyntaxTree>)mBinding.getVariable("upstreamASTList");
        }
        
        if (variables.containsKey("generatorContext")) {
            generatorContext = (GeneratorContext)mBinding.getVariable("generatorContext");
        }
        
        if (variables.containsKey("componentKM")) {
            componentKM = (ComponentKM)mBinding.getVariable("componentKM");
        }
        
        if (variables.containsKey("subtype")) {
            subtype = (String)mBinding.getVariable("subtype");
        }
        // Runs whether or not component and physicalNode were in the binding, so their absence
        // surfaces here. Any exception, checked or not, is rethrown as a RuntimeException, which
        // lets the overriding setBinding keep its signature.
        try {
            attributes = component.getAttributes();
            technology = physicalNode.getExecutionUnit().getExecutionTechnology();
        }
        catch(Exception ex) {
            throw new RuntimeException(ex);
        }
    }
    
    
    /**
     * Gives one entry per input connector point, counting unconnected ones, in connector order.
     * Index 0 gets "<blank>" because no operator precedes the first input, and each later entry is
     * that connector's set operation type. For example, three inputs give ["<blank>", op of input
     * 1, op of input 2].
     */
    protected List<String> getSetOperations()
      throws
        PropertyException {
      List<MapConnectorPoint> inputConnectorPoints = component.getInputConnectorPoints();
      List<String>            setOperations        = new ArrayList<String>();
      for(int i = 0; i < inputConnectorPoints.size(); i++)
        if(i == 0)
          setOperations.add("<blank>");
        else
          setOperations.add(component.getSetOperationType(
          inputConnectorPoints.get(i)));

      return setOperations;
    }

    /**
     * Walks the component attributes in order and resolves the expression each maps from
     * connectorPoint to its physical expression, wrapped as an ArrayExpression over inputQuery
     * with the attribute as reference object. Attributes with no expression for this connector are
     * skipped, so the list can be shorter than the alias list. A mapped expression with no
     * physical counterpart stops generation with a GenerationException.
     */
    protected List<ISelectItem> getSelectList(SqlQuery inputQuery,
                                              MapConnectorPoint connectorPoint
    )
      throws
        MappingException,
        AdapterException,
        GenerationException {
      List<ISelectItem> res = new ArrayList<ISelectItem>();

      List<MapAttribute> componentAttributes = component.getAttributes();
      for(MapAttribute attr:componentAttributes) {
        MapExpression mappingExpr = attr.getExpressionMap().get(connectorPoint);

        if(mappingExpr != null) {
          MapPhysicalExpression physExpr = physicalNode.findPhysicalExpression(mappingExpr);
          if(physExpr == null)
            throw new GenerationException(
            "Cannot find physical expression for mapping expression: " +
            mappingExpr.toString());

            ArrayExpression expression = new ArrayExpression(physicalNode, physExpr, inputQuery);
            expression.setRefObject(attr);
            res.add(expression);
         }
      }

      return res;
    }

    
    @AbstractSyntaxTree.ASTProducerMethod(
    processingType = IKnowledgeModule.ProcessingType.SOURCE,
    producedASTType = SqlQuery.class,
    styleKey =  "ProcessingStyleKey.SQLSet.SELECT"
    )
    AbstractSyntaxTree SELECT(List<SqlQuery> inputQueries)
      throws 
        GenerationException,
        AdapterException,
        MappingException{
        final List<StringExpression> attrNamesStringExpression = new ArrayList<>();
        Set<String> uniqueAliasSet = new HashSet<String>();
        // Each attribute name becomes an alias that getUniqueAlias keeps distinct from those
        // already in uniqueAliasSet, within the execution technology's maximum alias length.
        final int maxLength = generatorContext.getMaxColumnAliasLength(physicalNode.getExecutionTechnology());
        for (MapAttribute attr : attributes) {
            String alias = MappingGenerationUtils.getUniqueAlias(attr.getName(), maxLength, uniqueAliasSet);
            attrNamesStringExpression.add(new StringExpression(alias, attr));
        }
        List<SqlQuery>  setInputQueries = new ArrayList<SqlQuery>();
        
        int index = 0;
        // Holds the first non-null journalized source among the inputs; later inputs never
        // overwrite it.
        MapPhysicalNode oneOfJournalizedSources = null;
        for(SqlQuery sqlQuery : inputQueries) {
            if (oneOfJournalizedSources == null) {
                oneOfJournalizedSources = sqlQuery.getJournalizedSource();
            }
        }
        // journalized sources add the journal columns to the set's alias list
        if (oneOfJournalizedSources != null) {
            for (String jrnColumnName : OdiDataSetRef.getJRNColumns()) {
                attrNamesStringExpression.add(new StringExpression(jrnColumnName, null));
            }
        }

        // Inputs are paired with connector points in order, skipping unconnected points. With
        // point 0 connected, 1 not and 2 connected, the first query takes point 0 and index
        // becomes 1. The second query then skips point 1, so index becomes 2 and it takes point 2.
        for(SqlQuery sqlQuery : inputQueries) {
              MapConnectorPoint connectorPoint = component.getInputConnectorPoint(index);
              while (!connectorPoint.isConnected())
                connectorPoint = component.getInputConnectorPoint(++index);
              
              // Records on the input query which connector it reached the set through.
              sqlQuery.addPathPoint(connectorPoint);
              List<ISelectItem> selectList = getSelectList(sqlQuery, connectorPoint);
              if (oneOfJournalizedSources != null) {
                  MapPhysicalNode jrnSourceNode = sqlQuery.getJournalizedSource();
                  if (jrnSourceNode != null) {
                      OdiDataSetRef.JRNInfo jrnInfo = generatorContext.getJRNInfo(jrnSourceNode,
                              jrnSourceNode.getExecutionTechnology());
                      // A journal virtual column is reused from the input's own select list when
                      // an item's text ends with "." plus its name. Otherwise it is referenced
                      // through the input's set alias, which casts the input to SetQuery.
                      for (IColumn virtCol : jrnInfo.getJRNVirtualColumns()) {
                          Boolean jrnExistInSelectList = false;
                          for (ISelectItem select : sqlQuery.getSelectList()) {
                              String text = select.toString();
                              if (text != null && text.endsWith("." + virtCol.getName())) {
                                  selectList.add(select);
                                  jrnExistInSelectList = true;
                              }
                          }
                          if (!jrnExistInSelectList) {
                              selectList.add(new StringExpression(((SetQuery) sqlQuery).getSetAlias() + "."
                                      + virtCol.getName()));
                          }
                      }
                  } else {
                      // non-journalized inputs fill the journal columns with nulls
                      for (int i = 0; i < OdiDataSetRef.getJRNColumns().length; i++) {
                          // Pads a non-journalized input with one null keyword per journal column,
                          // so its column count matches the journalized inputs and the shared
                          // alias list.
                          selectList.add(new StringExpression(physicalNode.getExecutionTechnology().getDdlNullKeyword(),
                                  null));
                      }
                  }
              }
              // The new select and alias lists are set on a clone, not on the incoming query
              // object.
              SqlQuery inputSetQuery = sqlQuery.clone();
              inputSetQuery.setSelectList(selectList);
              // Every branch of the set gets the same alias list, so columns line up by position
              // across inputs.
              inputSetQuery.setAliasList(attrNamesStringExpression);
              setInputQueries.add(inputSetQuery);
              index++;
            }
        
        // The operators come from getSetOperations, and the set's alias is newly generated unique
        // for this node.
        SetQuery setResult =
            new SetQuery(physicalNode.getTemplateUtils(), getSetOperations(), generatorContext.generateUniqueAlias(physicalNode), attrNamesStringExpression, setInputQueries,
                                       component.getAttributes(), generatorContext.getAliasSet());
        setResult.setJournalizedSource(oneOfJournalizedSources);
        // Appends each journal column, qualified by the set alias, to the set's own select list so
        // queries reading the set can select them.
        if (oneOfJournalizedSources != null) {
            List<ISelectItem> setSelectList = setResult.getSelectList();
            for (String jrnColumnName : OdiDataSetRef.getJRNColumns()) {
                setSelectList.add(new StringExpression(setResult.getSetAlias() + "." + jrnColumnName));
            }
        }
        // The location is taken from the first input; an empty inputQueries list throws
        // IndexOutOfBoundsException here.
        setResult.setSourceLocation(
          inputQueries.get(0).getSourceLocation());
          
        return setResult;
    } 
}
