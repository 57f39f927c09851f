package oracle.odi.domain.security.finder;

import oracle.odi.domain.finder.IFinder;
import oracle.odi.domain.security.OdiProfile;

/**
 * Lookup of repository profiles.
 */
public interface IOdiProfileFinder extends IFinder
{
	/**
	 * Search repository profile by name.
	 *
	 * @param name name of the profile
	 * @return OdiProfile
	 */
	OdiProfile findByName( String name );
}
