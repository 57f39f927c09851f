/*
 * Declares what a component generator delegate provides: generateComponent turns upstream ASTs
 * into one output AST, and insertLines passes a produced AST and a task container on. In the
 * delegate base, generateComponent must run first, because it sets the component generator that
 * getCustomTemplate and insertLines forward to.
 */
package oracle.odi.domain.mapping.generator;

import java.util.List;
import java.util.Map;

import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.project.IKnowledgeModule;
import oracle.odi.domain.adapter.project.IKnowledgeModule.ProcessingType;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.mapping.generation.AbstractSyntaxTree;
import oracle.odi.mapping.generation.GenerationException;

/**
 * This interface must be implemented by the groovy delegate component that can dispatch processing to KM methods.
 */
public interface IComponentGenerator
{
  public void initForGeneration();

  /**
   * In the delegate base, the KM's subtype for procType names the method found by reflection and
   * invoked; a null subtype throws GenerationException.
   */
  public AbstractSyntaxTree generateComponent(ProcessingType procType, IGeneratorContext ctx,
    Map<String, Object> variableBindings, List<AbstractSyntaxTree> upstreamASTs,
    IGeneratorTaskContainer taskContainer, String expectedASTClassName) throws GenerationException;

  public void insertLines(MapPhysicalNode node, ProcessingType direction, IGeneratorTaskContainer taskContainer,
    Map<String, Object> compKMVarBindings, AbstractSyntaxTree ast, boolean skipExUnitMainLines) throws GenerationException,
    MappingException, AdapterException;
  
  public String getExpectedUpstreamASTClassName() throws GenerationException;

  public String getProducedASTClassName() throws GenerationException;

  public String getCustomTemplate(ProcessingType direction, MapPhysicalNode node) throws GenerationException;
  
  /**
   * The delegate base returns null here; its dispatch takes the method name from the KM subtype
   * instead.
   */
  public String getASTProcessorMethodName(ProcessingType type, MapPhysicalNode node, IKnowledgeModule compKM);
}
