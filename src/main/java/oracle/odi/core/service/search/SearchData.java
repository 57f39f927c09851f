package oracle.odi.core.service.search;

import java.io.Serializable;

/**
 * One row of a search result: the found entity's id, name and type, and its parent's id and type.
 * Type specific subclasses named after the entity (as found by ServiceUtils.findClass) may build a
 * composite id through ICompositeIdHelper.
 */
public class SearchData {

    /**
     * Held as Serializable so any key type a query column returns fits.
     */
    private Serializable entityId;
    private String entityName;
    /**
     * Holds the ENTITY_TYPE literal of the query, such as "OdiFolder".
     */
    private String entityType;
    /**
     * Null for entities without a parent, such as projects, or sequences, functions and variables
     * outside a project; parentType is then null too.
     */
    private Serializable parentId;
    private String parentType;

    public Serializable getEntityId() {
        return entityId;
    }

    public void setEntityId(Serializable entityId) {
        this.entityId = entityId;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityType() {
        return entityType;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    public Serializable getParentId() {
        return parentId;
    }

    public void setParentId(Serializable parentId) {
        this.parentId = parentId;
    }

    public String getParentType() {
        return parentType;
    }

    public void setParentType(String parentType) {
        this.parentType = parentType;
    }
}
