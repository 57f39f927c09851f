// Stand-in for the platform security API (JPS): audit service; this one writes events to java.util.logging.
package oracle.security.jps.service.audit;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public interface AuditService {
  void register(AuditRegistration pRegistration) throws AuditException;
  Auditor getAuditor(String pComponentType) throws AuditException;

  class LoggingAuditService implements AuditService {
    private final Set<String> mComponents = new HashSet<String>();

    @Override
    public synchronized void register(AuditRegistration pRegistration) {
      mComponents.add(pRegistration.getCompType());
    }

    @Override
    public synchronized Auditor getAuditor(String pComponentType) throws AuditException {
      if (!mComponents.contains(pComponentType)) {
        throw new AuditException("Component not registered for audit: " + pComponentType);
      }
      final Logger logger = Logger.getLogger("audit." + pComponentType);
      return new Auditor() {
        @Override
        public boolean isEnabled(String pCategory, String pEventType, boolean pStatus, Map<String, Object> pProperties) {
          return logger.isLoggable(Level.INFO);
        }

        @Override
        public boolean log(AuditEvent pEvent) {
          logger.info(pEvent.toString());
          return true;
        }
      };
    }
  }
}
