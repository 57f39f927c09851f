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
 * Profile groups a set of principals (users or roles).
  * <p>This object is immutable
 * @see OdiUserProfile
 */
public class OdiProfile extends AbstractOdiEntity
      implements IMasterOdiEntity, IExportable
{
    private String profileName;
    private Number profileId;


    // Associate with UserProfiles
    private java.util.List<OdiUserProfile> userProfiles;

    /**
     * This class MUST NOT be instantiated directly.
     */
    private OdiProfile()
    {
        super();
    }

    /**
     * Returns the profile name.
     * @return the profile name
     */
    public String getProfileName()
    {
        return profileName;
    }

    /**
     * Returns the profile ID.
     * @return the profile ID number
     */
    public Number getProfileId()
    {
        return profileId;
    }

    /**
     * Returns the id of the profile.
     * @return The id of the profile.
     **/
    @Override
    public Serializable getInternalId()
    {
        return getProfileId();
    }

    /**
     * Returns the security container.
     */
    @Override
    public IRepositoryEntity getSecurityContainer()
    {
        // No security
        return null;
    }

    /**
     * Returns the list of OdiUser objects which belong to this profile.
     * @return A read-only list of OdiUser objects.
     */
    public List<OdiUser> getUserMembers()
    {
        List<OdiUser> odiUserList = new ArrayList<OdiUser>();

        for (OdiUserProfile userProfile : userProfiles)
        {
            // Entries whose principal is null are skipped here.
            if (userProfile.getPrincipal() != null &&
                userProfile.getPrincipal() instanceof OdiUser)
            {
                odiUserList.add((OdiUser)userProfile.getPrincipal());
            }
        }

        // Read-only snapshot built per call; it does not follow later membership changes.
        return Collections.unmodifiableList(odiUserList);
    }

    /**
     * Returns the list of OdiRole objects which belong to this profile.
     * @return A read-only list of OdiRole objects.
     */
    public List<OdiRole> getRoleMembers()
    {
        List<OdiRole> odiRoleList = new ArrayList<OdiRole>();

        for (OdiUserProfile userProfile : userProfiles)
        {
            // Same filter as for users, keeping only OdiRole principals; null principals are
            // skipped.
            if (userProfile.getPrincipal() != null &&
                userProfile.getPrincipal() instanceof OdiRole)
            {
                odiRoleList.add((OdiRole)userProfile.getPrincipal());
            }
        }

        return Collections.unmodifiableList(odiRoleList);
    }

    /**
     * Returns the list of principals who belong to this profile.
     * @return A read-only list of OdiUser and OdiRole objects.
     */
    public List<OdiPrincipal> getPrincipalMembers()
    {
        List<OdiPrincipal> odiPrincipalList = new ArrayList<OdiPrincipal>();

        // Unlike the typed lists, every entry is copied, so a null principal would appear here as
        // a null element.
        for (OdiUserProfile userProfile : userProfiles)
            odiPrincipalList.add(userProfile.getPrincipal());

        return Collections.unmodifiableList(odiPrincipalList);
    }

    /**
     * Returns the name of the profile.
     * @return The name of the profile.
     **/
    @Override
    public String getName()
    {
        // The entity name is the profile name.
        return getProfileName();
    }

}
