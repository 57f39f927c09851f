package oracle.odi.core.logging;

import oracle.odi.internal.util.MessageHandle;
import oracle.odi.internal.util.OdiLogger;

/**
 * This class is used to obtain OdiLogger instance for the repository setup and upgrade components.
 */
public class RepositorySetupLogger
{

    /* constant variable for the name of translatable message resource bundle **/
    private static final String CORE_MESSAGES_BUNDLE_NAME = "oracle/odi/core/resources/messages"; //$NON-NLS-1$

    /**
     * Logger instance for this component.
     */
    public static final OdiLogger LOGGER = OdiLogger.getLogger("oracle.odi.setup");

    private RepositorySetupLogger ()
    {
        // This is a utility class
    }

    /**
     * Get a message handle for a message key
     *
     * @param key message key
     * @return message handle backed by the core messages bundle
     */
    public static MessageHandle getMessageHandle (String key)
    {
        // The anonymous subclass ties each handle to the core messages bundle, so the key must
        // exist in that bundle.
        MessageHandle newMessageHandle =  new MessageHandle(key) {

            @Override
            protected String getBundleBaseName ()
            {
              // The bundle path uses slashes, as a resource base name.
              return CORE_MESSAGES_BUNDLE_NAME;
            }
        };
        return newMessageHandle;
    }
}
