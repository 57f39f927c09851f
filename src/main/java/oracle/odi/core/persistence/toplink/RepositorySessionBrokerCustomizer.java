/*
 * Prepares an EclipseLink SessionBroker for the repository. It requires the session passed in to
 * be a broker, then fetches the member sessions named "master-session" and "work-session" and
 * gives each one to its own customizer, the master session first.
 */
package oracle.odi.core.persistence.toplink;

import oracle.odi.core.persistence.toplink.mappings.MasterSessionCustomizer;
import oracle.odi.core.persistence.toplink.mappings.WorkSessionCustomizer;

import org.eclipse.persistence.config.SessionCustomizer;
import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.broker.SessionBroker;
import org.springframework.util.Assert;

public class RepositorySessionBrokerCustomizer
    implements SessionCustomizer
  {

    @Override
    public void customize(Session pSession) throws Exception
      {
        // Spring's Assert throws IllegalArgumentException here for any other Session type, before
        // the casts below could fail.
        Assert.isInstanceOf(SessionBroker.class, pSession);
        
        new MasterSessionCustomizer().customize(((SessionBroker) pSession).getSessionForName(
            "master-session"));
        new WorkSessionCustomizer().customize(((SessionBroker) pSession).getSessionForName(
            "work-session"));
      }

  }
