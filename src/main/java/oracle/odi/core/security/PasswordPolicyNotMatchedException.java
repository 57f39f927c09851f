package oracle.odi.core.security;

import oracle.odi.internal.util.MessageHandle;

/**
 * Exception thrown if a new password does not match the password policy of a
 * repository.
 * 
 */
public class PasswordPolicyNotMatchedException extends AuthenticationException {
    /**
     * Set once by each constructor and never changed after. It is not passed among the message
     * arguments, so callers read it through getPolicyName.
     */
    private String policyName;

    /**
     * Constructs a new password policty not matched exception.
     * 
     * @param p The name of the matching repository password policy.
     * @param pCause The cause of this exception, if any.
     * @param pMessage The error message handle to be associated with this
     *            exception.
     * @param args The optional msg parameters.
     */
    public PasswordPolicyNotMatchedException(String p, Throwable pCause, MessageHandle pMessage, Object... args) {
        // Only this constructor passes a cause to the parent. The message arguments are forwarded
        // unchanged.
        super(pCause, pMessage, args);
        this.policyName = p;
    }

    /**
     * Constructs a new Passwaord policy not matched exception.
     * 
     * @param p The name of the matching repository password policy.
     * @param pMessage The error message handle to be associated with this
     *            exception.
     * @param args The optional msg parameters.
     */
    public PasswordPolicyNotMatchedException(String p, MessageHandle pMessage, Object... args) {
        // Same as the constructor above but with no cause. The policy name is still stored apart
        // from the message arguments.
        super(pMessage, args);
        this.policyName = p;
    }

    /**
     * The name of the matching repository password policy.
     * 
     * @return The matching repository password policy name.
     */
    public String getPolicyName() {
        return policyName;
    }

    
}
