package oracle.odi.domain.runtime.ess.resources;

import oracle.odi.internal.util.MessageHandle;

/**
 * Support class for accessing internal catalogue messages (not to be exposed
 * to customer)
 * 
 */
public abstract class Messages
{
    /*
     * Message Definitions
     */

    public static final MessageHandle ERR_ESS_UNABLE_TO_FIND_REQUEST_FOR_ID = new MessageHandleImpl(
            "UNABLE_TO_FIND_REQUEST_FOR_ID");

    /**
     * Keys in this catalogue use two styles, upper-case names and dotted "ess." names; each handle
     * must match its key exactly in the scheduler bundle or the message cannot be resolved.
     */
    public static final MessageHandle ERR_ESS_CONTEXT_CODE_IS_NULL_CANNOT_LOOKUP_PHYSICAL_AGENT = new MessageHandleImpl(
            "CONTEXT_CODE_IS_NULL_CANNOT_LOOKUP_PHYSICAL_AGENT");

    public static final MessageHandle ERR_ESS_SCHEDULING_SERVICE_WAS_CREATED_WITHOUT_ENTITY_MANAGER_CANNOT_LOOKUP_PHYSICAL_AGENT = new MessageHandleImpl(
            "SCHEDULING_SERVICE_WAS_CREATED_WITHOUT_ENTITY_MANAGER_CANNOT_LOOKUP_PHYSICAL_AGENT");

    public static final MessageHandle ERR_ESS_LOGICAL_AGENT_MUST_BE_MAPPED_TO_PHYSICAL_AGENT = new MessageHandleImpl(
            "LOGICAL_AGENT_MUST_BE_MAPPED_TO_PHYSICAL_AGENT");

    public static final MessageHandle ERR_ESS_UNABLE_TO_SUBMIT_JOB = new MessageHandleImpl(
            "UNABLE_TO_SUBMIT_JOB");

    /**
     * Dotted keys start here; renaming a constant is safe, but changing the quoted key also
     * requires the same change in the bundle file.
     */
    public static final MessageHandle ERR_ESS_JOB_ALREADY_EXISTS = new MessageHandleImpl(
            "ess.jobAlreadyExists");

    public static final MessageHandle ERR_ESS_SCHEDULE_ALREADY_EXISTS = new MessageHandleImpl(
            "ess.scheduleAlreadyExists");

    public static final MessageHandle ERR_ESS_UNABLE_TO_FIND_JOB_FOR_ID = new MessageHandleImpl(
            "ess.unableToFindJobForId");

    public static final MessageHandle ERR_ESS_UNABLE_TO_FIND_JOB_WITH_NAME = new MessageHandleImpl(
            "ess.unableToFindJobWithName");

    public static final MessageHandle ERR_ESS_UNABLE_TO_UPDATE_JOB = new MessageHandleImpl(
            "ess.unableToUpdateJob");

    public static final MessageHandle ERR_ESS_UNABLE_TO_REMOVE_JOB_REQUEST = new MessageHandleImpl(
            "ess.unableToRemoveJobRequest");

    public static final MessageHandle ERR_ESS_UNABLE_TO_FIND_SCHEDULER_WITH_NAME = new MessageHandleImpl(
            "ess.unableToFindSchedulerWithName");
    
    /**
     * Lookups by id rely on this message when a null id is passed, so the key must stay present in
     * the bundle.
     */
    public static final MessageHandle ERR_ESS_NON_NULL_ID_IS_REQUIRED = new MessageHandleImpl(
            "ess.nonNullIdIsRequired");
    
    public static final MessageHandle ERR_ESS_ASYNC_JNDI_NAME_CANNOT_BE_NULL_FOR_ASYNC_JOB = new MessageHandleImpl(
            "ASYNC_JNDI_NAME_CANNOT_BE_NULL_FOR_ASYNC_JOB");
    
    public static final MessageHandle ERR_ESS_UNABLE_TO_FIND_LOGICAL_AGENT = new MessageHandleImpl(
            "UNABLE_TO_FIND_LOGICAL_AGENT");

    public static final MessageHandle ERR_ESS_UNABLE_TO_FIND_CONTEXT = new MessageHandleImpl(
            "UNABLE_TO_FIND_CONTEXT");
    
    /**
     * Catalogue message handle implementation.
     */
    private static class MessageHandleImpl
            extends MessageHandle
    {
        /**
         * Name of the resource bundle file whose contents the handle instances
         * of this class will use.
         */
        private static final String BUNDLE_BASE_NAME = "oracle.odi.domain.runtime.ess.resources.scheduler";

        /**
         * MessageHandleImpl constructor
         * 
         * @param pMessageKey
         *            message key
         */
        protected MessageHandleImpl(String pMessageKey)
        {
            // The key is stored by the superclass; this subclass only supplies which bundle to
            // read it from.
            super(pMessageKey);
        }

        /*
         * Implementation of MessageHandle abstract methods 
         */

        /**
         * Get the name of the resource bundle associated with this class.
         * 
         * @return name of the file containing the messages associated with this class
         */
        @Override
        protected String getBundleBaseName()
        {
            // Every handle declared above resolves against this single bundle, so moving or
            // renaming the bundle file means updating this constant.
            return BUNDLE_BASE_NAME;
        }
    }
}
