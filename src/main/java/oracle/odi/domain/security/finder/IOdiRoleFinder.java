/*
 * Name lookup with results typed as OdiRole.
 */
package oracle.odi.domain.security.finder;

import oracle.odi.domain.security.OdiRole;

public interface IOdiRoleFinder extends IOdiPrincipalFinder<OdiRole>
{
}
