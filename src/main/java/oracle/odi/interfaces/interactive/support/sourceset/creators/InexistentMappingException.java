package oracle.odi.interfaces.interactive.support.sourceset.creators;

import oracle.odi.domain.topology.OdiContext;
import oracle.odi.domain.topology.OdiLogicalSchema;
import oracle.odi.exception.OdiUncheckedException;
import oracle.odi.interfaces.interactive.exceptions.InterfaceExceptionMsgHandle;
import oracle.odi.internal.util.MessageHandle;

/**
 * OdiUncheckedException to be thrown in case a mapping is brought to a logical schema
 * but no physical schema from the current context is available
 */
public class InexistentMappingException
    extends OdiUncheckedException
{
    /**
     * Either null argument is reported as an empty name rather than failing.
     */
    public InexistentMappingException(OdiLogicalSchema pLogicalSchema, OdiContext pContext)
    {
        super(new InterfaceExceptionMsgHandle("INEXISTENT_MAPPING_EXCEPTION"),
              pLogicalSchema != null ? pLogicalSchema.getName() : "",
              pContext != null ? pContext.getName() : "");
    }

    
    /**
     * Used for messages that are not about a logical schema and context, such as a missing
     * physical schema for an execution area or for the staging area.
     */
    public InexistentMappingException(MessageHandle pErrorMsg, Object... pMsgArgs)
    {
        super(pErrorMsg, pMsgArgs);
    }
}
