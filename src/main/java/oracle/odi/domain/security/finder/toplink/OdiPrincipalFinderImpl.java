/*
 * Finder over the OdiPrincipal base class itself, using the inherited name lookup.
 */
package oracle.odi.domain.security.finder.toplink;

import oracle.odi.domain.security.OdiPrincipal;
import oracle.odi.domain.security.finder.IOdiPrincipalFinder;

public class OdiPrincipalFinderImpl
		extends AbstractOdiPrincipalsFinderImpl<OdiPrincipal>
		implements IOdiPrincipalFinder<OdiPrincipal>
{
	public OdiPrincipalFinderImpl()
	{
		super( OdiPrincipal.class );
	}
}
