package oracle.odi.domain.finder;

import java.io.Serializable;
import java.util.Collection;

import oracle.odi.domain.IOdiEntity;
import oracle.odi.domain.IRepositoryEntity;

/**
 * Generic interface for entity finders in the ODI model.
 * <p>Entity-specific finders can extend this interface with their own specialized finder methods.
 * </p>    
 *
 */
public interface IFinder
{
	/**
	 * Gets all entities that exist in the current repository for that type.
	 * @return List of entities of that type.
	 */
    public Collection findAll();

	/**
	 * Gets the entity with the given Id.
	 * @return Entity with that Id or null.
	 */
	public IOdiEntity findById(Serializable pId);

	/**
	 * Gets the entity with the given repository Id.
	 * @return Entity with that repository Id or null.
	 */
	public IRepositoryEntity findRepositoryEntityById(Serializable pId);

	/**
	 * Gets a list of entities with the given Ids.
	 * @return List of entities with these Ids matching the type.
	 */
    public Collection findByIds(Collection pIds); 
    
	/**
	 * Gets the entity with the given global Id.
	 * @return Entity with that global Id or null.
	 */
	public IOdiEntity findByGlobalId(String pGlobalId);

}
