package oracle.odi.core.security;

import oracle.odi.domain.resources.Messages;

/**
 * Thrown when trying to remove an principal that is not a member of a role.
 */
public class EnterprisePrincipalIsNotRoleMemberException extends OdiSecurityException 
{
    public EnterprisePrincipalIsNotRoleMemberException(String uniqueId, String roleName)
    {
        // Message arguments are passed in this order: unique id, then role name.
        super(Messages.ERR_ENTERPRISE_PRINCIPAL_IS_NOT_ROLE_MEMBER, uniqueId, roleName);
    }
}
