/*
 * Name lookup with results typed as OdiUser.
 */
package oracle.odi.domain.security.finder;

import oracle.odi.domain.security.OdiUser;

public interface IOdiUserFinder extends IOdiPrincipalFinder<OdiUser>
{
}
