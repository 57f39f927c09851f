package oracle.odi.domain.runtime.common;

public enum CecBehavior
{

    /**
     * Raise an error right away if a session has held the lock beforehand
     */
    ERROR("E"),
    /**
     * Wait until the session that has held the lock before to release the lock/complete before to
     * run.
     */
    WAIT("W");

    private String mCode;

    private CecBehavior(String code)
    {
        mCode = code;
    }

    public String toCode()
    {
        return mCode;
    }

    public static CecBehavior fromCode(String code)
            throws IllegalArgumentException
    {
        // A missing code defaults to ERROR instead of failing.
        if (code == null)
        {
            return CecBehavior.ERROR;
        }
        for (final CecBehavior behavior : values())
        {
            if (behavior.toCode().equals(code))
            {
                return behavior;
            }
        }
        // Any non-null code other than "E" or "W" is rejected, including lowercase or padded
        // forms.
        throw new IllegalArgumentException("The value '" + code
                + "' is not a valid concurrent execution control behavior code.");
    }
}
