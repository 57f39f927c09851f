package oracle.odi.domain.topology.finder;

import java.util.Collection;

import oracle.odi.domain.finder.IFinder;
import oracle.odi.domain.topology.OdiPhysicalAgent;

/**
 * Finder used to search for physical agent entities by name, class or in bulk.
 */
public interface IOdiPhysicalAgentFinder extends IFinder
{
   OdiPhysicalAgent findByName(String pAgentName);

   /**
    * Finds agents based on the agent's class.
    * @param pSubClass Class of the agent.
    * @return Collection of OdiPhysicalAgent entity that are compatible with the queried class type.
    */
   <T extends OdiPhysicalAgent> Collection<T> findBySubClassName(Class<T> pSubClass);

   /**
    * The flag selects whether hidden physical agents are part of the returned collection.
    */
   Collection<OdiPhysicalAgent> findAll(boolean pWithHidden);

}
