package oracle.odi.core.persistence;

import oracle.odi.domain.IOdiEntity;

/**
 * This class represents the details of an individual managed Odi entity change. It encapsulates knowledge about
 * whether this change represents an insert vs. an update and the entity in question.
 * 
 */
public class OdiEntityChange
{
    /*
     * the entity that changed
     */
    IOdiEntity entity;
    /*
     * whether the change represents an insert (true) or an update (false)
     */
    boolean    isInsert;

    /**
     * Construct with appropriate member data representing a specific entity change.
     * 
     * @param isInsert - Whether or not this change was an insert or an update
     * @param entity - The entity that has changed
     */
    public OdiEntityChange(boolean isInsert, IOdiEntity entity)
    {
        // The order here is insert flag then entity, unlike the field order.
        this.isInsert = isInsert;
        this.entity = entity;
    }

    /**
     * Gets the truth value of whether this change was an insert or an update.
     * 
     * @return true if this entity change was an insert; false if update.
     */
    public boolean isInsert()
    {
        return isInsert;
    }

    /**
     * Gets the entity that was changed.
     * 
     * @return the entity that was changed.
     */
    public IOdiEntity getEntity()
    {
        // Returns the same reference that was passed in, not a copy.
        return entity;
    }
}
