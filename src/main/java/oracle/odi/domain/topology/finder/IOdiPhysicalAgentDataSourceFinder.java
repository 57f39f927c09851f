package oracle.odi.domain.topology.finder;

import java.util.Collection;

import oracle.odi.domain.finder.IFinder;
import oracle.odi.domain.topology.OdiPhysicalAgentDataSource;

/**
 * Interface of the Finder used to search for physical agent data source instances.
 * @see oracle.odi.domain.topology.OdiPhysicalAgentDataSource
 */
public interface IOdiPhysicalAgentDataSourceFinder extends IFinder
{
   /**
    * Finds all the physical agent data sources for a physical agent.
    * @param physicalAgentId Internal ID of the physical agent.
    * @return A collection of physical agent data sources.
    */
   Collection<OdiPhysicalAgentDataSource> findByPhysicalAgent(Number physicalAgentId);

   /**
    * Finds all the physical agent data source for a physical agent.
    * @param physicalAgentName Name of the physical agent.
    * @return A collection of physical agent data sources.
    */
   Collection<OdiPhysicalAgentDataSource> findByPhysicalAgent(String physicalAgentName);

   /**
    * Finds all the physical agent data sources for a data server.
    * @param dataServerName Name of the data server.
    * @return A collection of physical agent data sources.
    */
   Collection<OdiPhysicalAgentDataSource> findByDataServer(String dataServerName);

   /**
    * Finds a physical agent data source by his associated physical agent and matching data server name.
    * @param physicalAgentName Name of the physical agent to search for.
    * @param dataServerName Name of the data server to search for.
    * @return Physical agent data source matching the requested agent and data server name or null
    * if not found.
    */
   OdiPhysicalAgentDataSource findByPhysicalAgent(String physicalAgentName, String dataServerName);
}
