package oracle.ogg.domain.finder;

import oracle.odi.domain.finder.IFinder;

/**
 * Finder for {@link oracle.ogg.domain.OggFolder} entities.
 */
public interface IOggFolderFinder extends IFinder
{
}
