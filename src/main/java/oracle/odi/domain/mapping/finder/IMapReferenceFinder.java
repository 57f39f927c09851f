package oracle.odi.domain.mapping.finder;

import java.util.Collection;

import oracle.odi.domain.finder.IFinder;
import oracle.odi.domain.mapping.MapReference;

/**
 * Interface for finding non-shortcut map references
 */
public interface IMapReferenceFinder extends IFinder
{

    /**
     * Returns all non-shortcut map references.
     * 
     * @return All non-shortcut map references.
     */
    Collection<MapReference> findAllReferences();

}
