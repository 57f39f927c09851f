package oracle.odi.domain.mapping.component.km;

import groovy.lang.Binding;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.project.IKnowledgeModule;
import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.IMapSignatureOwnerHolder;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.generator.GeneratorContext;
import oracle.odi.domain.mapping.generator.GroovyComponentGeneratorDelegateBase;
import oracle.odi.domain.mapping.generator.KMGeneratorDelegateRegistry;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.domain.project.ComponentKM;
import oracle.odi.mapping.generation.AbstractSyntaxTree;
import oracle.odi.mapping.generation.ArrayExpression;
import oracle.odi.mapping.generation.GenerationException;
import oracle.odi.mapping.generation.ISelectItem;
import oracle.odi.mapping.generation.SqlQuery;
import oracle.odi.mapping.generation.TemplateUtils;

/**
 * KnowledgeModule class implementation for Input Signature components.
 * 
 */
@KMGeneratorDelegateRegistry.GeneratorDelegateClass(componentType = "INPUTSIGNATURE", descriptionKey = "GeneratorDelegateClass.SQLInputSignatureCompKM")
public class SQLInputSignatureCompKM extends GroovyComponentGeneratorDelegateBase {

    /**
     * These fields are filled by setBinding only for variables the binding contains; absent
     * variables leave the previous value.
     */
    protected IMapComponent component;
    protected MapPhysicalNode physicalNode;
    protected List<AbstractSyntaxTree> upstreamASTList;
    protected GeneratorContext generatorContext;
    protected ComponentKM componentKM;

    /**
     * Read from the binding but not used by the methods here.
     */
    protected String subtype;
    protected List<ISelectItem> selectExprList;
    

    // Binding variables initialized when setBinding is called
    private Binding mBinding = null;

    
    /**
     * Called by the generator before each generation to set any 
     * required binding variables.
     */
    @Override
    public void setBinding(Binding binding) {
        
        // Set the global binding variable
        mBinding = binding;
        
        // Unlike the filter delegate, this method does not call super.setBinding.
        Map<String,Object> variables = binding.getVariables();
        if (variables.containsKey("component")){
            component = (IMapComponent)mBinding.getVariable("component");
        }
        if (variables.containsKey("physicalNode")){
            physicalNode = (MapPhysicalNode)mBinding.getVariable("physicalNode");
        }
        if (variables.containsKey("upstreamASTList")){
            //noinspection unchecked
            upstreamASTList = (List<AbstractSyntaxTree>)mBinding.getVariable("upstreamASTList");
        }
        if (variables.containsKey("generatorContext")){
            generatorContext = (GeneratorContext)mBinding.getVariable("generatorContext");
        }
        if (variables.containsKey("componentKM")){
            componentKM = (ComponentKM)mBinding.getVariable("componentKM");
        }
        if (variables.containsKey("subtype")){
            subtype = (String)mBinding.getVariable("subtype");
        } 
    }
        
    
    /**
     * Builds the SELECT expressions for the signature attributes of the physical node,
     * using the expression of the matching reusable mapping attribute or, if that is empty,
     * the signature attribute's own expression.
     * @param inputAST the upstream AST the expressions are built against
     * @return the list of select items
     */
    private List<ISelectItem> getSelectExprList (AbstractSyntaxTree inputAST) throws MappingException, GenerationException, AdapterException{
        List<ISelectItem> result = new ArrayList<ISelectItem>();

        List<MapAttribute> attrs = physicalNode.getRefAttributes();
        IMapSignatureOwnerHolder rmc = physicalNode.getSignatureOwnerHolder();
        for (MapAttribute attr : attrs) {
            MapExpression defaultValueExpr = attr.getExpression();
            // Assumes every signature attribute has a matching component attribute; a null result
            // would throw on the next line.
            MapAttribute RMCInputAttr = rmc.findComponentAttributeForSignatureAttribute(attr);
            MapExpression expr = RMCInputAttr.getExpression();
            // Fall back to the signature attribute's expression when the mapped one is empty
            if (expr == null || expr.getText() == null || expr.getText().length() == 0) {
                expr = defaultValueExpr;
            }

            // Attributes with no usable expression are left out of the select list, so the list
            // can be shorter than getRefAttributes.
            if (expr != null) {
                ArrayExpression arrayExpr= null;
                
                if (inputAST instanceof SqlQuery) {
                    
                    arrayExpr = new ArrayExpression(physicalNode, expr, 
                        defaultValueExpr == null ? null: defaultValueExpr.getText(),
                           (SqlQuery) inputAST);
                }
                else {
                    // When the input is not an SQL query, an empty query built for this node's
                    // technology serves as the resolution context.
                    TemplateUtils templateUtils = new TemplateUtils(physicalNode.getAdapter(), 
                        this.componentKM.getTargetLanguage(), physicalNode.getExecutionTechnology());
                    SqlQuery query = new SqlQuery(templateUtils);
                    arrayExpr = new ArrayExpression(physicalNode, expr, 
                    query);
                }
                
                // Links each select item back to its signature attribute.
                arrayExpr.setRefObject(attr);
                if (defaultValueExpr != null) {
                    arrayExpr.setDefaultValueTemplate(defaultValueExpr.getText());
                }
                result.add(arrayExpr);
                
            }
        }
        return result;

    }
    
    /**
     * Generates the AST corresponding to the Input Signature SELECT command.
     *            
     * @param inputQuery the SQL AST to add the SELECT operation to
     * @return the SQL AST including the SELECT operation
     * @throws MappingException
     * @throws GenerationException
     * @throws AdapterException
     */
    @AbstractSyntaxTree.ASTProducerMethod(processingType=IKnowledgeModule.ProcessingType.SOURCE, producedASTType=SqlQuery.class, 
            styleKey="ProcessingStyleKey.SQLInputSignature.SELECT")
    public AbstractSyntaxTree SELECT(SqlQuery inputQuery)  throws MappingException, GenerationException, AdapterException{
        
        /**
         * If there is no input AST, then start from a constant query
         * named after the physical node
         */
        AbstractSyntaxTree result = null;
        // With no upstream query, a constant query named after the physical node serves as the
        // base; componentKM must be bound for this.
        if (inputQuery == null) {
            
            TemplateUtils templateUtils = new TemplateUtils(physicalNode.getAdapter(), this.componentKM.getTargetLanguage(),
                    physicalNode.getExecutionTechnology());
            inputQuery = SqlQuery.createConstantQuery(templateUtils, physicalNode.getName());
        }
    
        result = inputQuery;
        
        // The select list is replaced entirely, not merged with the input query's existing items.
        List<ISelectItem> selectList = getSelectExprList(inputQuery);
        ((SqlQuery)result).setSelectList(selectList);
        return result;
    }
}
