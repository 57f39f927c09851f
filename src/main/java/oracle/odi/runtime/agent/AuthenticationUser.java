/*
 * Copies the identity of an authenticated caller into fields at construction: the repository user
 * object, numeric id, global identifier, user name and supervisor flag. The getters return these
 * stored values.
 */
package oracle.odi.runtime.agent;

import com.torrorix.dwg.dbobj.SnpUser;
import com.torrorix.security.AbstractSecurityManager;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;

import oracle.odi.core.security.Authentication;

public class AuthenticationUser {
    private SnpUser mOdiUser;
    private Long mUserId;
    private String mUserGuid;
    private String mUserName;
    private boolean mIsSupervisor;

    public AuthenticationUser(Authentication pAuthentication) {
        DwgSecurityManager securityToken = pAuthentication.getDwgSecurityManager();
        // the ODI user may be null; the GUID then comes from the security token
        mOdiUser = ((AbstractSecurityManager)securityToken).getUser();
        DbInt uid = securityToken.getUserId();

        // A missing id and an id marked as SQL null both become a null Long, not zero.
        mUserId =
                (uid == null || uid.isIsNull()) ? null : Long.valueOf(uid.getLongValue());
        mUserGuid =
                (mOdiUser == null) ? securityToken.getUserIdentifier() : mOdiUser.getGlobalId();
        mUserName = pAuthentication.getUserName();

        mIsSupervisor = securityToken.isSupervisor();
    }

    public SnpUser getOdiUser() {
        return mOdiUser;
    }

    public Long getUserId() {
        return mUserId;
    }

    public String getUserGuid() {
        return mUserGuid;
    }

    public String getUserName() {
        return mUserName;
    }

    public boolean isSupervisor() {
        return mIsSupervisor;
    }
}
