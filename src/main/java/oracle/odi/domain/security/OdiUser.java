package oracle.odi.domain.security;

import java.util.Date;

/**
 * This class refers to users from the standard ODI repository.
 * <p>OdiUser objects are used for authorising privileged operations to users.</p>
 *
 * @see oracle.odi.domain.security.OdiRole
 * @see oracle.odi.domain.security.OdiProfile
 */
public class OdiUser extends OdiPrincipal
{
    // PROPERTIES

    // Password expiration date
    private Date passwordExpiracyDate;

    // Initials
    private String initials;

    // Account expiration date
    private Date accountExpiracyDate;

    /**
     * Set only by the package constructor that takes it; no accessor is defined in this class.
     */
    private String guid_external;

    /**
     * User constructor
     *
     */
    OdiUser(String name, String guid_external, boolean isSupervisor, Date accountExpirationDate)
    {
        // The role indicator is left as set elsewhere; the other constructors set it to "0".
        this.setSupervisor(isSupervisor);
        this.setName(name);
        this.setAccountExpiracyDate(accountExpirationDate);
        this.guid_external = guid_external;
    }

    /**
     * User constructor
     */
    protected OdiUser()
    {
        super();
        // Framework constructor, marked as a user so isRole returns false.
        this.setIndRole(OdiPrincipal.USER_IND);
    }

    /**
     * User constructor
     *
     */
    OdiUser(String name, boolean isSupervisor, Date accountExpirationDate)
    {
        // Marks the principal as a user before the other fields are set; setName rejects a null
        // name.
        this.setIndRole(OdiPrincipal.USER_IND);
        this.setSupervisor(isSupervisor);
        this.setName(name);
        this.setAccountExpiracyDate(accountExpirationDate);
    }

    /**
     * Returns the user id. This value is assigned by ODI.
     *
     * @return the user id number.
     */
    public Number getUserId()
    {
        // Alias of getPrincipalId; the id is assigned by ODI, not by this class.
        return this.getPrincipalId();
    }

    /**
     * Returns the password expiration date
     */
    public Date getPasswordExpiracyDate()
    {
        return passwordExpiracyDate;
    }

    /**
     * Sets the password expiration date
     */
    public void setPasswordExpiracyDate(Date pDate)
    {
        this.passwordExpiracyDate = pDate;
    }

    /**
     * Returns the account expiration date
     */
    public Date getAccountExpiracyDate()
    {
        return accountExpiracyDate;
    }

    /**
     * Get user initials
     *
     * @return user initials
     */
    public String getInitials()
    {
        return initials;
    }

    /**
     * Set OdiUser initials
     *
     * @param initials user initials
     */
    public void setInitials(String initials)
    {
        this.initials = initials;
    }

    /**
     * Sets the account expiration date
     */
    public void setAccountExpiracyDate(Date accountExpiracyDate)
    {
        // Null is accepted and stored as is.
        this.accountExpiracyDate = accountExpiracyDate;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setName(String name)
    {
        // Widened to public; a null name still fails the assertion in OdiPrincipal.
        super.setName(name);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setSupervisor(boolean isSupervisor)
    {
        // Widened to public so the supervisor flag of a user can be changed.
        super.setSupervisor(isSupervisor);
    }
}
