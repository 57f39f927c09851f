/*
 * Looks up enterprise principals by name, GUID, unique name or unique id.
 */
package oracle.odi.domain.security.finder;

import oracle.odi.domain.finder.IFinder;
import oracle.odi.domain.security.OdiEnterprisePrincipal;

public interface IOdiEnterprisePrincipalFinder extends IFinder
{
	OdiEnterprisePrincipal findByName( String name );

	OdiEnterprisePrincipal findByGuid( String guid );

	OdiEnterprisePrincipal findByUniqueName( String uniqueName );

	OdiEnterprisePrincipal findByUniqueId( String uniqueId );
}
