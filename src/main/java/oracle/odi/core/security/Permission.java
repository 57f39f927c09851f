package oracle.odi.core.security;

import java.text.MessageFormat;

import oracle.odi.domain.IRepositoryEntity;

/**
 * Class for creating permission objects.
 * 
 */

public class Permission {

    // Static instances for use of supervisor privilege
    public final static Permission SUPERVISOR = new Permission(true);

    // Members of Permission object
    private boolean isSupervisor = false; // True if supervisor permission
    /**
     * Set only by the generic constructor. toString tests the flags in the order supervisor,
     * generic, entity, parent.
     */
    private boolean isGenericPermission = false; // True if generic permission
    private PermissionType permissionType; // Permission type of this object
    /**
     * Filled three ways: given directly for generic permissions, taken from the entity's runtime
     * class for instance permissions (null when the entity is null), and given as the child class
     * for the parent form.
     */
    private Class entityClass; // Domain entity class for generic permission
    private IRepositoryEntity entity; // Domain entity instance for specific
                                      // permission
    private IRepositoryEntity parentEntity; // May be the parent entity of a new
                                            // object being created

    /** SnpsImporter Scenario method name - to exclude the authorization */
    public static final String SNPS_IMPORTER_SCEN_METHOD = "ImportFromXmlScen";
    /** SnpsExporter Scenario method name - to exclude the authorization */
    public static final String SNPS_EXPORTER_SCEN_METHOD = "exportAllScen";

    /**
     * Private constructor to restrict this class to controlled
     * instantiation.
     */
    @SuppressWarnings("unused")
    private Permission() {
    }

    /**
     * Private constructor to create Supervisor permission instance
     * 
     * @param supervisor
     */
    private Permission(boolean supervisor) {
        // Only SUPERVISOR is built through this constructor. Type, class and entities stay null
        // for it.
        this.isSupervisor = supervisor;
    }

    /**
     * Private constructor to create generic permission instance
     * 
     * @param pType of type
     * @param pEntityClass domain entity class for generic permission
     */
    private Permission(PermissionType pType,
            Class pEntityClass) {
        // A generic permission has no entity and no parent; it applies to every instance of the
        // class.
        this.permissionType = pType;
        this.entityClass = pEntityClass;
        this.isGenericPermission = true;
    }

    /**
     * Private constructor to create specific permission instance
     * 
     * @param pType of type
     * @param pEntity specific domain entity for specific permission
     */
    private Permission(PermissionType pType,
            IRepositoryEntity pEntity) {
        this.permissionType = pType;
        this.entity = pEntity;
        // A null entity gives a null class instead of a NullPointerException.
        this.entityClass = (pEntity == null) ? null : pEntity.getClass();
    }

    /**
     * Private constructor to create instance permission - may be used if parent
     * entity is unknown or does not yet exist
     * 
     * @param pType of type
     * @param pParentEntity - entity in which new entity is created (may be null
     *            or non-existent)
     * @param pChildEntityClass domain entity being updated/created
     */
    private Permission(PermissionType pType,
            IRepositoryEntity pParentEntity, Class pChildEntityClass) {
        // isGenericPermission stays false and entity stays null, so toString reports this as the
        // parent form. The parent may be null.
        this.permissionType = pType;
        this.parentEntity = pParentEntity;
        this.entityClass = pChildEntityClass;
    }

    /**
     * Return Supervisor permission instance
     * 
     * @return supervisor permission instance
     */
    public static Permission getSupervisorPermission() {
        // Always the same shared instance, never a new one.
        return Permission.SUPERVISOR;
    }

    /**
     * Return generic permission instance for permission that
     * applies to all instances of a given class.
     * 
     * @param pType The permission type
     * @param pEntityClass The class
     * 
     * @return new permission instance
     */
    public static Permission getGenericPermission(PermissionType pType,
            Class pEntityClass) {
        // A new instance on every call, so two calls with the same arguments give distinct
        // objects.
        return new Permission(pType, pEntityClass);
    }

    /**
     * Return permission instance for a specific object instance that already
     * exists
     * 
     * @param pType The permission type
     * @param pEntity The domain object
     * 
     * @return new permission instance
     */
    public static Permission getInstancePermission(PermissionType pType,
            IRepositoryEntity pEntity) {
        return new Permission(pType, pEntity);
    }

    /**
     * Return permission instance for a domain object that does not yet exist.
     * This should only be used if the parent entity is known.
     * 
     * @param pType The permission type
     * @param pParentEntity The parent domain object
     * @param pChildEntityClass The class of the target domain object type
     * 
     * @return new permission instance
     */
    public static Permission getInstancePermission(PermissionType pType,
            IRepositoryEntity pParentEntity, Class pChildEntityClass) {
        // Intended for objects not yet created. The parent entity may be null when it is unknown.
        return new Permission(pType, pParentEntity, pChildEntityClass);
    }

    /**
     * Return whether this permission is a Supervisor permission
     * 
     * @return if this permission is a Supervisor permission
     */
    protected boolean isSupervisorPermission() {
        return this.isSupervisor;
    }

    /**
     * Returns the permission type
     * 
     * @return the permission type
     */
    protected PermissionType getPermissionType() {
        return this.permissionType;
    }

    /**
     * Return whether this permission applies to all instances of a domain class
     * 
     * @return if permission applies to all instances of a class
     */
    protected boolean isGenericPermission() {
        return this.isGenericPermission;
    }

    /**
     * Return class of target domain object.
     * 
     * @return domain class
     */
    protected Class getEntityClass() {
        return this.entityClass;
    }

    /**
     * Set class of target domain object for this permission
     * 
     * @param pClass
     */
    protected void setEntityClass(Class pClass) {
        // The setters change the target after creation but never touch isGenericPermission or
        // isSupervisor, so the kind of permission stays as constructed.
        this.entityClass = pClass;
    }

    /**
     * Return reference to target domain object - applies to specific
     * permission only.
     * 
     * @return domain object
     */
    protected IRepositoryEntity getEntity() {
        return this.entity;
    }

    /**
     * Set target domain object for this permission
     * 
     * @param pEntity domain object
     */
    protected void setEntity(IRepositoryEntity pEntity) {
        this.entity = pEntity;
    }

    /**
     * Returns parent domain object, if defined
     * 
     * @return parent domain object (may be null)
     */
    protected IRepositoryEntity getParentEntity() {
        return this.parentEntity;
    }

    /**
     * Set parent domain object for this permission
     * 
     * @param pEntity domain object
     */
    protected void setParentEntity(IRepositoryEntity pEntity) {
        this.parentEntity = pEntity;
    }

    /**
     * Return readable form of permission for diagnostics
     * 
     * @return permission object in readable form
     */
    @Override
    public String toString() {
        // The order matters: a generic permission is reported as generic even if an entity was
        // later set on it.
        if (this.isSupervisor) {
            return "SUPERVISOR Permission";
        } else if (this.isGenericPermission) {
            return MessageFormat
                    .format("{0} Permission on entities of type {1}",
                            this.permissionType, this.entityClass);
        } else if (this.entity != null) {
            return MessageFormat.format("{0} permission on entity {1}",
                    this.permissionType, this.entity);
        } else {
            // MessageFormat prints "null" for a missing class or parent, so this branch never
            // throws on them.
            return MessageFormat
                    .format("{0} permission on entities of type {1} contained by {2}",
                            this.permissionType, this.entityClass,
                            this.parentEntity);
        }
    }
}
