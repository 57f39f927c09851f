/*
 * Serves as the registered "SQL" optimizer for the GENERIC technology, used as the fallback when
 * no technology-specific one exists.
 */
package oracle.odi.domain.mapping.generator;

import java.util.List;

import oracle.odi.mapping.generation.AbstractSyntaxTree;

public class GenericSQLGenerationOptimizer extends MappingGenerationOptimizer {
  public GenericSQLGenerationOptimizer() {
    super();
  }

  public String getGenerationType() {
    return "SQL";
  }

  public String getTechnologyName() {
    return "GENERIC";
  }

  /**
   * Performs no optimization and returns the caller's list itself.
   */
  public List<AbstractSyntaxTree> optimizeASTs(List<AbstractSyntaxTree> targetASTList) {
    return targetASTList;
  }
}
