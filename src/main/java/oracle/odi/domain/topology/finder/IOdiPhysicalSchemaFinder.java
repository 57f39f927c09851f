package oracle.odi.domain.topology.finder;

import oracle.odi.domain.finder.IFinder;

/**
 * Interface of the Finder used to search for Physical Schema instances.
 * @see oracle.odi.domain.topology.OdiPhysicalSchema
 */
public interface IOdiPhysicalSchemaFinder extends IFinder
{

}
