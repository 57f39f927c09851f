package oracle.odi.domain.topology.finder;

import oracle.odi.domain.finder.IFinder;
import oracle.odi.domain.topology.OdiIndexType;

/**
 * Interface of the finder used to search for {@link OdiIndexType} entities.
 * @see oracle.odi.domain.topology.OdiIndexType
 */
public interface IOdiIndexTypeFinder extends IFinder
{
   /**
    *  Finds an Index Type by its name.
    * @param pName of the Index Type to search for.
    * @return An index type or null if not found.
    */
   public OdiIndexType findByName(String pName);

}
