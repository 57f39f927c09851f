package oracle.odi.missingref;

import java.io.Serializable;
import java.util.Collection;

import oracle.odi.domain.IOdiEntity;

/**
 * Centralizes all access to missing references in the repository:
 * analyzing whether some entities from the repository
 * miss a reference to another entity.
 */
public interface IMissingRefService {

    /**
     * Signals that some missing references have been fixed in the repository.
     *
     * @param pMissingRef the Missing Reference to fix
     */
    public void markAsFixed(IMissingRef pMissingRef);

    /**
     * Signals that some missing references have been fixed in the repository.
     *
     * @param pMissingTargetList the list of missing references to fix
     */
    public void markAsFixed(Collection<IMissingRef> pMissingTargetList);

    /**
     * Returns the list of missing references for the source Odi entity.
     * @param pSourceClazz the source entity interface :
     * @param pGlobalId the Global Id of the source entity
     * @param pAll if true corrected reference will include too or only missing references
     * @return the list of missing references for the source Odi entity.
     */
    public Collection<IMissingRef> findMissingReferences(Class<? extends IOdiEntity> pSourceClazz, Serializable pGlobalId, boolean pAll);
}
