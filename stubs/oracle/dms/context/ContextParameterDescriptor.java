// Stand-in for the monitoring (DMS) API: describes one named value carried by an execution context.
package oracle.dms.context;

public class ContextParameterDescriptor {
  public enum Scope { LOCAL, LOCAL_CONTEXT_FAMILY, LOCAL_CONTEXT_FAMILY_PLUS_DB, LOCAL_CONTEXT_FAMILY_PLUS_CHILDREN_AND_DB }

  private final String mName;
  private final int mMaxLength;
  private final Scope mScope;

  ContextParameterDescriptor(String pName, int pMaxLength, Scope pScope) {
    mName = pName;
    mMaxLength = pMaxLength;
    mScope = pScope;
  }

  public String getName() { return mName; }
  public int getMaxLength() { return mMaxLength; }
  public Scope getScope() { return mScope; }
}
