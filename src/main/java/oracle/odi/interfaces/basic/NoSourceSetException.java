package oracle.odi.interfaces.basic;

import oracle.odi.exception.OdiUncheckedException;
import oracle.odi.interfaces.interactive.exceptions.InterfaceExceptionMsgHandle;

/**
 * This exception is thrown if an object is to be set to a interface without a source to which this object wants to bind
 */
public class NoSourceSetException
        extends OdiUncheckedException
{
    /**
     * The message comes from the key NO_SRC_SET_ON_INTERFACE and carries no arguments.
     */
    public NoSourceSetException()
    {
        super(new InterfaceExceptionMsgHandle("NO_SRC_SET_ON_INTERFACE"));
    }
}
