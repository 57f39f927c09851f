/*
 * User finder: binds the inherited name lookup to OdiUser and adds no members.
 */
package oracle.odi.domain.security.finder.toplink;

import oracle.odi.domain.security.OdiUser;
import oracle.odi.domain.security.finder.IOdiUserFinder;

/**
 * Finder for OdiUser by attribute.
 * 
 */
public class OdiUserFinderImpl extends AbstractOdiPrincipalsFinderImpl<OdiUser> implements IOdiUserFinder
{
	public OdiUserFinderImpl()
	{
		super( OdiUser.class );
	}
}
