package oracle.odi.interfaces.interactive.support;

import oracle.odi.domain.project.interfaces.TargetColumn;
import oracle.odi.domain.project.interfaces.TargetMapping;

/**
 * Decides separately for each target mapping and each target column whether it gets persisted.
 */
public interface IMappingPersistencePolicy {

	/**
	 * Should return true if the target mapping must be persisted, false otherwise.
	 */
	public boolean shouldBePersisted (TargetMapping pMapping);
	/**
	 * Should return true if the target column for the physical mapping must be persisted, false otherwise.
	 */
	public boolean shouldBePersisted (TargetColumn pColumn);
}
