package oracle.odi.domain.security;

import java.io.Serializable;

import oracle.odi.core.persistence.toplink.support.ValueHolderHelper;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.support.AbstractRepositoryEntity;
import oracle.odi.domain.util.Assert;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * {@link OdiEnterprisePrincipal} mapping to {@link OdiRole}
 *
 */
public class OdiRoleEnterprisePrincipal extends AbstractRepositoryEntity
{
    /**
     * {@link OdiEnterprisePrincipal} side of the mapping
     */
    private ValueHolderInterface enterprisePrincipal = new ValueHolder();

    /**
     * {@link OdiRole} side of the mapping
     */
    private ValueHolderInterface role = new ValueHolder();

    /**
     * This class MUST NOT be instantiated directly.
     */
    private OdiRoleEnterprisePrincipal()
    {
        super();
    }

    /**
     * Master mapping constructor
     *
     * @param role  {@link OdiRole}
     * @param enterprisePrincipal {@link OdiEnterprisePrincipal}
     */
    OdiRoleEnterprisePrincipal(OdiRole role, OdiEnterprisePrincipal enterprisePrincipal)
    {
        // Both ends are required; getInternalId and getSecurityContainer dereference them without
        // null checks.
        Assert.notNull(role, "role");
        Assert.notNull(enterprisePrincipal, "enterprisePrincipal");

        this.setRole(role);
        this.setEnterprisePrincipal(enterprisePrincipal);
    }

    /**
     * Returns the {@link OdiEnterprisePrincipal} value
     *
     * @return {@link OdiEnterprisePrincipal}
     */
    OdiEnterprisePrincipal getEnterprisePrincipal()
    {
        // The value is read through the holder, so it can be resolved lazily.
        return (OdiEnterprisePrincipal)ValueHolderHelper.getValue(enterprisePrincipal);
    }

    /**
     * Set the {@link OdiEnterprisePrincipal} value
     *
     * @param enterprisePrincipal {@link OdiEnterprisePrincipal}
     */
    void setEnterprisePrincipal(OdiEnterprisePrincipal enterprisePrincipal)
    {
        this.enterprisePrincipal.setValue(enterprisePrincipal);
    }

    /**
     * Returns the {@link OdiRole} value
     *
     * @return {@link OdiRole}
     */
    OdiRole getRole()
    {
        return (OdiRole)ValueHolderHelper.getValue(role);
    }

    /**
     * Sets the {@link OdiRole} value
     *
     * @param role {@link OdiRole}
     */
    void setRole(OdiRole role)
    {
        this.role.setValue(role);
    }

    /**
     * Get internal OdiRoleEnterprisePrincipal Id
     *
     * @return Internal OdiRoleEnterprisePrincipal Id
     */
    @Override
    public Serializable getInternalId()
    {
        // Composite id of role principal id and enterprise unique id, for example role 12 with
        // unique id U gives {12, U}.
        return new Serializable[] {this.getRole().getPrincipalId(), this.getEnterprisePrincipal().getUniqueId()};
    }

    /**
     * Get security container from Role
     *
     * @return security container of the role
     */
    @Override
    public IRepositoryEntity getSecurityContainer()
    {
        // Uses the role's container; OdiRole inherits the OdiPrincipal version, which returns
        // null, so this is null in practice.
        return this.getRole().getSecurityContainer();
    }
}
