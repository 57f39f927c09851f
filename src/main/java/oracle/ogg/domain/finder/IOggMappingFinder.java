/*
 * Finder interface for mapping entities, adding one lookup of a global mapping by name.
 */
package oracle.ogg.domain.finder;

import oracle.odi.domain.finder.IFinder;
import oracle.ogg.domain.OggMapping;

/**
 * Finder for {@link oracle.ogg.domain.OggMapping} entities.
 */
public interface IOggMappingFinder extends IFinder
{
	public OggMapping findGlobalByName (String pName);
}
