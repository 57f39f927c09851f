// Stand-in for the monitoring (DMS) API: the id parts of an execution context.
package oracle.dms.context;

public class ExecutionContextComponents {
  private final String mEcid;
  private final String mRid;

  public ExecutionContextComponents(String pEcid, String pRid) {
    mEcid = pEcid;
    mRid = pRid;
  }

  public String getECID() { return mEcid; }
  public String getRIDasString() { return mRid; }
}
