/*
 * Adapts an internal user record to the role-member interface with type code I; GUID and unique id
 * both return the global id, and unique name and name both return the user name.
 */
package oracle.odi.core.security;

import com.torrorix.dwg.dbobj.SnpUser;

/**
 * Role member backed by an internal ODI user.
 */
public class OdiRoleInternalUserMember implements IOdiRoleMember
{
    private SnpUser mUser;
    
    public OdiRoleInternalUserMember(SnpUser pUser)
    {
        this.mUser = pUser;
    }
    
    @Override
    public String getGUID()
    {
        return mUser.getGlobalId();
    }

    @Override
    public String getUniqueId()
    {
        return mUser.getGlobalId();
    }

    @Override
    public String getUniqueName()
    {
        return mUser.getWuserName();
    }

    @Override
    public String getName()
    {
        return mUser.getWuserName();
    }

    @Override
    public String getMemberType()
    {
        return IOdiRoleMember.INTERNAL_USER;
    }

}
