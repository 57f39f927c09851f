package oracle.odi.debugfwk.core.api.event;

/**
 * Provides the ids of the request/events that are used in the
 * debugging protocol.
 * 
 * The numbers are grouped in hundreds based on type.
 * 
 * The ids help identify what a message is, but the data that is contained in the
 * message is also needed to fully identify what the message contains.
 */
public interface ProtocolIds
{
    /**
     * Unlike the constants below, this is not an id itself.
     */
    public final static short EVENT_OR_REQ_TYPE_NUM = 4;
    
    /**
     * Ids below 100 are event or request types, and are stored in Event.eventType.
     */
    public final static short EVENT_OR_REQ_TYPE_BREAKPOINT = 1;
    public final static short EVENT_OR_REQ_TYPE_STEP = 2;
    public final static short EVENT_OR_REQ_TYPE_SUSPEND = 3;
    public final static short REQ_TYPE_RESUME = 4;
    public final static short EVENT_OR_REQ_TYPE_DISCONNECT = 5;
    public final static short EVENT_BREAK_ON_ERROR = 6;
    public final static short EVENT_OR_REQ_TYPE_CODECHANGE = 7;
    public final static short EVENT_CHILD_SESSION_INITIATED = 8;
    public final static short EVENT_SESSION_END = 9;
    /**
     * Ten is not assigned.
     */
    public final static short EVENT_THREAD_BEGIN = 11;
    public final static short EVENT_THREAD_END = 12;

    /**
     * Requests for data on the suspended state, answered by the 2xx responses.
     */
    public final static short REQ_GET_THREADS = 100;
    public final static short REQ_GET_STAGES = 101;
    public final static short REQ_GET_VARIABLES = 102;
    public final static short REQ_DISCONNECT_CLIENT = 103;
    public final static short REQ_SET_VARIABLE = 104;

    /**
     * Requests for data in general, as opposed to the specific queries above.
     */
    public final static short REQ_TYPE_JDBC_DATA = 111;
    public final static short REQ_TYPE_GENERAL_EVENT = 112;
    public final static short REQ_TYPE_GENERAL_DATA = 113;
    
    /**
     * Each response number is its request number plus 100, e.g. REQ_GET_STAGES 101 gives
     * STAGES_RESPONSE 201.
     */
    public final static short THREADS_RESPONSE = 200;
    public final static short STAGES_RESPONSE = 201;
    public final static short VARIABLES_RESPONSE = 202;
    public final static short JDBC_RESULT_RESPONSE = 203;
    public final static short SET_VARIABLE_RESPONSE = 204;
    public final static short RESUME_RESPONSE = 205;

    /**
     * Step kinds; 305 is not assigned.
     */
    public final static short STEP_INTO = 300;
    public final static short STEP_TO_END_THIS_STEP = 301;
    public final static short STEP_TO_END_THIS_TASK = 302;
    public final static short STEP_TO_BEGIN_NEXT_STEP = 303;
    public final static short STEP_TO_BEGIN_NEXT_TASK = 304;
    public final static short STEP_NEXT = 306;
        
    /**
     * Used when a step kind cannot be resolved to any of the values above.
     */
    public final static short STEP_UNKNOWN = 310;

    
    /**
     * Tells whether a stage is shown before or after it runs; EventFactory passes it as
     * beforeOrAfter.
     */
    public final static short STAGE_ABOUT_TO_START_STATE = 400;
    public final static short STAGE_ABOUT_TO_END_STATE = 401;
    public final static short STAGE_ANY = 402;
    

    /**
     * Which side of the data flow supplies debug data.
     */
    public final static short DEBUG_DATA_PROVIDER_SRC = 500;
    public final static short DEBUG_DATA_PROVIDER_TGT = 501;
    public final static short DEBUG_DATA_PROVIDER_BOTH = 502;
    public final static short DEBUG_DATA_PROVIDER_NONE = 503;

}
