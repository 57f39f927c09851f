package oracle.odi.domain.mapping.exception;

/**
 * This exception can be used to indicate that the user has cancelled a long-running operation - e.g.
 * supporting a "Cancel" button in a UI.
 * <p>
 * This class does not use localizable error messages; the message key is used as the plain message.
 * </p>
 */
public class UserCancelledException extends RuntimeException {

    public UserCancelledException() {
        // Resolves to the varargs constructor with a null message and no arguments.
        this(null);
    }

    /**
     * Public constructor.
     * 
     * @param messageKey
     *            - the message of this exception; the arguments are ignored.
     */
    public UserCancelledException(String messageKey, Object... args) {
        // The args are dropped; the key becomes the plain, unlocalized message. The class is
        // unchecked, so it can pass up through methods that do not declare it.
        super(messageKey);
    }

}
