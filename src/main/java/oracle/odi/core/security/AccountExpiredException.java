/*
 * Authentication failure for an expired account, recording the username and passing it as the
 * message argument.
 */
package oracle.odi.core.security;

import oracle.odi.core.resources.Messages;

public class AccountExpiredException extends InactiveUserException {

    public AccountExpiredException(String pUsername) {
        super(pUsername, Messages.ERR_SECURITY_USER_ACCOUNT_EXPIRED, pUsername);
    }
}
