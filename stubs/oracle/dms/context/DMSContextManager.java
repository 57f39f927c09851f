// Stand-in for the monitoring (DMS) API: gives the execution context of the current thread.
package oracle.dms.context;

public final class DMSContextManager {
  private static volatile boolean sInitialized;

  private DMSContextManager() {
  }

  public static boolean isInitialized() { return sInitialized; }

  public static boolean init() {
    sInitialized = true;
    return true;
  }

  public static boolean hasContext() { return ExecutionContext.current() != null; }

  public static ExecutionContext getActiveContext() { return ExecutionContext.current(); }

  public static ExecutionContext getContext() { return ExecutionContext.get(); }

  public static ContextParameterFactory getContextParameterFactory() { return new ContextParameterFactory(); }

  public static WrappedContextDecoder getWrappedContextDecoder(String pWrapped) { return new WrappedContextDecoder(pWrapped); }
}
