// Stand-in for the web-service policy manager (its policy store is not rebuilt; reaching it fails clearly): audit context of the policy manager.
package oracle.wsm.audit;

public class Auditor {
  public enum ContextType { PM_LIB }

  private final ContextType mType;

  private Auditor(ContextType pType) {
    mType = pType;
  }

  public static Auditor createAuditor(ContextType pType, Object pConfig) {
    return new Auditor(pType);
  }

  public ContextType getContextType() { return mType; }
}
