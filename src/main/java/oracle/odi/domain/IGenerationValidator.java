package oracle.odi.domain;

import java.util.List;

import oracle.odi.domain.adapter.project.IMapPhysicalDesign;

/**
 * 
 * A call-back that is invoked during code generation to enforce additional generation-specified rules.
 */
public interface IGenerationValidator {

  /**
   * Validate the objects in datasets.
   * 
   * @param dataSets
   *          the list of {@link IDataSet}s
   * @param mphysicalDesign
   *          the physical design being generated.
   */
  void validate(List dataSets, IMapPhysicalDesign mphysicalDesign);
}
