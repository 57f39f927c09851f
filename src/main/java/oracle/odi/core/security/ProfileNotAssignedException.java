package oracle.odi.core.security;

import oracle.odi.domain.resources.Messages;

/**
 * This class defines an exception fired when we try to unassign a default
 * profile to a role, which is not assigned to this profile in Build Time Security
 * 
 * 
 */
public class ProfileNotAssignedException extends OdiSecurityException {

    /**
     * Create Odi Security Exception
     * 
     * @param profileName
     *            - name of profile
     * @param roleName
     *            - name of role
     */
    public ProfileNotAssignedException(String profileName, String roleName) {
        // The profile name is the first message argument and the role name the second.
        super(Messages.ERR_PROFILE_NOT_ASSIGNED, profileName, roleName);
    }

}
