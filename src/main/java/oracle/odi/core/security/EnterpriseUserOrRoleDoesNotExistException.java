package oracle.odi.core.security;

import oracle.odi.domain.resources.Messages;

/**
 * Thrown when trying to remove an enterprise user or role that does not exist.
 */
public class EnterpriseUserOrRoleDoesNotExistException extends OdiSecurityException 
{
    public EnterpriseUserOrRoleDoesNotExistException(String principalName)
    {
        // The principal name is the single message argument.
        super(Messages.ERR_ENTERPRISE_USER_OR_ROLE_DOES_NOT_EXIST, principalName);
    }
}
