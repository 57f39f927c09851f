package oracle.odi.domain.support;

import java.io.Serializable;
import java.util.Arrays;
import java.util.UUID;

import oracle.odi.domain.IRepositoryEntity;

/**
 * Abstract implementation of repository entity.
 * 
 */
public abstract class AbstractRepositoryEntity extends BusinessObject implements IRepositoryEntity {
    /**
     * The global identifier (ex: GUID) of entity.
     */
    protected String globalId = null;

    /**
     * Every new instance gets a random UUID as its global id; initGlobalId lets it be replaced
     * later.
     */
    protected AbstractRepositoryEntity() {
        initGlobalId(UUID.randomUUID().toString());
    }

    protected void initGlobalId(String guid) {
        this.globalId = guid;
    }

    /**
     * @return the global identifier (ex: GUID) of entity
     */
    @Override
    public String getGlobalId() {
        return globalId;
    }

    /**
     * @return the numeric id
     */
    public Number getBigNumericId() {
        Serializable numericId = getInternalId();
        // Composite ids (arrays) and non-numeric ids give null rather than an exception.
        if (numericId instanceof Number) {
            return (Number) numericId;
        }

        return null;
    }

    /**
     * @return the numeric id
     */
    public Integer getNumericId() {
        Number numericId = getBigNumericId();

        if (numericId != null) {
            // Narrowed with intValue(), so an id beyond the int range wraps; use getBigNumericId()
            // for the full value.
            return numericId.intValue();
        }

        return null;
    }

    @Override
    public boolean hasCustomizedPersistenceMethodFor(String methodName) {
        return false;
    }

    /**
     * Invokes a customized persistence method that is applicable to the instance.
     * @param persistenceManager the persistence manager
     * @param methodName the method to invoke
     * @param param optional method parameters.
     * @return The returned value of the executed method
     */
    @Override
    public <T> T invokeCustomizedPersistenceMethodFor(Object persistenceManager, String methodName, Object param) {
        return null;
    }

    //
    // Generic implementation of hashCode() and equals() using ID.
    //
    @Override
    public boolean equals(Object pObj) {
        if (this == pObj) {
            return true;
        }

        // Exact class match, so a subclass instance never equals its parent-class instance even
        // with the same id.
        if (pObj == null || !getClass().equals(pObj.getClass())) {
            return false;
        }

        // Without an id, equality falls back to identity, which matches hashCode() below.
        if (getInternalId() == null) {
            return super.equals(pObj);
        }

        if (getInternalId() instanceof Serializable[]) {
            if (!(((AbstractRepositoryEntity) pObj).getInternalId() instanceof Serializable[])) {
                return false;
            }
            Serializable ar1[] = (Serializable[]) getInternalId();
            Serializable ar2[] = (Serializable[]) ((AbstractRepositoryEntity) pObj).getInternalId();

            // Walks the length of this id only, and null elements here match anything in the other
            // array.
            for (int i = 0; i < ar1.length; i++) {
                Object n1 = ar1[i];
                Object n2 = ar2[i];
                if (n1 != null && !n1.equals(n2)) {
                    return false;
                }
            }
            return true;
        } else {
            return getInternalId().equals(((AbstractRepositoryEntity) pObj).getInternalId());
        }

    }

    @Override
    public int hashCode() {
        if (getInternalId() == null) {
            return super.hashCode();
        }

        // An entity's hash changes when its id is first assigned, so a new entity put in a hash
        // set before it has an id will not be found after.
        if (getInternalId() instanceof Serializable[]) {
            return Arrays.hashCode((Serializable[]) getInternalId());
        }
        return getInternalId().hashCode();
    }

    @Override
    public String toString() {
        return getClass().getName() + ":id=" + getInternalId();
    }

    @Override
    public IRepositoryEntity getParent() {
        return getSecurityContainer();
    }
}
