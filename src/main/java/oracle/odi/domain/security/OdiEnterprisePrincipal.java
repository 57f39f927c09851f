package oracle.odi.domain.security;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.odi.domain.IMasterOdiEntity;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.impexp.IExportable;
import oracle.odi.domain.support.AbstractOdiEntity;

/**
 * This class refers to LDAP users or Roles.
 * OdiEnterprisePrincipal objects are mapped to roles through
 * {@link oracle.odi.domain.security.OdiRoleEnterprisePrincipal}
 *
 */
public class OdiEnterprisePrincipal extends AbstractOdiEntity
      implements IMasterOdiEntity, IExportable
{
    /**
     * Principal type that allows understanding if the principal is in Enterprise User {@link PrincipalType#ENTERPRISE_USER} or Enterprise Role {@link PrincipalType#ENTERPRISE_ROLE}
     */
    public enum PrincipalType {
        ENTERPRISE_USER, ENTERPRISE_ROLE
    }

    /**
     * Principal display name
     */
    private String name;

    /**
     * The external GUID of the principal
     */
    private String guid;

    /**
     *  The external LDAP unique name
     */
    private String uniqueName;

    /**
     * Unique id, used both as the internal id and in the role-membership exception message in
     * OdiRole.
     */
    private String uniqueId;
    private PrincipalType principalType;

    /**
     * Mapping rows that link this principal to roles; the same kind of rows back OdiRole's member
     * list.
     */
    private java.util.List<OdiRoleEnterprisePrincipal> roleEnterprisePrincipalMembers;

    /**
     * Returns the internal id of this entity, which is the unique id.
     *
     * @return the internal id of this entity
     */
    @Override
    public Serializable getInternalId()
    {
        // The internal id is the unique id string rather than a numeric id, so two instances with
        // the same unique id share one identity.
        return (Serializable)getUniqueId();
    }

    /**
     * @see IMasterOdiEntity#getSecurityContainer()
     */
    @Override
    public IRepositoryEntity getSecurityContainer()
    {
        // No security container
        return null;
    }

    /**
     * Returns the name of the entity.
     *
     * @return the name of the entity.
     */
    @Override
    public String getName()
    {
        return name;
    }

    /**
     * The external GUID of the principal
     * @return LDAP GUID
     */
    public String getGuid()
    {
        return guid;
    }

    /**
     * Principal external LDAP unique name
     * @return Unique LDAP name
     */
    public String getUniqueName()
    {
        return uniqueName;
    }

    /**
     * Principal unique id
     * @return the unique id
     */
    public String getUniqueId()
    {
        return uniqueId;
    }

    /**
     * Principal type that allows understanding if the principal is in Enterprise User {@link PrincipalType#ENTERPRISE_USER} or Enterprise Role {@link PrincipalType#ENTERPRISE_ROLE}
     * @return PrincipalType
     */
    public PrincipalType getPrincipalType()
    {
        return principalType;
    }

    /**
     * List of {@link OdiRole} where the principal is included
     * @return Unmodifiable List of {@link OdiRole}
     */
    public List<OdiRole> getAssignedOdiRoles()
    {
        // A new list is built on each call, so the returned snapshot does not follow later
        // membership changes.
        List<OdiRole> assignedOdiRoles = new ArrayList<OdiRole>();

        for (OdiRoleEnterprisePrincipal roleEnterprisePrincipalMember : roleEnterprisePrincipalMembers)
            assignedOdiRoles.add(roleEnterprisePrincipalMember.getRole());

        // Read-only wrapper: callers must change membership through OdiRole, not through this
        // list.
        return Collections.unmodifiableList(assignedOdiRoles);
    }
}
