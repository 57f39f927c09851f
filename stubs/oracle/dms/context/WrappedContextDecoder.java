// Stand-in for the monitoring (DMS) API: decodes a wrapped context string ("ECID,RID").
package oracle.dms.context;

public class WrappedContextDecoder {
  private final ExecutionContextComponents mComponents;

  public WrappedContextDecoder(String pWrapped) {
    int comma = pWrapped.indexOf(',');
    if (comma < 0) {
      throw new IllegalArgumentException("Not a wrapped execution context: " + pWrapped);
    }
    mComponents = new ExecutionContextComponents(pWrapped.substring(0, comma), pWrapped.substring(comma + 1));
  }

  public ExecutionContextComponents getExecutionContextComponents() { return mComponents; }
}
