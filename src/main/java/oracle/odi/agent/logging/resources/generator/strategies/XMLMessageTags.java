package oracle.odi.agent.logging.resources.generator.strategies;

/**
 * Defines tags and other values used in XML.
 *
 */
interface XMLMessageTags
{
    /** Root tag */
    String TAG_ERRORS                   = "ERRORS";

    /** List of error details */
    String TAG_ERROR                    = "ERROR";

    /** Root tag */
    String TAG_EVENTS                   = "EVENTS";

    /** List of XADI event details */
    String TAG_EVENT                    = "EVENT";

    /** Key tag */
    String TAG_KEY                      = "KEY";

    /** ID tag */
    String TAG_ID                       = "ID";

    /** Text (short description) tag */
    String TAG_TEXT                     = "TEXT";

    /** Description tag */
    String TAG_DESC                     = "DESCRIPTION";

    /** Cause tag */
    String TAG_CAUSE                    = "CAUSE";

    /** Action tag */
    String TAG_ACTION                   = "ACTION";

    /** Parameter tag */
    String TAG_PARAM                    = "PARAMETER";

    /** Parameter's name tag */
    String TAG_PARAM_NAME               = "NAME";

    /** Parameter's order tag */
    String TAG_PARAM_ORDER              = "ORDER";

    /** Parameter's description tag */
    String TAG_PARAM_DESC               = "DESCRIPTION";

    /** Severity tag */
    String TAG_SEVERITY                 = "SEVERITY";

    /** Event type tag */
    String TAG_EVENT_TYPE               = "MESSAGE_TYPE";

    /** XADI trigger type tag */
    String TAG_TRIGGER_TYPE             = "TRIGGER_TYPE";

    /** Error notification type */
    String VALUE_ERROR_NOTIFY           = "ERROR";

    /** Warning notification type */
    String VALUE_WARNING_NOTIFY         = "WARNING";
}
