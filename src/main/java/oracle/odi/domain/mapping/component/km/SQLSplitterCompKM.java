package oracle.odi.domain.mapping.component.km;

import groovy.lang.Binding;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import oracle.odi.domain.adapter.ObjectAdapterBase;
import oracle.odi.domain.adapter.project.IKnowledgeModule;
import oracle.odi.domain.adapter.topology.ITechnology;
import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.MappingUtils;
import oracle.odi.domain.mapping.component.SplitterComponent;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.generator.GeneratorContext;
import oracle.odi.domain.mapping.generator.GroovyComponentGeneratorDelegateBase;
import oracle.odi.domain.mapping.generator.KMGeneratorDelegateRegistry;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.domain.topology.OdiTechnology;
import oracle.odi.mapping.generation.AbstractSyntaxTree;
import oracle.odi.mapping.generation.ArrayExpression;
import oracle.odi.mapping.generation.SqlQuery;

/**
 * Generator delegate for the SPLITTER component: adds the splitter condition of the
 * current output connector as a filter to the incoming query.
 */
@KMGeneratorDelegateRegistry.GeneratorDelegateClass(
  componentType = "SPLITTER",
  descriptionKey= "GeneratorDelegateClass.SQLSplitterCompKM")
public class SQLSplitterCompKM extends GroovyComponentGeneratorDelegateBase {
    
    private static Logger JAVA_LOGGER = MappingUtils.JAVA_LOGGER;
    
    /**
     * The component being processed, taken from the binding.
     * 
     * @see IMapComponent
     */
    protected IMapComponent component;
    
    
    /**
     * The connector being processed, taken from the binding.
     * 
     * @see MapConnectorPoint
     */
    protected Object connector;
    
    
    /**
     * The physical node of the component, taken from the binding.
     * 
     * @see MapPhysicalNode
     */
    protected MapPhysicalNode physicalNode;
    
    // Attribute will be filled if we have access to it
    protected GeneratorContext generatorContext = null;
    
    
    /**
     * The binding the attributes of this class are taken from.
     */
    private Binding mBinding = null;
    
    
    /**
     * Reads the component, connector, physical node and generator context from the binding.
     * 
     * @param binding - the binding to read from
     */
    @Override
    public void setBinding(Binding binding)
    {
      
        // Only variables present in the binding are assigned; missing ones leave the field
        // unchanged, and generatorContext stays null until one is supplied.
        mBinding = binding;
        
        Map variables = binding.getVariables();
        
        if (variables.containsKey("component"))
        {
            component = (IMapComponent)mBinding.getVariable("component");
        }
  
        if (variables.containsKey("connector"))
        {
            connector = mBinding.getVariable("connector"); 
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
    
    // returns generic component as cast to splitter component
    private SplitterComponent getSplitter() {
      return (SplitterComponent)component;
    }
    
    // return sql condition for given connector
    private MapExpression getSQLCondition(MapConnectorPoint pConnectorPoint)
    throws MappingException
    { 
      // A remainder connector point uses the splitter's remainder expression, not a condition of
      // its own.
      if (!getSplitter().isRemainder(pConnectorPoint))
        return getSplitter().getSplitterCondition(pConnectorPoint);
      else 
        return getSplitter().getRemainderExpression();
    }
    
    /** 
     * Adds the condition of the current connector as a filter to the input query.
     * Errors are logged and rethrown as unchecked exceptions.
     * 
     * @return - an AbstractSyntaxTree containing the filtered query.
     */
    @AbstractSyntaxTree.ASTProducerMethod(
    processingType = IKnowledgeModule.ProcessingType.SOURCE,
    producedASTType = SqlQuery.class,
    styleKey =  "ProcessingStyleKey.SQLSplitter.SELECT"
    )
    public AbstractSyntaxTree SELECT(SqlQuery pInputQuery)
    {
      SqlQuery resQuery = pInputQuery;
      try { 
        // determine technology for PPU
        ITechnology nodeTech = physicalNode.getTargetLoadingTechnology();
        OdiTechnology techno ;
        
        if(nodeTech instanceof ObjectAdapterBase)  {
          techno = (OdiTechnology)((ObjectAdapterBase)nodeTech).getNativeModelObject();
        } else {
          techno = (OdiTechnology)nodeTech;
        }
        
        // get condition
        MapExpression splitterCondition  = getSQLCondition((MapConnectorPoint)connector);
        // if no condition just return
        if (null != splitterCondition.getText()) {
          // extract expression
          ArrayExpression arrExpFilter = new ArrayExpression(physicalNode, splitterCondition, pInputQuery);

            // Non-ordered components are handed to the filter only when the technology puts outer
            // join notation next to column filters, before or after.
            if (pInputQuery.getNonOrderedComponents() != null && pInputQuery.getNonOrderedComponents().size() > 0) {
                List<IMapComponent> nonOrderedComponents = pInputQuery.getNonOrderedComponents();
                if (techno.getJoinOuterNotationLocation().equals(OdiTechnology.OuterJoinNotationLocation.AFTER_COLUMN_FILTER) || techno.getJoinOuterNotationLocation().equals(OdiTechnology.OuterJoinNotationLocation.BEFORE_COLUMN_FILTER))
                    arrExpFilter.setNonOrderedComponents(nonOrderedComponents);

            }

          // create new query
          resQuery = pInputQuery.addFilter(arrExpFilter, generatorContext.getAliasSet());
        }
      } catch (Exception e) {
        // Any failure, including a missing technology or condition, is logged as a warning with
        // its stack trace and rethrown, so generation does not go on without the filter.
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        PrintStream p = new PrintStream(b);
        e.printStackTrace(p);
        JAVA_LOGGER.warning(b.toString());
        throw new RuntimeException(e);
      }

      return resQuery;
    }

}
