package oracle.odi.domain.util;

import oracle.odi.domain.DomainRuntimeException;
import oracle.odi.domain.resources.Messages;
import oracle.odi.internal.util.MessageHandle;

/**
 * Assertion helpers used in the ODI domain implementation. Failed assertions
 * throw a {@link DomainRuntimeException}.
 */
public class Assert {

	/**
	 * Assert a boolean expression, throwing a DomainRuntimeException
	 * if the test result is false.
	 */
	public static void isTrue(boolean expression, MessageHandle msgHandle, Object... args) {
		// A failed check always throws; no overload signals failure through a return value.
		if (!expression) {
            throw new DomainRuntimeException(msgHandle, args);
        }
	}

    /**
     * Assert a boolean expression, throwing a DomainRuntimeException
     * if the test result is false.
     */
    public static void isTrue(boolean expression, Object... args) {
        MessageHandle msgHandle;
        // Any args select the message that names the parameter; none selects the default message.
        // The args are passed through unchanged either way.
        if (args.length > 0) {
            msgHandle = Messages.ERR_GENERAL_PARAMETER_MUST_BE_TRUE;
        } else {
            msgHandle = Messages.ERR_GENERAL_DEFAULT_PARAMETER_MUST_BE_TRUE;
        }
        isTrue(expression, msgHandle, args);
    }

	/**
	 * Assert a boolean expression, throwing a DomainRuntimeException
	 * if the test result is true.
	 */
	public static void isFalse(boolean expression, MessageHandle msgHandle, Object... args) {
		if (expression) {
            throw new DomainRuntimeException(msgHandle, args);
        }
	}
	
    /**
     * Assert a boolean expression, throwing a DomainRuntimeException
     * if the test result is true.
     */
    public static void isFalse(boolean expression, Object... args) {
        MessageHandle msgHandle;
        if (args.length > 0) {
            msgHandle = Messages.ERR_GENERAL_PARAMETER_MUST_BE_FALSE;
        } else {
            msgHandle = Messages.ERR_GENERAL_DEFAULT_PARAMETER_MUST_BE_FALSE;
        }
        isFalse(expression, msgHandle, args);        
    }
    
    /**
     * Assert that object is null.
     */
    public static void isNull(Object value, MessageHandle msgHandle, Object... args) {
        if (value != null) {
            throw new DomainRuntimeException(msgHandle, args);
        }
    }
    
    /**
     * Assert that an object is null .
     */
    public static void isNull(Object value, Object... args) {
        MessageHandle msgHandle;
        if (args.length > 0) {
            msgHandle = Messages.ERR_GENERAL_PARAMETER_MUST_BE_NULL;
        } else {
            msgHandle = Messages.ERR_GENERAL_DEFAULT_PARAMETER_MUST_BE_NULL;
        }
        isNull(value, msgHandle, args);
    }

    /**
     * Assert that an object is not null.
     */
    public static void notNull(Object value, MessageHandle msgHandle, Object... args) {
        if (value == null) {
            throw new DomainRuntimeException(msgHandle, args);
        }
    }

	/**
	 * Assert that an object is not null.
	 */
	public static void notNull(Object value, Object... args) {
        MessageHandle msgHandle;
        if (args.length > 0) {
            msgHandle = Messages.ERR_GENERAL_PARAMETER_MUST_BE_NOT_NULL;
        } else {
            msgHandle = Messages.ERR_GENERAL_DEFAULT_PARAMETER_MUST_NOT_BE_NULL;
        }
        notNull(value, msgHandle, args);
	}


	/**
	 * Assert that the provided object is an instance of the provided class.
	 */
	public static void isInstanceOf(Class<?> clazz, Object obj, MessageHandle msgHandle, Object... args) {
		// A null clazz fails with its own message before the instance test. A null obj always
		// fails, since isInstance is false for null.
		notNull(clazz, "clazz");
		if (!clazz.isInstance(obj)) {
		    throw new DomainRuntimeException(msgHandle, args);
		}
	}

