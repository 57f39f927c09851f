/*
 * Per-thread switch, on by default in each thread, that the just-in-time connection proxies read
 * to decide whether a connection may be borrowed and released or must stay pinned.
 */
package oracle.odi.runtime.agent.utils;

public class JITConnectionSwitchThreadLocal {
    private static ThreadLocal<Boolean> mJitConnectionFlag = new ThreadLocal<Boolean>() {
        @Override
        protected Boolean initialValue() {
            return true;
        }
    };

    public static boolean isEnabled() {
        return mJitConnectionFlag.get();
    }

    public static void disable() {
        mJitConnectionFlag.set(false);
    }

    public static void enable() {
        mJitConnectionFlag.set(true);
    }	
}
