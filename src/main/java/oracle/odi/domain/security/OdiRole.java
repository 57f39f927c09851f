package oracle.odi.domain.security;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.odi.core.security.EnterprisePrincipalIsNotRoleMemberException;
import oracle.odi.domain.util.Assert;

/**
 * This class refers to ODI roles.
 * <p>A role can have {@link oracle.odi.domain.security.OdiProfile} objects assigned and
 * {@link oracle.odi.domain.security.OdiEnterprisePrincipal} members.</p>
 * @see oracle.odi.domain.security.OdiUser
 * @see oracle.odi.domain.security.OdiProfile
 */
public class OdiRole extends OdiPrincipal
{
    /**
     * Role memberships
     */
    private List<OdiRoleEnterprisePrincipal> roleEnterprisePrincipalMembers = new ArrayList<OdiRoleEnterprisePrincipal>();

    /**
     * Role constructor
     *
     * This constructor is private; it is not meant to be used directly.
     */
    private OdiRole()
    {
        super();
    }

    /**
     * Role constructor
     *
     */
    public OdiRole(String name, boolean isSupervisor)
    {
        this.setName(name);
        this.setSupervisor(isSupervisor);

        // Marks the principal as a role, so isRole returns true and a reload maps the row back to
        // OdiRole.
        this.setIndRole(OdiPrincipal.ROLE_IND);
    }


    /**
     * Retrieves a list of the enterprise principal members of the role
     *
     * @return List of enterprise principals in the role
     */
    public List<OdiEnterprisePrincipal> getEnterprisePrincipalMembers()
    {
        List<OdiEnterprisePrincipal> enterprisePrincipalMembers = new ArrayList<OdiEnterprisePrincipal>();

        // Each mapping row gives one enterprise principal; the result is a read-only snapshot.
        for (OdiRoleEnterprisePrincipal roleEnterprisePrincipalMember : roleEnterprisePrincipalMembers)
            enterprisePrincipalMembers.add(roleEnterprisePrincipalMember.getEnterprisePrincipal());

        return Collections.unmodifiableList(enterprisePrincipalMembers);
    }

    /**
     * Adds an existing {@code OdiEnterprisePrincipal}.
     *
     * @param enterprisePrincipal An OdiEnterprisePrincipal instance.
     */
    public void addEnterprisePrincipalMember(OdiEnterprisePrincipal enterprisePrincipal)
    {
        Assert.notNull(enterprisePrincipal, "enterprisePrincipal");

        // A transient mapping object is built only to compare against existing rows by equality.
        OdiRoleEnterprisePrincipal roleEnterprisePrincipal = new OdiRoleEnterprisePrincipal(this, enterprisePrincipal);

        // Adding an existing member is a silent no-op, and permissions are checked only when
        // something would change.
        if (!roleEnterprisePrincipalMembers.contains(roleEnterprisePrincipal))
        {
            // Both sides are checked before the list changes, so a denied check leaves membership
            // unchanged.
            checkWritePermission(enterprisePrincipal);
            checkWritePermission(this);

            roleEnterprisePrincipalMembers.add(roleEnterprisePrincipal);
        }
    }

    /**
     * Removes a {@code OdiEnterprisePrincipal}.
     * @param enterprisePrincipal An OdiEnterprisePrincipal instance.
     */
    public void removeEnterprisePrincipalMember(OdiEnterprisePrincipal enterprisePrincipal)
            throws EnterprisePrincipalIsNotRoleMemberException
    {
        Assert.notNull(enterprisePrincipal, "enterprisePrincipal");

        OdiRoleEnterprisePrincipal roleEnterprisePrincipal = new OdiRoleEnterprisePrincipal(this, enterprisePrincipal);

        // Unlike add, removing a non-member throws, and the message names the principal by its
        // unique id.
        if (roleEnterprisePrincipalMembers.contains(roleEnterprisePrincipal))
        {
            checkWritePermission(enterprisePrincipal);
            checkWritePermission(this);

            roleEnterprisePrincipalMembers.remove(roleEnterprisePrincipal);
        }
        else
            throw new EnterprisePrincipalIsNotRoleMemberException(enterprisePrincipal.getUniqueId(), this.getName());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setName(String name)
    {
        // Widened from protected to public so role names can be changed by callers.
        super.setName(name);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setSupervisor(boolean isSupervisor)
    {
        // Widened to public so the supervisor flag of a role can be changed.
        super.setSupervisor(isSupervisor);
    }
}
