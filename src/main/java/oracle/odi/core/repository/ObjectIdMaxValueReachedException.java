package oracle.odi.core.repository;

import oracle.odi.core.resources.Messages;

/**
 * This exception indicates an attempt to get an id value greater than the max long definition. 
 * 
 *
 */
public class ObjectIdMaxValueReachedException extends RepositoryAccessException
{  
    /**
     * The sequence name and the max value reached become the message arguments, in that order.
     */
    public ObjectIdMaxValueReachedException(String name, long maxValue) 
    {
        super(Messages.ERR_INTERNAL_MAX_SEQUENCE_VALUE, name, maxValue);
    }
}
