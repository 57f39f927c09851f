// Stand-in for the platform security API (JPS): audit error.
package oracle.security.jps.service.audit;

public class AuditException extends Exception {
  public AuditException(String pMessage) { super(pMessage); }
}
