package oracle.odi.domain.security;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.odi.core.persistence.toplink.support.OdiIndirectList;
import oracle.odi.core.persistence.toplink.support.SecurityHelper;
import oracle.odi.core.security.PermissionType;
import oracle.odi.core.security.ProfileNotAssignedException;
import oracle.odi.domain.IMasterOdiEntity;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.impexp.IExportable;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.support.AbstractOdiEntity;
import oracle.odi.domain.texts.MasterText;
import oracle.odi.domain.texts.MasterTextOrig;
import oracle.odi.domain.util.Assert;
import oracle.odi.internal.util.OdiLogger;

import org.eclipse.persistence.indirection.IndirectList;
import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;
import org.eclipse.persistence.sessions.Record;

/**
 * This class refers to ODI users or Roles.
 * <p>Using the method {@link #isRole()}, you can know whether a OdiPrincipal instance
 * is a user or a role.</p>
 * <p>Principals are associated to {@link oracle.odi.domain.security.OdiProfile}
 * objects through OdiUserProfile objects.</p>
 * @see oracle.odi.domain.security.OdiUser
 * @see oracle.odi.domain.security.OdiRole
 */
public abstract class OdiPrincipal extends AbstractOdiEntity
      implements IMasterOdiEntity, IExportable
{

    /**
     * The log for this component.
     */
    private static final OdiLogger LOGGER = OdiLogger.getLogger(
          OdiPrincipal.class);

    /**
     * Lazily initialised security manager used for permission checks.
     */
    private oracle.odi.core.security.SecurityManager securityManager;

    /**
     * Indicator to recognise role objects.
     */
    protected static final String ROLE_IND = "1";

    /**
     * Indicator to recognise user objects.
     */
    protected static final String USER_IND = "0";

    /**
     * Constants for ODI user community id and Goldengate user community id
     */
    public static final String ODI_USER_COMMUNITY = "ODI";
    public static final String OGG_USER_COMMUNITY = "OGG";

    /**
     * User Community enumerator for User Community field in OdiPrincipal.
     */
    public enum UserCommunity { 
        ODI_USER,
        OGG_USER
    }
    
    // Associate with UserProfiles
    private IndirectList<OdiUserProfile> odiUserProfileList = new OdiIndirectList();

  
    // PROPERTIES
    // OdiUser name
    private String name;

    // Indicator to show whether user is role or not. Could have values:
    // "0" - user, "1" - Role
    private String indRole;
    
    // Indicates if user is supervisor
    private boolean isSupervisor;

    // Notes for this user
    private ValueHolderInterface notes = new ValueHolder();

    // Numeric Id representing Principal
    private Number principalId;

    // Identifies community of object
    private UserCommunity userCommunity;
    
    /**
     * Constructor is protected to prevent direct access of users
     */
    protected OdiPrincipal()
    {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName()
    {
        return name;
    }

    /**
     * Returns true if the current user is supervisor
     */
    public boolean isSupervisor()
    {
        return isSupervisor;
    }

    public String getNotes()
    {
        return MasterText.getText(notes);
    }

    public void setNotes(String pNote)
    {
        MasterText.setText(notes, MasterTextOrig.USER_DESC, pNote);
    }

    /**
     * Returns the user id. This value is assigned by ODI.
     * @return the user id number.
     **/
    public Number getPrincipalId()
    {
        return principalId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Serializable getInternalId()
    {
        return getPrincipalId();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IRepositoryEntity getSecurityContainer()
    {
        // No security
        return null;
    }

    /**
     * Returns 'true' if this entity is a role, 'false' otherwise.
     *
     * @return 'true' if it is a role
     */
    public boolean isRole()
    {
        // True only for exactly "1"; a null indicator reads as a user here.
        return ROLE_IND.equals(indRole);
    }

    /**
     * Returns the class used to create a principal from a given record.
     *
     * @param  record the record to map
     *
     * @return the class related to the record
     */
    private static Class<? extends OdiPrincipal> getClassFromRecord(
          Record record)
    {
        // The IND_ROLE column decides which subclass is built for a loaded row.
        String indRole = (String) record.get("IND_ROLE");

        // Any non-null value other than "0" yields OdiRole, and a null value yields OdiUser, so
        // the mapping is wider than the "0"/"1" rule that setIndRole enforces.
        if ((indRole != null) && !indRole.equals(OdiPrincipal.USER_IND))
        {
            return OdiRole.class;
        }
        else
        {
            return OdiUser.class;
        }
    }

    /** 
     * Returns the list of profiles associated to the user. 
     * @return a list of OdiProfile 
     */
    public List<OdiProfile> getOdiProfileList()
    {
        // Built fresh on each call; the read-only copy does not reflect later profile changes.
        List<OdiProfile> odiProfileList = new ArrayList<OdiProfile>();

        for (OdiUserProfile userProfile : odiUserProfileList)
            odiProfileList.add(userProfile.getProfile());

        return Collections.unmodifiableList(odiProfileList);
    }

    /** 
     * Removes an ODI Profile for the user. 
     * @param profile A valid OdiProfile object. 
     */
    public void removeOdiProfile(OdiProfile profile)
    {
        Assert.notNull(profile, "profile");

        // Membership is tested before any permission check, so removing an unassigned profile
        // fails with ProfileNotAssignedException even for a caller without write rights.
        if (doesUserProfileListContainProfile(profile))
        {
            // Check permissions on updated entities and updating entity
            checkWritePermission(profile);
            checkWritePermission(this);

            // Removal goes by equality with a new OdiUserProfile built from this principal and the
            // profile, not by the stored instance.
            odiUserProfileList.remove(new OdiUserProfile(this, profile));
        }
        else
        {
            throw new ProfileNotAssignedException(profile.getName(),
                  this.getName());
        }
    }

    /** 
     * Adds an ODI Profile for the user. 
     * @param profile A valid OdiProfile object. 
     */
    public void addOdiProfile(OdiProfile profile)
    {
        Assert.notNull(profile, "profile");

        // Adding a profile that is already assigned does nothing and raises no error, unlike
        // removal.
        if (!doesUserProfileListContainProfile(profile))
        {
            // Check permissions on updated entities and updating entity
            checkWritePermission(profile);
            checkWritePermission(this);

            odiUserProfileList.add(new OdiUserProfile(this, profile));
        }
    }

    /**
     * Adds a list of ODI Profile for the user.
     * @param profileList A list of OdiProfile objects.
     */
    public void addOdiProfileList(List<OdiProfile> profileList)
    {
        Assert.notNull(profileList, "profileList");

        // Profiles are added one by one; if a permission check fails midway, earlier profiles stay
        // added. Duplicates in the list are skipped.
        for (OdiProfile profile : profileList)
        {
            addOdiProfile(profile);
        }
    }

    /**
     * Changes the user's name for another one.
     * @param name Value of principal name
     */
    protected void setName(String name)
    {
        // Null names are rejected; an empty name passes.
        Assert.notNull(name, "name");
        this.name = name;
    }

    /**
     * Set role indicator to the user.
     * @param indRole Value of role indicator
     */
    protected void setIndRole(String indRole)
    {
        Assert.notNull(indRole, "indRole");
        // Only "0" (user) or "1" (role) is accepted.
        Assert.isTrue(OdiPrincipal.ROLE_IND.equals(indRole) ||
                      OdiPrincipal.USER_IND.equals(indRole),
                      Messages.ERR_ODI_PRINCIPAL_WRONG_IND_VALUE, new Object[] {"indProfile", OdiPrincipal.ROLE_IND, OdiPrincipal.USER_IND});
        
        this.indRole = indRole;
    }
    
    /**
     * Sets the user as supervisor
     */
    protected void setSupervisor(boolean isSupervisor)
    {
        this.isSupervisor = isSupervisor;
    }    

    /**
     * Checks that the logged user has the required permissions to write the
     * given entity.
     *
     * @param entity Entity to make the permission check
     */
    protected void checkWritePermission(IMasterOdiEntity entity)
    {
        if (LOGGER.isTraceEnabled())
        {
            LOGGER.trace("Start checking permissions for {0}",
                         entity.getName());
        }

        oracle.odi.core.security.SecurityManager securityManager = getSecurityManager();

        // With no security manager available, no permission check is made and the change goes
        // ahead.
        if (securityManager != null)
        {
            securityManager.checkPermission(entity, PermissionType.WRITE);

            LOGGER.trace("Permission has been checked successfully");
        }
    }

    /**
     * Returns the security manager, initialising it on first use.
     */
    private oracle.odi.core.security.SecurityManager getSecurityManager()
    {
        // Cached after the first non-null result; a null result is looked up again on the next
        // call.
        if (securityManager == null)
        {
            LOGGER.trace("Initalise security manager for OdiRole");

            // The manager is derived from the profile list's value holder.
            ValueHolderInterface valueHolder = odiUserProfileList.getValueHolder();

            securityManager =
                    SecurityHelper.getOdiSecurityManager(valueHolder);
        }

        return securityManager;
    }

    /**
     * Verifies if the list of Profiles contains an OdiUserProfile object
     * referencing the given OdiProfile object.
     */
    private boolean doesUserProfileListContainProfile(OdiProfile prof)
    {
        for (OdiUserProfile userProfile : odiUserProfileList)
        {
            // Matches by OdiProfile equality, so another instance equal to the profile counts as
            // assigned.
            if (userProfile.getProfile().equals(prof))
            {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Gets Principal User Community
     */
     public UserCommunity getUserCommunity() 
    { 
        return userCommunity; 
    }
    
    /**
     * Sets Principal User Community
     */
    public void setUserCommunity(UserCommunity pUserCommunity)
    { 
        this.userCommunity = pUserCommunity; 
    }

}
