package oracle.odi.domain.topology.finder;

import java.util.Collection;

import oracle.odi.domain.finder.IFinder;
import oracle.odi.domain.runtime.session.OdiSession;
import oracle.odi.domain.topology.OdiDataServer;

/**
 * Interface of the finder used to search for {@link OdiDataServer} entities.
 * @see oracle.odi.domain.topology.OdiDataServer
 */
public interface IOdiDataServerFinder extends IFinder
{
   /**
    * Finds a data server by its name.
    * @param pName Name of the data server to search for.
    * @return A data server or null if not found.
    */
   public OdiDataServer findByName(String pName);

   <T extends OdiDataServer> Collection<T> findBySubClassName(Class<T> pSubClass);

   /**
    * Returns all data servers; pWithHiddenObjects selects whether hidden ones are included.
    * findBySubClassName instead narrows the result to one entity subclass.
    */
   Collection<OdiDataServer> findAll(boolean pWithHiddenObjects);

   /**
    * Returns the java agent data server associated to a session.
    *@return The data server instance or null if not found.
    */
   public OdiDataServer getJAgentDataServerForSession(OdiSession pSession);

}
