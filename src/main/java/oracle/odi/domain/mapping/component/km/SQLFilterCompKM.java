package oracle.odi.domain.mapping.component.km;

import groovy.lang.Binding;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.ObjectAdapterBase;
import oracle.odi.domain.adapter.project.IKnowledgeModule;
import oracle.odi.domain.adapter.topology.IIndexType;
import oracle.odi.domain.adapter.topology.ITechnology;
import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.component.FilterComponent;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.generator.GeneratorContext;
import oracle.odi.domain.mapping.generator.GroovyComponentGeneratorDelegateBase;
import oracle.odi.domain.mapping.generator.IGeneratorTask;
import oracle.odi.domain.mapping.generator.IGeneratorTaskContainer;
import oracle.odi.domain.mapping.generator.KMGeneratorDelegateRegistry;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.domain.project.ComponentKM;
import oracle.odi.domain.topology.OdiTechnology;
import oracle.odi.mapping.generation.AbstractSyntaxTree;
import oracle.odi.mapping.generation.ArrayExpression;
import oracle.odi.mapping.generation.CustomAST;
import oracle.odi.mapping.generation.GenerationException;
import oracle.odi.mapping.generation.MapAttributeWithPath;
import oracle.odi.mapping.generation.SqlQuery;
import oracle.odi.mapping.generation.TemporaryIndex;

/**
 * KnowledgeModule class implementation for Filter components.
 * 
 */
@KMGeneratorDelegateRegistry.GeneratorDelegateClass(componentType = "FILTER", descriptionKey = "GeneratorDelegateClass.SQLFilterCompKM")
public class SQLFilterCompKM extends GroovyComponentGeneratorDelegateBase {
    
    // Binding variables initialized when setBinding is called
    private Binding mBinding;
    /**
     * Filled by setBinding only when the binding holds a "component" variable; otherwise it keeps
     * its earlier value, which may be null.
     */
    private IMapComponent component;
    private MapPhysicalNode physicalNode;
    private GeneratorContext generatorContext;
    
    /**
     * Forwards the binding to the base class first and then copies the known variables. A variable
     * missing from the binding leaves the matching field unchanged, so a value from an earlier
     * binding can carry over.
     */
    @Override
    public void setBinding(Binding binding) {
        super.setBinding(binding);
        mBinding = binding;
        Map variables = binding.getVariables();
        if (variables.containsKey("component")){
            component = (IMapComponent)mBinding.getVariable("component");
        }
        if (variables.containsKey("physicalNode")){
            physicalNode = (MapPhysicalNode)mBinding.getVariable("physicalNode");
        }
        if (variables.containsKey("generatorContext")){
            generatorContext = (GeneratorContext)mBinding.getVariable("generatorContext");
        }
    }
    
