// Stand-in for the monitoring (DMS) API: a thread's execution context: an id (ECID), a child number (RID) and named values.
package oracle.dms.context;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class ExecutionContext {
  private static final InheritableThreadLocal<ExecutionContext> CURRENT = new InheritableThreadLocal<ExecutionContext>() {
    @Override
    protected ExecutionContext childValue(ExecutionContext pParent) {
      return pParent != null && pParent.mInheritable ? pParent : null;
    }
  };
  private static final Map<Object, ExecutionContext> SUSPENDED = new ConcurrentHashMap<Object, ExecutionContext>();

  private final String mEcid;
  private final String mRid;
  private final AtomicInteger mChildren = new AtomicInteger();
  private final Map<String, String> mValues = new HashMap<String, String>();
  private boolean mInheritable;

  ExecutionContext(String pEcid, String pRid) {
    mEcid = pEcid;
    mRid = pRid;
  }

  static ExecutionContext current() {
    return CURRENT.get();
  }

  public static ExecutionContext get() {
    ExecutionContext ctx = CURRENT.get();
    if (ctx == null) {
      ctx = new ExecutionContext(UUID.randomUUID().toString(), "0");
      CURRENT.set(ctx);
    }
    return ctx;
  }

  public static ExecutionContext get(boolean pInheritable) {
    ExecutionContext ctx = get();
    ctx.setInheritable(pInheritable);
    return ctx;
  }

  public static void resume(Object pKey) {
    ExecutionContext ctx = SUSPENDED.remove(pKey);
    if (ctx == null) {
      throw new IllegalStateException("No execution context suspended under " + pKey);
    }
    CURRENT.set(ctx);
  }

  public static boolean unwrap(String pWrapped) {
    ExecutionContextComponents parts = new WrappedContextDecoder(pWrapped).getExecutionContextComponents();
    CURRENT.set(new ExecutionContext(parts.getECID(), parts.getRIDasString()));
    return true;
  }

  public static void deactivateContext() {
    CURRENT.remove();
  }

  public String getECID() { return mEcid; }

  public String getIDasString() { return mEcid + "," + mRid; }

  public void setInheritable(boolean pInheritable) { mInheritable = pInheritable; }

  public void suspend(Object pKey) {
    SUSPENDED.put(pKey, this);
    CURRENT.remove();
  }

  public String wrap() {
    return mEcid + "," + mRid + ":" + mChildren.incrementAndGet();
  }

  public synchronized String getGlobalValue(String pName) { return mValues.get(pName); }

  public synchronized Map<String, String> getAllValues() { return new HashMap<String, String>(mValues); }

  public synchronized void setLocalValue(String pName, String pValue) {
    if (pValue == null) {
      mValues.remove(pName);
    } else {
      mValues.put(pName, pValue);
    }
  }

  public String getValue(ContextParameterDescriptor pDescriptor) { return getGlobalValue(pDescriptor.getName()); }

  public void setValue(ContextParameterDescriptor pDescriptor, String pValue) {
    if (pValue != null && pValue.length() > pDescriptor.getMaxLength()) {
      pValue = pValue.substring(0, pDescriptor.getMaxLength());
    }
    setLocalValue(pDescriptor.getName(), pValue);
  }
}
