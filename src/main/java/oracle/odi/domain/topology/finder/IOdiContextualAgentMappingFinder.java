package oracle.odi.domain.topology.finder;

import java.util.Collection;

import oracle.odi.domain.finder.IFinder;
import oracle.odi.domain.topology.OdiContextualAgentMapping;

/**
 * Interface of the Finder used to search for contextual agent mapping instances.
 * @see oracle.odi.domain.topology.OdiContextualAgentMapping
 */
public interface IOdiContextualAgentMappingFinder extends IFinder
{

   /**
    * Finds all the contextual agent mappings associated to a logical agent.
    * @param pLogicalAgentName Name of the logical agent to use.
    * @return A collection of contextual agent mappings.
    */
   Collection<OdiContextualAgentMapping> findByLogicalAgent(String pLogicalAgentName);

   /**
    * Finds all the contextual agent mappings associated a certain physical agent.
    * @param pPhysicalAgentId Internal ID of the physical agent
    * @return A collection of contextual agent mappings
    */
   Collection<OdiContextualAgentMapping> findByPhysicalAgent(Number pPhysicalAgentId);

   /**
    * Finds all the contextual agent mappings defined for a context.
    * @param pContextCode Code of the context to use.
    * @return A collection of agent mappings.
    */
   Collection<OdiContextualAgentMapping> findByContext(String pContextCode);

   /**
    * Finds the contextual agent mapping associated to a logical agent for a context.
    * @param pLogicalAgentName Name of the logical agent to use.
    * @param pContextCode Code of the context to use.
    * @return A contextual agent mapping or null if not found.
    */
   OdiContextualAgentMapping findByLogicalAgent(String pLogicalAgentName, String pContextCode);
}
