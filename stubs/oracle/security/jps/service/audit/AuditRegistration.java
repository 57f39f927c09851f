// Stand-in for the platform security API (JPS): registration of a component's audit events.
package oracle.security.jps.service.audit;

public interface AuditRegistration {
  String getCompType();
}
