package oracle.odi.missingref;

import java.util.UUID;

import oracle.odi.domain.IRepositoryEntity;

/**
 * The interface is used to access information about a missing reference.
 */
public interface IMissingRef {

    /**
     * Returns the Odi entity interface of the class missing a reference
     * to an entity.
     * @return the Odi entity interface
     * @see oracle.odi.domain.model.OdiColumn
     * @see oracle.odi.domain.project.OdiInterface
     */
    public Class<? extends IRepositoryEntity> getSourceEntityClass();

    /**
     * Returns the Global ID of the Odi entity missing a reference
     * to an entity.
     * @return the Global ID of the Odi entity missing a reference
     * to an entity.
     */
    public UUID getSourceEntityGlobalId();

    /**
     * Returns the name of the property where a missing reference
     * has been detected
     * @return name of the property
     */
    public String getPropertyName();

    /**
     * Returns the Odi entity interface the
     * source entity expects to find.
     * @return the Odi entity interface
     * @see oracle.odi.domain.model.ReferenceColumn
     * @see oracle.odi.domain.project.Step
     */
    public Class<? extends IRepositoryEntity> getMissingEntityClass();

    /**
     * Returns the Global Id of the Odi entity missing
     * in the repository.
     * @return the Global Id of the Odi entity missing
     * in the repository.
     */
    public UUID getMissingEntityGlobalId();

    /**
     * Return the description of this missing reference
     * @return the description of this missing reference
     */
    public String getDescription();
}
