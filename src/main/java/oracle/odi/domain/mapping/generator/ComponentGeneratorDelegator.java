/*
 * Passes every IComponentGenerator call straight through to a wrapped generator, so callers can
 * hold this object while the real generation work is done by whichever generator mDelegate points
 * at. No method adds logic, changes arguments or catches exceptions. Each return value and each
 * thrown GenerationException, MappingException or AdapterException comes unchanged from the
 * delegate.
 */
package oracle.odi.domain.mapping.generator;

import java.util.List;
import java.util.Map;

import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.project.IKnowledgeModule;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.mapping.generation.AbstractSyntaxTree;
import oracle.odi.mapping.generation.GenerationException;

public class ComponentGeneratorDelegator implements IComponentGenerator{
  /**
   * Every method forwards to this generator, so it must be set before the first call; while it is
   * null, each method fails with a NullPointerException.
   */
  IComponentGenerator mDelegate;

  public void initForGeneration() {
    mDelegate.initForGeneration();
  }

  public String getProducedASTClassName() throws GenerationException {
    return mDelegate.getProducedASTClassName();
  }

  public String getExpectedUpstreamASTClassName() throws GenerationException {
    return mDelegate.getExpectedUpstreamASTClassName();
  }

  /**
   * The arguments go to the delegate in the same order; expectedASTClassName tells the delegate
   * which AST type the caller wants back.
   */
  public AbstractSyntaxTree generateComponent(IKnowledgeModule.ProcessingType procType,
                                              IGeneratorContext ctx,
                                              Map<String, Object> variableBindings,
                                              List<AbstractSyntaxTree> upstreamASTs,
                                              IGeneratorTaskContainer taskContainer,
                                              String expectedASTClassName

  ) throws GenerationException {
    return mDelegate.generateComponent(procType, ctx, variableBindings, upstreamASTs, taskContainer, expectedASTClassName);
  }


  public String getCustomTemplate(IKnowledgeModule.ProcessingType direction,
                                  MapPhysicalNode node) throws GenerationException {
    return mDelegate.getCustomTemplate(direction, node);
  }


  /**
   * skipExUnitMainLines is passed through untouched; whether main execution-unit lines are skipped
   * is decided by the delegate.
   */
  public void insertLines(MapPhysicalNode node,
                          IKnowledgeModule.ProcessingType direction,
                          IGeneratorTaskContainer taskContainer,
                          Map<String, Object> compKMVarBindings,
                          AbstractSyntaxTree ast,
                          boolean skipExUnitMainLines) throws GenerationException,
                                                MappingException,
                                                AdapterException {
    mDelegate.insertLines(node, direction, taskContainer, compKMVarBindings, ast, skipExUnitMainLines);
  }

  public String getASTProcessorMethodName(IKnowledgeModule.ProcessingType type,
                                          MapPhysicalNode node,
                                          IKnowledgeModule compKM) {
    return mDelegate.getASTProcessorMethodName(type, node, compKM);
  }
}