    /**
     * Insert a Jython task into the generation flow.
     * @throws GenerationException 
     */
    private void insertJythonTask() throws GenerationException {
        // This code demonstrates inserting a Jython task
        String jythonText = "file = open(\"$[FILE_NAME]\", \"r\")\nfor line in file.readlines(): \n" +
        		"\tprint line \n" +
                "file.close()";            
        // Create a CustomAST with our Jython code inside
        ComponentKM compKM = generatorContext.getComponentKM();
        // The task is named after the component KM, so generatorContext must be bound before this
        // runs.
        CustomAST jythonAST = new CustomAST(compKM.getName(), jythonText);
        // Adding a template variable to our AST
        jythonAST.addTemplateVarItem("FILE_NAME", "/tmp/my_file.txt");
        // Get the Jython technology
        ITechnology jythonTechno = (ITechnology)physicalNode.getAdapter().findModelObject(
        		ITechnology.class.getName(), null, "Jython");
        // findModelObject is searched by the name "Jython"; if no technology has that name, the
        // AST receives whatever the lookup returns.
        jythonAST.setTargetTechnology(jythonTechno);
        // Convert the CustomAST into a GeneratorTask
        IGeneratorTaskContainer taskContainer = getTaskContainer();
        // The task is built against the execution unit of this physical node, so it runs in the
        // same unit as the filter.
        IGeneratorTask jythonTask = taskContainer.convertASTToTask(jythonAST, null, "Jython Task", physicalNode.getExecutionUnit());
        // Task now contains our custom code
        
        // add to the task container
        taskContainer.addTask(jythonTask);
    }
    

    
    /**
     * Generates the AST corresponding to the Filter SELECT command.
     *            
     * @param inputQuery the SQL AST to add the Filter operation to
     * @return the SQL AST including the filter operation
     * @throws GenerationException for generation errors
     * @throws MappingException for expression parsing errors
     * @throws AdapterException for adapter errors
     */            
    @AbstractSyntaxTree.ASTProducerMethod(processingType=IKnowledgeModule.ProcessingType.SOURCE, producedASTType=SqlQuery.class, styleKey="ProcessingStyleKey.SQLFilter.SELECT")
    public AbstractSyntaxTree SELECT( SqlQuery inputQuery) throws GenerationException, MappingException, AdapterException{
             
        // Chain the inputAST
        SqlQuery result = inputQuery;
        // Get the provided filter
        FilterComponent filter = (FilterComponent)component;
        
       // Used only to read the outer join notation location below. An adapter is unwrapped to its
       // native technology, and anything else is cast directly.
       ITechnology nodeTech =  physicalNode.getTargetLoadingTechnology();
       
       /**
        * Get Technology model specifications. Look for join syntax notation location.
        */
       OdiTechnology techno;
       
       if(nodeTech instanceof  ObjectAdapterBase) {
           
           techno = (OdiTechnology) ((ObjectAdapterBase)nodeTech).getNativeModelObject();
       }
       
       else
           techno = (OdiTechnology) nodeTech;
       
        
        // A condition with null text adds no WHERE or HAVING clause, but temporary indexes are
        // still registered below.
        if (null != filter.getFilterCondition().getText()) {
        
            /**
             * First generate a filter expression based on the filter condition
             * and the input query
             */                    
            ArrayExpression filterCond = new ArrayExpression(physicalNode,filter.getFilterCondition(),inputQuery);
                   
            // Add a filter to the provided SELECT AST
            if (filterCond != null &&  filter.isActive()) {
                
                /**
                 * Add to expression list the list of non ordered joins 
                 * if target technology has outer join notation location 
                 * equal to AFTER_COLUMN_FILTER or BEFORE_COLUMN_FILTER
                 */
                
                if ((inputQuery.getNonOrderedComponents() != null)&& (inputQuery.getNonOrderedComponents().size() > 0) ) {
                       
                    List<IMapComponent> nonOrderedComponents = inputQuery.getNonOrderedComponents();
                    // Non-ordered join components are passed to the filter expression only when
                    // the technology places outer join notation next to the column filter, either
                    // before or after it.
                    if(techno.getJoinOuterNotationLocation().equals(OdiTechnology.OuterJoinNotationLocation.AFTER_COLUMN_FILTER) ||
                       techno.getJoinOuterNotationLocation().equals(OdiTechnology.OuterJoinNotationLocation.BEFORE_COLUMN_FILTER)){
                        filterCond.setNonOrderedComponents(nonOrderedComponents);
                    }
                    
                }
                
               // An aggregate condition cannot go in WHERE. It is added as HAVING on the same
               // query object and flagged, while a plain filter takes the query returned by
               // addFilter.
               if (filter.getFilterCondition().containsAggregationFunction(physicalNode.getExecutionTechnology())) {

                    result.addHaving(filterCond);
                    result.setFilterWithAggregation(true);
                } else {
                    result = inputQuery.addFilter(filterCond,
             generatorContext.getAliasSet());
                }
            }
                
   }
            
        /**
         * Get temporary index from physical node and register
         * temporary indexes for the attributes used in the filter condition
         */
        if (physicalNode.getTemporaryIndexPropetyValue("INDEX_TYPE_1") != null)
        {
            // A clone with an empty alias list is used to resolve index column names, so those
            // expressions do not add aliases to the query that is returned.
            SqlQuery sqlquery = inputQuery.clone();
            sqlquery.setAliasList(new ArrayList<>()); 

            String indexTypeCode = physicalNode.getTemporaryIndexPropetyValue("INDEX_TYPE_1");
            /**
             * Retrieve Index type
             */
            IIndexType iIndexType = 
                physicalNode.getExecutionTechnology().getTechnologyIndexType(indexTypeCode);
            
            // Each inner list holds the attributes of one referenced expression, and its first
            // element decides which upstream node owns it.
            List<List<MapAttributeWithPath>> refAttrList = filter.getBlockExpressionReferencedAttributesWithPath(filter.getFilterCondition());
            List<MapPhysicalNode> upstreamNodes = new ArrayList<MapPhysicalNode>();
            // The return value of this call is discarded.
            physicalNode.getInScopeUpstreamPAPAndDatastoreNodes();
            // Candidates are limited to upstream physical nodes in the same execution unit that
            // are either PAP nodes or data storage nodes.
            List<MapPhysicalNode> pm =  physicalNode.getAllUpstreamNodes();
            for (MapPhysicalNode node : pm) {
                if ((physicalNode.getExecutionUnit() == node.getExecutionUnit()) && (node.isPAPNode() || node.isDataStorageNode())) {
                    upstreamNodes.add(node);
                }
            }
            for ( List<MapAttributeWithPath> list : refAttrList )
            {
                // Iterate over filter attributes and find upstream node that holds the attribute.  
                MapPhysicalNode foundNode = null;
                // Assumes every inner list has at least one element; an empty list would throw.
                MapAttributeWithPath attr = list.get(0);
                for (MapPhysicalNode pNode : upstreamNodes) {
                
                    // A data storage node matches when its logical component is the one that owns
                    // the attribute.
                    if(pNode.isDataStorageNode() && pNode.getLogicalComponent().getGUID().equals(attr.getAttribute().getOwningComponent().getGUID()))
                    {
                        foundNode = pNode;
                        break;
                    }
                    // If the attribute belongs to an input signature, match the node against the attributes referenced by the source attribute
                    else if (pNode.isDataStorageNode() && attr.getAttribute().getOwningComponent().isOfType("INPUTSIGNATURE")) {
                        // Find the attribute that corresponds to the signature attribute
                        MapAttribute srcAttr =
                            physicalNode.getSignatureOwnerHolder().findRMCAttributeForSignatureAttribute(attr.getAttribute());
                        // An input signature attribute is traced through the reusable mapping
                        // attribute's expression, and the node matches if any attribute in that
                        // expression is owned by the node's component.
                        if (srcAttr != null && srcAttr.getExpression() != null) {
                            List<List<MapAttributeWithPath>> refSrcAttrList = filter.getBlockExpressionReferencedAttributesWithPath(srcAttr.getExpression());
                            for (List<MapAttributeWithPath> srclist : refSrcAttrList) {
                                if (pNode.getLogicalComponent().getGUID().equals(srclist.get(0).getAttribute().getOwningComponent().getGUID())) {
                                    foundNode = pNode;
                                    break;
                                }
                            }
                            // Ends the search over nodes as soon as the inner loop finds a match,
                            // because the inner break only leaves the source attribute loop.
                            if (foundNode != null) {
                                break;
                            }
                        }
                    } else if ( pNode.isAPNode() && pNode.findPhysicalColumn(attr.getAttribute(), attr.getPathSpecifier()) != null) {
                    
                        foundNode = pNode;
                        break;
                    }
                }
                
                // Attributes with no owning upstream node get no index.
                if (foundNode != null) {       
                    /**
                     * Generate runtime names of columns corresponding to attributes that appear in filter condition
                     */
                    ArrayList<ArrayExpression> indexColumnExprList = new ArrayList<ArrayExpression>();
                    
                    for(MapAttributeWithPath attribute : list) {
                        ArrayExpression expression = 
                            new ArrayExpression(physicalNode, attribute.getAttribute(),
                                    attribute.getPathSpecifier(), sqlquery);
                        indexColumnExprList.add(expression);
                    }
                    
                    ArrayList<String> targetGuidList = new ArrayList<String>();
                    
                    // An index on an AP node records that node's GUID as its target. Otherwise it
                    // records every target node of the execution unit that lies downstream of this
                    // filter.
                    if (foundNode.isAPNode())
                    {
                        targetGuidList.add(foundNode.getGUID());
                    }
                    else
                    {
                        List<MapPhysicalNode> downstreamNodes = physicalNode.getAllDownstreamNodes();
                        List<MapPhysicalNode> tgtNodes = physicalNode.getExecutionUnit().getTargetNodes();
                        
                        for (MapPhysicalNode tgt : tgtNodes )
                        {
                            if (downstreamNodes.contains(tgt))
                            {
                                targetGuidList.add(tgt.getGUID());
                            }
                        }
                    }
                    // indexCount is a running counter shared through the context. It must already
                    // be present, because unboxing a missing value throws NullPointerException.
                    // Each created index takes the current value, and the counter is then
                    // incremented and stored, so indexes are numbered 0, 1, 2 across components.
                    int indexCount = (Integer)generatorContext.getObject("indexCount");
                    TemporaryIndex temporaryIndex =
                        new TemporaryIndex(indexCount, iIndexType, indexTypeCode,
                        indexColumnExprList,targetGuidList, foundNode, filter);
                    // Indexes on AP nodes go to the target list and all others go to the source
                    // list. Both lists must already be stored in the context.
                    if (foundNode.isAPNode())
                    {
                        List<TemporaryIndex> indexOnTargetList = (List<TemporaryIndex>)generatorContext.getObject("indexOnTargetList");
                        indexOnTargetList.add(temporaryIndex);
                    }
                    else
                    {
                        List<TemporaryIndex> indexOnSourceList = (List<TemporaryIndex>)generatorContext.getObject("indexOnSourceList");
                        indexOnSourceList.add(temporaryIndex);
                    }
                    indexCount++;
                    generatorContext.putObject("indexCount", indexCount);
                }
            }
            

        }
        // Returns the original query, or the query from addFilter when a non-aggregate filter was
        // added.
        return result;
    }
}
