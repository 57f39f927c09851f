package oracle.odi.domain.topology.finder;

import oracle.odi.domain.finder.IFinder;

/**
 * Interface of the Finder used to search for Repository Server instances.
 * @see oracle.odi.domain.topology.OdiRepositoryServer
 */
public interface IOdiRepositoryServerFinder extends IFinder
{

}
