/*
 * Declares the debug protocol's command codes as short interface constants. The groups sit in
 * separate ranges (10–13, 101–111 and 131–133), so a code alone shows which group it belongs to.
 */
package oracle.odi.debugfwk.core.internal.commands;

public interface CommandIds
{
    // SetCmds
    public static final short CMD_SET_THREAD = 10;
    public static final short CMD_SET_STACKFRAME = 11;
    public static final short CMD_SET_VARIABLE = 12;
    public static final short CMD_SET_REQUESTS = 13;

    // ReferenceCmds
    public static final short CMD_THREAD_FRAMES = 101;
    public static final short CMD_FRAME_VARIABLES = 111;

    // EventRequestCmds
    public static final short CMD_REQUEST_CLEAR_BREAKPOINTS = 131;
    public static final short CMD_REQUEST_CLEAR = 132;
    public static final short CMD_REQUEST_SET = 133;
}
