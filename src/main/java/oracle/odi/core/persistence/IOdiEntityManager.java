package oracle.odi.core.persistence;

import java.io.Serializable;
import java.util.Collection;

import javax.persistence.LockModeType;

import oracle.odi.domain.IOdiEntity;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.finder.IFinder;

/**
 * The client interface specifying what capabilities are exposed to the
 * consumer from IOdiEntityManager.  A client interacts with the Odi
 * persistence framework by using this interface to persist or retrieve managed
 * entities from the master or work repository.  Note that IOdiEntityManager
 * instances contain mutable state and are NOT intended to be thread safe.
 * Therefore, a specific instance of IOdiEntityManager should not be shared
 * between threads.
 * <p/>
 * To obtain a reference to an instance of IOdiEntityManager, use the
 * {@link IOdiEntityManagerFactory}.
 *
 * @see IOdiEntityManagerFactory
 */

public interface IOdiEntityManager
{
    /**
     * Returns a collection of all entities of a given type.
     *
     * @param pManagedClass an entity type
     * @return a collection of entities
     */
    Collection findAll(Class pManagedClass);

    /**
     * Returns an instance of an Odi entity having the type and id provided
     *
     * @param pManagedClass the class whose entity is to be returned
     * @param pPrimaryKey   the id associated with the entity
     * @return the resulting entity instance or null if none exists
     */
    IOdiEntity findById(Class pManagedClass, Serializable pPrimaryKey);

    /**
     * Returns an instance of an Odi entity having the type and id provided.
     * The entity is expected to be a repository entity.
     *
     * @param pManagedClass the class whose entity is to be returned
     * @param pPrimaryKey   the id associated with the entity
     * @return the resulting entity instance or null if none exists
     */
    IRepositoryEntity findRepositoryEntityById(Class pManagedClass, Serializable pPrimaryKey);

    /**
     * Returns an instance of an Odi entity having the type and globalId provided.
     *
     * @param pManagedClass The class whose entity is to be returned
     * @param pGlobalId     The globalId identifying the associated entity
     * @return the resulting entity instance or null if none exists
     */
    IOdiEntity findByGlobalId(Class pManagedClass, String pGlobalId);

    /**
     * Makes an instance managed and persistent.  If the entity is already managed, this operation is a no op.
     * If the entity is detached, then an IllegalArgumentException is thrown.
     *
     * @param pEntity the entity instance to make managed and persistent.
     * @throws IllegalArgumentException if the argument is not an entity
     */
    void persist(IOdiEntity pEntity);

    /**
     * Locks an entity with the LockModeType specified.
     *
     * @param pEntity The entity instance to be locked
     * @param pLockModeType The lock mode to apply
     * @throws IllegalArgumentException if the argument is not an entity
     */
    public void lock(IOdiEntity pEntity, LockModeType pLockModeType);

    /**
     * Merge the state of the given entity into the current persistence context
     * without committing.  Updates are deferred until commit or flush is called.
     *
     * @param pEntity the entity instance to merge
     * @return the entity with which the state is merged
     * @throws IllegalArgumentException if an entity is not supplied or is a
     *                                  removed entity
     */
    IOdiEntity merge(IOdiEntity pEntity);

    /**
     * Remove the entity instance.  The entity will be removed from its underlying repository
     * when the transaction associated with the OdiEntityManager is committed.
     *
     * @param pEntity the entity instance to remove
     */
    void remove(IOdiEntity pEntity);

    /**
     * Removes a collection of entities.
     *
     * @param pEntities the collection of entities
     */
    void removeAll(Collection pEntities);

    /**
     * Remove the given entity instance from the persistence context, causing a
     * managed entity to become detached.  Unflushed changes made to the entity
     * if any (including removal of the entity), will not be synchronized to
     * the database.  Entities which previously referenced the detached entity
     * will continue to reference it.
     *
     * @param pEntity the entity instance
     * @throws IllegalArgumentException if an entity is not supplied
     */
    void detach(IOdiEntity pEntity);

    /**
     * Returns an appropriate IFinder implementation for the given entity
     * class.  If an the specified class has no finder implementation, then an
     * IllegalArgumentException is thrown.
     *
     * @param pEntityClass the class whose entity is to be returned
     * @return the finder for the entity class
     */
    IFinder getFinder(Class pEntityClass);

    /**
     * Synchronize the persistence context to the underlying database with the current instance of
     * the domain object.
     *
     * @param pEntity the entity instance to refresh
     * @throws IllegalArgumentException if entity instance is not an
     *                                  entity or is a removed entity
     */
    void refresh(IOdiEntity pEntity);

    /**
     * Clear the persistence context, causing all managed
     * entities to become detached.  Changes made to entities that have not been flushed to the database will
     * not be persisted.
     */
    void clear();

    /**
     * Synchronize the persistence context with the database.
     */
    void flush();

    /**
     * Prepares the entity depending on the IInitializationCriteria provided.
     *
     * @param pEntity   - The entity to be initialized
     * @param pCriteria - The criteria to used to initialize the entity pEntity
     */
    void initialize(IOdiEntity pEntity, IInitializationCriteria pCriteria);

    /**
     * Close != commit and close != rollback.  close just closes all the connections
     */
    void close();

    /**
     * Returns true if and only if the underlying database connection associated with this IOdiEntityManager is not null and
     * is not closed.
     */
    boolean isOpen();

    /**
     * Sets the IContext code that should be used as the default context on EntityManager.
     */
    void setDefaultContext (String pContext);
    
    /**
     * Returns true if the entity is managed and present in various caches (such as the context entity cache used by the EntityManager).
     * @param pEntity The entity to be checked
     * @return true if the entity is present in the context (and managed), false otherwise.
     * @throws IllegalArgumentException if an entity is not supplied
     */
    boolean contains(IRepositoryEntity pEntity);
}
