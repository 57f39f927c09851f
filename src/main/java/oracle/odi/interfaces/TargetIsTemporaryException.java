package oracle.odi.interfaces;

import oracle.odi.exception.OdiUncheckedException;
import oracle.odi.interfaces.interactive.exceptions.InterfaceExceptionMsgHandle;

/**
 * This exception is thrown if a NON temporary target table is to be set when the interface already uses a temporary
 * one
 */
public class TargetIsTemporaryException
        extends OdiUncheckedException
{
    /**
     * The message comes from the key TARGET_IS_TEMP_TABLE; no arguments are passed, so the message
     * cannot name the table.
     */
    public TargetIsTemporaryException()
    {
        super(new InterfaceExceptionMsgHandle("TARGET_IS_TEMP_TABLE"));
    }
}
