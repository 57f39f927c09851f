/*
 * Adapts an identity-management Identity to the role-member interface, passing GUID and name
 * lookups through to it and classifying it as an enterprise user or role.
 */
package oracle.odi.core.security;

import com.torrorix.tools.core.SnpsI18NAccessor;

import oracle.security.idm.IMException;
import oracle.security.idm.Identity;
import oracle.security.idm.Role;
import oracle.security.idm.User;

/**
 * Role member backed by an enterprise user or role.
 */
public class OdiRoleEnterpriseMember implements IOdiRoleMember
{
    private final static String BUNDLE_NAME = "oracle.odi.core.resources.messages";
    
    private Identity mEntity;
    
    public OdiRoleEnterpriseMember(Identity pEntity)
    {
        this.mEntity = pEntity;
    }
    
    @Override
    public String getGUID() throws IMException
    {
        return mEntity.getGUID();
    }
    
    @Override
    public String getUniqueId() throws IMException
    {
        // Falls back from GUID to unique name to plain name, treating null or blank values as
        // missing; e.g. a blank GUID and unique name "cn=x" give "cn=x", and the result may still
        // be blank.
        String uniqueId = mEntity.getGUID();
        
        if (uniqueId == null || uniqueId.trim().equals(""))
        {
            uniqueId = mEntity.getUniqueName();
        }
        
        if (uniqueId == null || uniqueId.trim().equals(""))
        {
            uniqueId = mEntity.getName();
        }
        
        return uniqueId;
    }

    @Override
    public String getUniqueName() throws IMException
    {
        return mEntity.getUniqueName();
    }
    
    @Override
    public String getName() throws IMException
    {
        return mEntity.getName();
    }
    
    @Override
    public String getMemberType() throws Exception
    {
        if (mEntity instanceof User)
        {
            return IOdiRoleMember.ENTERPRISE_USER;
        }
        else if (mEntity instanceof Role)
        {
            return IOdiRoleMember.ENTERPRISE_ROLE;
        }
        else
        {
            // Any Identity that is neither User nor Role is refused with localised text from
            // BUNDLE_NAME.
            String message = SnpsI18NAccessor.getSingleton().getFailSafeKey(BUNDLE_NAME, "security.onlyEntUserAndRole"); //$NON-NLS-1$
            throw new Exception(message);
        }
    }

}
