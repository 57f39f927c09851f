package oracle.odi.domain.mapping.finder;

import oracle.odi.domain.finder.IFinder;
import oracle.odi.domain.mapping.MapComponentType;

/**
 * <p>
 * Interface for MapComponentType finders.
 * </p>
 */
public interface IMapComponentTypeFinder extends IFinder
{
    /**
     * <p>
     * Find the MapComponentType with the given name.
     * </p>
     * 
     * @param name
     *        The name of the MapComponentType to find.
     * 
     * @return The MapComponentType requested or <code>null</code> if not found.
     */
    MapComponentType findByName(String name);

}
