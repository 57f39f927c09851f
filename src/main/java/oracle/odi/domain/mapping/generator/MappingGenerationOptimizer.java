package oracle.odi.domain.mapping.generator;

import java.util.List;

import oracle.odi.mapping.generation.AbstractSyntaxTree;

/**
 * Each optimizer declares the technology and generation type it applies to, alongside the AST
 * rewrite itself.
 */
public abstract class MappingGenerationOptimizer {
	
	public MappingGenerationOptimizer() {
	}
	
	/**
	 * <p>Optimize the given list of ASTs.</p>
	 * @param asts
	 * @return
	 */
	public abstract List<AbstractSyntaxTree> optimizeASTs(List<AbstractSyntaxTree> asts);
	
	/**
	 * <p>The technology that this optimizer applies to.</p>
	 * 
	 * @return
	 */
	public abstract String getTechnologyName();
	
	/**
	 * <p>The type of generator this optimizer applies to.</p>
	 *
	 * @return
	 */
	public abstract String getGenerationType();
}
