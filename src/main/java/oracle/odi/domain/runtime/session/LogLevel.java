package oracle.odi.domain.runtime.session;

/**
 * The log levels of a task, from 0 (least logged) to 5 (most logged).
 */
public enum LogLevel
{
    LEVEL_0,
    LEVEL_1,
    LEVEL_2,
    LEVEL_3,
    LEVEL_4,
    LEVEL_5;

    /**
     * Gets the number of this level, 0 to 5.
     */
    public int intValue()
    {
        // Relies on declaration order, so inserting a level would renumber the levels after it.
        return ordinal();
    }
}
