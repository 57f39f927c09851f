// Stand-in for the platform security API (JPS): writes the audit events of a component.
package oracle.security.jps.service.audit;

import java.util.Map;

public interface Auditor {
  boolean isEnabled(String pCategory, String pEventType, boolean pStatus, Map<String, Object> pProperties);
  boolean log(AuditEvent pEvent);
}
