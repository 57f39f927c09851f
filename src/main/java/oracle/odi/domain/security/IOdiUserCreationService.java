package oracle.odi.domain.security;

import java.util.Date;

/**
 * Service for creating new users.
 *
 */
public interface IOdiUserCreationService
{
    /**
     * Creates a new user with the given name, and its password.
     *
     *
     * @return OdiUser object
     * @param name        the user name
     * @param pIsSupervisor if the user is supervisor or not
     * @param password the user password
     * @param accountExpirationDate Account expiration date
     */
    OdiUser createOdiUser(String name, char[] password, boolean pIsSupervisor,
                          Date accountExpirationDate);

    /**
     * Creates a new GoldenGate user with the given name, and its password.
     *
     *
     * @return OdiUser object
     * @param name        the user name
     * @param pIsSupervisor if the user is supervisor or not
     * @param password the user password
     * @param accountExpirationDate Account expiration date
     */
    OdiUser createOggUser(String name, char[] password, boolean pIsSupervisor,
                          Date accountExpirationDate);

    /**
     * Creates a new user to be authenticated externally with the given name,
     * with no password
     *
     *
     * @return OdiUser object
     * @param name        the user name
     * @param pIsSupervisor if the user is supervisor or not
     * @param accountExpirationDate Account expiration date
     */
    OdiUser createOdiUser(String name, boolean pIsSupervisor,
                          Date accountExpirationDate);
}
