/*
 * Supplies the entity-specific steps that the optimistic-locking tests drive: create an entity,
 * look it up again in a new transaction, change it, and list what to delete before each run.
 */
package oracle.odi.testframework;

import java.util.ArrayList;
import java.util.Collection;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.IOdiEntityManager;
import oracle.odi.domain.IOdiEntity;
import oracle.odi.domain.support.AbstractOdiEntity;

/**
 * Class Used by the OptimisticLockingSupport, this class holds the behaviors to test optimistic locking support.
 */
public abstract class ObjectModifierForLocking<T extends AbstractOdiEntity>
{
    public abstract T createObject(OdiInstance pOdiInstance, IOdiEntityManager pOdiEM);
    public abstract T findEntity(IOdiEntityManager pOdiEM);
    public Collection<IOdiEntity> computeOdiEntitiesToDelete(IOdiEntityManager pOdiEM)
    {
        ArrayList<IOdiEntity> result = new ArrayList<IOdiEntity>();
        // The entity found here may be null when none exists yet; the cleanup loops skip null
        // entries.
        result.add(findEntity(pOdiEM));      
        return result;
    }
    public abstract void modifyEntity(OdiInstance pOdiInstance, IOdiEntityManager pOdiEM, T pEntity);
}
