package oracle.ogg.domain.finder;

import oracle.odi.domain.finder.IFinder;

/**
 * Finder for {@link oracle.ogg.domain.OggDeploymentProfile} entities.
 */
public interface IOggDeploymentProfileFinder extends IFinder
{
}
