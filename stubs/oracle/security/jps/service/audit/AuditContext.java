// Stand-in for the platform security API (JPS): context in which an audit event is raised.
package oracle.security.jps.service.audit;

public class AuditContext {
}
