package oracle.odi.domain.security;

import oracle.odi.core.security.EnterprisePrincipalIsNotRoleMemberException;
import oracle.odi.core.security.EnterpriseUserOrRoleDoesNotExistException;
import oracle.odi.core.security.InvalidExternalAuthenticationConfigurationException;

/**
 * Service for mapping and unmapping
 * a {@link OdiEnterprisePrincipal} to a {@link OdiRole}.
 *
 * @see OdiEnterprisePrincipal
 */
public interface IOdiRoleEnterprisePrincipalMappingService
{
    /**
     * Map a Enterprise User or Role as member of a Role
     *
     * @param odiRole the Role that will include the Enterprise Principal member
     * @param name the username or role name
     * @param type the principal type
     * @throws oracle.odi.core.security.EnterpriseUserOrRoleDoesNotExistException if the enterprise user or role does not exist
     * @throws oracle.odi.core.security.InvalidExternalAuthenticationConfigurationException if external identity provider is not properly configured
     */
    void mapEnterprisePrincipalMember(OdiRole odiRole, String name, OdiEnterprisePrincipal.PrincipalType type)
                               throws EnterpriseUserOrRoleDoesNotExistException, InvalidExternalAuthenticationConfigurationException;

    /**
     * Map an OdiEnterprisePrincipal as member of a OdiRole
     * @param odiRole                  the Role that will include the OdiEnterprisePrincipal member
     * @param principal the OdiEnterprisePrincipal member
     */
    void mapEnterprisePrincipalMember(OdiRole odiRole, OdiEnterprisePrincipal principal);

    /**
     * Unmap an Enterprise User or Role as member of a OdiRole
     * @param odiRole                the OdiRole possibly including the OdiEnterprisePrincipal member
     * @param enterprisePrincipalName the enterprise user or role name
     */
    void unmapEnterprisePrincipalMember(OdiRole odiRole, String enterprisePrincipalName);

    /**
     * Unmap an OdiEnterprisePrincipal as member of a OdiRole
     * @param odiRole                  the Role possibly including the OdiEnterprisePrincipal member
     * @param enterprisePrincipal the OdiEnterprisePrincipal member
     */
    void unmapEnterprisePrincipalMember(OdiRole odiRole, OdiEnterprisePrincipal enterprisePrincipal)
                                 throws EnterprisePrincipalIsNotRoleMemberException;
}
