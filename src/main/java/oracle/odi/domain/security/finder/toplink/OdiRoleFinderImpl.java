/*
 * Role finder: binds the inherited name lookup to OdiRole and adds no members.
 */
package oracle.odi.domain.security.finder.toplink;

import oracle.odi.domain.security.OdiRole;
import oracle.odi.domain.security.finder.IOdiRoleFinder;

/**
 * Finder for OdiRole by attribute.
 * 
 */
public class OdiRoleFinderImpl extends AbstractOdiPrincipalsFinderImpl<OdiRole> implements IOdiRoleFinder
{
	public OdiRoleFinderImpl()
	{
		super( OdiRole.class );
	}
}
