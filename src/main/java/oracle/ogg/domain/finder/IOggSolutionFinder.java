package oracle.ogg.domain.finder;

import oracle.odi.domain.finder.IFinder;

/**
 * Finder for {@link oracle.ogg.domain.OggSolution} entities.
 */
public interface IOggSolutionFinder extends IFinder
{
}
