package oracle.odi.domain.topology.finder;

import java.util.Collection;

import oracle.odi.domain.finder.IFinder;
import oracle.odi.domain.topology.OdiTechnology;

/**
 * Interface of the finder used to search for {@link OdiTechnology} entities.
 *
 */
public interface IOdiTechnologyFinder extends IFinder
{
   /**
    *  Finds a technology by its code.
    * @param pCode Code of the technology to search for.
    * @return A technology or null if not found.
    */
   public OdiTechnology findByCode(String pCode);

   /**
    * Retrieves the collection of technologies that are in use.
    * @return A collection of technologies.
    */
   public Collection<OdiTechnology> findUsedTechnologies();

   /**
    * Finds the list of technologies that support a list of execution channels.
    * @param pExecutionChannels Execution channel.
    * @return A collection of technologies.
    */
   public Collection<OdiTechnology> findByExecutionChannels(OdiTechnology.ExecutionChannel... pExecutionChannels);
}
