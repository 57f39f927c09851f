/*
 * Reaches EclipseLink server sessions and the EclipseLink factory from ODI interfaces by casting
 * to the TopLink implementations, so passing any other implementation fails with a
 * ClassCastException.
 */
package oracle.odi.core.persistence.jpa.toplink;

import oracle.odi.core.persistence.IOdiEntityManager;
import oracle.odi.core.persistence.IOdiEntityManagerFactory;
import oracle.odi.core.persistence.toplink.ITopLinkOdiEntityManager;

import org.eclipse.persistence.internal.jpa.EntityManagerFactoryImpl;
import org.eclipse.persistence.internal.sessions.AbstractSession;

/**
 * Helper for common code.
 */
public abstract class OdiTopLinkHelper {

	
    public static AbstractSession getServerSession(IOdiEntityManagerFactory pOdiEntityManagerFactory) {
    	
		// Goes through the factory's EntityManagerFactoryImpl instead of through an entity
		// manager.
		return getJpaEntityManagerFactory(pOdiEntityManagerFactory).getServerSession();
    }

    public static AbstractSession getServerSession(IOdiEntityManager pOdiEntityManager) {
    	
    	// Uses the server session of the given entity manager, which is the same one its factory
    	// holds.
    	return ((ITopLinkOdiEntityManager) pOdiEntityManager).getServerSession();
    }

    public static EntityManagerFactoryImpl getJpaEntityManagerFactory(IOdiEntityManagerFactory pOdiEntityManagerFactory) {
    	
    	JpaTopLinkOdiEntityManagerFactory odiEmFactory = (JpaTopLinkOdiEntityManagerFactory) pOdiEntityManagerFactory;
    	return odiEmFactory.getJpaEntityManagerFactory();
    }
}
