/*
 * Generates SQL for a sorter component. setBinding caches the component, physical node and
 * generator context, and SELECT adds the sorter condition to the incoming query. If any downstream
 * node's target KM is an 11g KM or an IKM, the sorted query becomes an inline view, under the
 * component alias, of a new outer query. That outer query keeps the input's journalized source.
 * Otherwise the sorted query is returned directly.
 */
package oracle.odi.domain.mapping.component.km;

import groovy.lang.Binding;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.project.IKnowledgeModule;
import oracle.odi.domain.mapping.component.SorterComponent;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.generator.GeneratorContext;
import oracle.odi.domain.mapping.generator.GroovyComponentGeneratorDelegateBase;
import oracle.odi.domain.mapping.generator.KMGeneratorDelegateRegistry;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.domain.project.ComponentKM;
import oracle.odi.mapping.generation.AbstractSyntaxTree;
import oracle.odi.mapping.generation.ArrayExpression;
import oracle.odi.mapping.generation.FromClause;
import oracle.odi.mapping.generation.GenerationException;
import oracle.odi.mapping.generation.ISelectItem;
import oracle.odi.mapping.generation.SqlQuery;

@KMGeneratorDelegateRegistry.GeneratorDelegateClass(
    componentType = "SORTER",
    descriptionKey= "GeneratorDelegateClass.SQLSorterCompKM")
public class SQLSorterCompKM extends GroovyComponentGeneratorDelegateBase 
{
    private Binding mBinding;
    private SorterComponent component;
    private MapPhysicalNode physicalNode;
    private GeneratorContext generatorContext;
    
    @Override
    public void setBinding(Binding binding)
    {
        super.setBinding(binding);
        
        mBinding = binding;
        Map variables = binding.getVariables();
        if (variables.containsKey("component"))
        {
            component = (SorterComponent)mBinding.getVariable("component");
        }
  
        if (variables.containsKey("physicalNode"))
        {
            physicalNode = (MapPhysicalNode)mBinding.getVariable("physicalNode");
        }
          
        if (variables.containsKey("generatorContext"))
        {
            generatorContext = (GeneratorContext)mBinding.getVariable("generatorContext");
        }
    }

    @AbstractSyntaxTree.ASTProducerMethod(
    processingType = IKnowledgeModule.ProcessingType.SOURCE,
    producedASTType = SqlQuery.class,
    styleKey =  "ProcessingStyleKey.SQLSorter.SELECT"
    )
    public AbstractSyntaxTree SELECT(SqlQuery inputQuery)
      throws
        GenerationException,
        MappingException,
        AdapterException{
        // if some downstream component uses an 11g KM, or an IKM (which reads the query through
        // odiRef's FROM, WHERE, GROUP BY and HAVING, with no ORDER BY), the sorted query is wrapped
        // into an outer select that reads it as an inline view under the component alias

        Boolean needToConvert = false;

            // The sorter condition is resolved against the physical node and the incoming query.
            ArrayExpression sorterCond = new ArrayExpression(physicalNode, component.getSorterCondition(), inputQuery);

            // The query that addSorter returns, holding the ordering, is the one used from here
            // on.
            SqlQuery subQuery = inputQuery.addSorter(sorterCond);

            // check if some downstream component uses an 11g KM or an IKM
            for (MapPhysicalNode node : physicalNode.getAllDownstreamNodes()) {
                // Nodes without a target KM are skipped; a single 11g KM or IKM is enough to stop
                // the scan.
                ComponentKM km = (ComponentKM)node.getTargetComponentKM();
                if ((km != null) && (km.is11gKM() || km.getKMType() == IKnowledgeModule.KMType.IKM)) {
                    needToConvert = true;
                    break;
                }
            }

            if (needToConvert) {
                SqlQuery result = new SqlQuery(physicalNode.getTemplateUtils());
                HashMap<ISelectItem, List<ISelectItem>> selectMap = new HashMap<>();
                // selectMap is filled from the sorted query and then used to build the outer
                // select list, whose items read the inline view's columns through the component
                // alias.
                subQuery.createSelectMap(selectMap);
                subQuery.createSelectListFromInlineView(result, component.getAlias(), selectMap, null);

                // Wraps the sorted query as the only FROM entry, so ordering lives inside the
                // inline view.
                result.getFromList().add(new FromClause( subQuery, component.getAlias()));
                // Carries the journalized source forward so downstream journal handling still
                // finds it on the wrapper.
                result.setJournalizedSource(inputQuery.getJournalizedSource());
                return result;
            }

            return subQuery;
     }
}
