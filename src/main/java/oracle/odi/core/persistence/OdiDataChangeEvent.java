package oracle.odi.core.persistence;

import oracle.odi.domain.IOdiEntity;

/**
 * This class encapsulates a database change, including the type of repository, whether the change was an insert,
 * and the entity class and id
 */
public class OdiDataChangeEvent
{
    /**
     * Says which repository the changed row belongs to.
     */
    public enum RepositoryType {
        MASTER,
        DEVELOPMENT,
        RUNTIME,
    }

    /**
     * The fields are public and not final, so listeners can read them directly and may also change
     * them.
     */
    public RepositoryType repositoryType;
    public boolean isInsert;
    public Class<? extends IOdiEntity> entityClass;
    public Object primaryKey;

    /**
     * Package-private, so only classes in this package can create events.
     */
    OdiDataChangeEvent(RepositoryType repositoryType, boolean isInsert, Class<? extends IOdiEntity> entityClass,
            Object primaryKey)
    {
        this.repositoryType = repositoryType;
        this.isInsert = isInsert;
        this.entityClass = entityClass;
        this.primaryKey = primaryKey;
    }
}
