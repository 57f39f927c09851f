/*
 * Finder interface for project entities, adding a lookup of one project by name.
 */
package oracle.ogg.domain.finder;

import oracle.odi.domain.finder.IFinder;
import oracle.ogg.domain.OggProject;

/**
 * Finder for {@link oracle.ogg.domain.OggProject} entities.
 */
public interface IOggProjectFinder extends IFinder
{
	public OggProject findByName (String pName);
}