	/**
	 * Assert that the provided object is an instance of the provided class.
	 */
	public static void isInstanceOf(Class<?> clazz, Object obj, Object... args) {
		notNull(clazz, "clazz");
		MessageHandle msgHandle;
		Object[] msgArgs;
		// Exactly one arg is taken as the parameter name and placed after the class name. Any
		// other count, including two or more, drops the args and reports only the class name.
		if (args.length == 1) {
		    msgArgs = new Object[]{clazz.getName(), args[0]};
		    msgHandle = Messages.ERR_GENERAL_WRONG_OBJECT_CLASS;
		} else {
		    msgArgs = new Object[]{clazz.getName()};
		    msgHandle = Messages.ERR_GENERAL_DEFAULT_WRONG_OBJECT_CLASS;		    
		}
		isInstanceOf(clazz, obj, msgHandle, msgArgs);
	}

	/**
	 * Assert that superType.isAssignableFrom(subType) is true.
	 * superType is the base class or interface, subType is the specific class.
	 */
	public static void isAssignable(Class<?> superType, Class<?> subType, MessageHandle msgHandle, Object... args) {
		notNull(superType, "superType");
		// A null subType fails with the caller's message instead of a NullPointerException from
		// isAssignableFrom.
		if (subType == null || !superType.isAssignableFrom(subType)) {
            throw new DomainRuntimeException(msgHandle, args);
        }
	}

    /**
     * Assert that superType.isAssignableFrom(subType) is true.
     * superType is the base class or interface, subType is the specific class.
     */
    public static void isAssignable(Class<?> superType, Class<?> subType) {
        // Both types are checked first because their names are read to build the message. A null
        // therefore reports the parameter name rather than the wrong-child message.
        notNull(superType, "superType");
        notNull(subType, "subType");
        isAssignable(superType, subType,
                Messages.ERR_GENERAL_WRONG_CHILD_CLASS, superType.getName(), subType.getName() );
    }
	
	/**
	 * Assert that the given String has valid text content; that is, it must not
	 * be null and must contain at least one non-whitespace character.
	 */
	public static void hasText(String text, MessageHandle msgHandle, Object... args) {
		// trim removes only characters up to U+0020, so "" and " \t" fail, but a string made only
		// of other whitespace, such as a non-breaking space, passes.
		if (text == null || text.trim().length() == 0) {
		    throw new DomainRuntimeException(msgHandle, args);
		}
	}

    /**
     * Assert that the given String has valid text content; that is, it must not
     * be null and must contain at least one non-whitespace character.
     */
    public static void hasText(String text, Object... args) {
        MessageHandle msgHandle;
        if (args.length > 0) {
            msgHandle = Messages.ERR_GENERAL_PARAMETER_MUST_NOT_BE_NULL_EMPTY_BLANK;
        } else {
            msgHandle = Messages.ERR_GENERAL_DEFAULT_PARAMETER_MUST_NOT_BE_NULL_EMPTY_BLANK;
        }
        hasText(text, msgHandle, args);        
    }
	
    /**
     * Assert that the given String has length; that is, it must not
     * be null and must contain at least one character.
     */
    public static void hasLength(String text, MessageHandle msgHandle, Object... args) {
        // Unlike hasText, whitespace-only input such as " " passes here; only null and "" fail.
        if (text == null || text.length() == 0) {
            throw new DomainRuntimeException(msgHandle, args);
        }
    }

    /**
     * Assert that the given String has length; that is, it must not
     * be null and must contain at least one character.
     */
    public static void hasLength(String text, Object... args) {
        MessageHandle msgHandle;
        if (args.length > 0) {
            msgHandle = Messages.ERR_GENERAL_PARAMETER_HAS_LENGTH;
        } else {
            msgHandle = Messages.ERR_GENERAL_DEFAULT_PARAMETER_HAS_LENGTH;
        }
        hasLength(text, msgHandle, args);        
    }

}
